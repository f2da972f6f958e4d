/*
 * Shows the upload-success layout and, from a separate timer thread, hands the user on to the
 * profile screen; onCreateView starts that timer each time it builds the view.
 */
package talvilix.app.netjalanjalan.view.fragment.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;

public class UploadSuccessFragment extends BaseFragment {
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upload_success, container, false);
        // After five seconds, open the profile screen and close this activity
        Thread timer = new Thread() {
            public void run() {
                // Any exception thrown while sleeping or switching screens is caught and ignored,
                // so the user then stays on this screen.
                try {
                    sleep(5000);
                    startActivity(new Intent(getActivity(), ProfileActivity.class));
                    getActivity().finish();
                } catch (Exception e) {
                }
            }
        };
        // The delay runs off the main thread, so the inflated view is returned at once.
        timer.start();
        return view;
    }
    /**
     * Takes no arguments, so the new fragment gets no Bundle.
     */
    public static BaseFragment newInstance() {
        return new UploadSuccessFragment();
    }
}
