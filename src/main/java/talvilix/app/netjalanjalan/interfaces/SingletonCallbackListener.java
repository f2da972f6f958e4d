/*
 * Callback contract with a single no-argument hook for singleton calls.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface SingletonCallbackListener {
    public abstract void onSingletonCalled();
}
