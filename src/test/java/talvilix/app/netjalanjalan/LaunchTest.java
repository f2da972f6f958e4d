package talvilix.app.netjalanjalan;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.view.activity.AdsActivity;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.SplashActivity;
import talvilix.app.netjalanjalan.view.activity.WalkthroughActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The launcher asks the server for its ads, then opens the walkthrough or the ad. */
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

    @Test
    public void aFailedSilentOrEmptyAdListGoesOnWithoutTheAd() {
        String ad = "{\"ads_id\":1,\"provider_id\":7,\"title\":\"Promo\",\"url\":\"http://x\",\"isDeleted\":0,\"images\":[]}";
        int[] statuses = {TestSupport.NO_CONNECTION, 500, TestSupport.SILENCE, 200, 200, 200};
        String[] bodies = {"", "", "", "not json", "{\"status\":\"1\",\"items\":[]}", "{\"status\":\"1\",\"items\":[" + ad + "]}"};
        for (int i = 0; i < statuses.length; i++) {
            PreferenceHelper.getInstance().saveSession(PreferenceHelper.KEY_IS_NOT_FIRST_INSTALLED, i > 0);
            TestSupport.answer("/api/ads/listads", statuses[i], bodies[i]);
            Robolectric.buildActivity(SplashActivity.class).setup();
            Class<?> next = i == 0 ? WalkthroughActivity.class : HomeActivity.class;
            assertEquals(bodies[i], next.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
            assertFalse(Constants.isAdsAvailable);
        }
    }
}
