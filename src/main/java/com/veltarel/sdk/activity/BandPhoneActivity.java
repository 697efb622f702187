/*
 * Shows a two-step prompt for binding a phone number to the logged-in account. onCreate reads the
 * game and channel ids from manifest metadata and the access token from shared preferences, then
 * wires only the first panel. Tapping the bind button swaps to the form panel, and only then are
 * the form views looked up. The code button validates the number, requests an SMS code and starts
 * a countdown on success. The confirm button validates again and sends the binding request;
 * network callbacks post their UI work to a main-thread handler, and a successful binding closes
 * the activity.
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.util.SmsCountDownTimer;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.FormatValidator;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.WindowUtils;
import com.veltarel.sdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhoneActivity extends Activity {
    private String game_id;
    private String package_id;
    private String access_token;
    /**
     * Shared by the later-bind button and the form's close text, so both just finish the activity
     * without binding.
     */
    private View.OnClickListener onClose= new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View view) {
         finish();
        }
    };
    /**
     * Switches from the prompt panel to the form panel and shows the close control.
     * bindphoneinitView must run here, because the form fields and their listeners stay null until
     * it is called, and onBind and the code button both read those fields.
     */
    private View.OnClickListener openBindPhone= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ll_sweet.setVisibility(View.GONE);
            ll_bind.setVisibility(View.VISIBLE);
            tvBindphoneTitle.setText(ResourceUtils.getString(BandPhoneActivity.this,"xy_tv_bindphonecode_title"));
            tvClose.setVisibility(View.VISIBLE);
            bindphoneinitView(BandPhoneActivity.this);
        }
    };

    /**
     * Prompt panel shown first; it is hidden when the user chooses to bind now.
     */
    private View ll_sweet;
    /**
     * Form panel holding the phone and SMS code fields, made visible by openBindPhone.
     */
    private View ll_bind;
    private TextView tvClose;
    private TextView tvBindphoneTitle;
    private EditText etPhone;
    private EditText etMsgCode;
    private Button btNotBind; //稍后再说
    private Button btBindPhone;//立即绑定
    private Button btBindPhoneOK;
    private Button btnMsgCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(ResourceUtils.getLayoutId(this,"xy_bindphone_dialog"));
        game_id = MetaDataUtils.getMetaData(this,"XYAppId");
        package_id = MetaDataUtils.getMetaData(this,"XYChannelId");
        // Token stored under "token"; it is read once here and put into both request URLs.
        access_token = SpUtils.getInstance(BandPhoneActivity.this).getString("token");
        initView(this);
    }

    /**
     * Wires only the prompt panel; the form views are looked up later in bindphoneinitView.
     */
    private   void initView(Context mContext) {
        ll_sweet = findViewById(ResourceUtils.getId(mContext,"ll_sweet"));
        ll_bind = findViewById(ResourceUtils.getId(mContext,"ll_bind"));

        tvBindphoneTitle = findViewById(ResourceUtils.getId(mContext,"xy_tv_bindphone_title"));
        btNotBind = findViewById(ResourceUtils.getId(mContext,"xy_bt_laterbind"));
        btBindPhone = findViewById(ResourceUtils.getId(mContext,"xy_bt_immediatelybind"));
        tvClose = findViewById(ResourceUtils.getId(mContext,"xy_tv_bindphone_close"));

        btNotBind.setOnClickListener(onClose);
        btBindPhone.setOnClickListener(openBindPhone);
    }
    /**
     * Looks up the form views and attaches their listeners. etPhone must be assigned before either
     * form button is tapped, because both click handlers read it.
     */
    private void bindphoneinitView(final Context mContext) {
        etPhone = findViewById(ResourceUtils.getId(mContext,"xy_et_bindphone_phonenum"));
        btBindPhoneOK = findViewById(ResourceUtils.getId(mContext,"xy_bt_bindphone_determine"));
        btBindPhoneOK.setOnClickListener(onBind);
        tvClose.setOnClickListener(onClose);

        etMsgCode = findViewById(ResourceUtils.getId(BandPhoneActivity.this,"xy_et_msg_code"));
        btnMsgCode = findViewById(ResourceUtils.getId(BandPhoneActivity.this,"xy_bt_find_msgCode"));
        btnMsgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the checks of matchingGetCodeEt inline: empty input shows one toast, a
                // number rejected by FormatValidator shows another, and only a valid number
                // reaches getMsgCode.
                String phoneNum = etPhone.getText().toString();//手机获取验证码
                if(TextUtils.isEmpty(phoneNum))
                    ToastUtils.showToast(BandPhoneActivity.this,"请输入手机号！");
                else if (!FormatValidator.isPhoneNumber(phoneNum))
                    ToastUtils.showToast(BandPhoneActivity.this,"手机格式有误！");
                else
                    getMsgCode(phoneNum);
            }
        });
    }
    private View.OnClickListener onBind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matchingGetCodeEt returns true when the phone field fails validation, so true means
            // stop here. Only the phone is validated; the code text is sent as entered.
            if (matchingGetCodeEt()) return;
            String phone = etPhone.getText().toString();
            String keys = etMsgCode.getText().toString();
            setBind(phone,keys);
        }
    };

    /**
     * Bound to the main looper, so runnables posted from the HTTP callbacks touch views and finish
     * the activity on the UI thread, whatever thread delivers the response.
     */
    private static Handler mHander = new Handler(Looper.getMainLooper());

    /**
     * Sends the phone and SMS code to the binding endpoint as a GET query, together with the
     * token, game id and package id read in onCreate.
     */
    private void setBind(final String phone, final String keys) {

        String data = "https://api.gamesdk.example/index.php?" +
                "r=user/binding" +
                "&type=phone" +
                "&value=" + phone +
                "&access_token=" + access_token+
                "&game_id=" + game_id +
                "&package_id=" + package_id +
                "&resetkey=" + keys;
        // 30 * 1000 gives a 30000 ms timeout; when it fires, the listener only shows a
        // network-timeout toast.
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog coolProgressDialog) {
                ToastUtils.showToast(BandPhoneActivity.this,"连接超时,请检查下网络!");
            }
        });
        HttpUtils.get(data, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(final String result) {
                LogUtils.logInfo(BandPhoneActivity.class, "result：" + result);
                try {
                    final JSONObject object = new JSONObject(result);
                    // Code 1 counts as success; any other value is a failure whose "message" is
                    // shown to the user.
                    int code = object.getInt("code");
                    if (code == 1) {
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showToast(BandPhoneActivity.this,"绑定成功");
                                // Finishing after a successful bind returns to the caller; a
                                // failure keeps the form open for another attempt.
                                finish();
                            }
                        });

                    } else {
                        // A reply without "message" throws JSONException here and goes to the
                        // catch below. That catch also handles unparsable bodies, passing the
                        // progress dialog to ResultHandler.fail.
                        final String message = object.getString("message");
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showToast(BandPhoneActivity.this,message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ResultHandler.fail(progressDialog, BandPhoneActivity.this);
                }
            }
        });
    }
    /**
     * Asks the server to send a verification code to the phone. Unlike setBind it shows no
     * progress dialog, which is why ResultHandler.fail gets null below.
     */
    private void getMsgCode(String phone) {
        String notifyURL = "https://api.gamesdk.example/index.php?r=user/verify&access_token="+access_token+"&type=phone&value="+phone;
        HttpUtils.get(notifyURL, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(FloatBallActivity.class, result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Read before the code check, so a reply without "message" goes to the catch
                    // even when code is 1.
                    final String message = object.getString("message");
                    if (code == 1){
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs the countdown on the code button for 60 * 1000 = 60000 ms
                                // with 1000 ms ticks, which is 60 ticks.
                                SmsCountDownTimer sc = new SmsCountDownTimer(BandPhoneActivity.this, btnMsgCode, 60 * 1000, 1000);
                                sc.start();
                                // Locks the phone field once a code has been sent, so the number
                                // bound later matches the one the code went to.
                                etPhone.setFocusable(false);
                                etPhone.setFocusableInTouchMode(false);
                                ToastUtils.showToast(BandPhoneActivity.this,message);
                            }
                        });
                    } else
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(BandPhoneActivity.this,message);
                            }
                        });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ResultHandler.fail(null, BandPhoneActivity.this);
                }
            }
        });
    }
    /**
     * Returns true when the phone number is unusable, after showing the matching toast. An empty
     * string gives the empty-number toast and true; a string FormatValidator rejects gives the
     * format toast and true; only a valid number returns false.
     */
    private boolean matchingGetCodeEt() {
        String phoneNum = etPhone.getText().toString();
        if (phoneNum.length() == 0) {
            ToastUtils.showToast(BandPhoneActivity.this, "请输入手机号！");
            return true;
        } else if (!FormatValidator.isPhoneNumber(phoneNum)) {
            ToastUtils.showToast(BandPhoneActivity.this, "手机格式有误！");
            return true;
        }

        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
