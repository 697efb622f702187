/*
 * Runs HTTP requests asynchronously. add hands each request to a thread pool, where perform
 * executes it with HttpURLConnection and turns transport failures and non-2xx statuses into
 * errors. Otherwise perform lets the request parse the answer on that worker thread. The resulting
 * Response is then posted to the main thread, where the request gets either deliverResponse or
 * deliverError.
 */
package com.xy.reportsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Performs each added request with HttpURLConnection on a background thread, parses the answer
 * there and delivers the result or the error on the main thread.
 */
public class RequestQueue {

    /**
     * Connect and read limits in ms, 15 s each, applied separately.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A cached pool reuses idle threads and creates a new one whenever all are busy, so requests
     * run concurrently without a fixed limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = perform(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            request.deliverResponse(response.result);
                        } else {
                            request.deliverError(response.error);
                        }
                    }
                });
            }
        });
        // Returns immediately; the result arrives later on the main thread.
        return request;
    }

    private <T> Response<T> perform(Request<T> request) {
        NetworkResponse networkResponse;
        try {
            networkResponse = execute(request);
        } catch (IOException e) {
            return Response.error(new HodoError(e));
        }
        // Only 2xx answers reach the parser. For example, a 304 or a 404 becomes the error "HTTP
        // 304" or "HTTP 404".
        if (networkResponse.statusCode < 200 || networkResponse.statusCode >= 300) {
            return Response.error(new HodoError("HTTP " + networkResponse.statusCode));
        }
        // The parser may itself return an error Response, which add delivers the same way.
        return request.parseNetworkResponse(networkResponse);
    }

    private NetworkResponse execute(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            boolean post = request.getMethod() == Request.Method.POST;
            conn.setRequestMethod(post ? "POST" : "GET");
            byte[] body = request.getBody();
            // A body is written only for POST. A GET's body is ignored, and a null body sends
            // nothing.
            if (post && body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int statusCode = conn.getResponseCode();
            // A status of 400 or above is read from the error stream, which may be null; a missing
            // stream gives an empty body.
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);

            // The case-insensitive map keeps only the first value of each header. The null key
            // that HttpURLConnection uses for the status line is skipped.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            // Runs on every path, including a thrown IOException, and after the body has been
            // fully read.
            conn.disconnect();
        }
    }

    /** The whole stream, closed afterwards. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4 KB chunks until read returns -1.
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
