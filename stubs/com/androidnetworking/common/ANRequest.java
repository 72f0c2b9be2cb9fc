package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Fast Android Networking's request and its builder, in one. The request runs on its
 * own thread over HttpURLConnection; the listener is called on the main thread, with onError for a
 * failed connection, an HTTP error or an answer that does not parse.
 */
public class ANRequest {
    private final String method;
    private final String url;
    private String body;

    public ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public ANRequest addJSONArrayBody(JSONArray body) {
        this.body = body.toString();
        return this;
    }

    /** Nothing cancels a request by its tag here. */
    public ANRequest setTag(Object tag) {
        return this;
    }

    public ANRequest setPriority(Priority priority) {
        // The priority is ignored here; in the library it orders requests waiting in its queue.
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String response = fetch();
                mainHandler.post(() -> listener.onResponse(response));
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }

    /** The text answer, parsed on the main thread. */
    public void getAsJSONArray(JSONArrayRequestListener listener) {
        getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponse(new JSONArray(response));
                } catch (JSONException e) {
                    listener.onError(new ANError(e));
                }
            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError);
            }
        });
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An HTTP error becomes an IOException, so onError gets no status code or error body,
        // which the library's ANError carries in getErrorCode and getErrorBody.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
