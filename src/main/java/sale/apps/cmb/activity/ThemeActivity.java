/*
 * Lets the user preview and choose a colour theme from a list, and saves the choice. Tapping an
 * item previews it at once by recolouring this screen's title bar, background and button through
 * ThemeManager. The set button stores the selected position in Preferences, broadcasts
 * UPDATE_BACKGROUND_THEME and closes. A list position is also the theme index passed to the
 * ThemeManager getters. If ThemeManager has no themes yet, a ThemeLoadTask is started instead of
 * setting up the adapter.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.adapter.ItemSelectListener;
import sale.apps.cmb.adapter.SelectableAdapter;
import sale.apps.cmb.model.Tag;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

public class ThemeActivity extends Activity {

    /**
     * Kept as a string as read from shared preferences; the default "0" counts as no credits, so
     * ads show.
     */
    String storedCredits = "0";
    Context context;
    ProgressDialog progressDialog;
    private SelectableAdapter adapter;
    private ListView listView;
    private ThemeLoadTask loadTask;
    private Button backgroundButton;
    private RelativeLayout bottomAdsView;
    private RelativeLayout rootView;
    private RelativeLayout titleBarView;
    ArrayList themes;
    ThemeManager themeManager;

    /**
     * Taps on list rows come through here, and the adapter's own ItemSelectListener calls
     * selectTheme too.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
            if (parent != null) {
                selectTheme(position);

            }
        }
    };

    /**
     * Looks up the root and title bar views on first use. backgroundButton must already be set by
     * initViews, or the button calls fail.
     */
    private void applyTheme(int selectedTheme) {

        if(rootView==null){
            rootView = (RelativeLayout)findViewById(R.id.rootview);
        }

        if(titleBarView==null){
            titleBarView = (RelativeLayout)findViewById(R.id.title_bar_view);
        }
        titleBarView.setBackgroundColor(ThemeManager.getInstance().getActionBarColor(context, selectedTheme));
        rootView.setBackgroundColor(ThemeManager.getInstance().getScreenBgColor(context, selectedTheme));
        backgroundButton.setBackgroundResource(ThemeManager.getInstance().getButtonDrawable(context, selectedTheme));
        backgroundButton.setTextAppearance(context, ThemeManager.getInstance().getButtonTextStyle(context, selectedTheme));
    }

    /**
     * Only previews and marks the row; nothing is saved until the set button is pressed.
     */
    final void selectTheme(int position){
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        applyTheme(position);

    }

    /**
     * Ads show only when the stored credits are exactly "0" or "1"; any other string, such as "5",
     * hides the banner.
     */
    private void updateAdsVisibility() {

        loadStoredCredits();

        if(storedCredits.equals("0") || storedCredits.equals("1")){
            Utils.loadBannerAd(context, bottomAdsView);
            bottomAdsView.setVisibility(View.VISIBLE);
        }
        else{
            bottomAdsView.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        backgroundButton = (Button)findViewById(R.id.set_background_button);
        bottomAdsView = (RelativeLayout)findViewById(R.id.bottom_ads_view);
        listView = (ListView) findViewById(R.id.list_view);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The adapter and its listener are created only once, but setItems runs on every call so a new
     * theme list replaces the old one.
     */
    final void setupAdapter() {
        if (adapter == null) {
            adapter = new SelectableAdapter(context);
            listView.setAdapter(adapter);
            adapter.setListener(new ItemSelectListener() {
                public void onItemSelected(final int position, final Tag tag) {
                    selectTheme(position);
                }
            });
        }
        adapter.setItems(themes);
    }

    /**
     * Any load still running is cancelled first, so only one ThemeLoadTask is active at a time.
     */
    private void loadThemes(){
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ThemeLoadTask(this);
        loadTask.execute();
    }

    /**
     * The adapter must exist before this is called. The saved theme index becomes the highlighted
     * row.
     */
    protected void refreshSelectedTheme() {

        adapter.setSelectedPosition(Preferences.getThemeChange(context));
        adapter.notifyDataSetChanged();
    }

    public void loadStoredCredits(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        storedCredits = sp.getString("SpamZoomStoredCredits", "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_change_layout);
        context = this;
        themeManager = ThemeManager.getInstance();
        themes = ThemeManager.getInstance().getThemeList();

        initViews();
        updateAdsVisibility();

        // With a missing or empty list, the adapter is not created here, so the load task has to
        // supply the themes.
        if(themes==null || themes.size()<=0){
            loadThemes();
        }else{
            setupAdapter();
            refreshSelectedTheme();
        }
    }

    @Override
    protected void onDestroy() {
        // The context check makes the cleanup run only once. Cancelling the task and dismissing
        // the dialog avoids work continuing on a destroyed screen.
        if (context != null) {
            if(loadTask!=null){
                loadTask.cancel(true);
                loadTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (adapter != null) {
                adapter.release();
                adapter = null;
            }
            themes = null;
            listView = null;
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate and on every return to this screen. It recolours with the saved theme,
     * so an unsaved preview's colours revert while the highlighted row stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTheme(Preferences.getThemeChange(context));
    }

    public void viewClickHandler(View v){
        switch (v.getId()) {
            case R.id.set_background_button:
                // Saves before refreshing, so refreshSelectedTheme reads back the value just
                // stored.
                Preferences.setThemeChange(context, adapter.getSelectedPosition());
                refreshSelectedTheme();
                sendBroadcast(new Intent("com.intent.action.UPDATE_BACKGROUND_THEME"));
                finish();
                break;
        }
    }
}
