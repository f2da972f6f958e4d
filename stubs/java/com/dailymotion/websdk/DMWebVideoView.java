/*
 * Stand-in for the Dailymotion web SDK's DMWebVideoView: a WebView that plays a video by loading
 * its Dailymotion embed page.
 */
package com.dailymotion.websdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DMWebVideoView extends WebView {

    private boolean autoPlay;

    public DMWebVideoView(Context context) {
        this(context, null);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The embed page's player runs on JavaScript.
        getSettings().setJavaScriptEnabled(true);
    }

    /** Loads the video's embed page; it starts by itself when autoplay was set before. */
    public void setVideoId(String videoId) {
        String url = "https://www.dailymotion.com/embed/video/" + videoId;
        if (autoPlay) {
            url += "?autoplay=1";
        }
        loadUrl(url);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
