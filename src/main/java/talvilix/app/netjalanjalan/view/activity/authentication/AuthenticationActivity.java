package talvilix.app.netjalanjalan.view.activity.authentication;

import android.os.Bundle;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;
import talvilix.app.netjalanjalan.view.fragment.authentication.AuthenticationFragment;

/**
 * Hosts the sign-in flow in R.id.content, starting at AuthenticationFragment. The Facebook login
 * result reaches SignInFragment without help here: the login is started from that fragment, so
 * FragmentActivity hands the result to the fragment's own onActivityResult.
 */
public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, AuthenticationFragment.newInstance())
                    .commit();
        }
    }
}
