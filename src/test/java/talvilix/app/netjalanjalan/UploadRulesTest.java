/*
 * Checks two rules of the upload queue under Robolectric. The first is that the queue table gives
 * rows increasing ids and updates, finds and deletes them as the upload code expects. The second
 * is that the upload screen refuses to start while two uploads are already queued. Each test
 * starts from TestSupport.freshInstall and ends with TestSupport.cancelRequests, and both build
 * their rows with VideoJobsTest.row.
 */
package talvilix.app.netjalanjalan;

import android.app.Application;
import android.content.ComponentName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.UploadDataSource;
import talvilix.app.netjalanjalan.utils.UploadService;
import talvilix.app.netjalanjalan.view.activity.video.UploadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the uploads rest on: the queue table and the queue limit. (The 90-second limit, the chunk
 * progress and the empty venue searches are checked in VideoJobsTest, on the jobs' own paths.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.cancelRequests();
    }

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @Test
    public void queueTableInsertsUpdatesFindsAndDeletesRows() {
        UploadDataSource table = new UploadDataSource(RuntimeEnvironment.getApplication());
        table.open();
        // a new row has no id: SQLite gives one
        long first = table.insert(VideoJobsTest.row("31", "/sdcard/one.mp4", "isRunning"));
        // Consecutive inserts get consecutive ids, so the second row's id is the first plus one.
        assertEquals(first + 1, table.insert(VideoJobsTest.row("32", "/sdcard/two.mp4", "isRunning")));
        VideoUploadModel row = table.get((int) first);
        // row("31", ...) sets the session id to 7 followed by the ugc id, so the stored session
        // reads 731 and the upload url ends in id=31.
        assertEquals("31|/sdcard/one.mp4|https://api.upload-service.example/rupload?id=31|731", row.getVideoId() + "|"
                + row.getVideoPath() + "|" + row.getUrlUpload() + "|" + row.getSessionId());

        // an update changes size, bytes, status and session, and keeps the path
        row.setBytesWritten(204800);
        row.setFileSize(460800);
        row.setStatus("isPause");
        row.setVideoPath("/elsewhere.mp4");
        // The update reports one changed row; the lookup by ugc id then finds the same row id,
        // with the new bytes, size and status but still the first path, because the path set just
        // above is not written.
        assertEquals(1, table.update(row));
        VideoUploadModel found = table.getByUgcId("31");
        assertEquals(first, (long) found.getId());
        // Byte counts come back as floating point numbers, hence 204800.0 rather than 204800.
        assertEquals("204800.0 of 460800.0 isPause /sdcard/one.mp4", found.getBytesWritten() + " of "
                + found.getFileSize() + " " + found.getStatus() + " " + found.getVideoPath());
        assertEquals("isRunning", table.getByUgcId("32").getStatus());

        assertEquals(1, table.delete(found));
        assertNull(table.get((int) first));
        assertNull(table.getByUgcId("31"));
        // A second delete of the same row changes nothing and returns 0, and only the row with ugc
        // id 32 is left in the list.
        assertEquals(0, table.delete(found));
        assertEquals(1, table.getList().size());
        table.close();
    }

    @Test
    public void aThirdUploadIsRefusedWhileTwoAreQueued() throws Exception {
        VideoJobsTest.signIn(true);
        Application app = RuntimeEnvironment.getApplication();
        // Bindings to the upload service fail here, so the queue is left just as the upload screen
        // writes it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UploadService.class));
        UploadDataSource table = new UploadDataSource(app);
        table.open();
        table.insert(VideoJobsTest.row("51", "/sdcard/queued.mp4", "isPause"));
        table.close();

        // one queued upload: the next one still goes ahead
        VideoJobsTest.saveUploadDetails(VideoJobsTest.writeVideo(folder.getRoot(), "next.mp4", 1000), "Queued second");
        VideoJobsTest.startUpload();
        assertEquals(2, VideoJobsTest.queue().size());

        // With the paused row and the new one the queue holds two, so opening a third upload
        // screen shows the refusal toast, finishes the screen and adds no row.
        UploadActivity refused = Robolectric.buildActivity(UploadActivity.class).setup().get();
        assertEquals("Sorry you can't upload video", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertEquals(2, VideoJobsTest.queue().size());
    }
}
