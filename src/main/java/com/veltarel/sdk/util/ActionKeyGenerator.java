package com.veltarel.sdk.util;

import java.util.UUID;

public class ActionKeyGenerator {

    /** A fresh key for one image captcha request. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
