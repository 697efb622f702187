/*
 * Carries a request's outcome from the worker thread to the main thread. success wraps a result
 * with optional cache facts, error wraps a HodoError, and the listeners receive one or the other.
 */
package com.xy.reportsdk.http;

/** The parsed result of a request, or its error. */
public class Response<T> {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(HodoError error);
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(HodoError error) {
        return new Response<T>(null, null, error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final HodoError error;

    private Response(T result, Cache.Entry cacheEntry, HodoError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public boolean isSuccess() {
        // Success is decided only by the absence of an error, so a success with a null result
        // still counts as success.
        return error == null;
    }
}
