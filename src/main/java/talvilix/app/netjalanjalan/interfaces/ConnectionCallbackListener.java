/*
 * Callback contract for checking connectivity, given an Android Context to work with.
 */
package talvilix.app.netjalanjalan.interfaces;

import android.content.Context;

public interface ConnectionCallbackListener {
    public abstract void onCheckConnection(Context context);
}
