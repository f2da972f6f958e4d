/*
 * Drives the app's video flow under Robolectric: recording in landscape or picking from the
 * gallery, describing the clip on PreUploadActivity, choosing a place on SelectLocationActivity,
 * and uploading through the bound UploadService or the started UploadService2, with pausing,
 * refused chunks and resuming. The details travel between screens as PreferenceHelper keys, which
 * saveUploadDetails writes directly so upload tests can skip the earlier screens. Each upload also
 * leaves a row in the UploadDataSource queue, read back with queue(). Network conditions are
 * staged by swapping the default ProxySelector for Hold or Refuse, and received files are compared
 * under the server.uploads system property.
 */
package talvilix.app.netjalanjalan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import talvilix.app.netjalanjalan.helper.FileHelper;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.video.UGCProfileModel;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.utils.UploadDataSource;
import talvilix.app.netjalanjalan.utils.UploadService;
import talvilix.app.netjalanjalan.utils.UploadService2;
import talvilix.app.netjalanjalan.view.activity.ExploreActivity;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.TestUpload;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.video.PreUploadActivity;
import talvilix.app.netjalanjalan.view.activity.video.RotateScreenActivity;
import talvilix.app.netjalanjalan.view.activity.video.SelectLocationActivity;
import talvilix.app.netjalanjalan.view.activity.video.UploadActivity;
import talvilix.app.netjalanjalan.view.adapter.explore.GridUGCProfileAdapter;
import talvilix.app.netjalanjalan.view.fragment.video.UploadSuccessFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record or pick a video, describe it, pick its place, upload it (bound and started
 * service), pause it from the profile grid, the queue screen, the no-connection dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        // Resets the two static pause flags, which the profile grid pause test sets to true, so
        // each test starts with uploads not paused.
        Constants.isPause = false;
        UploadService.isPause2 = false;
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves what the email sign-in saves for a seeded user (andi, id 3), or signs out. */
    static void signIn(boolean signedIn) {
        // Signed in means a user id and the authenticated flag in the session preferences; signed
        // out goes through logout.
        if (signedIn) {
            PreferenceHelper.getInstance().saveSession("userId", "3");
            PreferenceHelper.getInstance().saveSession("isAuthenticated", true);
        } else {
            PreferenceHelper.getInstance().logout();
        }
    }

    static File writeVideo(File dir, String name, int bytes) throws IOException {
        // The random generator is seeded with the byte count, so two files of the same size have
        // identical contents: two 1000-byte clips match byte for byte.
        byte[] data = new byte[bytes];
        new Random(bytes).nextBytes(data);
        return Files.write(new File(dir, name).toPath(), data).toFile();
    }

    static String pref(String key) {
        // A key that was never saved reads as null.
        return PreferenceHelper.getInstance().getPreferences().getString(key, null);
    }

    static String screen(Intent intent) {
        // Works only on explicit intents, whose component names the screen.
        return intent.getComponent().getClassName();
    }

    /** The recorder a screen asked for, or null. */
    private static IntentForResult recorder(Activity activity) {
        // Drains the activity's queue of started-for-result intents and skips any whose action is
        // not video capture; when the queue runs out, the loop ends on null.
        IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !MediaStore.ACTION_VIDEO_CAPTURE.equals(next.intent.getAction()));
        return next;
    }

    @Test
    public void recordInLandscapeSavesTheClipAndOpensTheNextStep() throws IOException {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The camera button opens the rotation screen first, not the recorder.
        explore.findViewById(R.id.fab_camera).performClick();
        Intent rotate = TestSupport.nextStartedActivity();
        assertEquals(RotateScreenActivity.class.getName(), screen(rotate));

        // held upright the screen waits: neither opening nor a tap starts the recorder
        Activity upright = TestSupport.open(rotate);
        upright.findViewById(R.id.relative_layout).performClick();
        assertNull(recorder(upright));

        // Switching to landscape is what lets the rotation screen launch the recorder; the loop
        // then checks both the signed-in and the signed-out route.
        RuntimeEnvironment.setQualifiers("+land");
        for (boolean signedIn : new boolean[]{true, false}) {
            signIn(signedIn);
            Activity sideways = TestSupport.open(rotate);
            IntentForResult recorder = recorder(sideways);
            // the device's recorder writes the clip where it was asked to and hands back its uri
            Uri output = recorder.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The 1000-byte clip is written at the output uri's own path, so the screen finds a
            // real file when it reads the result.
            File clip = writeVideo(new File(output.getPath()).getParentFile(), output.getLastPathSegment(), 1000);
            shadowOf(sideways).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(output));

            assertEquals(clip.getAbsolutePath(), pref("urlvideofromgallery"));
            assertEquals("video", pref("signInVia"));
            assertTrue(sideways.isFinishing());
            // A signed-in user goes on to describe the clip; a signed-out one is sent to sign in,
            // with signInVia set to video.
            Class<?> next = signedIn ? PreUploadActivity.class : AuthenticationActivity.class;
            assertEquals(next.getName(), screen(TestSupport.nextStartedActivity()));
        }
    }

    /** Taps the gallery button and answers the picker with the clip; the screen opened next, or null. */
    private static Intent pick(File clip) {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        explore.findViewById(R.id.fab_gallery).performClick();
        IntentForResult picker = shadowOf(explore).getNextStartedActivityForResult();
        // The gallery button asks a content picker for any video type.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // Clears earlier started screens, so the one returned is the screen opened by the picker's
        // result, or null when none was opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(explore).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pickFromTheGalleryOpensTheNextStepUpToNinetySeconds() throws IOException {
        // 60 s signed in; 90.999 s (90 whole seconds, the limit) signed out; 91 s refused
        String[] lengths = {"60000", "90999", "91000"};
        for (int i = 0; i < lengths.length; i++) {
            // The third pass keeps the signed-out state of the second, because signIn runs only
            // for the first two.
            if (i < 2) {
                signIn(i == 0);
            }
            File clip = writeVideo(folder.getRoot(), i + ".mp4", 1000);
            // Robolectric's retriever reports the given duration in milliseconds for this path,
            // which is how the length check sees 60, 90.999 and 91 seconds.
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, lengths[i]);
            Intent next = pick(clip);
            assertEquals("gallery", pref("cameraorgallery"));
            if (i == 0) {
                assertEquals(PreUploadActivity.class.getName(), screen(next));
                assertEquals(clip.getPath(), next.getStringExtra("path"));
            } else if (i == 1) {
                assertEquals(AuthenticationActivity.class.getName(), screen(next));
                assertEquals("video", pref("signInVia"));
            } else {
                assertNull(next);
                TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_view_toast);
                assertEquals("Your video more than 90 seconds", toast.getText().toString());
                // A refused clip does not replace the saved path, so the preference must still
                // hold the last accepted clip, 1.mp4.
                clip = new File(folder.getRoot(), "1.mp4");
            }
            assertEquals(clip.getPath(), pref("urlvideofromgallery"));
        }
    }

    /** A media store that knows no item: every query answers with no row. */
    public static final class EmptyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the requested columns and no rows, so any lookup of an item finds
            // nothing.
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryItemTheMediaStoreDoesNotKnowHasNoPath() {
        // Registers the empty store under the media authority, so FileHelper's query for item 42
        // gets an empty cursor and yields null.
        Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Uri gone = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "42");
        assertNull(FileHelper.getPath(screen, gone));
    }

    @Test
    public void describeTheUploadSavesItsDetailsAndOpensTheUpload() {
        signIn(true);
        String[] titles = {"Bromo at dawn", "Kuta surf"};
        int[][] picks = {{1, 2, 2}, {0, 1, 1}}; // spinner position, then the category and campaign ids there
        for (int i = 0; i < titles.length; i++) {
            ActivityController<PreUploadActivity> controller = Robolectric.buildActivity(PreUploadActivity.class).setup();
            PreUploadActivity pre = controller.get();
            final Spinner category = pre.findViewById(R.id.spinner_category);
            final Spinner campaign = pre.findViewById(R.id.spinner_campaign);
            // Waits for the category and campaign lists to load: four entries and two.
            TestSupport.idleUntil(() -> category.getCount() == 4 && campaign.getCount() == 2);

            pre.findViewById(R.id.text_view_location).performClick();
            assertEquals(SelectLocationActivity.class.getName(), screen(TestSupport.nextStartedActivity()));
            // SelectLocationActivity saves the picked place and closes; back here it shows
            PreferenceHelper.getInstance().saveSession("locationpost", "Kuta Beach " + i);
            // Pausing and resuming runs the screen's resume step again, which shows the saved
            // place in the location field.
            controller.pause().resume();
            assertEquals("Kuta Beach " + i, ((TextView) pre.findViewById(R.id.text_view_location)).getText().toString());

            category.setSelection(picks[i][0]);
            campaign.setSelection(picks[i][0]);
            ((EditText) pre.findViewById(R.id.edit_text_title)).setText(titles[i]);
            ((EditText) pre.findViewById(R.id.edit_text_description)).setText("About " + i);
            pre.findViewById(R.id.btn_upload).performClick();
            assertEquals(UploadActivity.class.getName(), screen(TestSupport.nextStartedActivity()));
            assertTrue(pre.isFinishing());
            assertEquals(titles[i], pref("title"));
            assertEquals("About " + i, pref("description"));
            // Position 1 saves category and campaign id 2, and position 0 saves id 1, so the saved
            // id is the position plus one in both passes.
            assertEquals(picks[i][1], pre.getSharedPref().getInt("category", -1));
            assertEquals(picks[i][2], pre.getSharedPref().getInt("campaign", -1));
        }

        // no title: a toast, and the screen stays
        PreUploadActivity pre = Robolectric.buildActivity(PreUploadActivity.class).setup().get();
        // A fresh screen with no title typed: the upload button leaves it open and starts nothing.
        pre.findViewById(R.id.btn_upload).performClick();
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(pre.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void gpsFix(double latitude, double longitude) {
        // Grants fine location, enables the GPS provider and gives it a last known fix, so the
        // location screen has a point to search near.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static List<String> venues(SelectLocationActivity screen) {
        ListView list = screen.findViewById(R.id.list_view_location);
        List<String> names = new ArrayList<String>();
        // A null adapter counts as no venues; otherwise each row is built through the adapter and
        // its name label is read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.text_view_name)).getText().toString());
        }
        return names;
    }

    private static String map(SelectLocationActivity screen) {
        // Flattens the visible text of the map fragment's view, where markers appear as lines such
        // as Marker: name (lat, lng).
        return TestSupport.visibleTexts(screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).toString();
    }

    @Test
    public void pickALocationNearTheGpsFixOrFoundByTextSavesItAndCloses() {
        // no GPS fix: nothing is searched and nothing is marked
        SelectLocationActivity blind = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // Without a fix nothing is searched, so one idle pass is enough before checking that the
        // list is empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(venues(blind).isEmpty());
        assertFalse(map(blind).contains("Marker"));

        gpsFix(-6.1760, 106.8270);
        final SelectLocationActivity near = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // Near the fix at -6.176, 106.827 the list fills with eight venues, and the origin marker
        // prints the fix's coordinates.
        TestSupport.idleUntil(() -> venues(near).size() == 8);
        assertEquals("Monas (National Monument)", venues(near).get(0));
        assertTrue(map(near), map(near).contains("Marker: My Origin (-6.176, 106.827)"));
        assertTrue(map(near).contains("Marker: Istiqlal Mosque (-6.1702, 106.8314)"));
        // Tapping the second venue saves its name and coordinates and finishes the screen.
        shadowOf((ListView) near.findViewById(R.id.list_view_location)).performItemClick(1);
        assertTrue(near.isFinishing());
        assertEquals("Istiqlal Mosque -6.1702 106.8314", place());

        final SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        TestSupport.idleUntil(() -> venues(search).size() == 8);
        // Marker text before the search, so the test can show that a search with no match leaves
        // the map unchanged.
        String markers = map(search);
        // no match: the list empties at once, and stays empty when the reply is in (the loading dialog closes)
        search("gunung salju", search);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(venues(search).isEmpty());
        assertEquals(markers, map(search));
        // no text: all venues near the fix again
        search("", search);
        TestSupport.idleUntil(() -> venues(search).size() == 8);
        search("pantai kuta", search);
        // A text search yields a single venue, and tapping it saves that venue's own name and
        // coordinates rather than the fix's.
        TestSupport.idleUntil(() -> venues(search).size() == 1);
        shadowOf((ListView) search.findViewById(R.id.list_view_location)).performItemClick(0);
        assertEquals("Kuta Beach -8.718 115.1686", place());
    }

    @Test
    public void searchingAgainStartsNoNewRequestThreads() {
        gpsFix(-6.1760, 106.8270);
        final SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        TestSupport.idleUntil(() -> venues(screen).size() == 8);
        // The request dispatcher's thread count after the first load; three more searches, an
        // empty one among them, must leave it unchanged.
        int threads = TestSupport.dispatcherThreads();
        for (String text : new String[]{"pantai kuta", "", "monas"}) {
            search(text, screen);
            TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(threads, TestSupport.dispatcherThreads());
    }

    private static void search(String text, SelectLocationActivity screen) {
        EditText query = screen.findViewById(R.id.edit_text_query);
        query.setText(text);
        // Fires the keyboard's search action, which is what starts the screen's query.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String place() {
        // Joins the saved name, latitude and longitude with spaces so one comparison checks all
        // three.
        return pref("locationpost") + " " + pref("latitude") + " " + pref("longitude");
    }

    // ---- uploads ----

    /** Saves what the camera or gallery, PreUploadActivity and SelectLocationActivity save for an upload. */
    static void saveUploadDetails(File video, String title) {
        // commit writes synchronously, so an upload screen built right after reads these values.
        PreferenceHelper.getInstance().getEditor().putString("urlvideofromgallery", video.getPath())
                .putString("title", title).putString("description", "Filmed for " + title)
                .putInt("category", 2).putInt("campaign", 1).putString("locationpost", "Kota Tua Jakarta")
                .putString("latitude", "-6.1352").putString("longitude", "106.8133").commit();
    }

    /** A queue row as UploadActivity writes it. */
    static VideoUploadModel row(String ugcId, String path, String status) {
        VideoUploadModel row = new VideoUploadModel();
        row.setVideoId(ugcId);
        row.setUrlUpload("https://api.upload-service.example/rupload?id=" + ugcId);
        // The session id is 7 followed by the ugc id, so row 31 gets 731, and the server file for
        // a row is named after its session id.
        row.setSessionId("7" + ugcId);
        row.setVideoPath(path);
        row.setStatus(status);
        return row;
    }

    static List<VideoUploadModel> queue() {
        UploadDataSource queue = new UploadDataSource(RuntimeEnvironment.getApplication());
        queue.open();
        // The table is closed even when the read throws.
        try {
            return queue.getList();
        } finally {
            queue.close();
        }
    }

    /** Opens the upload screen on the saved details and waits for its upload url and queue row. */
    static UploadActivity startUpload() {
        final UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // The profile button becomes visible once the upload url is fetched and the row is queued;
        // when the url is refused it stays gone.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_profile).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The system binds every client to one running upload service. */
    private UploadService runUploadService() {
        // One service instance is created and its binder registered for the component, so each
        // bindService to UploadService in the test reaches this same instance.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.onBind(null));
        return service;
    }

    /** Lets the bound service's pooled start run: it waits a second after a client binds. */
    private static void runPooledUploads() {
        // First runs what is already queued, then advances the main looper 1.1 seconds, past the
        // service's one-second wait after a bind.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private List<Integer> progressBroadcasts() {
        final List<Integer> progress = new ArrayList<Integer>();
        // Registered before the upload starts, so no progress broadcast is missed; broadcasts on
        // ACTION_RESP without the progress extra are ignored.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(UploadService.TAG_INTENT_PROGRESS)) {
                    progress.add(intent.getIntExtra(UploadService.TAG_INTENT_PROGRESS, -1));
                }
            }
        }, new IntentFilter(UploadService.ACTION_RESP));
        return progress;
    }

    /** The signed-in user's registered videos, as a profile shows them ("N videos"). */
    private static int videoCount(ProfileActivity profile) {
        final TextView count = profile.findViewById(R.id.text_view_video);
        // The count arrives asynchronously, so the helper waits for any text; "3 videos" parses to
        // 3.
        TestSupport.idleUntil(() -> count.getText().length() > 0);
        return Integer.parseInt(count.getText().toString().replace(" videos", ""));
    }

    private static int videoCount() {
        return videoCount(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    /** A profile's own videos, once listed (the profile then binds the upload service). */
    @SuppressWarnings("unchecked")
    private static List<UGCProfileModel> ownVideos(ProfileActivity profile) throws ReflectiveOperationException {
        // Reads the profile's private listUGC by reflection; the live list itself is returned, so
        // the caller sees later changes to it.
        Field field = ProfileActivity.class.getDeclaredField("listUGC");
        field.setAccessible(true);
        final List<UGCProfileModel> list = (List<UGCProfileModel>) field.get(profile);
        TestSupport.idleUntil(() -> !list.isEmpty());
        return list;
    }

    /** Holds the app's connections to a path, after the first few, until released, as a slow network would. */
    private static class Hold extends ProxySelector {
        /**
         * The selector in place before this one; it serves every connection that is not held and
         * is restored on release.
         */
        final ProxySelector plain = ProxySelector.getDefault();
        private final CountDownLatch open = new CountDownLatch(1);
        private final String path;
        private final AtomicInteger pass;

        Hold(String path, int pass) {
            this.path = path;
            this.pass = new AtomicInteger(pass);
            // Installing itself as the default routes the app's connections through select from
            // here on.
            ProxySelector.setDefault(this);
        }

        /** Whether a connection is to the path, after the first few. */
        boolean caught(URI uri) {
            // getAndDecrement lets the first pass connections to the path through: with pass 1 the
            // first call sees 1 and passes, and the second sees 0 and is held. Other paths do not
            // use up the count, because the path check comes first.
            return path.equals(uri.getPath()) && pass.getAndDecrement() <= 0;
        }

        @Override
        public List<Proxy> select(URI uri) {
            try {
                if (caught(uri)) {
                    // Blocks the connecting thread until release, for at most 60 seconds, after
                    // which the connection goes ahead.
                    open.await(60, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and lets the connection proceed.
                Thread.currentThread().interrupt();
            }
            return plain.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            plain.connectFailed(uri, address, e);
        }

        void release() {
            // Restores the previous selector before opening the latch, so no later connection is
            // held.
            ProxySelector.setDefault(plain);
            open.countDown();
        }
    }

    @Test
    public void uploadSendsChunksShowsSuccessRegistersTheVideoAndTellsTheProfile() throws Exception {
        signIn(true);
        runUploadService();
        // 450 KiB: chunks end at 204800, 409600, 460800; 700 KiB: at 204800, 409600, 614400, 716800
        assertEquals(Arrays.asList(45, 89, 100), upload(writeVideo(folder.getRoot(), "a.mp4", 450 * 1024)));
        assertEquals(Arrays.asList(29, 58, 86, 100), upload(writeVideo(folder.getRoot(), "b.mp4", 700 * 1024)));
        // the same size as the last one: sent whole as well
        assertEquals(Arrays.asList(29, 58, 86, 100), upload(writeVideo(folder.getRoot(), "c.mp4", 700 * 1024)));
    }

    @Test
    public void aRefusedChunkEndsTheUploadUnregisteredAndTheNextRunSendsTheRest() throws Exception {
        signIn(true);
        UploadService service = runUploadService();
        File video = writeVideo(folder.getRoot(), "dropped.mp4", 450 * 1024);
        saveUploadDetails(video, "Dropped at Monas");
        startUpload();
        VideoUploadModel row = queue().get(0);
        List<Integer> progress = progressBroadcasts();
        // The first chunk to /rupload passes and each later one is refused, so the upload stops at
        // 204800 bytes with a single progress of 45.
        Refuse network = new Refuse("/rupload", 1);
        try {
            runPooledUploads();
            TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
            // Gives any registration attempt time to appear in the asked list before the test
            // asserts that none was made.
            network.settle();
            assertEquals(Arrays.asList(45), progress);
            assertFalse(network.asked.contains("/api/upload/create"));
            assertEquals(204800, (int) queue().get(0).getBytesWritten());

            network.refusing = false;
            // Restarts the pooled upload directly; it resumes from the 204800 bytes recorded in
            // the row.
            service.runPoolUpload();
            runPooledUploads();
            TestSupport.idleUntil(() -> network.asked.contains("/api/upload/create"));
            assertEquals(Arrays.asList(45, 89, 100), progress);
            assertArrayEquals(Files.readAllBytes(video.toPath()),
                    Files.readAllBytes(Paths.get(System.getProperty("server.uploads"), row.getSessionId() + ".mp4")));
        } finally {
            network.release();
        }
    }

    /** One upload as its user sees it; returns the progress after each chunk. */
    private List<Integer> upload(File video) throws Exception {
        saveUploadDetails(video, "Upload " + video.getName());
        List<Integer> progress = progressBroadcasts();
        final UploadActivity screen = startUpload();
        VideoUploadModel row = queue().get(0);
        // A fresh row is queued as running, with an upload url ending in its own ugc id.
        assertEquals("isRunning", row.getStatus());
        assertTrue(row.getUrlUpload(), row.getUrlUpload().endsWith("/rupload?id=" + row.getVideoId()));

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Holds the first registration call, since pass is 0, so the profile is opened and counted
        // before the video is registered.
        Hold registration = new Hold("/api/upload/create", 0);
        try {
            runPooledUploads();
            // The screen swaps in the success fragment once the last chunk is sent, and the
            // finished row leaves the queue.
            TestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UploadSuccessFragment);
            assertEquals("DONE", ((TextView) screen.findViewById(R.id.text_view_progress)).getText().toString());
            assertTrue(queue().isEmpty());

            // the success screen opens the profile, which is there when the video is registered
            ProfileActivity profile = (ProfileActivity) TestSupport.open(TestSupport.nextStartedActivity());
            int before = videoCount(profile);
            final List<UGCProfileModel> own = ownVideos(profile);
            registration.release();
            // Waits for the single completion notification and for the profile's own list to hold
            // items.
            TestSupport.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1 && !own.isEmpty());
            Notification done = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Your video has been uploaded. Check out your profile",
                    done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // its tap opens the profile, which now counts the registered video
            ProfileActivity again = (ProfileActivity) TestSupport.open(shadowOf(done.contentIntent).getSavedIntent());
            // A profile opened after registration counts one more video than the one opened before
            // it.
            assertEquals(before + 1, videoCount(again));
            ownVideos(again); // then no upload is left for its pooled start
            // the server holds the file byte for byte
            assertArrayEquals(Files.readAllBytes(video.toPath()),
                    Files.readAllBytes(Paths.get(System.getProperty("server.uploads"), row.getSessionId() + ".mp4")));
        } finally {
            registration.release();
        }
        // Clears the notification and lets the pooled start run once more, so the next call again
        // waits for exactly one notification and finds no upload left over.
        notifications.cancelAll();
        runPooledUploads();
        return progress;
    }

    /** Refuses the app's connections to a path after the first few, as a dropped network would; notes each path asked for. */
    private static final class Refuse extends Hold {
        /**
         * A list that tolerates concurrent writes, because select may be called from threads other
         * than the test's.
         */
        final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<String>();
        /**
         * Volatile, so a change made on the test thread is seen by the connecting threads.
         */
        volatile boolean refusing = true;

        Refuse(String path, int pass) {
            super(path, pass);
        }

        @Override
        public List<Proxy> select(URI uri) {
            asked.add(uri.getPath());
            if (refusing && caught(uri)) {
                // Routes the connection through an HTTP proxy at loopback port 1, so the attempt
                // fails as on a dropped network.
                return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }
            return plain.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        /** Gives what the app does next a second to reach the network. */
        void settle() {
            // Idles the main looper for about one second of wall-clock time.
            long end = System.currentTimeMillis() + 1000;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        }
    }

    @Test
    public void uploadUrlRefusedOrUnreadableClosesTheDialogAndSaysSo() throws IOException {
        signIn(true);
        saveUploadDetails(writeVideo(folder.getRoot(), "c.mp4", 1000), "Refused upload");
        // no connection, a server error, a reply without the upload url, a reply that is no JSON
        int[] statuses = {TestSupport.NO_CONNECTION, 500, 200, 200};
        String[] bodies = {"", "", "{\"status\":\"0\"}", "Service Unavailable"};
        for (int i = 0; i < statuses.length; i++) {
            // Reset, so a toast left by the previous pass cannot satisfy the wait.
            ShadowToast.reset();
            // Stages this pass's reply to the upload url request.
            TestSupport.answer("/api/upload/request", statuses[i], bodies[i]);
            final UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().get();
            TestSupport.idleUntil(() -> "Sorry you can't upload video".equals(ShadowToast.getTextOfLatestToast()));
            // Each failure must close the loading dialog, keep the profile button hidden and queue
            // nothing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, screen.findViewById(R.id.btn_profile).getVisibility());
            assertTrue(queue().isEmpty());
        }
    }

    @Test
    public void startedUploadServiceUploadsTheRunningRowAndRegistersIt() throws Exception {
        signIn(true);
        // only the started service uploads here: the bound one is not there
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UploadService.class));
        Intent start = new Intent(app, UploadService2.class);

        // only a paused row: nothing to upload, the service stops itself
        UploadDataSource table = new UploadDataSource(app);
        table.open();
        table.insert(row("999", new File(folder.getRoot(), "paused.mp4").getPath(), "isPause"));
        table.close();
        // With only a paused row, the started service stops itself without uploading.
        assertTrue(shadowOf(Robolectric.buildService(UploadService2.class, start).create().startCommand(0, 1).get()).isStoppedBySelf());

        // 700 KiB; and 400 KiB + 100 bytes, whose second chunk would round up to 100 with 100 bytes left
        int[] sizes = {700 * 1024, 400 * 1024 + 100};
        // 700 KiB gives 28.6, 57.1, 85.7 and 100 percent; 409700 bytes gives 49.99 and 99.98
        // percent, expected as 50 and 99, so an unfinished upload does not report 100. The started
        // service's lists each end with a second 100.
        List<List<Integer>> expected = Arrays.asList(Arrays.asList(29, 58, 86, 100, 100), Arrays.asList(50, 99, 100, 100));
        for (int i = 0; i < sizes.length; i++) {
            final int before = videoCount();
            saveUploadDetails(writeVideo(folder.getRoot(), i + ".mp4", sizes[i]), "Started upload " + i);
            startUpload();
            final List<Integer> progress = progressBroadcasts();
            Robolectric.buildService(UploadService2.class, start).create().startCommand(0, 1);
            // The paused row 999 stays queued, so a single row left means the new upload's row was
            // removed.
            TestSupport.idleUntil(() -> progress.contains(100) && queue().size() == 1);
            TestSupport.idleUntil(() -> videoCount() == before + 1);
            assertEquals(expected.get(i), progress);
            // The row that remains is the paused one, not the finished upload.
            assertEquals("isPause", queue().get(0).getStatus());
        }
    }

    @Test
    public void startedUploadThatCannotSendStopsUnregisteredAndGoesOnLaterFromTheAcceptedBytes() throws Exception {
        signIn(true);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UploadService.class));
        Intent start = new Intent(app, UploadService2.class);
        int before = videoCount();
        File video = writeVideo(folder.getRoot(), "cut.mp4", 700 * 1024);
        saveUploadDetails(video, "Cut off at Bromo");
        startUpload();
        VideoUploadModel row = queue().get(0);
        List<Integer> progress = progressBroadcasts();
        // Two chunks to /rupload pass and the third is refused, so progress stops at 29 and 58 of
        // the 716800-byte file.
        Refuse network = new Refuse("/rupload", 2);
        try {
            // the third chunk is refused: the service stops, the video is not registered
            UploadService2 cut = Robolectric.buildService(UploadService2.class, start).create().startCommand(0, 1).get();
            TestSupport.idleUntil(() -> shadowOf(cut).isStoppedBySelf());
            network.settle();
            assertEquals(Arrays.asList(29, 58), progress);
            assertFalse(network.asked.contains("/upload/create"));

            // the next start sends the rest only, and the whole file is registered
            network.refusing = false;
            // The new start sends only the last two chunks, from the 409600 bytes the row records,
            // and the server file then matches the local one.
            Robolectric.buildService(UploadService2.class, start).create().startCommand(0, 1);
            TestSupport.idleUntil(() -> videoCount() == before + 1);
            assertEquals(Arrays.asList(29, 58, 86, 100, 100), progress);
            assertArrayEquals(Files.readAllBytes(video.toPath()),
                    Files.readAllBytes(Paths.get(System.getProperty("server.uploads"), row.getSessionId() + ".mp4")));

            // a row without an upload url: nothing is sent or registered, and the service stops
            UploadDataSource table = new UploadDataSource(app);
            table.open();
            VideoUploadModel noUrl = row("997", video.getPath(), "isRunning");
            // An empty upload url; the asked list is cleared next, so any connection this start
            // makes would show.
            noUrl.setUrlUpload("");
            table.insert(noUrl);
            table.close();
            network.asked.clear();
            UploadService2 none = Robolectric.buildService(UploadService2.class, start).create().startCommand(0, 1).get();
            TestSupport.idleUntil(() -> shadowOf(none).isStoppedBySelf());
            network.settle();
            assertEquals(Arrays.asList(), network.asked);
        } finally {
            network.release();
        }
    }

    @Test
    public void pauseAndPlayOnTheProfileGridReachTheRunningUpload() throws Exception {
        signIn(true);
        UploadService service = runUploadService();
        File video = writeVideo(folder.getRoot(), "pause.mp4", 450 * 1024);
        saveUploadDetails(video, "Paused at Kota Tua");
        UploadActivity screen = startUpload();
        VideoUploadModel row = queue().get(0);
        File onServer = Paths.get(System.getProperty("server.uploads"), row.getSessionId() + ".mp4").toFile();

        // the user goes to the profile before the upload starts
        screen.findViewById(R.id.btn_profile).performClick();
        ProfileActivity profile = (ProfileActivity) TestSupport.open(TestSupport.nextStartedActivity());
        int before = videoCount(profile);
        List<UGCProfileModel> own = ownVideos(profile);
        int at = 0;
        // Finds the grid item for the queued upload by matching its ugc id.
        while (!own.get(at).getUgcId().equals(row.getVideoId())) {
            at++;
        }
        final UGCProfileModel item = own.get(at);

        final List<Integer> progress = progressBroadcasts();
        // One chunk passes and the second is held, so the upload is caught mid-file at progress
        // 45.
        Hold chunks = new Hold("/rupload", 1);
        try {
            runPooledUploads();
            // the first chunk is sent, the second held
            TestSupport.idleUntil(() -> item.getProgress() == 45);
            // Builds the grid cell for that item through the adapter, as the grid would, to reach
            // its pause button.
            View cell = new GridUGCProfileAdapter(profile, own).getView(at, null, new FrameLayout(profile));
            Button pause = cell.findViewById(R.id.btn_pause);
            assertEquals(View.VISIBLE, pause.getVisibility());

            // Pausing marks the row paused, sets both static pause flags and switches the button
            // to the play icon.
            pause.performClick();
            assertEquals("isPause", queue().get(0).getStatus());
            assertTrue(Constants.isPause);
            assertTrue(UploadService.isPause2);
            assertEquals(R.drawable.ic_media_play, shadowOf(pause.getBackground()).getCreatedFromResId());

            // the chunk on its way arrives; then the upload stops, too short to register
            chunks.release();
            TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
            runPooledUploads();
            assertEquals(Arrays.asList(45, 89), progress);
            // The held chunk still lands, so the server has 409600 bytes and progress reads 45, 89
            // before the service stops.
            assertEquals(2 * 204800, onServer.length());

            // play binds the service again: the whole file arrives and is registered
            pause.performClick();
            assertEquals("isRunning", queue().get(0).getStatus());
            assertEquals(R.drawable.ic_media_pause, shadowOf(pause.getBackground()).getCreatedFromResId());
            runPooledUploads();
            // The rest is sent and the row removed, leaving the whole file on the server.
            TestSupport.idleUntil(() -> progress.contains(100) && queue().isEmpty());
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(onServer.toPath()));
            TestSupport.idleUntil(() -> videoCount() == before + 1);

            // a row no longer queued: only the icon changes
            pause.performClick();
            // With no queued row, the click only swaps the icon back to play.
            assertEquals(R.drawable.ic_media_play, shadowOf(pause.getBackground()).getCreatedFromResId());
        } finally {
            chunks.release();
        }
        // Lets the pooled start run after the hold is released and before the next upload begins.
        runPooledUploads();

        // an upload started after a pause is registered too
        saveUploadDetails(writeVideo(folder.getRoot(), "later.mp4", 1000), "After the pause");
        startUpload();
        runPooledUploads();
        // Two registrations in all: the paused and resumed upload, and this one.
        TestSupport.idleUntil(() -> videoCount() == before + 2);
    }

    @Test
    public void queueScreenPrintsEveryRow() {
        UploadDataSource queue = new UploadDataSource(app);
        queue.open();
        queue.insert(row("41", "/sdcard/a.mp4", "isRunning"));
        queue.insert(row("42", "/sdcard/b.mp4", "isPause"));
        queue.close();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, because the queue screen
        // prints its rows there.
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildActivity(TestUpload.class).setup();
        } finally {
            System.setOut(console);
        }
        String out = printed.toString();
        assertTrue(out, out.contains("VUM SIZE : 2"));
        // Ids start at 1 after a fresh install, and neither row has bytes written or a size yet,
        // hence 0.0 - 0.0.
        assertTrue(out, out.contains("QUEUE : 1 - 41 - /sdcard/a.mp4 - isRunning - 0.0 - 0.0"));
        assertTrue(out, out.contains("QUEUE : 2 - 42 - /sdcard/b.mp4 - isPause - 0.0 - 0.0"));
    }

    @Test
    public void offlineTheHomeScreenShowsTheNoConnectionDialogWhichOkCloses() {
        // With the default network, the home screen opens no dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog()); // online: none
        // no network at all, then a network that is down
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Both a missing network and a disconnected one must bring up the dialog.
        for (NetworkInfo network : new NetworkInfo[]{null, down}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
            Robolectric.buildActivity(HomeActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.no_internet_connection)));
            // OK dismisses the dialog.
            dialog.findViewById(R.id.btn_ok).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
