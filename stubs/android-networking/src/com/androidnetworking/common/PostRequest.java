// Small stand-in for the Fast Android Networking library, written for this app: the POST request
// that AndroidNetworking.post(url) builds. It sends its JSON body with OkHttp on OkHttp's own
// threads and answers on the main thread.
//
// Setting: the JVM system property "api.server" (e.g. http://127.0.0.1:8080), read at each request,
// replaces the scheme, host and port of the request URL and keeps its path and query. Unset or
// empty, the URL is used as written.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PostRequest {

    private static final String SERVER_PROPERTY = "api.server";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpClient client;

    private final String url;
    private final JSONObject body;

    PostRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** The URL actually requested: {@code url} with the scheme, host and port of api.server, if set. */
    static HttpUrl target(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad URL: " + url);
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return parsed;
        }
        HttpUrl s = HttpUrl.parse(server.trim());
        if (s == null) {
            throw new IllegalArgumentException("bad " + SERVER_PROPERTY + ": " + server);
        }
        return parsed.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build();
    }

    /** Sends the request; the listener is called once, on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(target(url))
                    .post(RequestBody.create(JSON, body == null ? "" : body.toString()))
                    .build();
        } catch (IllegalArgumentException e) {
            fail(listener, new ANError(e.getMessage(), 0, null, e));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new ANError("connection failed: " + e.getMessage(), 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody rb = response.body()) {
                    text = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    fail(listener, new ANError("reading the response failed: " + e.getMessage(), response.code(), null, e));
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(listener, new ANError("HTTP " + response.code() + " " + response.message(),
                            response.code(), text, null));
                    return;
                }
                final JSONObject json;
                try {
                    Object value = new JSONTokener(text).nextValue();
                    if (!(value instanceof JSONObject)) {
                        throw new JSONException("not a JSON object");
                    }
                    json = (JSONObject) value;
                } catch (JSONException e) {
                    fail(listener, new ANError("response is not a JSON object", response.code(), text, e));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }
        });
    }

    private static void fail(final JSONObjectRequestListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** What AndroidNetworking.post(url) returns. */
    public static class Builder {

        private final String url;
        private JSONObject body;

        public Builder(String url) {
            this.url = url;
        }

        public Builder addJSONObjectBody(JSONObject json) {
            this.body = json;
            return this;
        }

        /** Accepted for the app's calls; every request is sent alike. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public PostRequest build() {
            return new PostRequest(url, body);
        }
    }
}
