/*
 * Extends WebView with a thin horizontal progress bar kept at the top of the visible area, and
 * with a file chooser for page uploads that opens either the camera or a content picker.
 * onShowFileChooser stores the page's callback and params, asks for storage permission first when
 * needed, and then openChooser starts an activity for a result. The hosting Activity passes
 * control back through onStoragePermissionGranted and handleChooserResult. handleChooserResult and
 * resetChooser each answer the stored callback once and clear it, with null meaning cancel or
 * failure.
 */
package com.veltarel.sdk.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import java.io.File;

/**
 * 带加载进度条的 WebView，并为申诉页提供文件选择（拍照 / 相册）
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    /**
     * Request codes passed with startActivityForResult and requestPermissions, so that results
     * arriving at the Activity can be told apart.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    public static final int REQUEST_STORAGE = 3;

    private ProgressBar progressBar;
    /**
     * The page callback waiting for an answer; non-null means a chooser is in progress. Whoever
     * replies clears it first, so the page is answered only once.
     */
    private ValueCallback<Uri[]> pendingCallback;
    private WebChromeClient.FileChooserParams pendingParams;
    /**
     * The file Uri the camera was told to write to; handleChooserResult(true, ...) returns this
     * instead of the Uri it is given.
     */
    private Uri cameraUri;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 3 dp converted to pixels and truncated, e.g. 3 dp at density 2.0 gives 6 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        // AbsoluteLayout params place the bar at x=0, y=0 of the page content; onScrollChanged
        // moves it along with the scroll offset.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load is done and the bar is hidden. Any lower value shows it again,
                // so a new load after a finished one brings the bar back.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Replies null to any chooser still pending, because the WebView expects every
                // callback it hands out to be answered.
                resetChooser();
                pendingCallback = filePathCallback;
                pendingParams = fileChooserParams;
                // Requires the view to have been created with an Activity context; otherwise this
                // cast throws.
                Activity activity = (Activity) getContext();
                // Below API 23 permissions are granted at install, so the chooser opens at once.
                // Otherwise it waits for onStoragePermissionGranted, and the callback stays
                // pending until a chooser result or resetChooser answers it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                } else {
                    openChooser();
                }
                // Returning true tells the WebView that this class owns the callback and will
                // invoke it.
                return true;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条随页面滚动保持在顶部
        ViewGroup.LayoutParams lp = progressBar == null ? null : progressBar.getLayoutParams();
        // Copies the scroll offsets into the bar's position so it sits at the top-left of what is
        // on screen. For example, after scrolling 500 px down the bar is placed at y=500.
        if (lp instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) lp).x = l;
            ((AbsoluteLayout.LayoutParams) lp).y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /** 存储权限已授予：继续处理挂起的文件选择 */
    public void onStoragePermissionGranted() {
        // Does nothing when no chooser is waiting, e.g. when it was already answered or reset.
        if (pendingCallback != null) {
            openChooser();
        }
    }

    /** 把选择结果交给页面：拍照时为拍摄的文件，否则为给定的 uri */
    public void handleChooserResult(boolean fromCamera, Uri uri) {
        if (pendingCallback == null) {
            return;
        }
        // A null result, from a cancelled pick or an unset camera Uri, reaches the page as a null
        // array.
        Uri result = fromCamera ? cameraUri : uri;
        // The fields are cleared before the callback runs, so the same callback cannot be answered
        // twice even if this method is re-entered.
        ValueCallback<Uri[]> callback = pendingCallback;
        pendingCallback = null;
        pendingParams = null;
        callback.onReceiveValue(result == null ? null : new Uri[]{result});
    }

    /** 以 null 回复挂起的文件选择并清除 */
    public void resetChooser() {
        ValueCallback<Uri[]> callback = pendingCallback;
        pendingCallback = null;
        pendingParams = null;
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    private void openChooser() {
        Activity activity = (Activity) getContext();
        // Scans the accept types for the first non-blank entry and for any image type. For
        // example, ["", " video/mp4", "image/png"] gives firstType "video/mp4" and image true.
        String[] acceptTypes = pendingParams == null ? null : pendingParams.getAcceptTypes();
        boolean image = false;
        String firstType = null;
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (type == null || type.trim().length() == 0) {
                    continue;
                }
                if (firstType == null) {
                    firstType = type.trim();
                }
                if (type.trim().startsWith("image/")) {
                    image = true;
                }
            }
        }
        try {
            // image can be true only when pendingParams is non-null, so isCaptureEnabled is called
            // only when params are present. Capture opens the camera; every other case opens the
            // content picker.
            if (image && pendingParams.isCaptureEnabled()) {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = activity.getCacheDir();
                }
                dir.mkdirs();
                // The current time in ms makes the name distinct; cameraUri keeps the path for the
                // result.
                File file = new File(dir, "xy_" + System.currentTimeMillis() + ".jpg");
                cameraUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(firstType != null && firstType.contains("/") ? firstType : "image/*");
                activity.startActivityForResult(intent, REQUEST_GALLERY);
            }
        } catch (Exception e) {
            // 没有可用的相机/相册应用等：以 null 回复页面
            e.printStackTrace();
            // Also clears pendingCallback, so a late handleChooserResult does nothing.
            resetChooser();
        }
    }
}
