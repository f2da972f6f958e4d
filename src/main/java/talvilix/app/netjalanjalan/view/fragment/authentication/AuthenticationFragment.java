/*
 * Shows the entry screen with sign-in, register and skip-login buttons. Sign-in and register make
 * the content frame visible and hand SignInFragment or RegisterFragment to the base class's
 * setFragmentBackStack. Skip-login records a session flag and opens HomeActivity.
 */
package talvilix.app.netjalanjalan.view.fragment.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.view.activity.HomeActivity;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;

public class AuthenticationFragment extends BaseFragment implements View.OnClickListener{
    private View view;
    private Button btnSignIn, btnRegister, btnSkipLogin;
    private TextView textViewWalkthrough1;
    private FrameLayout contentFrame;


    public static BaseFragment newInstance(){
        BaseFragment baseFragment=new AuthenticationFragment();
        return baseFragment;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        // Inflates without attaching to the container; initComponent must run after this
        // assignment because it looks up views in this.view.
        view=inflater.inflate(R.layout.fragment_authentication, container,false);
        initComponent();
        // The content frame stays hidden until sign-in or register is tapped.
        contentFrame.setVisibility(View.GONE);
        return view;
    }

    private void initComponent() {
        btnSignIn=(Button)view.findViewById(R.id.btn_sign_in);
        btnRegister=(Button)view.findViewById(R.id.btn_register);
        btnSkipLogin=(Button)view.findViewById(R.id.btn_skip_login);
        contentFrame=(FrameLayout)view.findViewById(R.id.content);

        btnSignIn.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnSkipLogin.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Compares view identity against the stored buttons, so clicks from any other view do
        // nothing.
        if(v==btnSignIn){
            contentFrame.setVisibility(View.VISIBLE);
            setFragmentBackStack(SignInFragment.newInstance());
        } else if(v==btnRegister) {
            contentFrame.setVisibility(View.VISIBLE);
            setFragmentBackStack(RegisterFragment.newInstance());
        } else if(v==btnSkipLogin) {
            // Saves isNotFirstInstalled as true before starting HomeActivity; this fragment's
            // activity is not finished here.
            PreferenceHelper.getInstance().saveSession("isNotFirstInstalled", true);
            Intent i = new Intent(getActivity(), HomeActivity.class);
            startActivity(i);
        }
    }
}
