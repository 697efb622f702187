/*
 * Handles the server's reply to a password-reset code check. It parses the JSON body, reads
 * message and code, and posts the resulting UI change to the dialog's main-looper handler. On code
 * 1 it dismisses the progress dialog, says the account and new password were sent by SMS, and
 * swaps the reset panel for the login panel. Any other code shows the server's message, and a body
 * that is not valid JSON goes to ResultHandler.fail together with the progress dialog.
 */
package com.veltarel.sdk.activity;

import android.view.View;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ForgetPasswordCallback implements HttpUtils.HttpCallback {

    final LoginDialog loginDialog;
    final CoolProgressBarDialog progressDialog;

    ForgetPasswordCallback(LoginDialog loginDialog, CoolProgressBarDialog progressDialog) {

        this.loginDialog = loginDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(final String s) {
        LogUtils.logInfo(LoginDialog.class, "result：" + s);
        try {
            JSONObject json = new JSONObject(s);
            // message is read before code, so a body without a message field lands in the catch
            // block even when its code is 1.
            final String message = json.getString("message");
            int code = json.getInt("code");
            if (code == 1) {
                // The handler is bound to the main looper, so the dismiss and the view changes run
                // on the UI thread whichever thread delivered the reply.
                loginDialog.mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.showLong(loginDialog, "账号及新密码已发送到手机，请确保手机畅通");
                        loginDialog.login.setVisibility(View.VISIBLE);
                        loginDialog.findPwd.setVisibility(View.GONE);
                    }
                });
            } else {
                loginDialog.mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.showShort(loginDialog, message);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResultHandler.fail(progressDialog, loginDialog);
        }
    }
}
