/*
 * Toast helpers. makeToast uses a custom-layout toast on devices whose manufacturer name contains
 * "sony", and the standard toast otherwise. The Context overload forwards only when the context is
 * an Activity.
 */
package talvilix.app.netjalanjalan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import talvilix.app.netjalanjalan.R;

public class Global {

	public static void showToast(Activity activity, String toastStr) {

		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflates the custom toast layout; the parent lookup searches the activity's current view
		// tree.
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity
				.findViewById(R.id.linear_layout_toast));

		TextView text = (TextView) layout.findViewById(R.id.text_view_toast);

		text.setTextColor(activity.getResources().getColor(R.color.white));

		text.setText(toastStr);

		Toast toast = new Toast(activity);

		// Places the toast at the bottom, raised by a y-offset of 170 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 170);

		toast.setDuration(Toast.LENGTH_LONG);

		toast.setView(layout);

		toast.show();
	}

	public static void makeToast(Activity activity,
			final String toastStr, int LENGTH_SHORTORLONG) {
		
		String deviceMan = android.os.Build.MANUFACTURER;

		// Sony devices get the custom toast layout
		if (deviceMan.toLowerCase().contains("sony")) {
			
			// The caller's length is ignored on this path, because showToast always uses
			// LENGTH_LONG.
			Global.showToast(activity, toastStr);
			
		} else {

			Toast.makeText(activity, toastStr, LENGTH_SHORTORLONG).show();
			
		}

	}
	
	public static void makeToast(Context context,
			final String toastStr, int LENGTH_SHORTORLONG) {
		// Any context that is not an Activity, such as an application context, produces no toast
		// at all.
		if (context instanceof Activity) {
			makeToast((Activity) context, toastStr, LENGTH_SHORTORLONG);
		
		}
	}
	

}
