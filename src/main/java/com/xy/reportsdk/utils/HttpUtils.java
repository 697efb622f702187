package com.xy.reportsdk.utils;

import com.xy.reportsdk.http.RequestQueue;

import java.net.HttpURLConnection;
import java.net.URL;

/** One asynchronous GET for the report SDK. */
public class HttpUtils {

    private static final int TIMEOUT = 15000;

    public interface CallBack1 {
        void onRequestComplete(String result);
    }

    /**
     * Performs a GET on a background thread. The callback is called (on that thread) only when a
     * 2xx answer with a body came back; a null url or any failure is only logged.
     */
    public static void doGetAsyn(final String urlStr, final CallBack1 callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = doGet(urlStr);
                if (result != null && callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }).start();
    }

    private static String doGet(String urlStr) {
        if (urlStr == null) {
            LogUtils.logInfo(HttpUtils.class, "GET skipped: url is null");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtils.logInfo(HttpUtils.class, "GET failed: HTTP " + code + " " + urlStr);
                return null;
            }
            String body = new String(RequestQueue.readAll(conn.getInputStream()), "UTF-8");
            return body.length() == 0 ? null : body;
        } catch (Exception e) {
            LogUtils.logInfo(HttpUtils.class, "GET failed: " + e + " " + urlStr);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
