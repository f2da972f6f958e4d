/*
 * Checks the rules that browsing rests on by driving real screens under Robolectric: time-ago
 * wording, like and unlike, empty search results, categories with no videos, unknown video ids,
 * home tab order, toast style, and loading dialogs that close when a reply fails. Before a screen
 * opens, a case can use TestSupport.answer to set the status and body for one api path. That is
 * how the tests create failing, empty and malformed replies. The shared steps of opening details,
 * searching, reading text and reading rows come from BrowseJobsTest. Each test starts from
 * TestSupport.freshInstall and ends by cancelling requests.
 */
package talvilix.app.netjalanjalan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvilix.app.netjalanjalan.model.explore.ModelUGC;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.TimeAgo;
import talvilix.app.netjalanjalan.view.activity.ExploreActivity;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.SearchViewActivity;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsProfileActivity;
import talvilix.app.netjalanjalan.view.adapter.PoiPagerAdapter;
import talvilix.app.netjalanjalan.view.adapter.explore.GridUGCAdapter;
import talvilix.app.netjalanjalan.view.fragment.maps.ATMFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.BengkelFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.PoskoMudikFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.SPBUFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.UGCFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static talvilix.app.netjalanjalan.BrowseJobsTest.categoryGrid;
import static talvilix.app.netjalanjalan.BrowseJobsTest.details;
import static talvilix.app.netjalanjalan.BrowseJobsTest.rows;
import static talvilix.app.netjalanjalan.BrowseJobsTest.search;
import static talvilix.app.netjalanjalan.BrowseJobsTest.text;

/** The rules the browsing jobs rest on: time ago, likes, empty results, unknown ids, tabs, toasts. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * These use the same units as TimeAgo. The 1000L makes the products long.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, to cancel requests that are still queued.
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        // Each test starts from a fresh install, so no sign-in or data carries over from an
        // earlier test.
        TestSupport.freshInstall();
    }

    @Test
    public void timeAgoNamesEachRange() {
        TimeAgo timeAgo = new TimeAgo(BrowseJobsTest.context());
        // Each entry is how far back from now, in milliseconds. Worked through TimeAgo: -HOUR is
        // in the future, so it is "just now"; 45 days is 45/30 = 1 month; 100 days is 100/30 = 3
        // months; 400 days is 400/365 = 1 year; 800 days is 2 years. Every value sits well away
        // from a range edge, so the few milliseconds between the two clock reads cannot change the
        // answer.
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
        // Signs in as user "3" because liking needs a signed-in user. Without one, the heart only
        // shows a toast, as the Sony toast test shows.
        BrowseJobsTest.signInAs("3");
        final Activity surfing = TestSupport.open(details("2"));
        TestSupport.idleUntil(() -> text(surfing, R.id.text_view_title).length() > 0);
        // The likes text has the form "N likes", and its first word is the starting count.
        final int likes = Integer.parseInt(text(surfing, R.id.text_view_likes).split(" ")[0]);
        ImageView heart = (ImageView) surfing.findViewById(R.id.image_view_liked);
        LinearLayout likers = (LinearLayout) surfing.findViewById(R.id.inhorizontalscrollview);
        assertEquals(R.drawable.ic_like, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        TestSupport.idleUntil(() -> text(surfing, R.id.text_view_likes).equals((likes + 1) + " likes"));
        assertEquals(R.drawable.ic_liked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The likers row gains one child per like, so its size follows the count.
        assertEquals(likes + 1, likers.getChildCount());

        // A second click on the same heart undoes the like, bringing back the count, the icon and
        // the likers.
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
        // "bromo" matches exactly one video. That gives a non-empty grid, so the later steps show
        // it being cleared.
        assertEquals(1, grid.getAdapter().getCount());

        search(activity, "zzz");
        assertEquals("0 results", text(activity, R.id.text_view_result));
        assertEquals(0, grid.getAdapter().getCount());

        search(activity, "bromo");
        // An empty query after a match must still empty the grid and not keep the earlier results.
        search(activity, "");
        assertEquals("0 results", text(activity, R.id.text_view_result));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void categoryWithoutApprovedVideosShowsTheNoContentText() {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) explore.findViewById(R.id.tabs);
        // Tabs come from the category reply, so the test waits until all four exist before reading
        // a page.
        TestSupport.idleUntil(() -> tabs.getTabCount() == 4);
        View city = BrowseJobsTest.categoryPage(explore, 3);
        final View noContent = city.findViewById(R.id.text_view_no_content);
        TestSupport.idleUntil(() -> noContent.getVisibility() == View.VISIBLE);
        // When the no-content text is visible, the grid is hidden.
        assertEquals(View.GONE, city.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void detailsOfAnUnknownVideoShowAToastAndNoDetails() {
        // Id "9999" matches no video, so the details call fails.
        Activity unknown = TestSupport.open(details("9999"));
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Can't get UGC details"));
        // The failed load leaves the title and likes blank instead of showing stale or partial
        // values.
        assertEquals("", text(unknown, R.id.text_view_title));
        assertEquals("", text(unknown, R.id.text_view_likes));
        assertEquals(0, ((AdapterView<?>) unknown.findViewById(R.id.list_view_comment)).getAdapter().getCount());
    }

    @Test
    public void homeTabsKeepTitleIconAndPageTogetherPerPosition() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        PoiPagerAdapter adapter = (PoiPagerAdapter) ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        // icons and pages are indexed by tab position, so position i must line up across the tab,
        // the icon and the pager item.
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
        // Tab labels and pager titles differ only at position 1, "Pom Bensin" against "SPBU".
        assertEquals(Arrays.asList("Home", "SPBU", "ATM", "Bengkel", "Posko Mudik"), titles);
    }

    @Test
    public void toastIsTheCustomLongOneOnSonyAndThePlatformOneElsewhere() {
        final Activity bromo = TestSupport.open(details("3"));
        View heart = bromo.findViewById(R.id.image_view_liked);
        String maker = Build.MANUFACTURER;
        try {
            // Build.MANUFACTURER is replaced through reflection, and the finally block restores it
            // so later tests see the real value.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Sony");
            // No one is signed in after freshInstall, so this click only shows the sign-in toast.
            heart.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
        Toast custom = ShadowToast.getLatestToast();
        // With the Sony maker, the toast is the custom one: the text sits in its own view, and it
        // is long and placed at the bottom.
        assertEquals("You haven't sign in yet", ((TextView) custom.getView().findViewById(R.id.text_view_toast)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, custom.getDuration());
        assertEquals(Gravity.BOTTOM, custom.getGravity());

        heart.performClick();
        assertEquals("You haven't sign in yet", ShadowToast.getTextOfLatestToast());
        // With the real maker, the plain platform toast is shown, with short duration.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(2, ShadowToast.shownToastCount());

        // no screen to show it on: nothing is shown
        Global.makeToast(BrowseJobsTest.context(), "unseen", Toast.LENGTH_SHORT);
        // The count staying at 2 shows that the call above showed nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        // Waits for the details load started by open to finish before the test ends.
        TestSupport.idleUntil(() -> text(bromo, R.id.text_view_title).length() > 0);
    }

    @Test
    public void exploreAndOwnVideoDetailsLetGoOfTheirLoadingDialogWhenTheAnswerFails() {
        // The three failures are no connection, a status "0" reply and a body that is not JSON.
        // Each must close the dialog and show "Volley Error".
        int[] statuses = {TestSupport.NO_CONNECTION, 200, 200};
        String[] bodies = {"", "{\"status\":\"0\"}", "not json"};
        for (int i = 0; i < statuses.length; i++) {
            TestSupport.answer("/api/category/Categorylist", statuses[i], bodies[i]);
            Robolectric.buildActivity(ExploreActivity.class).setup();
            awaitDialogGone();
            assertEquals("Volley Error", ShadowToast.getTextOfLatestToast());
        }
        // own video details: no video listed, no items, no answer at all
        statuses = new int[] {200, 200, TestSupport.SILENCE};
        // Own video details also fail in three ways: an empty listUGC, a reply with no items, and
        // no reply at all (SILENCE). The dialog must still close every time.
        bodies = new String[] {"{\"status\":\"1\",\"items\":{\"listUGC\":[]}}", "{\"status\":\"1\"}", ""};
        for (int i = 0; i < statuses.length; i++) {
            TestSupport.answer("/api/ugc/listUGCdetails", statuses[i], bodies[i]);
            TestSupport.open(new Intent(BrowseJobsTest.context(), UGCDetailsProfileActivity.class).putExtra("ugcid", "1"));
            // awaitDialogGone takes the latest dialog, so it has to run right after the screen
            // opens, before any other dialog appears.
            awaitDialogGone();
        }
    }

    @Test
    public void detailsCommentsShowTheirOwnPictureAndAMalformedAnswerLetsGoOfTheDialog() {
        String picture = "http://api.travel-app.example/api/img/get?id=101";
        // The reply holds two comments: one with a quoted picture url, one whose image_user is the
        // JSON literal null.
        TestSupport.answer("/api/Acivity/viewComment", 200, "{\"status\":\"1\",\"items\":{\"UserComments\":{\"data_main_comment\":["
                + comment(1, "\"" + picture + "\"") + "," + comment(2, "null") + "]}}}");
        final ListView comments = (ListView) TestSupport.open(details("1")).findViewById(R.id.list_view_comment);
        TestSupport.idleUntil(() -> comments.getAdapter().getCount() == 2);
        // Each row's image view is tagged with the picture url of its own comment. The row with
        // the null picture has no tag, so it does not take the other row's picture.
        assertEquals(picture, comments.getAdapter().getView(0, null, comments).findViewById(R.id.image_view_comment).getTag());
        assertNull(comments.getAdapter().getView(1, null, comments).findViewById(R.id.image_view_comment).getTag());

        // A status "1" reply with no items is malformed for comments, and the dialog must still
        // close.
        TestSupport.answer("/api/Acivity/viewComment", 200, "{\"status\":\"1\"}");
        TestSupport.open(details("3"));
        awaitDialogGone();
    }

    @Test
    public void categoryPagesKeepTheirCategoryWhenRecreatedAndRecycledCellsTheirTitle() {
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class).setup();
        // Opens page 1 before recreate, so the recreated activity has to rebuild a page that
        // already existed.
        categoryGrid(explore.get(), 1);
        explore.recreate();
        final TabLayout tabs = (TabLayout) explore.get().findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 4);
        // After recreate, page 1 still lists its own category's two videos.
        assertEquals(Arrays.asList("Hiking Gede Pangrango", "Sunrise on Bromo"), rows(categoryGrid(explore.get(), 1), R.id.text_view_title));

        List<ModelUGC> items = new ArrayList<ModelUGC>();
        for (String title : new String[] {"First", "Second"}) {
            items.add(new ModelUGC());
            items.get(items.size() - 1).setTitle(title);
        }
        GridUGCAdapter adapter = new GridUGCAdapter(BrowseJobsTest.context(), items);
        GridView grid = new GridView(BrowseJobsTest.context());
        // Row 0's view is passed back in as convertView for row 1, the way a scrolling grid reuses
        // cells, and it must show row 1's title.
        View recycled = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals("Second", ((TextView) recycled.findViewById(R.id.text_view_title)).getText().toString());
    }

    /** Waits for the loading dialog the screen just showed to be dismissed. */
    private static void awaitDialogGone() {
        // The dialog is captured now, because a dialog shown later would replace it as the latest
        // one.
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !loading.isShowing());
    }

    /**
     * Builds one comment object. picture is inserted as raw JSON, so callers pass either a quoted
     * string or the literal null.
     */
    private static String comment(int id, String picture) {
        return "{\"comment_id\":" + id + ",\"user_id\":\"1\",\"name\":\"Budi Santoso\",\"comment_content\":\"Nice " + id
                + "\",\"created_date_ymd\":\"2016-06-02 10:00:00\",\"image_user\":" + picture + "}";
    }
}
