package com.veltarel.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.listener.JsonCallback;
import com.veltarel.sdk.util.SpUtils;

public class LoginManager {

    /**
     * Opens the login screen; the callback gets the login answer. With an account saved, the
     * account page opens, prefilled.
     */
    public static void login(Activity activity, JsonCallback callback) {
        LoginDialog.mLoginListener = callback;
        SpUtils sp = SpUtils.getInstance(activity);
        boolean saved = !TextUtils.isEmpty(sp.getString("username"))
                && !TextUtils.isEmpty(sp.getString("password"));
        Intent intent = new Intent(activity, LoginDialog.class);
        intent.putExtra("isLogin", !saved);
        activity.startActivity(intent);
    }
}
