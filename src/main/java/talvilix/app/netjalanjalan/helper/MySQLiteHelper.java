/*
 * Opens the app's local SQLite database and creates its single table, uploadtmpqueue, whose column
 * names are public constants for other code to query with. Each constructor gives the superclass
 * the same fixed file name, no cursor factory and version 1, so the name, factory and version
 * arguments have no effect. onUpgrade only repeats the create step.
 */
package talvilix.app.netjalanjalan.helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    // Upload queue table columns.
    public static final String COLUMN_ID="_id";
    /**
     * COLUMN_ID is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and
     * fills it in when an insert leaves it out.
     */
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_ID="queue_id"; //ugc ID
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_PATH="queue_videopath"; //videopath
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_URL_UPLOAD="queue_urlupload";
    /**
     * Size and written amount are stored as REAL, so they come back as floating-point values.
     */
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_SIZE="queue_videosize";
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_WRITE="queue_videowrite";
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_STATUS="queue_status";
    public static final String COLUMN_UPLOAD_QUEUE_VIDEO_SESSION_ID="queue_sessionid";



    // Database Information.
    private static final String DATABASE_NAME = "netjalanjalan.db";
    // Database version.
    private static final int DATABASE_VERSION = 1;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS uploadtmpqueue(" +
                COLUMN_ID  + " INTEGER PRIMARY KEY, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_ID + " TEXT, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_PATH +  " TEXT, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_URL_UPLOAD + " TEXT, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_SIZE + " REAL, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_WRITE + " REAL,"
                + COLUMN_UPLOAD_QUEUE_VIDEO_STATUS + " TEXT, "
                + COLUMN_UPLOAD_QUEUE_VIDEO_SESSION_ID + " TEXT"
                + ")");
    }

    /**
     * Because the create statement says IF NOT EXISTS, this leaves an existing table and its rows
     * untouched, and columns added later to that statement would not reach it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
