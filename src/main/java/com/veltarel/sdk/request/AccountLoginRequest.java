/*
 * Builds query-string URLs on HOST for password and token logins and hands them to send, the
 * single answer path that OneClickLoginRequest's calls use as well. send works in two stages.
 * HttpUtils delivers the body on a background thread, where it is parsed. Everything that touches
 * views, storage and the callback then runs on the UI thread. The progress dialog must not be
 * null, because it is dismissed on every parsed answer.
 */
package com.veltarel.sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veltarel.sdk.VELTAREL;
import com.veltarel.sdk.activity.CoolProgressBarDialog;
import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.activity.QuickRegisterPhone;
import com.veltarel.sdk.listener.JsonCallback;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.widget.WidgetHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logins with an account or a token. OneClickLoginRequest sends its logins through here too.
 */
public class AccountLoginRequest {

    static final String HOST = "https://api.gamesdk.example/index.php?r=";

    public static boolean registerReported;

    public static void login(Activity activity, String username, String password, String game_id,
                             String package_id, JsonCallback callback,
                             CoolProgressBarDialog progressDialog, boolean rememberAccount) {
        // Username and password are percent-encoded so characters such as & or = cannot split the
        // query; game_id and package_id go in as given.
        String url = HOST + "user/login&username=" + Uri.encode(username) + "&password="
                + Uri.encode(password) + "&game_id=" + game_id + "&package_id=" + package_id;
        // The typed password is passed on only when the account is to be remembered; with null, a
        // password is stored only if the answer itself carries one.
        send(activity, url, rememberAccount ? password : null, false, callback, progressDialog);
    }

    public static void loginByToken(Activity activity, String token, JsonCallback callback,
                                    CoolProgressBarDialog progressDialog) {
        // game_id and package_id come from the XYAppId and XYChannelId meta-data, and an absent
        // entry puts the text "null" into the URL.
        String url = HOST + "user/tokenlogin&access_token=" + Uri.encode(token) + "&game_id="
                + MetaDataUtils.getMetaData(activity, "XYAppId") + "&package_id="
                + MetaDataUtils.getMetaData(activity, "XYChannelId");
        send(activity, url, null, false, callback, progressDialog);
    }

    /**
     * On code 1 the token and the account are stored, the login screen closes, the float ball
     * shows and the callback gets the whole answer; otherwise the answer's message is shown.
     * A one-click account also opens QuickRegisterPhone with its name and password.
     */
    static void send(final Activity activity, String url, final String password,
                     final boolean oneClick, final JsonCallback callback,
                     final CoolProgressBarDialog progressDialog) {
        // A failed request never reaches onResponse, because HttpUtils calls it only with a body,
        // so then neither the toast nor the callback runs.
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(String response) {
                final JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is only logged; the dialog is not dismissed and the
                    // callback is not called.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A missing code reads as 0 and so counts as failure; only exactly 1 is
                        // success.
                        if (json.optInt("code") != 1) {
                            ToastUtils.showShort(activity, json.optString("message"));
                            return;
                        }
                        JSONObject result = json.optJSONObject("result");
                        SpUtils sp = SpUtils.getInstance(activity);
                        sp.putString("token", result.optString("access_token"));
                        String name = result.optString("username");
                        // The answer's password wins over the one passed in; a one-click answer
                        // with password abc stores abc even though send was given null.
                        String pwd = result.optString("password", password);
                        // An empty name, which is what optString gives for an absent field, leaves
                        // the stored username unchanged.
                        if (name.length() > 0) {
                            sp.putString("username", name);
                        }
                        if (pwd != null) {
                            sp.putString("password", pwd);
                        }
                        LoginDialog.isLogin = true;
                        // is_new equal to 1 marks a just-created account; a missing field counts
                        // as not new.
                        LoginDialog.isRegist = result.optInt("is_new") == 1;
                        if (oneClick) {
                            sp.putString("name", name);
                            sp.putString("pwd", pwd);
                            activity.startActivity(new Intent(activity, QuickRegisterPhone.class));
                        }
                        // The calling activity finishes after QuickRegisterPhone is started, so
                        // the new screen replaces it.
                        activity.finish();
                        // The float ball goes onto the game's activity held by VELTAREL, not onto
                        // the login activity just finished.
                        WidgetHelper.show(VELTAREL.mActivity);
                        callback.onResponse(json);
                    }
                });
            }
        });
    }
}
