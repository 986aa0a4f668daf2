/*
 * Loads themes through the activity's theme manager on a background thread and stores the list in
 * the activity. It then builds the adapter and refreshes the selected theme on the main thread.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

public class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {
    final ThemeActivity activity;

    public ThemeLoadTask(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return loadTheme(params);
    }

    protected Boolean loadTheme(Void[] params) {
        try {
            // Loading must come first; getThemeList is read only after it succeeds.
            activity.themeManager.loadThemes(activity.context);
            activity.themes = activity.themeManager.getThemeList();
        } catch (Exception e) {
            // The false result only marks the failure; onThemeResult does not look at it.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onThemeResult(result);
    }

    protected void onThemeResult(Boolean result) {
        if (activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            // setupAdapter and then refreshSelectedTheme run whatever the result was, so after a
            // failure they work with the previous themes value.
            activity.setupAdapter();
            activity.refreshSelectedTheme();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog.show();
    }
}
