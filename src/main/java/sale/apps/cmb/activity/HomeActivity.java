/*
 * Hosts the main screen: a three-tab strip that swaps fragments in a content frame, a side drawer
 * of six actions, and theming of the action bar and tabs. The selected tab code lives in
 * Preferences, so tab clicks, showDefaultFragment and restoreFragment all read or write that one
 * value and rebuild the fragment from it. initMainView runs on create and on every resume, bumping
 * a stored entry counter that decides when to open the rating screen or start a promotion download
 * task. onCreate also configures the shared ImageLoader singleton.
 */
package sale.apps.cmb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.fragment.Callback;
import sale.apps.cmb.activity.fragment.LogsFragment;
import sale.apps.cmb.activity.fragment.MyNumbersFragment;
import sale.apps.cmb.activity.fragment.NewNumberFragment;
import sale.apps.cmb.adapter.MenuAdapter;
import sale.apps.cmb.model.DrawerItem;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.SelectedTab;
import sale.apps.cmb.util.Utils;

public class HomeActivity extends AppCompatActivity implements
        Callback {

    /**
     * Fragment last placed in the content frame by showFragment; cleared in onDestroy.
     */
    private Fragment currentFragment;

    private View listTabView;

    private View callTabView;

    private View messageTabView;

    private View tabParentView;

    /**
     * The three tab containers, indexed 0 to 2 in list, call, message order; highlightTab uses
     * these indexes as positions.
     */
    private RelativeLayout[] tabViews;

    private ListView drawerList;

    private DrawerLayout drawerLayout;

    private FragmentManager fragmentManager;

    private ActionBarDrawerToggle drawerToggle;

    private MenuAdapter navAdapter;

    /**
     * Drawer entries in the same order as the positions handled by onDrawerItemSelected.
     */
    private ArrayList navItems;

    private String[] navTitles;

    private TypedArray navIcons;

    private boolean initialized = false;

    private Dialog dialog;

    /**
     * Set to this in onCreate and nulled in onDestroy; the Preferences and ThemeManager calls here
     * take it, so it must be set before initMainView runs.
     */
    Context context;
    String defaultValue = "0";
    String savedText = null;
    String pendingText = null;


    /**
     * Performs a blocking GET and returns only the final line of the body, or null when the body
     * has no lines. Connect waits up to 15 s and each read up to 10 s; an IOException goes to the
     * caller, and the finally block closes the stream and disconnects on both the success and
     * failure paths. Android rejects network calls on the main thread, so this must run on a
     * background thread.
     */
    String fetchResponse(String url) throws IOException {
        String lastLine = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader((new InputStreamReader(inputStream)));
            String line = "";
            // Keeps only the last line of the response
            while ((line = bufferedReader.readLine()) != null) {
                lastLine = line;
            }
            return lastLine;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view id that matches none of the three tabs falls back to the list tab code.
            int selectedTab = SelectedTab.TAB_BLACKLIST.getCode();
            if (v.getId() == R.id.list_tab_view) {
                selectedTab = SelectedTab.TAB_BLACKLIST.getCode();

            } else if (v.getId() == R.id.call_tab_view) {
                selectedTab = SelectedTab.TAB_CALL.getCode();

            } else if (v.getId() == R.id.message_tab_view) {
                selectedTab = SelectedTab.TAB_MESSAGE.getCode();
            }

            // Re-tapping the active tab does nothing; a change is saved first because
            // restoreFragment reads the tab back from Preferences.
            if (Preferences.getSelectedTab(context) != selectedTab) {
                saveTabIndex(selectedTab);
                restoreFragment();
            }
        }
    };

    CharSequence title;

    CharSequence drawerTitle;

    private void saveTabIndex(int tabCode) {
        Preferences.setSelectedTab(context, tabCode);
    }


    /**
     * Gives the tab at position the selected drawable and every other tab the theme's normal
     * color; a position outside 0 to 2 leaves all three tabs normal.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabViews.length; ++i) {
            if (i == position) {
                tabViews[i].setBackgroundResource(R.drawable.selected_tab_bg);
            } else {
                tabViews[i].setBackgroundColor(ThemeManager
                        .getInstance().getTabNormalColor(context));
            }
        }
    }

    /**
     * Positions 0 to 5 match the six entries added in setupDrawer; each case starts its action and
     * then closes the drawer. Any other position matches no case and leaves the drawer open.
     */
    final void onDrawerItemSelected(int position) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(context, BillingActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            }

            case 1: {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;
            }

            case 2: {
                showShareDialog();
                drawerLayout.closeDrawers();
                break;
            }

            case 3: {
                openRateActivity();
                drawerLayout.closeDrawers();
                break;
            }

            case 4: {
                rateApp();
                drawerLayout.closeDrawers();
                break;
            }


            case 5: {
                openPrivacyActivity();
                drawerLayout.closeDrawers();
                break;
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    private void setupActionBar() {
        if (tabParentView == null) {
            tabParentView = findViewById(R.id.tab_parent_view);
        }
        // getIdentifier returns 0 when the platform has no such id, so the title styling is
        // skipped instead of looking up id 0.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleView = (TextView) findViewById(titleId);
            if (titleView != null) {
                titleView.setTextAppearance(context, ThemeManager
                        .getInstance().getActionBarTitleStyle(context));
            }
        }

        // Failures while recoloring the container are printed and swallowed so the tab strip and
        // drawer list below still get their theme colors.
        try {
            int actionBarContainerId = getResources().getIdentifier("action_bar_container", "id", "android");
            View view = getWindow().getDecorView().findViewById(actionBarContainerId);
            if (view != null) {
                view.setBackgroundDrawable(new ColorDrawable(ThemeManager
                        .getInstance().getActionBarColor(context, -1)));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager
                        .getInstance().getActionBarColor(context, -1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        tabParentView.setBackgroundColor(ThemeManager
                .getInstance().getTabNormalColor(context));

        // drawerList is set by setupDrawer during onCreate, which runs before onPostCreate calls
        // this method.
        drawerList.setBackgroundColor(ThemeManager
                .getInstance().getScreenBgColor(context, -1));
    }

    /**
     * Runs from onCreate and again from every onResume, so tab listeners are re-attached each time
     * while setupDrawer's null check builds the drawer once. The stored entry counter therefore
     * counts these calls rather than launches: a fresh start passes through both onCreate and
     * onResume and adds 2.
     */
    private void initMainView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        fragmentManager = getSupportFragmentManager();

        // This order must match the positions used by highlightTab and the code-minus-one position
        // used in showDefaultFragment.
        tabViews = new RelativeLayout[3];
        listTabView = findViewById(R.id.list_tab_view);
        callTabView = findViewById(R.id.call_tab_view);
        messageTabView = findViewById(R.id.message_tab_view);

        listTabView.setOnClickListener(tabClickListener);
        callTabView.setOnClickListener(tabClickListener);
        messageTabView.setOnClickListener(tabClickListener);


        tabViews[0] = (RelativeLayout) listTabView;
        tabViews[1] = (RelativeLayout) callTabView;
        tabViews[2] = (RelativeLayout) messageTabView;


        setupDrawer();
        // Example: a stored count of 24 becomes 25 here, is saved, and opens the rating screen
        // below unless the stored answer is Never.
        int entryCount = Preferences.getEntryCount(context) + 1;
        Preferences.setEntryCount(context, entryCount);

        // Ask for a rating on selected entry counts, unless the user answered "Never"
        if (!"Never".equals(Preferences.getRateAnswer(context))
                && (entryCount == 25 || entryCount == 42 || entryCount == 68 || entryCount == 80)) {
            Intent rateIntent = new Intent(this, RateActivity.class);
            startActivity(rateIntent);
        }

        Preferences.recordLastLogin(context);


        // Fetch a full-screen promotion on selected entry counts
        if (entryCount == 14 || entryCount == 34 || entryCount == 58 || entryCount == 120) {
            String promotionUrl = Utils.getBaseUrl() +
                    Utils.getAppName() +
                    Utils.getDomainSuffix() +
                    Utils.getApiPath() +
                    "/get_fullscreen_ad.php";

            // The download starts only when a network is connected; otherwise that count passes
            // with no promotion.
            if (Utils.isNetworkConnected(context)) {
                new PromotionLoadTask(this).execute(promotionUrl);
            }
        }
    }


    private void selectListTab() {
        highlightTab(0);
    }


    private void selectCallTab() {
        highlightTab(1);
    }

    private void selectMessageTab() {
        highlightTab(2);
    }

    private void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // No app opens the link directly: the system chooser tells the user so.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
            startActivity(Intent.createChooser(rateIntent, null));
        }
    }

    private void openRateActivity() {
        Intent rateIntent = new Intent(HomeActivity.this, RateActivity.class);
        startActivity(rateIntent);
    }


    private void openPrivacyActivity() {
        Intent privacyIntent = new Intent(HomeActivity.this, PrivacyActivity.class);
        startActivity(privacyIntent);
    }

    /**
     * Builds the drawer only on the first call, while drawerLayout is still null; later calls from
     * initMainView reuse it.
     */
    private void setupDrawer() {
        if (drawerLayout == null) {

            // Both titles start as the activity title; setTitle later changes only title, which
            // the close callback shows.
            title = drawerTitle = getTitle();
            navTitles = getResources().getStringArray(R.array.nav_drawer_items);
            navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = (ListView) findViewById(R.id.list_slidermenu);


            // Titles and icons are paired by index, so both resource arrays need at least six
            // elements; an icon entry with no resource yields -1.
            navItems = new ArrayList();
            navItems.add(new DrawerItem(navTitles[0], navIcons.getResourceId(0, -1)));
            navItems.add(new DrawerItem(navTitles[1], navIcons.getResourceId(1, -1)));
            navItems.add(new DrawerItem(navTitles[2], navIcons.getResourceId(2, -1)));
            navItems.add(new DrawerItem(navTitles[3], navIcons.getResourceId(3, -1)));
            navItems.add(new DrawerItem(navTitles[4], navIcons.getResourceId(4, -1)));
            navItems.add(new DrawerItem(navTitles[5], navIcons.getResourceId(5, -1)));


            // Recycle the typed array
            navIcons.recycle();
            // Setting the nav drawer list item click listener
            drawerList.setOnItemClickListener(new HomeItemClickListener(this));
            // Setting the nav drawer list adapter
            navAdapter = new MenuAdapter(this);
            navAdapter.setItems(navItems);

            drawerList.setAdapter(navAdapter);

            drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.drawable.ic_drawer,
                    R.string.app_name,
                    R.string.app_name
            ) {
                // On open the bar shows drawerTitle, on close the current title; both redraw the
                // options menu.
                @Override
                public void onDrawerOpened(View view) {
                    HomeActivity.this.getSupportActionBar().setTitle(drawerTitle);
                    HomeActivity.this.supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View view) {
                    HomeActivity.this.getSupportActionBar().setTitle(title);
                    HomeActivity.this.supportInvalidateOptionsMenu();
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * Parses a JSON object whose items array holds objects with image, link, title and description
     * strings. Each item whose title has more than 2 characters starts its own PromoteActivity
     * with those values and an image URL built from the Utils parts. A missing key or malformed
     * JSON ends the loop at that item and only logs, so earlier items have already been launched.
     */
    public void openPromotions(String json) {

        try {
            Log.e("AD: ", json);

            JSONObject jsonRootObject = new JSONObject(json);
            JSONArray jsonArray = jsonRootObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String image = jsonObject.getString("image");
                String link = jsonObject.getString("link");
                String promoteTitle = jsonObject.getString("title");
                String description = jsonObject.getString("description");

                // Example: an image value of logo.png ends the URL with //images/logo.png after
                // the API path.
                String imageUrl = Utils.getBaseUrl() +
                        Utils.getAppName() +
                        Utils.getDomainSuffix() +
                        Utils.getApiPath() +
                        "//images/" + image;

                if (promoteTitle.length() > 2) {
                    Intent promoteIntent = new Intent(this, PromoteActivity.class);
                    promoteIntent.putExtra("title", promoteTitle);
                    promoteIntent.putExtra("description", description);
                    promoteIntent.putExtra("image", imageUrl);
                    promoteIntent.putExtra("link", link);
                    startActivity(promoteIntent);
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        showDefaultFragment();
    }

    /**
     * Replaces whatever is in the content frame; the commit is queued, so the new fragment
     * attaches after this method returns.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * Unknown tab codes fall back to the list fragment. The highlight position is the tab code
     * minus one, so a code that lands outside 0 to 2 leaves every tab unhighlighted.
     */
    protected void showDefaultFragment() {
        Fragment newFragment = null;
        int selectedTab = Preferences.getSelectedTab(context);
        if (selectedTab == SelectedTab.TAB_BLACKLIST.getCode()) {
            newFragment = new MyNumbersFragment();
        } else if (selectedTab == SelectedTab.TAB_CALL.getCode()) {
            newFragment = new LogsFragment();
        } else if (selectedTab == SelectedTab.TAB_MESSAGE.getCode()) {
            newFragment = new NewNumberFragment();
        } else {
            newFragment = new MyNumbersFragment();
        }
        highlightTab(selectedTab - 1);
        showFragment(newFragment);
        currentFragment = newFragment;
    }

    /**
     * Same tab-to-fragment mapping as showDefaultFragment, but highlighting goes through the
     * per-tab helpers and an unknown code changes nothing at all.
     */
    public void restoreFragment() {
        Fragment newFragment;
        int selectedTab = Preferences.getSelectedTab(context);
        if (SelectedTab.TAB_BLACKLIST.getCode() == selectedTab) {
            newFragment = new MyNumbersFragment();
            selectListTab();
            showFragment(newFragment);
        } else if (SelectedTab.TAB_CALL.getCode() == selectedTab) {

            newFragment = new LogsFragment();
            selectCallTab();
            showFragment(newFragment);
        } else if (SelectedTab.TAB_MESSAGE.getCode() == selectedTab) {
            newFragment = new NewNumberFragment();
            selectMessageTab();
            showFragment(newFragment);
        }
    }

    /**
     * Shows a non-cancelable dialog holding an editable, prefilled share message; only Send or
     * Cancel closes it.
     */
    protected void showShareDialog() {
        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.edit, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.app_name));
        dialog.setView(textEntryView);

        final EditText input = (EditText) textEntryView.findViewById(R.id.edtName);
        input.setText(getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Body_middle) + " https://play.google.com/store/apps/details?id=com.example.callapp " + getString(R.string.Share_App_Body_bottom));
        dialog.setCancelable(false)
                .setPositiveButton(getString(R.string.Send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text as edited by the user is sent, not the prefilled message.
                        String value = input.getText().toString();
                        Intent mailIntent = new Intent(Intent.ACTION_SEND);
                        mailIntent.setType("text/plain");
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Sub));
                        mailIntent.putExtra(Intent.EXTRA_TEXT, value);
                        // When no app can handle the share, the exception is swallowed and nothing
                        // is shown.
                        try {
                            startActivity(Intent.createChooser(mailIntent, "Share..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                        }
                    }
                }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        context = this;
        initMainView();
        showDefaultFragment();

        File cacheDir = StorageUtils.getCacheDirectory(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Three loader threads take tasks first in, first out; the disk cache sits in the app
        // cache directory with at most 200 files, and images are cached in memory and on disk by
        // default.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .threadPriority(5)
                .memoryCache(new LruMemoryCache(50 * 1024 * 1024))
                .memoryCacheSize(50 * 1024 * 1024)
                .memoryCacheSizePercentage(15)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(120 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();


        ImageLoader.getInstance().init(config);
        initialized = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onDestroy() {
        if (context != null) {

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            listTabView = null;
            callTabView = null;
            messageTabView = null;
            drawerList = null;
            tabClickListener = null;
            tabViews = null;
            tabParentView = null;
            drawerLayout = null;
            fragmentManager = null;
            drawerToggle = null;
            navIcons = null;
            navItems = null;
            navAdapter = null;
            navTitles = null;
            currentFragment = null;
            context = null;
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return drawerToggle.onOptionsItemSelected(menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
        setupActionBar();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMainView();
    }

    /**
     * Takes a View so it can serve as a layout click handler; opens the system usage access
     * settings screen.
     */
    public void settings(View v) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Layout click handler that opens the call chooser screen.
     */
    public void onpickUpNumberFormCallLogsClicked(View view) {
        Intent myIntent = new Intent(this, CallChooserActivity.class);
        startActivity(myIntent);
    }
}
