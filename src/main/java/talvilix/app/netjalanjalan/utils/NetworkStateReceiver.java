/*
 * Each broadcast is checked once with ConnectionDetector, and every listener then gets the same
 * answer, in the order the listeners were added, through networkAvailable or networkUnavailable.
 */
package talvilix.app.netjalanjalan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * On a connectivity change, tells each added listener whether a network is connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Held per receiver instance, so only listeners added to the instance that gets the broadcast
     * are called; a listener added twice is called twice, and removeListener takes out one copy.
     */
    private List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = new ConnectionDetector(context).isConnectingToInternet();
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
