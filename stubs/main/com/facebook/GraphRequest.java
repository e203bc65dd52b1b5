// Stand-in for the Facebook core SDK GraphRequest (the app uses its TAG as a log tag only).
package com.facebook;

public class GraphRequest {

    public static final String TAG = GraphRequest.class.getSimpleName();

    private GraphRequest() {
    }
}
