package talvilix.app.netjalanjalan.helper;

import android.os.Environment;

/**
 * Checks the state of the external storage.
 */
public class StorageHelper {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public boolean isExternalStorageAvailableAndWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
