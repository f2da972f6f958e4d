/*
 * Callback contract with a single no-argument hook for checking orientation.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface RotateCallbackListener {
    public abstract void checkOrientation();
}
