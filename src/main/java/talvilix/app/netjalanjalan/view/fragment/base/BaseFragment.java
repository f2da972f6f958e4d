package talvilix.app.netjalanjalan.view.fragment.base;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;

/**
 * Base Fragment
 */
public class BaseFragment extends Fragment {

    /**
     * Shows the fragment in R.id.content of the host activity, on the back stack, so Back returns
     * to the previous one.
     */
    public void setFragmentBackStack(BaseFragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Goes through the PreferenceHelper singleton, as BaseActivity does.
     */
    public SharedPreferences getSharedPref() {
        return PreferenceHelper.getInstance().getPreferences();
    }
}
