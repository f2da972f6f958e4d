/*
 * Callback contract with a single no-argument hook for checking GPS.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface GPSCallbackListener {
	public abstract void onCheckGPS();

}
