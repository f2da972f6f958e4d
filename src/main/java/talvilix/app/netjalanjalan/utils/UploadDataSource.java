/*
 * Persists an upload queue in a local SQLite table, one row per video upload, and maps
 * VideoUploadModel objects to and from its columns. Callers must call open() before any insert,
 * update, delete or query, because those use the database field that only open() sets. Rows are
 * keyed by _id, which insert takes from the model, and can also be looked up by queue_id.
 * cursorToModel reads columns by position, so allColumns and that method's index order must stay
 * in step.
 */
package talvilix.app.netjalanjalan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import talvilix.app.netjalanjalan.helper.MySQLiteHelper;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;

public class UploadDataSource
{
    private static final String TABLE_NAME = "uploadtmpqueue";
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    /**
     * IF NOT EXISTS lets this statement run repeatedly without error. The size and progress
     * columns are REAL, so byte counts come back as doubles.
     */
    public static final String CREATE_UPLOADQUEUE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(_id INTEGER PRIMARY KEY, queue_id TEXT, " +
                    "queue_videopath TEXT, queue_urlupload TEXT, queue_videosize REAL, queue_videowrite REAL," +
                    "queue_status TEXT, queue_sessionid TEXT)";

    /**
     * Order matters: cursorToModel reads index 0 as _id through index 7 as queue_sessionid.
     */
    private String[] allColumns =
            { "_id", "queue_id", "queue_videopath", "queue_urlupload", "queue_videosize","queue_videowrite","queue_status","queue_sessionid" };

    public UploadDataSource(Context context)
    {
        this.dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException
    {
        // May create or upgrade the database on first use; until this runs, the database field
        // stays null.
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper; any exception is printed and swallowed, so close never throws.
     */
    public void close()
    {
        try
        {
            this.dbHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes all eight columns, _id included, so the model's id becomes the row key. A duplicate
     * id makes the insert fail, which SQLiteDatabase.insert reports by returning -1 rather than
     * throwing.
     */
    public long insert(VideoUploadModel vum)
    {
        ContentValues values = new ContentValues();
        values.put("_id", vum.getId());
        values.put("queue_id", vum.getVideoId());
        values.put("queue_videopath", vum.getVideoPath());
        values.put("queue_urlupload", vum.getUrlUpload());
        values.put("queue_videosize", vum.getFileSize());
        values.put("queue_videowrite", vum.getBytesWritten());
        values.put("queue_status", vum.getStatus());
        values.put("queue_sessionid", vum.getSessionId());
        return this.database.insert(TABLE_NAME, null, values);
    }

    /**
     * Changes only size, progress, status and session id of the row whose _id matches the model,
     * so id, path and URL stay as inserted. Returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public int update(VideoUploadModel vum)
    {
        ContentValues values = new ContentValues();
        values.put("queue_videosize", vum.getFileSize());
        values.put("queue_videowrite", vum.getBytesWritten());
        values.put("queue_status", vum.getStatus());
        values.put("queue_sessionid", vum.getSessionId());
        return this.database.update(TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(vum.getId()) });
    }

    /**
     * The int id is concatenated into the where clause, so the clause is always a plain number,
     * for example "_id = 7". Returns the number of rows removed, 0 if none.
     */
    public int deleteById(int contentId)
    {
        return this.database.delete(TABLE_NAME, "_id = " + contentId, null);
    }

    public int delete(VideoUploadModel data)
    {
        return deleteById(data.getId());
    }

    /**
     * Returns every queued row, or an empty list when the table is empty; the cursor is closed
     * once the loop ends.
     */
    public ArrayList<VideoUploadModel> getList()
    {
        ArrayList<VideoUploadModel> list = new ArrayList();

        Cursor cursor = this.database.query(TABLE_NAME,this.allColumns, null, null, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            VideoUploadModel row = cursorToModel(cursor);
            list.add(row);
        }

        cursor.close();
        return list;
    }

    /**
     * Looks up one row by _id with a limit of 1 and returns null when no row matches. An
     * IllegalStateException from the query, such as one raised by a closed database, is swallowed
     * and also yields null.
     */
    public VideoUploadModel get(int id)
    {
        Cursor cursor;
        VideoUploadModel model = null;
        try
        {
            cursor = this.database.query(TABLE_NAME, this.allColumns, "_id = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
            // With a limit of 1 the count can be at most 1, so this test passes exactly when a
            // matching row exists.
            if ((cursor.moveToFirst()) && (cursor.getCount() == 1)) {
                model = cursorToModel(cursor);
            }else{
                model = null;
            }
            cursor.close();
        }
        catch (IllegalStateException e) {}
        return model;
    }

    /**
     * Same lookup as get, but on queue_id, which holds the video id written at insert. If several
     * rows share that id, whichever one the query returns first wins.
     */
    public VideoUploadModel getByUgcId(String id) {
        Cursor cursor;
        VideoUploadModel model = null;
        try {
        	cursor = this.database.query(TABLE_NAME, this.allColumns, "queue_id = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
            if ((cursor.moveToFirst()) && (cursor.getCount() == 1)) {
                model = cursorToModel(cursor);
            } else {
                model = null;
            }
            cursor.close();
        } catch (IllegalStateException e) {
        }
        return model;
    }

    /**
     * Reads columns by position. fileSize and bytesWritten come back as doubles from the REAL
     * columns, and reordering allColumns would put values into the wrong fields without any error.
     */
    private VideoUploadModel cursorToModel(Cursor cursor)
    {
        VideoUploadModel vum = new VideoUploadModel();
        vum.setId(cursor.getInt(0));
        vum.setVideoId(cursor.getString(1));
        vum.setVideoPath(cursor.getString(2));
        vum.setUrlUpload(cursor.getString(3));
        vum.setFileSize(cursor.getDouble(4));
        vum.setBytesWritten(cursor.getDouble(5));
        vum.setStatus(cursor.getString(6));
        vum.setSessionId(cursor.getString(7));
        return vum;
    }
}
