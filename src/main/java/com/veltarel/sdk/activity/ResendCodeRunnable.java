/*
 * Shows the given message, starts the countdown on the reset flow's code button and makes the
 * reset code field non-focusable. It touches views, so it must run on the UI thread.
 */
package com.veltarel.sdk.activity;

import android.widget.Toast;

import com.veltarel.sdk.util.SmsCountDownTimer;

class ResendCodeRunnable implements Runnable {

    final LoginDialog loginDialog;
    final String message;

    ResendCodeRunnable(LoginDialog loginDialog, String message) {
        this.loginDialog = loginDialog;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(loginDialog.mActivity, message, Toast.LENGTH_SHORT).show();
        SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(loginDialog, loginDialog.btFindpwdCode, 60000, 1000);
        mSmsCountDownTimer.start();
        loginDialog.etFindpwdCode.setFocusable(false);
        loginDialog.etFindpwdCode.setFocusableInTouchMode(false);
    }
}
