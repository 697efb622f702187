package com.xy.reportsdk.http;

/** A request that {@link RequestQueue} performs: it parses its answer and delivers the result. */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The body to send with a POST, or null. */
    public abstract byte[] getBody();

    public abstract String getBodyContentType();

    /** Called on the queue's thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Called on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread. */
    public void deliverError(HodoError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
