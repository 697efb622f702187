/*
 * Shows a payment page in a WebView and then checks the order's outcome with the platform server.
 * The page URL comes from the "session" extra. http and https links load inside the WebView, while
 * other schemes are handed to external apps. Tapping tv_complete queries order/check with the
 * order number and saved token. Code 1 counts as success, 0 as a cancelled payment, and any other
 * code as a failure; each result goes to the static sdkListener before the activity finishes.
 * sdkListener must be set before this activity starts.
 */
package com.veltarel.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.listener.JsonDataCallback;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.util.WindowUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Activity {
    private Activity mActivity;
    private WebView webview;
    private String game_id;
    private String package_id;
    private String access_token;
    private String orderNo;
    private String session;
    /**
     * Static and shared by every instance; the caller assigns it before starting the activity, and
     * the check result is delivered through it.
     */
    public static JsonDataCallback sdkListener;
    private TextView tvComplete;
    private Handler mHander = new Handler(Looper.getMainLooper());
    /**
     * Starts as "0" and is replaced only if the reply's result object has isBandPhone. It is
     * written on the HTTP callback thread and read later in the main-thread runnables.
     */
    private String isBandPhone = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(ResourceUtils.getLayout(this, "xy_paywebview_dialog"));
        mActivity = this;
        game_id = MetaDataUtils.getMetaData(this, "XYAppId");
        package_id = MetaDataUtils.getMetaData(this, "XYChannelId");
        access_token = SpUtils.getInstance(mActivity).getString("token");
        // "order" is the number sent to the check endpoint; "session" is the page URL passed to
        // loadUrl.
        orderNo = getIntent().getStringExtra("order");
        session = getIntent().getStringExtra("session");
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webview = findViewById(ResourceUtils.getId(this, "wv_pay"));
        tvComplete = findViewById(
                ResourceUtils.getId(this, "tv_complete"));
        // JavaScript, DOM storage, file access and multiple windows are turned on for the loaded
        // page.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js自动打开窗口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);// 启用或禁用 DOM 缓存

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself instead of
                // leaving the app.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // 网页地址不跳转
                    return false;
                }
                // For weixin: links the installed-package check runs first. If the app is absent,
                // a toast is shown and false hands the URL back to the WebView; otherwise the link
                // is opened externally and true is returned.
                if (url.startsWith("weixin:")) {
                    // 打开微信客户端
                    if (isWeixinAvilible(WebViewDialog.this)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(url));
                            // NEW_TASK lets the target app start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebViewDialog.this.startActivity(intent);
                        } catch (Exception e) {
                            // 应用没有安装
                            ToastUtils.show(WebViewDialog.this, "手机未安装相应应用");
                        }
                    } else {
                        // 微信未安装
                        ToastUtils.show(WebViewDialog.this, "手机未安装微信");
                        return false;
                    }
                    return true;
                }
                // 其他类型协议产生的 url
                try {
                    // Any other scheme is sent to the system. If no app resolves it, startActivity
                    // throws and the catch shows a toast; true is returned either way, so the
                    // WebView never loads such a URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WebViewDialog.this.startActivity(intent);
                } catch (Exception e) {
                    // 应用没有安装
                    ToastUtils.show(WebViewDialog.this, "手机未安装相应应用");
                }
                return true;
            }
        });
        // Loads the session URL exactly as it was passed in the intent extra.
        webview.loadUrl(session);

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order number, token and ids are appended as they are; access_token comes
                // from the SpUtils key "token".
                String urlStr = "https://api.game-platform.example/index.php?r=order/check&order_no=" + orderNo + "&access_token=" + access_token+"&game_id="+game_id+"&package_id="+package_id;
                // The timeout is 30000 ms; on timeout this listener only shows a toast.
                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(WebViewDialog.this, 30000L,
                        new CoolProgressBarDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(CoolProgressBarDialog dialog) {
                                ToastUtils.show(WebViewDialog.this, "连接超时,请检查下网络!");
                            }
                        });
                HttpUtils.get(urlStr, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(final String result) {
                        LogUtils.logInfo(WebViewDialog.class, "result" + result);
                        try {
                            // A body that is not JSON throws JSONException and ends in
                            // ResultHandler.fail, which receives the progress dialog and this
                            // activity.
                            final JSONObject object = new JSONObject(result);
                            int code = Integer.parseInt(object.getString("code"));
                            // getJSONObject throws if "result" is missing, so every reply, failed
                            // ones included, needs a result object to reach the code branches.
                            if (object.getJSONObject("result").has("isBandPhone")) {
                                isBandPhone = object.getJSONObject("result").getString("isBandPhone");
                            }
                            LogUtils.logInfo(WebViewDialog.class, "isBandPhone:" + isBandPhone);
                            // Code 1 and code 0 run the same steps and differ only in the message
                            // and the toast; both can open BandPhoneActivity.
                            if (code == 1) {
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            object.put("message", "success");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The listener receives the full server reply with
                                        // "message" added, and then the dialog is dismissed.
                                        sdkListener.onJsonResult(object);
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "充值成功！");
                                        // With isBandPhone "1", BandPhoneActivity is started
                                        // before this activity finishes; other codes never take
                                        // this path.
                                        if (isBandPhone.equals("1")) {
                                            mActivity.startActivity(new Intent(mActivity, BandPhoneActivity.class));
                                        }
                                        finish();
                                    }
                                });
                            } else if (code == 0) {
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            object.put("message", "fail");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        sdkListener.onJsonResult(object);
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "取消支付！");
                                        if (isBandPhone.equals("1")) {
                                            mActivity.startActivity(new Intent(mActivity, BandPhoneActivity.class));
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                // In this branch the message is set and the listener is called
                                // directly on the callback thread; only the dialog, toast and
                                // finish are posted to the main thread.
                                object.put("message", "fail");
                                sdkListener.onJsonResult(object);
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "充值失败，请联系客服！");
                                        finish();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ResultHandler.fail(progressDialog, WebViewDialog.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy so it is no longer attached to the
        // view tree when destroyed.
        if (webview != null) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Scans the installed package list for an exact package-name match and returns true at the
     * first one. A null list, or no match, gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the default handling; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return false;
    }
}
