/*
 * Handles the reply to an image code submitted in the password-reset flow. Code 1 stores
 * result.msg_action_key on the dialog for the later reset code check. It then returns from the
 * image-code panel to the reset panel, starts the countdown on the reset flow's code button and
 * shows the server's message. Any other code gets a fixed wrong-code toast, and unparsable JSON
 * goes to ResultHandler.fail with no dialog.
 */
package com.veltarel.sdk.activity;

import android.view.View;
import android.widget.Toast;

import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.SmsCountDownTimer;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.util.ResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

class ResendCodeCallback implements HttpUtils.HttpCallback {

    final LoginDialog loginDialog;

    ResendCodeCallback(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onResponse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            int code = json.getInt("code");
            final String message = json.getString("message");
            if (code == 1) {
                // The key is stored before the UI runnable is queued, so it is in place before the
                // countdown appears and the user can submit the SMS code.
                loginDialog.msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                loginDialog.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.findPwd.setVisibility(View.VISIBLE);
                        loginDialog.userRegister.setVisibility(View.GONE);
                        SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(loginDialog, loginDialog.btFindpwdCode, 60000, 1000);
                        mSmsCountDownTimer.start();
                        Toast.makeText(loginDialog.mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                loginDialog.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(loginDialog.mActivity, "验证码错误！");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResultHandler.fail(null, loginDialog.mActivity);
        }
    }
}
