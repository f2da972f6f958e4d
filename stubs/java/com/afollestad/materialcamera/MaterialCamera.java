/*
 * Stand-in for MaterialCamera: instead of its own camera screen, start(requestCode) asks the
 * device's recorder (MediaStore.ACTION_VIDEO_CAPTURE) for a video in saveDir, limited to the
 * countdown. The settings of MaterialCamera's own screen (retry, colours, bit rates, aspect...)
 * have no counterpart in the recorder's intent and are accepted as they are.
 */
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MaterialCamera {

    private final Activity activity;
    private File saveDir;
    private float countdownMinutes = -1;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    public MaterialCamera allowRetry(boolean allowRetry) {
        return this;
    }

    public MaterialCamera autoSubmit(boolean autoSubmit) {
        return this;
    }

    public MaterialCamera saveDir(File saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public MaterialCamera primaryColorAttr(int attr) {
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        return this;
    }

    public MaterialCamera retryExits(boolean exits) {
        return this;
    }

    public MaterialCamera restartTimerOnRetry(boolean restart) {
        return this;
    }

    public MaterialCamera continueTimerInPlayback(boolean continueTimer) {
        return this;
    }

    public MaterialCamera videoEncodingBitRate(int bitRate) {
        return this;
    }

    public MaterialCamera audioEncodingBitRate(int bitRate) {
        return this;
    }

    public MaterialCamera videoPreferredAspect(float ratio) {
        return this;
    }

    public MaterialCamera countdownMinutes(float minutes) {
        this.countdownMinutes = minutes;
        return this;
    }

    /** The recorder writes to saveDir/VID_yyyyMMdd_HHmmss.mp4, given as a file: uri. */
    public void start(int requestCode) {
        saveDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(saveDir, "VID_" + timeStamp + ".mp4");

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        if (countdownMinutes > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (countdownMinutes * 60));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
