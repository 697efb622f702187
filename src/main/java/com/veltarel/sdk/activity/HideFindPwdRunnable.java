/*
 * Hides the reset panel, shows the image-code panel and wires it for the reset flow, which also
 * loads a fresh image.
 */
package com.veltarel.sdk.activity;

import android.view.View;

class HideFindPwdRunnable implements Runnable {

    final LoginDialog loginDialog;

    HideFindPwdRunnable(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void run() {
        loginDialog.findPwd.setVisibility(View.GONE);
        loginDialog.userRegister.setVisibility(View.VISIBLE);
        loginDialog.initFindPwdGetCodeView();
    }
}
