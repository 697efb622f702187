/*
 * Each get starts a new thread that fetches the URL with 15-second connect and read timeouts and
 * then calls the callback on that same thread, so callers must switch to the UI thread before
 * touching views. A status of 400 or more, or any exception, gives a null body. A RuntimeException
 * thrown by a callback is logged and dropped, so it ends only that request's thread.
 */
package com.veltarel.sdk.util;

import android.util.Log;

import com.xy.reportsdk.http.RequestQueue;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET on a background thread. On success every callback method gets the body; on failure
 * only onResult is called, with null.
 */
public class HttpUtils {

    /**
     * All three methods do nothing by default, so a caller overrides only the one it needs.
     */
    public interface HttpCallback {
        default void onResponse(String response) {
        }

        default void onSuccess(String response) {
        }

        default void onResult(String result) {
        }
    }

    public static void get(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = fetch(url);
                try {
                    if (body != null) {
                        callback.onResponse(body);
                        callback.onSuccess(body);
                    }
                    // onResult runs last on success and alone on failure, so it is the one method
                    // called for every request.
                    callback.onResult(body);
                } catch (RuntimeException e) {
                    Log.e("HttpUtils", "callback failed for " + url, e);
                }
            }
        }).start();
    }

    public static void request(String url, HttpCallback callback) {
        get(url, callback);
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Error bodies are never read; only a status below 400 leads to reading the input
            // stream.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            return new String(RequestQueue.readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Log.e("HttpUtils", "GET failed: " + e);
            return null;
        } finally {
            // Runs on every path, including failures, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
