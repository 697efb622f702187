/*
 * Base for requests that send an optional string body as UTF-8 JSON and hand the parsed result to
 * a success listener. Subclasses supply only parseNetworkResponse.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.Response;

import java.nio.charset.Charset;

/** A request with an optional JSON body whose parsed result goes to a success listener. */
public abstract class JsonRequest<T> extends Request<T> {

    private final Response.SuccessListener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody,
            Response.SuccessListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the declared content type; a null body makes RequestQueue send
        // nothing.
        return requestBody == null ? null : requestBody.getBytes(Charset.forName("UTF-8"));
    }
}
