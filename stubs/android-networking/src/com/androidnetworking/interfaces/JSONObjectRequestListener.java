// Small stand-in for the Fast Android Networking library, written for this app: the callback of
// getAsJSONObject. Both methods are called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
