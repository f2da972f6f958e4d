/*
 * Callbacks a video player gets for vertical and horizontal scroll gestures and for single taps.
 */
package talvilix.app.netjalanjalan.controller;

import android.view.MotionEvent;

/**
 * Video gesture listener for video player.
 *
 */
public interface VideoGestureListener {

    public void onVerticalScroll(MotionEvent e,float distanceY,int width);
    public void onHorizontalScroll(MotionEvent e, float distanceX);
    public void onSingleTap();

}
