package talvilix.app.netjalanjalan;

import android.app.Activity;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.TimeAgo;
import talvilix.app.netjalanjalan.view.activity.ExploreActivity;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.SearchViewActivity;
import talvilix.app.netjalanjalan.view.adapter.PoiPagerAdapter;
import talvilix.app.netjalanjalan.view.fragment.maps.ATMFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.BengkelFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.PoskoMudikFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.SPBUFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.UGCFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static talvilix.app.netjalanjalan.BrowseJobsTest.details;
import static talvilix.app.netjalanjalan.BrowseJobsTest.search;
import static talvilix.app.netjalanjalan.BrowseJobsTest.text;

/** The rules the browsing jobs rest on: time ago, likes, empty results, unknown ids, tabs, toasts. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @Test
    public void timeAgoNamesEachRange() {
        TimeAgo timeAgo = new TimeAgo(BrowseJobsTest.context());
        long[] ago = {-HOUR, 30 * 1000, 90 * 1000, 5 * MINUTE, 90 * MINUTE, 5 * HOUR, 30 * HOUR, 3 * DAY, 45 * DAY, 100 * DAY, 400 * DAY, 800 * DAY};
        List<String> said = new ArrayList<String>();
        for (long millis : ago) {
            said.add(timeAgo.timeAgo(System.currentTimeMillis() - millis));
        }
        assertEquals(Arrays.asList("just now", "just now", "a minute ago", "5 minutes ago", "an hour ago", "5 hours ago",
                "yesterday", "3 days ago", "a month ago", "3 months ago", "a year ago", "2 years ago"), said);
    }

    @Test
    public void likeThenUnlikeChangesTheCountIconAndLikersAndBack() {
        BrowseJobsTest.signInAs("3");
        final Activity surfing = TestSupport.open(details("2"));
        TestSupport.idleUntil(() -> text(surfing, R.id.text_view_title).length() > 0);
        final int likes = Integer.parseInt(text(surfing, R.id.text_view_likes).split(" ")[0]);
        ImageView heart = (ImageView) surfing.findViewById(R.id.image_view_liked);
        LinearLayout likers = (LinearLayout) surfing.findViewById(R.id.inhorizontalscrollview);
        assertEquals(R.drawable.ic_like, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        TestSupport.idleUntil(() -> text(surfing, R.id.text_view_likes).equals((likes + 1) + " likes"));
        assertEquals(R.drawable.ic_liked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(likes + 1, likers.getChildCount());

        heart.performClick();
        TestSupport.idleUntil(() -> text(surfing, R.id.text_view_likes).equals(likes + " likes"));
        assertEquals(R.drawable.ic_like, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(likes, likers.getChildCount());
    }

    @Test
    public void searchWithNoMatchOrAnEmptyQueryShowsZeroResultsAndClearsTheGrid() {
        SearchViewActivity activity = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.grid_view);
        search(activity, "bromo");
        assertEquals(1, grid.getAdapter().getCount());

        search(activity, "zzz");
        assertEquals("0 results", text(activity, R.id.text_view_result));
        assertEquals(0, grid.getAdapter().getCount());

        search(activity, "bromo");
        search(activity, "");
        assertEquals("0 results", text(activity, R.id.text_view_result));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void categoryWithoutApprovedVideosShowsTheNoContentText() {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) explore.findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 4);
        View city = BrowseJobsTest.categoryPage(explore, 3);
        final View noContent = city.findViewById(R.id.text_view_no_content);
        TestSupport.idleUntil(() -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, city.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void detailsOfAnUnknownVideoShowAToastAndNoDetails() {
        Activity unknown = TestSupport.open(details("9999"));
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Can't get UGC details"));
        assertEquals("", text(unknown, R.id.text_view_title));
        assertEquals("", text(unknown, R.id.text_view_likes));
        assertEquals(0, ((AdapterView<?>) unknown.findViewById(R.id.list_view_comment)).getAdapter().getCount());
    }

    @Test
    public void homeTabsKeepTitleIconAndPageTogetherPerPosition() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        PoiPagerAdapter adapter = (PoiPagerAdapter) ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        int[] icons = {R.drawable.selector_tab_ugc, R.drawable.selector_tab_spbu, R.drawable.selector_tab_atm,
                R.drawable.selector_tab_bengkel, R.drawable.selector_tab_posko};
        Class<?>[] pages = {UGCFragment.class, SPBUFragment.class, ATMFragment.class, BengkelFragment.class, PoskoMudikFragment.class};
        List<String> labels = new ArrayList<String>(), titles = new ArrayList<String>();
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            labels.add(((TextView) tab.findViewById(R.id.text_view_title)).getText().toString());
            titles.add(String.valueOf(adapter.getPageTitle(i)));
            ImageView icon = (ImageView) tab.findViewById(R.id.image_view_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
        assertEquals(Arrays.asList("Home", "Pom Bensin", "ATM", "Bengkel", "Posko Mudik"), labels);
        assertEquals(Arrays.asList("Home", "SPBU", "ATM", "Bengkel", "Posko Mudik"), titles);
    }

    @Test
    public void toastIsTheCustomLongOneOnSonyAndThePlatformOneElsewhere() {
        final Activity bromo = TestSupport.open(details("3"));
        View heart = bromo.findViewById(R.id.image_view_liked);
        String maker = Build.MANUFACTURER;
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Sony");
            heart.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
        Toast custom = ShadowToast.getLatestToast();
        assertEquals("You haven't sign in yet", ((TextView) custom.getView().findViewById(R.id.text_view_toast)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, custom.getDuration());
        assertEquals(Gravity.BOTTOM, custom.getGravity());

        heart.performClick();
        assertEquals("You haven't sign in yet", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(2, ShadowToast.shownToastCount());

        // no screen to show it on: nothing is shown
        Global.makeToast(BrowseJobsTest.context(), "unseen", Toast.LENGTH_SHORT);
        assertEquals(2, ShadowToast.shownToastCount());
        TestSupport.idleUntil(() -> text(bromo, R.id.text_view_title).length() > 0);
    }
}
