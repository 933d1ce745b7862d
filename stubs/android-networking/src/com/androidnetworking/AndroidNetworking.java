// Small stand-in for the Fast Android Networking library, written for this app from the app's own
// calls: only initialize(Context) and post(String) are provided.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.PostRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Nothing to set up: the one OkHttpClient is created with the first request. */
    public static void initialize(Context context) {
    }

    /** Starts a POST to {@code url}; see {@link PostRequest} for the {@code api.server} setting. */
    public static PostRequest.Builder post(String url) {
        return new PostRequest.Builder(url);
    }
}
