/*
 * Activity that shows the saved account name and password in two text fields. Tapping the
 * go-to-game button captures the window as a bitmap, saves it through ScreenshotUtils, and then
 * closes the screen. The credentials come from the SpUtils keys "name" and "pwd", so they must be
 * stored before this activity starts.
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.Screenshot;
import com.veltarel.sdk.util.ScreenshotUtils;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.WindowUtils;

/**
 * 快速注册
 */
public class QuickRegisterPhone extends Activity {
    private String game_id;
    private String package_id;
    private String access_token;
    private String username;
    private String password;
    private Button btGotoGame;
    private EditText etUsername;
    private EditText etPassword;
    private Screenshot screenshot;
    private static final int REQUEST_MEDIA_PROJECTION = 1001;
    private static Handler mHander = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(ResourceUtils.getLayout(this, "xy_quickregisterphone"));
        game_id = MetaDataUtils.getMetaData(this, "XYAppId");
        package_id = MetaDataUtils.getMetaData(this, "XYChannelId");
        // Values are read once in onCreate; a change made to SpUtils after this point is not shown
        // until the activity is created again.
        access_token = SpUtils.getInstance(this).getString("token");
        username = SpUtils.getInstance(this).getString("name");
        password = SpUtils.getInstance(this).getString("pwd");
        initView(this);


    }

    /**
     * View IDs are resolved by name through ResourceUtils. If the layout lacks one of them,
     * findViewById returns null and the setText or setOnClickListener call below throws.
     */
    private void initView(Context context) {
        etUsername = findViewById(ResourceUtils.getId(context, "xy_bindphone_username"));
        etPassword = findViewById(ResourceUtils.getId(context, "xy_bindphone_password"));
        btGotoGame = findViewById(ResourceUtils.getId(context, "xy_bt_gotogame"));
        etUsername.setText(username);
        etPassword.setText(password);
        btGotoGame.setOnClickListener(onClose);

    }

    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The capture is taken before finish so the decor view still shows the filled-in name
            // and password.
            screenshots();
            finish();
        }
    };


    private void screenshots() {
        // Draws the whole decor view, including the two text fields, into a bitmap;
        // ScreenshotUtils.save receives it together with this activity as the context.
        Bitmap capture = ScreenshotUtils.capture(getWindow().getDecorView());
        ScreenshotUtils.save(this, capture);

    }


    /**
     * Back closes the activity without taking a screenshot; only the button path saves one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
