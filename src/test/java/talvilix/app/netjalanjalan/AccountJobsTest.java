/*
 * Drives the account screens through Robolectric the way a user would. AuthenticationActivity is
 * built after a signInVia session value is saved; the helpers then tap buttons, fill fields and
 * fire the keyboard's send action, and the test follows the next started Intent into
 * ProfileActivity, EditProfileActivity, UGCDetailsProfileActivity or PreUploadActivity. Server
 * answers arrive asynchronously, so checks go through awaitText, awaitToast and grid, which keep
 * idling until their condition holds. click idles the main looper once, so synchronous reactions
 * such as the empty-field toast can be read at once. PreferenceHelper's session values (userId,
 * isAuthenticated, signInVia) carry state between steps and are read back to prove who is signed
 * in.
 */
package talvilix.app.netjalanjalan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.utils.UploadService;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.EditProfileActivity;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsProfileActivity;
import talvilix.app.netjalanjalan.view.activity.video.PreUploadActivity;
import talvilix.app.netjalanjalan.view.adapter.video.RecyclerViewHolders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, registering, the profile and its editing, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        // Each test builds on the state this leaves, so no test depends on what an earlier one
        // saved in the session.
        TestSupport.freshInstall();
        // The profile binds UploadService; the system would hand it the service's binder.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Tying the binder to UploadService's ComponentName makes Robolectric's bindService answer
        // the profile with this service's binder. Without it the bind gets no onServiceConnected
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
    }

    /** The seeded accounts sign in by email; the session names them and the profile opens. */
    @Test
    public void signInByEmailOpensTheProfile() {
        // Each row holds an email, a password, the userId the session must hold afterwards and the
        // name the profile must show.
        String[][] accounts = {{"budi@example.com", "rahasia123", "1", "Budi Santoso"},
                {"andi@example.com", "andi456", "3", "Andi Wijaya"}};
        for (String[] account : accounts) {
            AuthenticationActivity auth = authScreen("profile");
            Intent next = signIn(auth, account[0], account[1]);
            assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(auth.isFinishing());
            assertTrue(PreferenceHelper.getInstance().isAuthenticated());
            // The session keeps the id as a string, so the expected value is compared as text.
            assertEquals(account[2], PreferenceHelper.getInstance().getSessionString("userId"));
            // The name comes from a request the profile makes after it opens, so the check waits
            // instead of reading the field once.
            awaitText(TestSupport.open(next), R.id.text_view_name, account[3]);
        }
    }

    /** Sign-in rules: empty field, wrong password (the server's message), signInVia "video". */
    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordAndLeadsAVideoToPreUpload() {
        AuthenticationActivity auth = authScreen("profile");
        // The sign-in button shows the sign-in fields. Send on the password field submits them,
        // and with the password still empty it is refused before any request.
        click(auth, R.id.btn_sign_in);
        type(auth, R.id.edit_text_email, "budi@example.com");
        send(auth);
        // The empty-field toast is raised synchronously, so it is read without waiting.
        assertEquals("Some fields are empty", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.edit_text_password, "wrong-password");
        send(auth);
        // This refusal comes in the server's answer, so the toast is awaited, and the session must
        // stay signed out.
        awaitToast("Wrong email or password");
        assertFalse(auth.isFinishing());
        assertFalse(PreferenceHelper.getInstance().isAuthenticated());

        // Only signInVia differs from the earlier sign-ins, and it switches the next screen from
        // the profile to PreUploadActivity.
        Intent next = signIn(authScreen("video"), "sari@example.com", "sari2016");
        assertEquals(PreUploadActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An unknown Facebook account registers from the filled form; then it and Sari's sign in. */
    @Test
    public void facebookSignInRegistersAnUnknownAccountThenSignsItIn() {
        // System.nanoTime makes the email new on every run, so the sign-in is always for an
        // account the server has not seen.
        String email = "fb" + System.nanoTime() + "@example.com";
        AuthenticationActivity auth = authScreen("profile");
        click(auth, R.id.btn_sign_in);
        facebookLogin(auth, "Rina Lestari", email);
        // An unknown Facebook account is not signed in. The screen asks for registration and fills
        // the register form from the Facebook result.
        awaitToast("You haven't sign in yet. Please register first.");
        // Waits until the email field holds the Facebook email, which shows the form was filled
        // from the result.
        TestSupport.idleUntil(() -> email.equals(text(auth, R.id.edit_text_email)));
        assertEquals("Rina Lestari", text(auth, R.id.edit_text_name));
        // Phone and password are not part of the Facebook result and must be typed before send
        // registers the account.
        type(auth, R.id.edit_text_phone, "081300000000");
        type(auth, R.id.edit_text_password, "rina-secret");
        send(auth);
        assertEquals(ProfileActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        // Kept so the second sign-in of this account below can be checked against the id that
        // registration gave it.
        String userId = PreferenceHelper.getInstance().getSessionString("userId");

        // Rows of name, email and expected userId: a seeded account with id "2", then the account
        // just registered.
        String[][] accounts = {{"Sari Dewi", "sari@example.com", "2"}, {"Rina Lestari", email, userId}};
        for (String[] account : accounts) {
            AuthenticationActivity again = authScreen("profile");
            click(again, R.id.btn_sign_in);
            facebookLogin(again, account[0], account[1]);
            assertEquals(ProfileActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
            assertEquals(account[2], PreferenceHelper.getInstance().getSessionString("userId"));
        }
    }

    /** New accounts register by email, are signed in (a profile with no videos), can sign in again. */
    @Test
    public void registerByEmailSignsInTheNewAccount() {
        // Two rounds, each with a new email, show that registering works more than once in the
        // same run.
        for (int i = 0; i < 2; i++) {
            String email = "new" + System.nanoTime() + "@example.com";
            Intent next = register(authScreen("profile"), "New User " + i, email);
            assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
            String userId = PreferenceHelper.getInstance().getSessionString("userId");
            assertTrue(PreferenceHelper.getInstance().isAuthenticated());
            Activity profile = TestSupport.open(next);
            awaitText(profile, R.id.text_view_name, "New User " + i);
            assertEquals("0 videos", text(profile, R.id.text_view_video));
            // A new account has no videos, so the profile must show its empty-state layout.
            TestSupport.idleUntil(() -> profile.findViewById(R.id.linear_layout_no_videos).isShown());

            // Clearing userId first means the check below passes only if the sign-in writes the id
            // again.
            PreferenceHelper.getInstance().saveSession("userId", "");
            // The password is the one register() types.
            signIn(authScreen("profile"), email, "secret123");
            assertEquals(userId, PreferenceHelper.getInstance().getSessionString("userId"));
        }
    }

    /** Register rules: an empty field, and a taken email shows the server's error_message. */
    @Test
    public void registerRefusesEmptyFieldsAndTakenEmail() {
        AuthenticationActivity auth = authScreen("profile");
        // The register button shows the register fields. The phone is left empty so the first send
        // is refused locally.
        click(auth, R.id.btn_register);
        type(auth, R.id.edit_text_name, "Budi Lagi");
        type(auth, R.id.edit_text_email, "budi@example.com");
        type(auth, R.id.edit_text_password, "secret123");
        send(auth);
        assertEquals("Some fields are empty", ShadowToast.getTextOfLatestToast());

        // With every field filled the request goes out, and the server's refusal for the taken
        // email arrives as a toast.
        type(auth, R.id.edit_text_phone, "081200000000");
        send(auth);
        awaitToast("Email budi@example.com is already registered");
        assertFalse(auth.isFinishing());
    }

    /** A Facebook sign-in whose answer is not JSON gets the error toast instead of a crash. */
    @Test
    public void facebookSignInWithAnUnreadableAnswerShowsTheError() {
        AuthenticationActivity auth = authScreen("profile");
        click(auth, R.id.btn_sign_in);
        // Makes SignUser answer status 200 with HTML, so the body cannot be read as JSON.
        TestSupport.answer("/api/Users/SignUser", 200, "<html>Bad Gateway</html>");
        facebookLogin(auth, "Sari Dewi", "sari@example.com");
        // The screen answers with this toast and stays open instead of crashing.
        awaitToast("Volley Error");
        assertFalse(auth.isFinishing());
    }

    /** The reset link goes to registered emails; an unknown one gets the server's message. */
    @Test
    public void forgotPasswordShowsTheServerMessage() {
        // Rows of email and the exact toast expected. The texts all differ, so each awaitToast
        // cannot be satisfied by the previous toast.
        String[][] cases = {{"budi@example.com", "A link to reset your password has been sent to budi@example.com"},
                {"sari@example.com", "A link to reset your password has been sent to sari@example.com"},
                {"nobody@example.com", "Email nobody@example.com is not registered"}};
        AuthenticationActivity auth = authScreen("profile");
        click(auth, R.id.btn_sign_in);
        // The forgot-password link is reached from the sign-in fields, so the sign-in button is
        // tapped first.
        click(auth, R.id.text_view_forgot_password);
        for (String[] c : cases) {
            // The same field is overwritten for every case, so no screen has to be rebuilt.
            type(auth, R.id.edit_text_email, c[0]);
            click(auth, R.id.btn_send);
            awaitToast(c[1]);
        }
    }

    /** Skipping the login marks the app as installed and opens Home. */
    @Test
    public void skipLoginOpensHome() {
        AuthenticationActivity auth = authScreen("profile");
        click(auth, R.id.btn_skip_login);
        // Skipping goes to Home and, as the next line checks, clears the first-install flag.
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceHelper.getInstance().isFirstInstalled());
    }

    /**
     * Own videos with their moderation states (Sari's, Budi's), a progress broadcast,
     * the done broadcast (list reloaded, notification), a tap opening the video's details.
     */
    @Test
    public void profileShowsOwnVideosUploadProgressAndDetails() {
        // grid waits until the list holds at least two videos. Neither of this account's cells
        // shows the waiting layout.
        RecyclerView saris = grid(profile("sari@example.com", "sari2016", "Sari Dewi"), 2);
        assertEquals(View.INVISIBLE, cell(saris, "Sunset at Ancol").linearLayoutWait.getVisibility());
        assertEquals(View.INVISIBLE, cell(saris, "Hiking Gede Pangrango").linearLayoutWait.getVisibility());

        ProfileActivity profile = profile("budi@example.com", "rahasia123", "Budi Santoso");
        RecyclerView grid = grid(profile, 4);
        // Others' tests may add uploads to Budi's list; the count leaves out the unfinished ones.
        int count = Integer.parseInt(text(profile, R.id.text_view_video).replace(" videos", ""));
        // The count leaves out unfinished uploads that the list still holds, so it may be lower
        // than the item count but at least the four seeded videos.
        assertTrue(count >= 4 && count <= grid.getAdapter().getItemCount());
        // Of this account's videos, one shows the waiting layout and another does not.
        assertEquals(View.VISIBLE, cell(grid, "Night at Kota Tua").linearLayoutWait.getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, "Sunrise on Bromo").linearLayoutWait.getVisibility());
        // The tap target is disabled on this cell and enabled on a finished video's cell.
        assertFalse(cell(grid, "Blurry beach clip").btnClick.isEnabled());
        assertTrue(cell(grid, "Sunrise on Bromo").btnClick.isEnabled());

        profile.sendBroadcast(new Intent(UploadService.ACTION_RESP).putExtra("progress", 40).putExtra("ugcid", 7));
        // Gives the grid a frame to redraw after the receiver changes the cell.
        nextFrame();
        assertEquals(View.VISIBLE, cell(grid, "Night at Kota Tua").progressBar.getVisibility());
        assertEquals(View.GONE, cell(grid, "Sunrise on Bromo").progressBar.getVisibility());

        // The done broadcast starts a reload, so the grid is awaited again before its cells are
        // read.
        profile.sendBroadcast(new Intent(UploadService.ACTION_RESP).putExtra("done", "done"));
        grid(profile, 4);
        assertEquals(View.GONE, cell(grid, "Night at Kota Tua").progressBar.getVisibility());
        NotificationManager notifications = (NotificationManager) profile.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished upload posts a notification under id 1.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("Your video has been uploaded. Check out your profile", shadowOf(done).getContentText());

        // Pairs of ugcid and title: tapping each cell must open the details of that id.
        for (String[] video : new String[][]{{"3", "Sunrise on Bromo"}, {"7", "Night at Kota Tua"}}) {
            cell(grid, video[1]).btnClick.performClick();
            Intent details = TestSupport.nextStartedActivity();
            assertEquals(UGCDetailsProfileActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(video[0], details.getStringExtra("ugcid"));
            Activity shown = TestSupport.open(details);
            awaitText(shown, R.id.text_view_title, video[1]);
            assertEquals("Budi Santoso", text(shown, R.id.text_view_name));
        }
        // A video the server no longer knows.
        TestSupport.open(new Intent(profile, UGCDetailsProfileActivity.class).putExtra("ugcid", "999999"));
        // For an id the server does not know, the details screen shows this toast.
        awaitToast("Can't get UGC details");
    }

    /**
     * Opening the profile again starts no request threads of its own, and while the done
     * broadcast reloads the list the grid shows only what its list holds (a tap on a cell left
     * over from before would read past the list's end).
     */
    @Test
    public void profileStartsNoThreadsAndKeepsItsGridWhileReloading() {
        // The first profile, reached by signing in, creates whatever request threads the app
        // needs.
        ProfileActivity first = profile("budi@example.com", "rahasia123", "Budi Santoso");
        // Counted after the first profile so that its setup is the baseline.
        int threads = TestSupport.dispatcherThreads();
        ProfileActivity profile = (ProfileActivity) TestSupport.open(new Intent(first, ProfileActivity.class));
        RecyclerView grid = grid(profile, 4);
        // An unchanged count means opening the profile again created no dispatcher threads.
        assertEquals(threads, TestSupport.dispatcherThreads());

        // SILENCE on listugc leaves the reload started by the next broadcast without an answer,
        // holding the grid mid-reload.
        TestSupport.answer("/api/ugc/listugc", TestSupport.SILENCE, "");
        profile.sendBroadcast(new Intent(UploadService.ACTION_RESP).putExtra("done", "done"));
        nextFrame();
        // Every laid-out cell is tapped. If a cell from before pointed past the list's end, a tap
        // would throw and fail the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ((RecyclerViewHolders) grid.getChildViewHolder(grid.getChildAt(i))).btnClick.performClick();
        }
        // The grid must show exactly as many cells as its adapter has items.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
    }

    /** New accounts edit name and phone (a taken email is refused); the profile shows them. */
    @Test
    public void editProfileShowsTheNewValuesWhenTheProfileResumes() {
        // Two rounds, each with a new account.
        for (int i = 0; i < 2; i++) {
            String email = "edit" + System.nanoTime() + "@example.com";
            // The controller is kept so the test can pause, stop, restart and resume the profile
            // as the system would around the edit screen.
            ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                    register(authScreen("profile"), "Before " + i, email)).setup();
            ProfileActivity profile = controller.get();
            awaitText(profile, R.id.text_view_name, "Before " + i);
            // The edit menu item starts EditProfileActivity, carrying the current profile values.
            shadowOf(profile).clickMenuItem(R.id.action_edit);
            Intent edit = TestSupport.nextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            // Stopping the profile while the form is shown lets restart and resume below run the
            // profile's return path.
            controller.pause().stop();
            Activity form = TestSupport.open(edit);
            assertEquals("Before " + i, text(form, R.id.edit_text_name));
            assertEquals(email, text(form, R.id.edit_text_email));
            // This phone number is the one register() types.
            assertEquals("081355500000", text(form, R.id.edit_text_phone));

            // Another account's email must be refused with the server's message, and the form
            // stays open.
            type(form, R.id.edit_text_email, "sari@example.com");
            click(form, R.id.btn_save);
            awaitToast("Email sari@example.com is already registered");
            assertFalse(form.isFinishing());

            // The account's own email is put back so the save is accepted.
            type(form, R.id.edit_text_email, email);
            type(form, R.id.edit_text_name, "After " + i);
            type(form, R.id.edit_text_phone, "08770000000" + i);
            click(form, R.id.btn_save);
            // A successful save finishes the form, and the test waits for that before returning to
            // the profile.
            TestSupport.idleUntil(form::isFinishing);
            // Resuming must show the saved name; the profile is not rebuilt.
            controller.restart().resume();
            awaitText(profile, R.id.text_view_name, "After " + i);
            shadowOf(profile).clickMenuItem(R.id.action_edit);
            // The next edit intent carries the saved phone in its phone_number extra.
            assertEquals("08770000000" + i, TestSupport.nextStartedActivity().getStringExtra("phone_number"));
        }
    }

    // ---- the app's screens, as its user drives them ----

    /** The sign-in screen as Home (signInVia "profile") or a video (signInVia "video") opens it. */
    private static AuthenticationActivity authScreen(String signInVia) {
        // Saved before the screen is built; the tests show it decides where a sign-in leads
        // ("profile" to ProfileActivity, "video" to PreUploadActivity).
        PreferenceHelper.getInstance().saveSession("signInVia", signInVia);
        // setup() takes the activity through create, start and resume, so it is ready for clicks.
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    /** Signs in by email and returns the screen the app opens next. */
    private static Intent signIn(AuthenticationActivity auth, String email, String password) {
        click(auth, R.id.btn_sign_in);
        type(auth, R.id.edit_text_email, email);
        type(auth, R.id.edit_text_password, password);
        send(auth);
        // The Intent the sign-in started, which callers check and then open.
        return TestSupport.nextStartedActivity();
    }

    /**
     * Registers by email with a fixed phone "081355500000" and password "secret123"; later checks
     * in this class rely on both.
     */
    private static Intent register(AuthenticationActivity auth, String name, String email) {
        click(auth, R.id.btn_register);
        type(auth, R.id.edit_text_name, name);
        type(auth, R.id.edit_text_email, email);
        type(auth, R.id.edit_text_phone, "081355500000");
        type(auth, R.id.edit_text_password, "secret123");
        send(auth);
        return TestSupport.nextStartedActivity();
    }

    /** Taps the Facebook button, signs in on the stand-in's screen and hands its result back. */
    private static void facebookLogin(AuthenticationActivity auth, String name, String email) {
        // The Facebook button starts the login screen. The Intent is taken so the same screen can
        // be built and its result returned.
        click(auth, R.id.btn_facebook);
        Intent login = TestSupport.nextStartedActivity();
        // Building FacebookActivity from that Intent gives it the request the app sent.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        // The form is the first child of the content view: children 0 and 1 take name and email,
        // and child 2 submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        form.getChildAt(2).performClick();
        // Passing the same login Intent lets receiveResult match the request, so the screen gets
        // the login screen's result code and data.
        shadowOf(auth).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    /** The profile a user opens by signing in by email. */
    private static ProfileActivity profile(String email, String password, String name) {
        // Returns only after the profile shows the given name, so its first requests have been
        // answered.
        ProfileActivity profile = (ProfileActivity) TestSupport.open(signIn(authScreen("profile"), email, password));
        awaitText(profile, R.id.text_view_name, name);
        return profile;
    }

    /** The profile's grid of own videos once it holds at least this many, laid out. */
    private static RecyclerView grid(ProfileActivity profile, int atLeast) {
        // The profile's grid of own videos.
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.recycler_view);
        // Waits on the item count, which fills from the server's answer.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() >= atLeast);
        // After items arrive the cells exist only once laid out, and cell() reads only laid-out
        // children.
        nextFrame();
        return grid;
    }

    /** The grid cell showing the video with this title. */
    private static RecyclerViewHolders cell(RecyclerView grid, String title) {
        // Only attached children are searched, so a video whose cell is not laid out ends in the
        // AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            RecyclerViewHolders holder = (RecyclerViewHolders) grid.getChildViewHolder(grid.getChildAt(i));
            if (holder.textViewTitle.getText().toString().equals(title)) {
                return holder;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the tap runs any work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text only. Nothing is sent until send() or a button is pressed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The keyboard's send action on the password field. */
    private static void send(Activity activity) {
        ((EditText) activity.findViewById(R.id.edit_text_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's text; EditText is a TextView, so fields are read the same way.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity activity, int id, String expected) {
        // Keeps idling until the text equals the expected value, which covers answers that arrive
        // later.
        TestSupport.idleUntil(() -> expected.equals(text(activity, id)));
    }

    private static void awaitToast(String expected) {
        // Compares only the latest toast, so an earlier toast with the same text would already
        // satisfy it.
        TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the screen draw its next frame (the grid lays out its cells then). */
    private static void nextFrame() {
        // Advancing the main looper's clock by 100 ms runs delayed work such as the next layout
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
