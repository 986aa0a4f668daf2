/*
 * Starts the app as a phone's launcher would, under Robolectric: the launcher activity that the
 * manifest declares, then each screen that it opens, and prints the screen that it reaches with its
 * visible texts. Run it with the README's start command.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    Application app = Host.prepare();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity screen = Host.start(intent);
    Intent next;
    for (int hops = 0; hops < 5 && (next = Host.nextStarted(screen, 5000)) != null; hops++) {
      screen = Host.start(next);
    }
    Host.runUntil(() -> false, 3000);
    System.out.println("Screen: " + screen.getClass().getName());
    for (String text : Host.visibleTexts(screen)) {
      System.out.println("  " + text);
    }
  }
}
