// Stand-in for the event reporting of the ByteDance AppLog (analytics) SDK: a plain stand-in, not
// the real library. The name is the SDK's obfuscated one; each call is recorded in a_2.events.
package com.bytedance.applog;

public class b_2 {

    /** A completed payment (reported after the payment succeeded). */
    public static void a(String itemType, String itemName, String itemId, int count,
            String payChannel, String currency, boolean success, int amount) {
        a_2.record("pay(" + itemType + ", " + itemName + ", " + itemId + ", " + count + ", "
                + payChannel + ", " + currency + ", " + success + ", " + amount + ")");
    }

    /** A created order (reported when the order exists, before it is paid). */
    public static void a(String itemType, String itemName, String itemId, int count, boolean flag,
            String payChannel, String currency, boolean success, int amount) {
        a_2.record("order(" + itemType + ", " + itemName + ", " + itemId + ", " + count + ", " + flag
                + ", " + payChannel + ", " + currency + ", " + success + ", " + amount + ")");
    }

    /** A registration with the given method. */
    public static void a(String method, boolean success) {
        a_2.record("register(" + method + ", " + success + ")");
    }

    /** A login with the given method. */
    public static void b(String method, boolean success) {
        a_2.record("login(" + method + ", " + success + ")");
    }
}
