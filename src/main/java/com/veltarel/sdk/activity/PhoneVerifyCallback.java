/*
 * Handles the reply to an SMS code check for a phone number and works the same way as the listener
 * in LoginDialog.phoneRegister. Code 1 starts a phone login for the stored number, using a
 * progress dialog created on the UI thread. Code 2 passes the raw reply to checkPhoneLogin, which
 * logs in with the access token inside it. Any other code shows the server's message and makes the
 * registration phone field editable and focused again. Unparsable JSON goes to ResultHandler.fail
 * with no dialog.
 */
package com.veltarel.sdk.activity;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.request.OneClickLoginRequest;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.util.ResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneVerifyCallback implements HttpUtils.HttpCallback {

    final LoginDialog loginDialog;
    /**
     * The number the code was checked for; the login uses it instead of rereading the field, so
     * later edits to the field do not change which number logs in.
     */
    final String phone;

    PhoneVerifyCallback(LoginDialog dialog, String phone) {
        this.loginDialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResponse(final String str) {
        LogUtils.logInfo(LoginDialog.class, "校验短信验证码 result: " + str);
        try {
            JSONObject json = new JSONObject(str);
            final int code = json.getInt("code");
            final String message = json.getString("message");
            if (code == 1) {
                loginDialog.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(loginDialog.mActivity
                                , "快速登录中，请稍后......", 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(CoolProgressBarDialog progressDialog) {
                                        ToastUtils.showShort(loginDialog.mActivity, "连接超时,请检查下网络!");
                                    }
                                });
                        // The app and channel IDs and the static listener are read from the dialog
                        // when the runnable runs.
                        OneClickLoginRequest.phoneLogin(loginDialog.mActivity, phone, loginDialog.game_id, loginDialog.package_id, LoginDialog.mLoginListener, progressDialog);
                    }
                });

            } else if (code == 2) {

                // str is final so the runnable can pass the whole reply, token included, to
                // checkPhoneLogin.
                loginDialog.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.checkPhoneLogin(str);
                    }
                });
            } else {
                loginDialog.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(loginDialog.mActivity, message);
                        loginDialog.etRegisterPhone.setFocusableInTouchMode(true);
                        loginDialog.etRegisterPhone.setFocusable(true);
                        loginDialog.etRegisterPhone.requestFocus();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResultHandler.fail(null, loginDialog.mActivity);
        }
    }
}
