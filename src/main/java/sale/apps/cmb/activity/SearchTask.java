/*
 * Searches stored records for the query on a background thread, filtered by the two flags. It
 * writes them into the activity's results before showResults runs on the main thread.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

import sale.apps.cmb.database.MessageDao;

public class SearchTask extends AsyncTask<Void, Void, Boolean> {
    final SearchActivity activity;
    private boolean searchCalls;
    private String query;
    private boolean searchMessages;

    public SearchTask(SearchActivity searchActivity, String queryText, Boolean searchCalls, Boolean searchMessages) {
        this.activity = searchActivity;
        this.query = queryText;
        // The Boolean arguments are unboxed here, so passing null throws NullPointerException at
        // construction.
        this.searchCalls = searchCalls.booleanValue();
        this.searchMessages = searchMessages.booleanValue();
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return runSearch(params);
    }

    protected Boolean runSearch(Void[] params) {
        try {
            activity.results = MessageDao.searchMessages(activity.context, this.query, this.searchCalls, this.searchMessages);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSearchResult(result);
    }

    protected void onSearchResult(Boolean result) {
        if (activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            // This runs even after a failed search, and results then keeps whatever value it held
            // before.
            activity.showResults();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This uses the activity's own dialog, which must exist before execute.
        activity.progressDialog.show();
    }
}
