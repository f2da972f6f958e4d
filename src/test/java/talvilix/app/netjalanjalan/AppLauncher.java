package talvilix.app.netjalanjalan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvilix.app.netjalanjalan.view.activity.SplashActivity;

/**
 * Starts the app (README: mvn -q test -Dtest=AppLauncher): the launcher screen, then the screen it
 * opens, printing each screen's name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        print(TestSupport.open(TestSupport.nextStartedActivity()));
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
