/*
 * Base for dialogs that float as a centered, borderless window sized from the screen. The
 * constructor runs init, which styles the window and applies the size from onLayoutCallBack.
 * setContentView calls onLayoutCallBack again, so the content view gets the same width and height.
 */
package com.veltarel.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.veltarel.sdk.util.ScreenUtils;

public class BaseDialog extends Dialog {

    protected Context mContext;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * mContext must be set first, because onLayoutCallBack, called further down, reads screen
     * metrics through it.
     */
    private void init(Context context) {
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags treats the second argument as the mask: FLAG_FULLSCREEN is set, and
        // FLAG_ALT_FOCUSABLE_IM, present only in the mask, is cleared.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().setType( WindowManager.LayoutParams.TYPE_TOAST);
        }else{
            getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // The dialog is not cancelable, but the key listener below still dismisses it on HOME or
        // BACK. That listener returns false, so the key event is not consumed.
        setCancelable(false);
        onLayoutCallBack();

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = (keyCode == KeyEvent.KEYCODE_HOME)
                        | (keyCode == KeyEvent.KEYCODE_BACK);
                if (flag) {
                    dismiss();
                }
                return false;
            }
        });

    }

    /**
     * 重写setcontentview 方法,使用户在设置布局的时候,也能根据返回的布局参数设置布局
     */
    @Override
    public void setContentView(View view) {
        int[] params = onLayoutCallBack();
        super.setContentView(view, new ViewGroup.LayoutParams(params[0],
                params[1]));
    }

    /**
     * Centers the window and sizes it from the screen: width is the shorter side minus 40 dp, and
     * height is half the longer side. For a 1080x1920 screen at density 3, 40 dp is 120 px, giving
     * 960 x 960. Returns {width, height}.
     */
    public int[] onLayoutCallBack() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        // 对话框的位置
        dialogWindow.setGravity(Gravity.CENTER);
        float dp = 40;//距离屏幕两边的宽度，单位：dp
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());//将dp转成px
        Point screenSize = ScreenUtils.getScreenSize(mContext);
        int min = Math.min(screenSize.x, screenSize.y);
        int max = Math.max(screenSize.x, screenSize.y);
        // 对话框的大小
        attr.width = min - (int)px; // 宽度
        attr.height=max/2; //高度
        dialogWindow.setAttributes(attr);
        return new int[] { attr.width, attr.height };
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }
}
