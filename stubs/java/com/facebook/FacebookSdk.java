/*
 * Stand-in for the Facebook SDK's FacebookSdk: the stand-in sign-in (FacebookActivity) needs no
 * application id or setup, so initializing does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
