package talvilix.app.netjalanjalan;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.view.activity.AdsActivity;
import talvilix.app.netjalanjalan.view.activity.SplashActivity;
import talvilix.app.netjalanjalan.view.activity.WalkthroughActivity;

import static org.junit.Assert.assertEquals;

/** J1: the launcher asks the server for its ads, then opens the walkthrough or the ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @Test
    public void firstStartOpensTheWalkthroughThenTheListedAd() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(WalkthroughActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        PreferenceHelper.getInstance().saveSession(PreferenceHelper.KEY_IS_NOT_FIRST_INSTALLED, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(AdsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ads_id"));
    }
}
