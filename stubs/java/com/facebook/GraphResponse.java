/*
 * Stand-in for the Facebook SDK's GraphResponse: the outcome of a GraphRequest; getError is null
 * when the request succeeded.
 */
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    // The SDK's type here is FacebookRequestError; callers only test it against null.
    public FacebookException getError() {
        return error;
    }
}
