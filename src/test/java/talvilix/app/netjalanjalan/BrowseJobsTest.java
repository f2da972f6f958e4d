/*
 * Drives the browsing screens through Robolectric from their own entry points and checks what they
 * show against the server's seeded data. Tests build an activity or open an Intent, then wait
 * through TestSupport.idleUntil until adapters, tabs or texts are filled, because answers arrive
 * asynchronously. The static helpers at the end set the GPS fix and the signed-in session, build
 * Intents for details and comments, and read row texts from lists, fragments and ViewPager pages.
 * BrowseRulesTest uses these helpers too. Each test starts from TestSupport.freshInstall() and
 * ends with TestSupport.cancelRequests().
 */
package talvilix.app.netjalanjalan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.view.activity.AdsActivity;
import talvilix.app.netjalanjalan.view.activity.ExploreActivity;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.SearchViewActivity;
import talvilix.app.netjalanjalan.view.activity.SplashActivity;
import talvilix.app.netjalanjalan.view.activity.WalkthroughActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.explore.CommentActivity;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsActivity;
import talvilix.app.netjalanjalan.view.fragment.maps.ATMFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.BengkelFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.PoskoMudikFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.SPBUFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.UGCFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browsing jobs, each from its own start, against the server replacement's seed. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    /**
     * Runs before every test, so each test begins from the same session state.
     */
    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @Test
    public void walkthroughSavesItWasSeenThenOpensTheListedAdOrHome() {
        // On a first install the splash screen opens the walkthrough, whose Intent is taken next.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity walkthrough = TestSupport.open(TestSupport.nextStartedActivity());
        walkthrough.findViewById(R.id.btn_get_started).performClick();
        // Get started clears the first-install flag, then opens the ad screen while an ad is
        // listed.
        assertFalse(PreferenceHelper.getInstance().isFirstInstalled());
        assertEquals(AdsActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        // Constants.isAdsAvailable is a static field, so it decides the second walkthrough's
        // target and stays false in this JVM unless something resets it.
        Constants.isAdsAvailable = false;
        Robolectric.buildActivity(WalkthroughActivity.class).setup().get().findViewById(R.id.btn_get_started).performClick();
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adShowsItsImageOpensItsUrlOnATapAndClosesToHome() {
        // With the flag saying the app is not a first install, the splash screen skips the
        // walkthrough and opens the ad.
        PreferenceHelper.getInstance().saveSession(PreferenceHelper.KEY_IS_NOT_FIRST_INSTALLED, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity ad = TestSupport.open(TestSupport.nextStartedActivity());
        final NetworkImageView image = (NetworkImageView) ad.findViewById(R.id.image_view_ads);
        // Reads the view's private mUrl by reflection to check the image address built from the
        // ad's id.
        assertEquals("http://api.tripservice.example/api/img/get?id=501", ReflectionHelpers.getField(image, "mUrl"));
        // Volley's image loader hands its bitmaps on after a 100 ms delay on the main looper
        TestSupport.idleUntil(() -> {
            // Each check advances the clock 100 ms so Volley's delayed delivery can run, then
            // tests for a drawable.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        image.performClick();
        // A tap on the image starts ACTION_VIEW with the ad's link.
        Intent browser = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/mudik-promo", browser.getDataString());
        // Close opens Home and finishes the ad screen.
        ad.findViewById(R.id.btn_close).performClick();
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());

        // as the walkthrough opens it: no ads_id, so a tap does nothing until the screen has loaded the ad
        final View tapped = TestSupport.open(new Intent(context(), AdsActivity.class)).findViewById(R.id.image_view_ads);
        // Taps repeatedly until a tap starts an activity. Taps made before the ad has loaded start
        // nothing, so a single tap could miss.
        TestSupport.idleUntil(() -> {
            tapped.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals("http://www.example.com/mudik-promo", TestSupport.nextStartedActivity().getDataString());

        // and when the ad list does not come, a tap does nothing (it threw before)
        TestSupport.answer("/api/ads/listads", TestSupport.NO_CONNECTION, "");
        TestSupport.open(new Intent(context(), AdsActivity.class)).findViewById(R.id.image_view_ads).performClick();
    }

    @Test
    public void homeListsNearbyVideosAndPlacesPerTabAndOpensTheOtherScreens() {
        gpsFixAt(-6.1754, 106.8272); // Monas, Jakarta
        // The fix is set before Home is built, so its fragments can list what is near it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Five tabs: the video grid, then the four place categories checked below.
        assertEquals(5, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());

        AdapterView<?> videos = list(fragment(home, UGCFragment.class), R.id.grid_view);
        // Only the first three titles are checked. position 1 is the second of them, whose ugcid
        // is "6".
        assertEquals(Arrays.asList("Street food at Sabang", "Soto Betawi tour", "Sunset at Ancol"),
                rows(videos, R.id.text_view_title).subList(0, 3));
        videos.performItemClick(null, 1, 0);
        Intent details = TestSupport.nextStartedActivity();
        assertEquals(UGCDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("6", details.getStringExtra("ugcid"));

        // the nearest place of each category first
        Class<?>[] tabs = {SPBUFragment.class, ATMFragment.class, BengkelFragment.class, PoskoMudikFragment.class};
        // The expected first entry for each category tab, in the order of the tabs array.
        String[] nearest = {"SPBU Pertamina 31.101 Cikini", "ATM Mandiri Gambir", "Bengkel Maju Motor", "Posko Mudik Gambir"};
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.length; i++) {
            // Page 0 is the video tab, so category i sits at page i + 1.
            pager.setCurrentItem(i + 1);
            List<String> places = rows(list(fragment(home, tabs[i]), R.id.list_view_poi), R.id.title);
            // Each category lists exactly two places, the nearest first.
            assertEquals(2, places.size());
            assertEquals(nearest[i], places.get(0));
        }

        home.findViewById(R.id.btn_explore).performClick();
        assertEquals(ExploreActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchViewActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_profile).performClick();
        assertEquals(AuthenticationActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        // While signed out the profile button goes to sign-in and saves signInVia "profile".
        assertEquals("profile", PreferenceHelper.getInstance().getSessionString(PreferenceHelper.KEY_SIGN_IN));
        // With the session marked signed in, the same button opens the profile instead.
        signInAs("3");
        home.findViewById(R.id.btn_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exploreShowsOneTabPerShownCategoryWithItsVideos() {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) explore.findViewById(R.id.tabs);
        // The tabs come from the server's categories, so the test waits until all four exist.
        TestSupport.idleUntil(() -> tabs.getTabCount() == 4);
        assertEquals(Arrays.asList("Beach", "Mountain", "Culinary", "City"), tabTexts(tabs));

        // Each tab's grid holds only the videos of that category.
        assertEquals(Arrays.asList("Surfing in Pelabuhan Ratu", "Sunset at Ancol"), rows(categoryGrid(explore, 0), R.id.text_view_title));
        AdapterView<?> mountain = categoryGrid(explore, 1);
        assertEquals(Arrays.asList("Hiking Gede Pangrango", "Sunrise on Bromo"), rows(mountain, R.id.text_view_title));
        // The second video under the mountain tab has ugcid "3".
        mountain.performItemClick(null, 1, 0);
        Intent details = TestSupport.nextStartedActivity();
        assertEquals(UGCDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("ugcid"));
    }

    @Test
    public void searchShowsTheMatchingVideosAndOpensOne() {
        SearchViewActivity search = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        // "su" matches three titles, and "SOTO" below matches in a different case, so matching
        // ignores case.
        search(search, "su");
        // The result line keeps the plural form even for one result.
        assertEquals("3 results", text(search, R.id.text_view_result));
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("Surfing in Pelabuhan Ratu", "Sunset at Ancol", "Sunrise on Bromo"), rows(grid, R.id.text_view_title));

        search(search, "SOTO");
        assertEquals("1 results", text(search, R.id.text_view_result));
        assertEquals(Arrays.asList("Soto Betawi tour"), rows(grid, R.id.text_view_title));
        grid.performItemClick(null, 0, 0);
        assertEquals("6", TestSupport.nextStartedActivity().getStringExtra("ugcid"));
    }

    @Test
    public void detailsShowTheVideoItsLikersAndFirstCommentsAndOpenAllComments() {
        final Activity sunset = TestSupport.open(details("1"));
        final ListView comments = (ListView) sunset.findViewById(R.id.list_view_comment);
        // Waits until both the title and the comment list have content before anything is read.
        TestSupport.idleUntil(() -> text(sunset, R.id.text_view_title).length() > 0 && comments.getAdapter().getCount() > 0);
        assertEquals("Sunset at Ancol", text(sunset, R.id.text_view_title));
        assertEquals("Sari Dewi", text(sunset, R.id.text_view_name));
        assertEquals("The sun going down over the bay at Ancol.", text(sunset, R.id.text_view_description));
        assertEquals("Beach", text(sunset, R.id.text_view_category));
        assertEquals("Holiday Trip", text(sunset, R.id.text_view_campaign));
        // Upload time and view count change over time and between runs, so only their format is
        // checked.
        assertTrue(text(sunset, R.id.text_view_time).endsWith(" years ago"));
        assertTrue(text(sunset, R.id.text_view_views).matches("\\d+ views"));
        assertEquals("2 likes", text(sunset, R.id.text_view_likes));
        // The likers' row holds one view per like, matching "2 likes".
        assertEquals(2, ((LinearLayout) sunset.findViewById(R.id.inhorizontalscrollview)).getChildCount());
        assertEquals(Arrays.asList("Near the pier, go at five", "Which spot is this?", "I was there last week"),
                rows(comments, R.id.text_view_comment));

        // Liking while signed out shows a toast instead of sending a like.
        sunset.findViewById(R.id.image_view_liked).performClick();
        assertTrue(ShadowToast.showedToast("You haven't sign in yet"));
        // The comment total opens CommentActivity with the video's title and ugcid.
        sunset.findViewById(R.id.text_view_total_comment).performClick();
        Intent all = TestSupport.nextStartedActivity();
        assertEquals(CommentActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("Sunset at Ancol", all.getStringExtra("title"));
        assertEquals("1", all.getStringExtra("ugcid"));

        final Activity bromo = TestSupport.open(details("3"));
        TestSupport.idleUntil(() -> text(bromo, R.id.text_view_title).length() > 0);
        // A second video checks that the fields follow the ugcid rather than staying from the
        // first screen.
        assertEquals(Arrays.asList("Sunrise on Bromo", "Budi Santoso", "Mountain", "1 likes"), Arrays.asList(text(bromo, R.id.text_view_title),
                text(bromo, R.id.text_view_name), text(bromo, R.id.text_view_category), text(bromo, R.id.text_view_likes)));
    }

    @Test
    public void commentsListsAllAndASignedInUserPostsOne() {
        Activity sunset = TestSupport.open(comments("1", "Sunset at Ancol"));
        AdapterView<?> all = list(sunset, R.id.list_view_comment);
        // All four comments, with the first row's author read through the adapter.
        assertEquals(4, all.getAdapter().getCount());
        assertEquals("Sari Dewi", ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.text_view_name)).getText().toString());

        final Activity hiking = TestSupport.open(comments("4", "Hiking Gede Pangrango"));
        final EditText field = (EditText) hiking.findViewById(R.id.edit_text_comment);
        // System.nanoTime makes the text unique, so the check finds this run's comment among any
        // left by earlier runs.
        final String mine = "Made the summit " + System.nanoTime();
        field.setText(mine);
        hiking.findViewById(R.id.btn_send).performClick();
        // While signed out the send is refused and the text stays in the field, so the next send
        // posts it.
        assertTrue(ShadowToast.showedToast("You haven't sign in yet"));

        // Signs in as user "3", whose name the posted comment must show.
        signInAs("3");
        hiking.findViewById(R.id.btn_send).performClick();
        final AdapterView<?> list = (AdapterView<?>) hiking.findViewById(R.id.list_view_comment);
        TestSupport.idleUntil(() -> rows(list, R.id.text_view_comment).contains(mine));
        // The new comment comes first, with its author and "just now".
        assertEquals(mine, rows(list, R.id.text_view_comment).get(0));
        assertEquals("Andi Wijaya", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_name)).getText().toString());
        assertEquals("just now", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_time)).getText().toString());
        // After a successful post the field is emptied.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void searchingOpeningDetailsAndBrowsingCategoriesAgainStartNoRequestQueuesOfTheirOwn() {
        SearchViewActivity search = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        search(search, "bromo");
        // Counted after one search, so the queue the first search sets up is in the baseline.
        int threads = TestSupport.dispatcherThreads();
        search(search, "soto");
        search(search, "su");
        // A details screen is created, paused and resumed, which covers its restart path too.
        Robolectric.buildActivity(UGCDetailsActivity.class, details("3")).setup().pause().resume();
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class).setup();
        final TabLayout tabs = (TabLayout) explore.get().findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 4);
        categoryGrid(explore.get(), 0);
        explore.pause().resume();
        // An unchanged count means none of these steps created new dispatcher threads.
        assertEquals(threads, TestSupport.dispatcherThreads());
    }

    // ---- helpers, shared with BrowseRulesTest ----

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The session SignInFragment saves after a sign-in. */
    static void signInAs(String userId) {
        // The two session values a sign-in saves: the user's id as a string and the signed-in
        // flag.
        PreferenceHelper.getInstance().saveSession("userId", userId);
        PreferenceHelper.getInstance().saveSession("isAuthenticated", true);
    }

    static Intent details(String ugcId) {
        return new Intent(context(), UGCDetailsActivity.class).putExtra("ugcid", ugcId);
    }

    static Intent comments(String ugcId, String title) {
        // The comment total is fixed at "3", whatever the video's real number of comments.
        return new Intent(context(), CommentActivity.class).putExtra("title", title).putExtra("ugcid", ugcId).putExtra("totalcomment", "3");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the query and presses the keyboard's search key, then waits for the result line. */
    static void search(final Activity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.edit_text_query);
        field.setText(query);
        // Fires the keyboard's search action, as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final String shown = "Search for '" + query + "'";
        // The query line differs for every query, so this wait cannot be met by an earlier
        // search's line.
        TestSupport.idleUntil(() -> text(search, R.id.text_view_query).equals(shown));
    }

    /** The texts of one view id in each row of a list or grid. */
    static List<String> rows(AdapterView<?> list, int textId) {
        // Rows are built with getView and no recycled view, so every adapter item is read,
        // including rows that are off screen.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The list or grid of a screen or fragment view once its adapter is set. */
    static AdapterView<?> list(Object owner, int id) {
        // owner must be an Activity or a Fragment with a view; anything else fails the cast.
        final AdapterView<?> list = (AdapterView<?>) (owner instanceof Activity
                ? ((Activity) owner).findViewById(id) : ((Fragment) owner).getView().findViewById(id));
        // Waits for an adapter with at least one item, so an empty list keeps this waiting until
        // idleUntil gives up.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Idling lets pending fragment transactions commit before the fragment list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns the first fragment of the asked type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page of an ExploreActivity category tab, shown; its grid view. */
    static View categoryPage(FragmentActivity explore, int position) {
        ViewPager pager = (ViewPager) explore.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The page exists only after setCurrentItem and idle have run.
        return explore.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    static AdapterView<?> categoryGrid(FragmentActivity explore, int position) {
        final AdapterView<?> grid = (AdapterView<?>) categoryPage(explore, position).findViewById(R.id.grid_view);
        // Unlike list(), this waits only for an adapter, so an empty category still returns.
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    static void gpsFixAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions are granted so the app may read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stored as the GPS provider's last known location, with that provider enabled.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
