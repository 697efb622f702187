/*
 * Builds the URLs for a quick registration and a phone login and passes both to
 * AccountLoginRequest.send, so success and failure are handled as for a password login. Only the
 * quick registration sets the one-click flag. Neither call passes a password, so one is stored
 * only if the answer holds it.
 */
package com.veltarel.sdk.request;

import android.app.Activity;

import com.veltarel.sdk.activity.CoolProgressBarDialog;
import com.veltarel.sdk.listener.JsonCallback;

/**
 * A new account made by the platform, or a login with a phone whose SMS code was checked.
 */
public class OneClickLoginRequest {

    public static void oneClickRegister(Activity activity, String game_id, String package_id,
                                        JsonCallback callback, CoolProgressBarDialog progressDialog) {
        String url = AccountLoginRequest.HOST + "user/quickregister&game_id=" + game_id
                + "&package_id=" + package_id;
        AccountLoginRequest.send(activity, url, null, true, callback, progressDialog);
    }

    public static void phoneLogin(Activity activity, String phone, String game_id,
                                  String package_id, JsonCallback callback,
                                  CoolProgressBarDialog progressDialog) {
        String url = AccountLoginRequest.HOST + "user/phonelogin&phone=" + phone + "&game_id="
                + game_id + "&package_id=" + package_id;
        AccountLoginRequest.send(activity, url, null, false, callback, progressDialog);
    }
}
