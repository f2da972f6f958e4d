/*
 * Stand-in for the Facebook SDK's LoginButton: a plain Button for layouts (the screens start the
 * login through LoginManager themselves).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
