/*
 * Drives the theme screen under Robolectric and checks its colours after each step. With the theme
 * manager's list emptied, the screen's load task must fill the list with two themes. A row tap
 * only previews. The set button stores the chosen index in Preferences, finishes the screen and
 * broadcasts an update. A later theme screen and the home screen then paint themselves from that
 * stored index.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.SelectableAdapter;
import sale.apps.cmb.model.Tag;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Preferences;

/** Themes are listed, previewed, set and saved, and the home screen follows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

  private Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
  }

  /**
   * Resolves a colour resource to its ARGB int, so the assertions compare painted colours rather
   * than resource ids.
   */
  private int color(int id) {
    return app.getResources().getColor(id);
  }

  /**
   * Assumes the view's background is a ColorDrawable; any other drawable fails the test with a
   * ClassCastException.
   */
  private static int background(View view) {
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  @Test
  public void chosenThemeIsPreviewedSavedAndFollowedByHome() throws Exception {
    if (ThemeManager.getInstance().getThemeList() != null) {
      ThemeManager.getInstance().getThemeList().clear(); // none loaded yet: ThemeLoadTask loads them
    }
    ActivityController<ThemeActivity> controller =
        Robolectric.buildActivity(ThemeActivity.class, new Intent(app, ThemeActivity.class)).setup();
    ThemeActivity themes = controller.get();
    ListView list = (ListView) themes.findViewById(R.id.list_view);
    // runUntil idles the main looper in 100 ms steps for up to 5000 ms of phone time, so the
    // background load can post its adapter; without the wait the adapter is still null.
    assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
    assertEquals("Theme 2", ((Tag) list.getAdapter().getItem(1)).getLabel());
    View bar = themes.findViewById(R.id.title_bar_view);
    // Nothing is saved yet, so the stored index is 0 and the bar shows the first theme.
    assertEquals(color(R.color.theme1_actionbar_color), background(bar));

    // Position 1 is the "Theme 2" row checked above; the tap repaints the bar and the root view
    // with the second theme's colours.
    list.performItemClick(null, 1, 1);
    assertEquals(color(R.color.theme2_actionbar_color), background(bar));
    assertEquals(color(R.color.theme2_screen_bg_color), background(themes.findViewById(R.id.rootview)));
    // a preview is not saved: back on the screen, the saved colours return and the row stays chosen
    controller.pause().resume();
    assertEquals(color(R.color.theme1_actionbar_color), background(bar));
    // The stored index is still 0, so the preview wrote nothing.
    assertEquals(0, Preferences.getThemeChange(app));

    // Set stores the selected position 1, finishes the screen and sends the update broadcast;
    // get(0) relies on it being the first broadcast of this run.
    themes.findViewById(R.id.set_background_button).performClick();
    assertEquals(1, Preferences.getThemeChange(app));
    assertTrue(themes.isFinishing());
    assertEquals("com.intent.action.UPDATE_BACKGROUND_THEME", shadowOf(app).getBroadcastIntents().get(0).getAction());

    // A new instance has no memory of the old one, so the row selection and the bar colour can
    // only come from the stored index 1.
    ThemeActivity again = (ThemeActivity) Host.start(new Intent(app, ThemeActivity.class));
    ListView shown = (ListView) again.findViewById(R.id.list_view);
    assertEquals(1, ((SelectableAdapter) shown.getAdapter()).getSelectedPosition());
    assertEquals(color(R.color.theme2_actionbar_color), background(again.findViewById(R.id.title_bar_view)));

    // The home screen reads the same stored index for its tab bar and its slide menu.
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    assertEquals(color(R.color.theme2_tab_normal_color), background(home.findViewById(R.id.tab_parent_view)));
    assertEquals(color(R.color.theme2_screen_bg_color), background(home.findViewById(R.id.list_slidermenu)));
  }

  @Test
  public void savedThemeStaysChosenWhenTheLoadTaskBuildsTheList() throws Exception {
    // The index is stored before the list exists, so the load task must mark row 1 as chosen; set,
    // pressed without a tap, must write 1 back rather than 0.
    Preferences.setThemeChange(app, 1);
    if (ThemeManager.getInstance().getThemeList() != null) {
      ThemeManager.getInstance().getThemeList().clear();
    }
    ThemeActivity themes = (ThemeActivity) Host.start(new Intent(app, ThemeActivity.class));
    ListView list = (ListView) themes.findViewById(R.id.list_view);
    assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
    themes.findViewById(R.id.set_background_button).performClick(); // set without tapping a row
    assertEquals(1, Preferences.getThemeChange(app));
  }
}
