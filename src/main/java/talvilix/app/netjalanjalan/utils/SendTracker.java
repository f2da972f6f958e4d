/*
 * Records a screen view by passing the given name to ApplicationMain's screen-view tracking.
 */
package talvilix.app.netjalanjalan.utils;

import com.google.android.gms.analytics.Tracker;

import talvilix.app.netjalanjalan.view.ApplicationMain;

public class SendTracker {

    Tracker mTracker = ApplicationMain.getInstance().getTracker();

    public void SendTrackers(String message) {
        ApplicationMain.getInstance().trackScreenView(message);
    }
}
