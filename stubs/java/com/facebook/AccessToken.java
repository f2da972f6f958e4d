/*
 * Stand-in for the Facebook SDK's AccessToken: the token the stand-in sign-in (FacebookActivity)
 * hands back for an account, and the current one after a login.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
