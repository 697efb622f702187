/*
 * Dialog-style activity that shows a tip. When the "isDisplay" extra is true, it replaces the text
 * with a playtime-limit notice for minors. In that case the confirm button also finishes
 * VELTAREL.mActivity; otherwise it closes only itself. Only the back key reaches the default
 * key-down handling.
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltarel.sdk.VELTAREL;
import com.veltarel.sdk.util.ResourceUtils;

public class TipsActivity extends Activity {
    private TextView tvClose;
    private TextView tvTips;
    private Button btnDetermine;
    private boolean isDisplay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "xy_tips_dialog"));
        // Defaults to false when the starter passes no "isDisplay" extra, so the layout's own tip
        // text and the close-only button apply.
        isDisplay=getIntent().getBooleanExtra("isDisplay",false);
        tvClose = findViewById(
                ResourceUtils.getId(this, "xy_tips_dialog"));
        tvTips = findViewById(
                ResourceUtils.getId(this, "xy_tv_tips"));
        btnDetermine = findViewById(
                ResourceUtils.getId(this, "xy_btn_tips"));
        if(isDisplay){
            tvTips.setText("根据国家规定，你已到达未成年人的游戏限制时长，请退出游戏！");
        }

        btnDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isDisplay){
                    finish();
                    // Closes the host activity stored in VELTAREL.mActivity as well; that static
                    // field must be set before this dialog is started with isDisplay true.
                    VELTAREL.mActivity.finish();
                }else{
                    finish();
                }

            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the default handling; other keys return false without calling
        // super, so no default key-down handling runs for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returns false without calling super, so no default key-up handling runs for any key.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
