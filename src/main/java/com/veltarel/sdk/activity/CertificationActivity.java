/*
 * Collects a real name and ID card number and submits them for real-name verification with the
 * stored login token. The "isDisplay" extra decides whether the close control is shown and which
 * tip text appears. Tapping confirm validates locally, encodes the fields into a GET request and
 * shows a 30-second progress dialog. A reply with code 1 records "isRealName" in shared
 * preferences and closes the screen; any other code shows the server's message.
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.FormatValidator;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.WindowUtils;
import com.veltarel.sdk.util.ToastUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity  extends Activity {
    private String token;
    private EditText etCertificationName,etCertificationCard;//名字 身份证号
    private Button btCertificationDetermine;       //确认
    private TextView tvClose;
    private TextView tvTip;
    /**
     * Display mode from the "isDisplay" extra, default 1; initView maps each value to a
     * close-control and tip setup.
     */
    private int type = 1 ;

    private View.OnClickListener onCertify=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The name is trimmed but the card number is not, so spaces around the card number
                // reach FormatValidator as typed.
                String name = etCertificationName.getText().toString().trim();
                final String card = etCertificationCard.getText().toString();
                // Returns true when a field is empty or the card number is rejected, after showing
                // its toast.
                if (matchingCertificationEt(name, card)) return;
                // Each value is URL-encoded as UTF-8, so names with non-ASCII characters survive
                // in the query string.
                String data = "https://api.gamesdk.example/index.php?" +
                        "r=user/realcertification" +
                        "&realname=" + URLEncoder.encode(name, "utf-8") +
                        "&idnumber=" + URLEncoder.encode(card, "utf-8") +
                        "&access_token=" + URLEncoder.encode(token, "utf-8");

                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(CertificationActivity.this, 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog coolProgressDialog) {
                        ToastUtils.showToast(CertificationActivity.this,"连接超时,请检查下网络!");
                    }
                });
                HttpUtils.get(data, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            final JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            if (code == 1) {
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        // Written only on success, before the activity finishes.
                                        SpUtils.getInstance(getContext()).putBoolean("isRealName", true);
                                        finish();
                                    }
                                });
                            } else mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    try {
                                        // The message is read on the main thread inside the
                                        // runnable; if it is absent the exception is only printed,
                                        // after the dialog has already been dismissed.
                                        String message = object.getString("message");
                                        ToastUtils.showToast(CertificationActivity.this, message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the body is not JSON or has no integer "code";
                            // ResultHandler.fail receives the dialog to close.
                            ResultHandler.fail(progressDialog, CertificationActivity.this);
                        }
                    }
                });

            } catch (Exception e) {
                // Catches anything thrown while building the request, including from the encoders;
                // it is only printed, and no toast is shown.
                e.printStackTrace();
            }
        }
    };
    /**
     * Main-looper handler, so the HTTP callback's UI updates run on the UI thread.
     */
    private static Handler mHander = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        overridePendingTransition(ResourceUtils.getAnimId(this,"xy_dialog_enter"), ResourceUtils.getAnimId(CertificationActivity.this,"xy_dialog_exit"));
        setContentView(ResourceUtils.getLayoutId(this,"xy_certification_activity"));

        token = SpUtils.getInstance(CertificationActivity.this).getString("token");
        type = getIntent().getIntExtra("isDisplay", 1);
        initView(this);
    }


    private  void initView(Context mContext) {
        tvClose = this.findViewById(ResourceUtils.getId(mContext,"xy_tv_close"));
        tvTip = this.findViewById(ResourceUtils.getId(mContext,"xy_tv_tip"));
        // Mode 1 hides the close control so the user cannot leave by tapping it. Mode 2 shows it
        // and replaces the tip with a message that top-up is blocked until verification. Mode 3
        // shows it with the layout's tip. Any other value leaves the layout's defaults.
        switch (type){
            case 1:
                tvClose.setVisibility(View.GONE);
                break;
            case 2:
                tvClose.setVisibility(View.VISIBLE);
                tvTip.setText("根据国家规定，账号未进行实名认证，暂时不能进行充值体验！");
                break;
            case 3:
                tvClose.setVisibility(View.VISIBLE);
                break;
        }
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etCertificationName = this.findViewById(ResourceUtils.getId(mContext,"xy_et_certification_name"));
        etCertificationCard= this.findViewById(ResourceUtils.getId(mContext,"xy_et_certification_card"));
        btCertificationDetermine= this.findViewById(ResourceUtils.getId(mContext,"xy_bt_certification_determine"));
        btCertificationDetermine.setOnClickListener(onCertify);
    }
    public Context getContext() {
        return CertificationActivity.this;
    }
    /**
     * Checks in order name, card presence and card format, stopping at the first failure. An empty
     * name yields its toast and true even if the card is also empty.
     */
    private boolean matchingCertificationEt(String name, String card) {
        if (name.length() == 0) {
            ToastUtils.showToast(CertificationActivity.this,"请输入姓名！");
            return true;
        } else if (card.length() == 0) {
            ToastUtils.showToast(CertificationActivity.this,"请输入身份证号！");
            return true;
        } else if (!FormatValidator.isIdCardNumber(card)) {
            ToastUtils.showToast(CertificationActivity.this,"身份证格式有误！");
            return true;
        }

        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Returns false without calling super, so no key-up reaches the default Activity handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    /**
     * Only BACK goes to the default handling; every other key is dropped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
