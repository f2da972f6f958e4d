/*
 * Stand-in for the media picker's MediaItem: one picked file, known by its uri.
 */
package vn.tungdx.mediapicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaItem {

    private final Uri uriOrigin;

    public MediaItem(Uri uriOrigin) {
        this.uriOrigin = uriOrigin;
    }

    /**
     * The file's path: a file: uri's own path, or for a content: uri the MediaStore DATA column;
     * null when the provider does not know it.
     */
    public String getPathOrigin(Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uriOrigin.getScheme())) {
            return uriOrigin.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uriOrigin,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
