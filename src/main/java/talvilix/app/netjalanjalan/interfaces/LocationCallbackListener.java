/*
 * Callback contract with a single no-argument, no-result location hook.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface LocationCallbackListener {
	public abstract void canGetLocation();

}
