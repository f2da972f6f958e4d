/*
 * Callback contract with a single no-argument hook for query changes.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface OnQueryChangeCallbackListener {
    public abstract void onQueryChange();
}
