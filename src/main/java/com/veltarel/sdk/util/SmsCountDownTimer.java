/*
 * Keeps the button's text from construction time. Each tick disables the button and shows the
 * whole seconds left, rounded up. onFinish restores that text and enables the button again.
 */
package com.veltarel.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the button and shows the seconds left, then enables it again.
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public SmsCountDownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 999 rounds up, so 59001 ms shows 60s and 1000 ms shows 1s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
