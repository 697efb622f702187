/*
 * Shows a styled dialog that owns a second loading dialog from DialogUtils, and can close both
 * after a timeout. A nonzero timeout makes onStart arm a one-shot Timer. The Timer's background
 * thread posts a message to mHandler, and the handler calls the listener and then dismisses both
 * dialogs. onStop cancels the timer, so if the dialog is dismissed before the delay ends, the
 * callback never runs. setTimeOut must be called before the dialog is shown, or onStart will not
 * see it.
 */
package com.veltarel.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CoolProgressBarDialog extends BaseDialog {
	private long mTimeOut = 0;
	private OnTimeOutListener mTimeOutListener = null;
	private Timer mTimer = null;
	/**
	 * The handler does nothing when no listener is set, so a timeout without a listener leaves
	 * both dialogs open.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mTimeOutListener != null) {
				mTimeOutListener.onTimeOut(CoolProgressBarDialog.this);
				DialogUtils.dismissDialog(loadingDialog);
				dismiss();
			}
		}
	};
	private Dialog loadingDialog;

	public CoolProgressBarDialog(Context context) {
		super(context, ResourceUtils.getStyle(context,"MyUsualDialog"));
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中......");
		setCancelable(true);
	}

	public CoolProgressBarDialog(Context context, String msg) {
		super(context, ResourceUtils.getStyle(context,"MyUsualDialog"));
		loadingDialog = DialogUtils.createLoadingDialog(context, msg);
		setCancelable(true);
	}



	@Override
	public void dismiss() {
		// Closing the inner loading dialog here means callers need to dismiss only this dialog.
		DialogUtils.dismissDialog(loadingDialog);
		super.dismiss();
	}

	/**
	 * A null listener keeps any listener set earlier, and a time of 0 stops onStart from creating
	 * a timer.
	 */
	public void setTimeOut(long time, OnTimeOutListener listener) {
		mTimeOut = time;
		if (listener != null) {
			mTimeOutListener = listener;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot schedule again, so the field is cleared and the next
			// onStart builds a new one.
			mTimer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mTimeOut != 0) {
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);
				}

			};
			// Fires once after mTimeOut milliseconds; for example, 5000 posts the message about 5
			// s after the dialog starts.
			mTimer.schedule(mTimerTask, mTimeOut);
		}
	}

	public interface OnTimeOutListener {
		void onTimeOut(CoolProgressBarDialog dialog);
	}



	public static CoolProgressBarDialog createProgressDialog(Context context,
										 long timeOut, OnTimeOutListener timeOutListener) {
		CoolProgressBarDialog progressDialog = new CoolProgressBarDialog(context);
		// A timeOut of 0 skips setTimeOut entirely, so the listener passed in is never stored.
		if (timeOut != 0) {
			progressDialog.setTimeOut(timeOut, timeOutListener);
		}
		return progressDialog;
	}

	public static CoolProgressBarDialog createMsgProgressDialog(Context context,
										 String msg, long timeOut,
										 OnTimeOutListener timeOutListener) {
		CoolProgressBarDialog msgProgressDialog = new CoolProgressBarDialog(context,
				msg);
		if (timeOut != 0) {
			msgProgressDialog.setTimeOut(timeOut, timeOutListener);
		}
		return msgProgressDialog;
	}
}
