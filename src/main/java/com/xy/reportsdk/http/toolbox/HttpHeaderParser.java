/*
 * Helpers for request parsers that read values from an answer's header map, matching header names
 * without regard to case.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Cache;
import com.xy.reportsdk.http.NetworkResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Reads the charset and the cache facts from an answer's headers. */
public class HttpHeaderParser {

    /** The charset of the Content-Type header, "UTF-8" when none is given. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // Splits Content-Type into parameters separated by ";" and returns the first charset
            // value, trimmed and with quotes removed. For example, text/plain;
            // charset="ISO-8859-1" gives ISO-8859-1.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(response.headers, "ETag");
        String date = header(response.headers, "Date");
        if (date != null) {
            try {
                // Dates use the RFC 1123 pattern in GMT, with English day and month names, hence
                // Locale.US. An unparsable date leaves serverDate at 0.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                entry.serverDate = format.parse(date).getTime();
            } catch (Exception e) {
                entry.serverDate = 0;
            }
        }
        String cacheControl = header(response.headers, "Cache-Control");
        if (cacheControl != null) {
            // Each max-age token sets an absolute expiry: now plus the seconds times 1000. For
            // example, max-age=60 gives the current time plus 60000 ms. A later token overrides an
            // earlier one, and a bad number resets ttl to 0.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        long maxAge = Long.parseLong(token.substring("max-age=".length()));
                        entry.ttl = System.currentTimeMillis() + maxAge * 1000;
                    } catch (NumberFormatException e) {
                        entry.ttl = 0;
                    }
                }
            }
        }
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        // A linear scan, so the lookup ignores case whatever map type the caller passes; null
        // headers give null.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }
}
