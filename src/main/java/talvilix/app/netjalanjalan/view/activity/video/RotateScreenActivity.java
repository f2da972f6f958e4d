/*
 * Records a video once the device is held sideways. onCreate stores "camera" under
 * cameraorgallery, then checkOrientation starts the MaterialCamera recorder the first time the
 * display rotation is 90 or 270 degrees. Tapping the layout starts it again while isLandscape is
 * set. A result with request code 1 and RESULT_OK finishes this screen, stores the recorded path
 * under urlvideofromgallery and "video" under signInVia, and opens PreUploadActivity for an
 * authenticated user or AuthenticationActivity otherwise.
 */
package talvilix.app.netjalanjalan.view.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialcamera.MaterialCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.FileHelper;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.interfaces.RotateCallbackListener;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;

public class RotateScreenActivity extends BaseActivity implements View.OnClickListener, RotateCallbackListener {

    private LinearLayout relativeLayout;
    /**
     * Set only by checkOrientation; onClick starts the recorder only when it is true.
     */
    private boolean isLandscape = false;
    private android.net.Uri fileUri;
    private String fileName;
    private File mFile;
    private Uri uriFromPath;
    Intent nextIntent;
    /**
     * Makes checkOrientation launch the recorder at most once for each instance of this screen.
     */
    boolean isCapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_screen);
        relativeLayout = (LinearLayout) findViewById(R.id.relative_layout);
        relativeLayout.setOnClickListener(this);

        // commit writes the preference synchronously, so later screens that read cameraorgallery
        // see "camera".
        getSharedPrefEditor().putString("cameraorgallery", "camera").commit();
        checkOrientation();
        // Only shows a toast when PackageManager reports no camera feature; the flow continues
        // either way.
        isDeviceSupportCamera();
    }

    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /** Creates the storage directory, builds a video file name and returns the directory */
    private File getOutputMediaFile(){
        mFile = new File(Environment.getExternalStorageDirectory().toString()
                + "/NETJalanJalan/");

        System.out.println("ENVIRONMENT "+Environment.getExternalStorageDirectory().toString());
        System.out.println("ENVIRONMENT MFILE "+mFile.getAbsolutePath());

        // Create the storage directory if it does not exist
        if (! mFile.exists()){
            mFile.mkdirs();
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        // The name has the form VID_yyyyMMdd_HHmmss.mp4 in the default locale, so recordings made
        // in different seconds get different names.
        fileName = "VID_" + timeStamp + ".mp4";

        new File(mFile, fileName);

        uriFromPath = Uri.parse(mFile + "/" + fileName);

        return mFile;
    }

    private boolean isDeviceSupportCamera() {
        boolean res = false;
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            res = true;
        } else {
            // no camera on this device
            Global.makeToast(RotateScreenActivity.this, "Your device doesn't have camera", Toast.LENGTH_SHORT);

        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped view by identity; a tap does nothing until landscape has been
        // detected.
        if (v == relativeLayout){
            if (isLandscape){
                startCamera2();
            }
        }
    }

    @Override
    public void checkOrientation() {
        // Check if the screen is landscape or portrait
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRotation is measured from the display's natural orientation, so 90 and 270 mean the
        // device is turned sideways in either direction.
        int rotation = display.getRotation();
        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
            // The device is in landscape, start the camera once
            if(!isCapture) {
                isLandscape = true;
                isCapture = true;
                startCamera2();
            }
        }
    }

    private void startCamera() {

        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

        fileUri = getOutputMediaFileUri();

        // With MediaStore, quality 0 asks for low quality and 1 for high.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The limit is in seconds, 90 s, the same length as countdownMinutes(1.5f) in
        // startCamera2.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 90);

        startActivityForResult(intent, 1);
    }

    private void startCamera2() {

        // Bit rates are in bits per second: 4000000 is 4 Mbps video and 128000 is 128 kbps audio.
        // The 16/9 aspect is about 1.78, and 1.5 minutes is 90 s. start(1) uses request code 1,
        // the code onActivityResult checks.
        new MaterialCamera(RotateScreenActivity.this)
                .allowRetry(true)
                .autoSubmit(false)
                .saveDir(FileHelper.initFile(RotateScreenActivity.this))
                .primaryColorAttr(R.attr.colorPrimary)
                .showPortraitWarning(true)
                .defaultToFrontFacing(false)
                .retryExits(false)
                .restartTimerOnRetry(true)
                .continueTimerInPlayback(false)
                .videoEncodingBitRate(4000000)
                .audioEncodingBitRate(128000)
                .videoPreferredAspect(16f / 9f)
                .countdownMinutes(1.5f)
                .start(1);

        // Runs right after the recorder is launched, so the tracking event and Constants.source
        // are set even if no video is kept.
        new SendTracker().SendTrackers("upload/takevideo");
        Constants.source = "takevideo";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            // finish() does not end this method; the path is saved and the next
            // screen is still started.
            if(resultCode == RESULT_OK){

                finish();
                // The recorded file's path is taken from the path part of the result URI.
                File fileVideo = new File(data.getData().getPath());
                System.out.println("PATH "+fileVideo.getAbsolutePath()+" - "+data.getData().getPath());

                //store the recorded video path in sharedpref
                getSharedPrefEditor().putString("urlvideofromgallery", "" + fileVideo.getAbsolutePath()).commit();
                //pass data with sharedpref
                getSharedPrefEditor().putString("signInVia", "video").commit();
                // Authentication decides the next screen; both targets get the path through the
                // preferences just written.
                if(PreferenceHelper.getInstance().isAuthenticated()){
                    nextIntent = new Intent(this, PreUploadActivity.class);
                }else {
                    nextIntent = new Intent(this, AuthenticationActivity.class);
                }
                startActivity(nextIntent);

            }
        }
    }

}
