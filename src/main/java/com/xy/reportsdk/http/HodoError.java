package com.xy.reportsdk.http;

/** The error a request delivers when it fails or its answer cannot be parsed. */
public class HodoError extends Exception {

    public HodoError(String message) {
        super(message);
    }

    public HodoError(Throwable cause) {
        super(cause);
    }
}
