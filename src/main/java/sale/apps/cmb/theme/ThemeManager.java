/*
 * Maps a theme index from 0 to 16 to its action bar color, tab color, screen background color and
 * button drawable resources, and builds the list of theme labels offered to the user. In the
 * getters that take a theme, -1 means the index saved in Preferences.getThemeChange;
 * getTabNormalColor always uses the saved index. An index outside 0..16 falls back to the first
 * theme's resource. getThemeList returns null until loadThemes has run, and the list and the
 * singleton are static, so every caller shares them.
 */
package sale.apps.cmb.theme;

import android.content.Context;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.Tag;
import sale.apps.cmb.util.Preferences;

public class ThemeManager {
    /**
     * Shared by every caller; loadThemes replaces it, and getThemeList returns the list itself.
     */
    private static ArrayList themes;
    private static volatile ThemeManager instance;

    static {
        // The instance is created when the class loads, before getInstance can be called.
        instance = new ThemeManager();
    }

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Rebuilds the list on each call. The old list is cleared first, so a list obtained earlier
     * from getThemeList becomes empty rather than staying stale.
     */
    public void loadThemes(Context context) {
        if (themes != null) {
            themes.clear();
            themes = null;
        }
        String themeString = context.getString(R.string.themes);
        themes = new ArrayList();
        // Two themes are offered by default. When Preferences.isAdsRemoved is true, 17 are
        // offered, which matches the 17 cases (0..16) in the resource getters.
        int count = 2;
        if (Preferences.isAdsRemoved(context)) {
            count = 17;
        }
        for (int i = 0; i < count; i++) {
            Tag theme = new Tag();
            // Labels are 1-based while the getters' indexes are 0-based. Example: with count 2 the
            // labels are the themes string followed by " 1" and " 2", and the label ending in 2 is
            // index 1, which uses the theme2 resources.
            theme.setLabel(themeString + " " + (i + 1));
            themes.add(theme);
        }
    }

    public ArrayList getThemeList() {
        return themes;
    }

    public int getActionBarTitleStyle(Context context) {
        // Returns the same style whatever theme is saved.
        return R.style.ActionBarTitleTextStyle;
    }

    /**
     * Example: theme -1 with a saved index of 4 resolves to 4 and returns theme5_actionbar_color;
     * theme 3 returns theme4_actionbar_color whatever is saved.
     */
    public int getActionBarColor(Context context, int theme) {
        // The saved index is read even when an explicit theme is passed, but it is only used for
        // -1.
        int savedTheme = Preferences.getThemeChange(context);
        if (theme == -1) {
            theme = savedTheme;
        }
        // Starts from the first theme's color, so the default branch returns it for an index such
        // as 17 or any negative other than -1.
        int color = context.getResources().getColor(R.color.theme1_actionbar_color);
        switch (theme) {
            case 0:
                color = context.getResources().getColor(R.color.theme1_actionbar_color);
                break;
            case 1:
                color = context.getResources().getColor(R.color.theme2_actionbar_color);
                break;
            case 2:
                color = context.getResources().getColor(R.color.theme3_actionbar_color);
                break;
            case 3:
                color = context.getResources().getColor(R.color.theme4_actionbar_color);
                break;
            case 4:
                color = context.getResources().getColor(R.color.theme5_actionbar_color);
                break;
            case 5:
                color = context.getResources().getColor(R.color.theme6_actionbar_color);
                break;
            case 6:
                color = context.getResources().getColor(R.color.theme7_actionbar_color);
                break;
            case 7:
                color = context.getResources().getColor(R.color.theme8_actionbar_color);
                break;
            case 8:
                color = context.getResources().getColor(R.color.theme9_actionbar_color);
                break;
            case 9:
                color = context.getResources().getColor(R.color.theme10_actionbar_color);
                break;
            case 10:
                color = context.getResources().getColor(R.color.theme11_actionbar_color);
                break;
            case 11:
                color = context.getResources().getColor(R.color.theme12_actionbar_color);
                break;
            case 12:
                color = context.getResources().getColor(R.color.theme13_actionbar_color);
                break;
            case 13:
                color = context.getResources().getColor(R.color.theme14_actionbar_color);
                break;
            case 14:
                color = context.getResources().getColor(R.color.theme15_actionbar_color);
                break;
            case 15:
                color = context.getResources().getColor(R.color.theme16_actionbar_color);
                break;
            case 16:
                color = context.getResources().getColor(R.color.theme17_actionbar_color);
                break;
            default:
                return color;
        }
        return color;
    }

    /**
     * Takes no theme argument, so the tab color always follows the saved theme. Example: a saved
     * index of 16 gives theme17_tab_normal_color.
     */
    public int getTabNormalColor(Context context) {
        int savedTheme = Preferences.getThemeChange(context);
        // First theme's tab color, kept for a saved index outside 0..16.
        int color = context.getResources().getColor(R.color.theme1_tab_normal_color);
        switch (savedTheme) {
            case 0:
                color = context.getResources().getColor(R.color.theme1_tab_normal_color);
                break;
            case 1:
                color = context.getResources().getColor(R.color.theme2_tab_normal_color);
                break;
            case 2:
                color = context.getResources().getColor(R.color.theme3_tab_normal_color);
                break;
            case 3:
                color = context.getResources().getColor(R.color.theme4_tab_normal_color);
                break;
            case 4:
                color = context.getResources().getColor(R.color.theme5_tab_normal_color);
                break;
            case 5:
                color = context.getResources().getColor(R.color.theme6_tab_normal_color);
                break;
            case 6:
                color = context.getResources().getColor(R.color.theme7_tab_normal_color);
                break;
            case 7:
                color = context.getResources().getColor(R.color.theme8_tab_normal_color);
                break;
            case 8:
                color = context.getResources().getColor(R.color.theme9_tab_normal_color);
                break;
            case 9:
                color = context.getResources().getColor(R.color.theme10_tab_normal_color);
                break;
            case 10:
                color = context.getResources().getColor(R.color.theme11_tab_normal_color);
                break;
            case 11:
                color = context.getResources().getColor(R.color.theme12_tab_normal_color);
                break;
            case 12:
                color = context.getResources().getColor(R.color.theme13_tab_normal_color);
                break;
            case 13:
                color = context.getResources().getColor(R.color.theme14_tab_normal_color);
                break;
            case 14:
                color = context.getResources().getColor(R.color.theme15_tab_normal_color);
                break;
            case 15:
                color = context.getResources().getColor(R.color.theme16_tab_normal_color);
                break;
            case 16:
                color = context.getResources().getColor(R.color.theme17_tab_normal_color);
                break;
            default:
                return color;
        }
        return color;
    }

    /**
     * Same lookup rule as getActionBarColor. Example: theme 0 gives theme1_screen_bg_color, and -1
     * uses the saved index.
     */
    public int getScreenBgColor(Context context, int theme) {
        int savedTheme = Preferences.getThemeChange(context);
        if (theme == -1) {
            theme = savedTheme;
        }
        // First theme's background, returned by the default branch for an index outside 0..16.
        int color = context.getResources().getColor(R.color.theme1_screen_bg_color);
        switch (theme) {
            case 0:
                color = context.getResources().getColor(R.color.theme1_screen_bg_color);
                break;
            case 1:
                color = context.getResources().getColor(R.color.theme2_screen_bg_color);
                break;
            case 2:
                color = context.getResources().getColor(R.color.theme3_screen_bg_color);
                break;
            case 3:
                color = context.getResources().getColor(R.color.theme4_screen_bg_color);
                break;
            case 4:
                color = context.getResources().getColor(R.color.theme5_screen_bg_color);
                break;
            case 5:
                color = context.getResources().getColor(R.color.theme6_screen_bg_color);
                break;
            case 6:
                color = context.getResources().getColor(R.color.theme7_screen_bg_color);
                break;
            case 7:
                color = context.getResources().getColor(R.color.theme8_screen_bg_color);
                break;
            case 8:
                color = context.getResources().getColor(R.color.theme9_screen_bg_color);
                break;
            case 9:
                color = context.getResources().getColor(R.color.theme10_screen_bg_color);
                break;
            case 10:
                color = context.getResources().getColor(R.color.theme11_screen_bg_color);
                break;
            case 11:
                color = context.getResources().getColor(R.color.theme12_screen_bg_color);
                break;
            case 12:
                color = context.getResources().getColor(R.color.theme13_screen_bg_color);
                break;
            case 13:
                color = context.getResources().getColor(R.color.theme14_screen_bg_color);
                break;
            case 14:
                color = context.getResources().getColor(R.color.theme15_screen_bg_color);
                break;
            case 15:
                color = context.getResources().getColor(R.color.theme16_screen_bg_color);
                break;
            case 16:
                color = context.getResources().getColor(R.color.theme17_screen_bg_color);
                break;
            default:
                return color;
        }
        return color;
    }

    public int getButtonTextStyle(Context context, int theme) {
        // Returns the same style for every theme; neither argument changes the result.
        return R.style.ButtonTextStyle;
    }

    /**
     * Uses the same -1 rule as the color getters. Example: theme 9 gives theme10_btn_selector.
     */
    public int getButtonDrawable(Context context, int theme) {
        int savedTheme = Preferences.getThemeChange(context);
        if (theme == -1) {
            theme = savedTheme;
        }
        // There is no default branch; this starting value is what an index outside 0..16 returns,
        // such as 17 giving theme1_btn_selector.
        int buttonDrawable = R.drawable.theme1_btn_selector;
        switch (theme) {
            case 0:
                buttonDrawable = R.drawable.theme1_btn_selector;
                break;
            case 1:
                buttonDrawable = R.drawable.theme2_btn_selector;
                break;
            case 2:
                buttonDrawable = R.drawable.theme3_btn_selector;
                break;
            case 3:
                buttonDrawable = R.drawable.theme4_btn_selector;
                break;
            case 4:
                buttonDrawable = R.drawable.theme5_btn_selector;
                break;
            case 5:
                buttonDrawable = R.drawable.theme6_btn_selector;
                break;
            case 6:
                buttonDrawable = R.drawable.theme7_btn_selector;
                break;
            case 7:
                buttonDrawable = R.drawable.theme8_btn_selector;
                break;
            case 8:
                buttonDrawable = R.drawable.theme9_btn_selector;
                break;
            case 9:
                buttonDrawable = R.drawable.theme10_btn_selector;
                break;
            case 10:
                buttonDrawable = R.drawable.theme11_btn_selector;
                break;
            case 11:
                buttonDrawable = R.drawable.theme12_btn_selector;
                break;
            case 12:
                buttonDrawable = R.drawable.theme13_btn_selector;
                break;
            case 13:
                buttonDrawable = R.drawable.theme14_btn_selector;
                break;
            case 14:
                buttonDrawable = R.drawable.theme15_btn_selector;
                break;
            case 15:
                buttonDrawable = R.drawable.theme16_btn_selector;
                break;
            case 16:
                buttonDrawable = R.drawable.theme17_btn_selector;
                break;
        }
        return buttonDrawable;
    }
}
