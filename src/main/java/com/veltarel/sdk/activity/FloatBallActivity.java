/*
 * Shows a WebView page whose address comes from the launching Intent's action extra, passing
 * stored session and role data to it in encrypted form. initGameBenefitsWebView sets up the
 * WebView and routes special links: the mqqwpa scheme goes to an external app, and tel: links go
 * to a call flow. It then loads the action prefix plus an encrypted, URL-encoded query string. A
 * tel: link is saved in tel and passes through requestPermission, onRequestPermissionsResult and
 * callPhone, which dials only once CALL_PHONE is granted.
 */
package com.veltarel.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veltarel.sdk.util.DesUtils;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.SpUtils;

public class FloatBallActivity extends Activity {
    private static final String VERSION =  "5.1.1";
    private WebView mWebView;
    private ProgressBar mPageLoadingProgressBar = null;
    private ImageView ivBack;
    private String action = "";
    private String tel = "0";
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayout(this, "xy_float_ball_activity"));
        // The action extra may be null; the isEmpty check before loading then skips the page and
        // leaves the WebView blank.
        action = getIntent().getStringExtra("action");
        mWebView = findViewById(ResourceUtils.getId(this,"xy_wv_task"));
        ivBack = findViewById(ResourceUtils.getId(this,"xy_iv_back_to_game"));
        ivBack.setOnClickListener(OnBackListener);
        mPageLoadingProgressBar = findViewById(ResourceUtils.getId(this,"xy_progressBar"));
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(ResourceUtils.getColor(this,"xy_color_progressbar")));

        initGameBenefitsWebView();
    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // JavaScript is switched on in onResume, not in initGameBenefitsWebView, so it is
        // reapplied each time the activity resumes.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if(mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }


    View.OnClickListener OnBackListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    private void initGameBenefitsWebView(){
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许在WebView使用File协议
        mWebView.getSettings().setAllowFileAccess(true);
        //设置是否支持多窗口
        mWebView.getSettings().setSupportMultipleWindows(true);
        //设置是否启用了DOM Storage API
        mWebView.getSettings().setDomStorageEnabled(true);
        // 使用广视界
        mWebView.getSettings().setUseWideViewPort(true);
        // 设置此属性，自动适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //设置WebViewclient的方法，webview内的链接在自己应用内打开网页
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("GameSdk",url);
                // If no installed app handles this scheme, startActivity throws
                // ActivityNotFoundException and a toast is shown in its place.
                if (url.startsWith("mqqwpa")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(FloatBallActivity.this, "手机未安装QQ", Toast.LENGTH_SHORT).show();
                    }
                } else if(url.contains("tel:")){
                    tel = url;
                    requestPermission();
                } else
                    view.loadUrl(url);
                // Returning true for every URL means the WebView never navigates on its own;
                // ordinary links are loaded again by the loadUrl above.
                return true;
            }

        });
        // 显示时进度条显示
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any value below 100 shows the bar again. For example, a new navigation reporting
                // 10 makes it visible with progress 10, and 100 hides it.
                if (progress == 100) {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                } else {
                    if (mPageLoadingProgressBar.getVisibility() == View.GONE) {
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    mPageLoadingProgressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });

        String token = SpUtils.getInstance(getContext()).getString("token");
        String roleID = SpUtils.getInstance(getContext()).getString("roleID");
        String roleName = SpUtils.getInstance(getContext()).getString("roleName");
        String roleLevel = SpUtils.getInstance(getContext()).getString("roleLevel");
        String serverID = SpUtils.getInstance(getContext()).getString("serverID");
        String serverName = SpUtils.getInstance(getContext()).getString("serverName");
        // moneyNum and vip are stored as ints and turned into strings before encoding.
        int moneyNum = SpUtils.getInstance(getContext()).getInt("moneyNum");//余额
        String roleCT = SpUtils.getInstance(getContext()).getString("roleCreateTime");
        String roleLUT = SpUtils.getInstance(getContext()).getString("roleLevelUpTime");
        int vipLevel = SpUtils.getInstance(getContext()).getInt("vip");
        try {
            // Each value is escaped with Uri.encode before joining, so a reserved character in a
            // value cannot split the query. For example, a role name A&B becomes A%26B.
            String params = "access_token=" + Uri.encode(token, "utf-8");
            params += "&roleID=" +  Uri.encode(roleID, "utf-8");
            params += "&roleName=" + Uri.encode(roleName, "utf-8");
            params += "&roleLevel=" + Uri.encode(roleLevel, "utf-8");
            params += "&serverID=" + Uri.encode(serverID, "utf-8");
            params += "&serverName=" + Uri.encode(serverName, "utf-8");
            params += "&moneyNum=" + Uri.encode(String.valueOf(moneyNum), "utf-8");
            params += "&roleCreateTim=" + Uri.encode(roleCT, "utf-8");
            params += "&roleLevelUpTime=" + Uri.encode(roleLUT, "utf-8");
            params += "&vip=" + Uri.encode(String.valueOf(vipLevel), "utf-8");
            // The encrypted text is URL-encoded again because it is appended straight after
            // action, with the code parameter added after it.
            String encrypted = DesUtils.encrypt(params, "YOUR_KEY");
            String msgString  = Uri.encode(encrypted, "utf-8");
            if(!TextUtils.isEmpty(action)) {
                String url = action + msgString + "&code=" + VERSION;
                mWebView.loadUrl(url);
            }
        } catch (Exception e) {
            // Any exception here is only printed, and the page is not loaded.
            e.printStackTrace();
        }
    }


    private void requestPermission() {
        // Below API 23, permissions are granted at install, so the call goes ahead without a
        // runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},REQUEST_CODE_ASK_CALL_PHONE);
                // Dialing resumes in onRequestPermissionsResult once the user answers the request.
                return;
            }else{
                callPhone();
            }
        }else{
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only this request code is handled here; other codes go to the superclass.
            case REQUEST_CODE_ASK_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callPhone();
                else
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void callPhone() {
        // tel starts as "0", so nothing is dialed until a tel: link has been saved by the
        // WebViewClient.
        if(tel.contains("tel:")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(tel));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "手机无法拨打电话", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
