package talvilix.app.netjalanjalan.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import talvilix.app.netjalanjalan.utils.Global;

public class FileHelper {

    private static final String TAG = "FileUtil";
    /**
     * setup storage prepare
     * @param ctx context, expected to be an Activity
     * @return the storage directory, or null if it could not be created
     */
    public static File initFile(Context ctx) {

        File file = null;
        String storage = "NetJalanJalan";

        StorageHelper sh = new StorageHelper();

        if(sh.isExternalStorageAvailableAndWriteable()) {
            file = new File(Environment.getExternalStorageDirectory(), storage);
        } else {
            file = new File(ctx.getFilesDir(), storage);
        }

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(TAG, "Failed to create storage directory: " + file.getAbsolutePath());

                String deviceMan = Build.MANUFACTURER;

                // On this failure path ctx must be an Activity, or the cast throws
                // ClassCastException.
                Activity activity = (Activity)ctx;
                // Sony devices get Global.showToast; all other manufacturers get Global.makeToast.
                if (deviceMan.toLowerCase().contains("sony")) {
                    Global.showToast(activity, "no data");
                } else {
                    Global.makeToast(ctx, "not data", Toast.LENGTH_SHORT);
                }

                return null;
            }
        }
        return file;

    }

    /**
     * Reads the file path from the MediaStore DATA column of the first row. Returns null when the
     * query yields no cursor or no row, or the cursor has gone stale.
     */
    public static String getPath(Activity activity, Uri uri) {
        String path = null;

        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.managedQuery(uri, projection, null, null,	null);
            if (cursor == null) return null;

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        } catch (StaleDataException e) {
            path = null;
        }

        return path;
    }
}
