/*
 * Stand-in for the media picker's MediaPickerActivity: instead of its own gallery screen, open asks
 * the device's picker (ACTION_GET_CONTENT) for a video or a photo, and getMediaItemSelected reads
 * the picked uri from the result.
 */
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity {

    private MediaPickerActivity() {
    }

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(options.canSelectVideo() ? "video/*" : "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked item, or null when the result holds no uri. */
    public static List<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        List<MediaItem> items = new ArrayList<MediaItem>();
        items.add(new MediaItem(data.getData()));
        return items;
    }
}
