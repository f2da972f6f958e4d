/*
 * Callback contract with a single no-argument validation hook.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface ValidationCallbackListener {
    public abstract void onValidation();
}
