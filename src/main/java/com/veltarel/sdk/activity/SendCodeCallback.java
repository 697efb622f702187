/*
 * Handles the reply to a registration SMS code request, like LoginDialog's onGetMsgCode listener.
 * Code 1 stores result.msg_action_key, shows the server's message, starts the countdown on the
 * registration SMS button and locks the phone field. Code 11004 opens the image-code panel. Every
 * other code goes to ResultHandler.handle, and unparsable JSON goes to ResultHandler.fail.
 */
package com.veltarel.sdk.activity;

import android.view.View;
import android.widget.Toast;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SmsCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeCallback implements HttpUtils.HttpCallback {

    final LoginDialog loginDialog;

    SendCodeCallback(LoginDialog dialog) {
        this.loginDialog = dialog;
    }

    @Override
    public void onResponse(final String str) {
        LogUtils.logInfo(LoginDialog.class, "直接获取短信验证码：" + str);
        try {
            JSONObject json = new JSONObject(str);
            int code = json.getInt("code");
            final String message = json.getString("message");
            if (code == 1) {
                loginDialog.msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                loginDialog.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(loginDialog.mActivity, message, Toast.LENGTH_SHORT).show();
                        new SmsCountDownTimer(loginDialog, loginDialog.btnMsgCode, 60000, 1000).start();
                        loginDialog.etRegisterPhone.setFocusable(false);
                        loginDialog.etRegisterPhone.setFocusableInTouchMode(false);
                    }
                });
            } else if (code == 11004) {
                loginDialog.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the listener in LoginDialog, this branch only loads a new image
                        // and does not rebind the image-code panel, so its back and submit buttons
                        // keep the listeners from the last initGetCodeView or
                        // initFindPwdGetCodeView call.
                        loginDialog.register.setVisibility(View.GONE);
                        loginDialog.userRegister.setVisibility(View.VISIBLE);
                        loginDialog.requestImgCode();
                    }
                });
            } else {
                ResultHandler.handle(loginDialog.mActivity, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResultHandler.fail(null, loginDialog.mActivity);
        }
    }
}
