package com.xy.reportsdk.http;

/** Holds {@link Entry}, the cache facts of an answer (nothing is cached). */
public final class Cache {

    private Cache() {
    }

    public static class Entry {
        public byte[] data;
        public String etag;
        /** The server's Date header in ms, 0 when absent. */
        public long serverDate;
        /** Time in ms until which the answer is fresh (Cache-Control max-age), 0 when none. */
        public long ttl;
    }
}
