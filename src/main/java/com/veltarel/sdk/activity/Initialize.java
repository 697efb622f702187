/*
 * Fetches this game's settings from the platform server, caches parts of the reply in SpUtils, and
 * reports success or failure to an SDKListener. init must run before sdkInit, because sdkInit
 * reads the static game_id, package_id and me that the constructor sets. Each call to init
 * replaces all three. The HTTP reply may arrive on any thread HttpUtils uses, so every listener
 * call is posted through mHander to the main looper. A reply with code 1 is cached in steps and
 * then passed whole to the listener with "message" set to "success". A null reply, any other code,
 * or a JSONException ends in a listener call carrying only "message": "fail".
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.reyun.tracking.sdk.Tracking;
import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.listener.SDKListener;
import com.veltarel.sdk.util.DeviceInfo;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {

    /**
     * Static and overwritten by every constructor call. Before init runs these are null and would
     * be appended to the request URL as the text "null".
     */
    private static String game_id;
    private static String package_id;

    /**
     * Activity kept statically after init; used as the context for SpUtils, toasts and
     * ResultHandler inside the asynchronous callback.
     */
    private static Activity me;
    /**
     * Most recent instance; each init call replaces it.
     */
    private static Initialize jdsdk = null;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread delivers
     * the HTTP result.
     */
    private static Handler mHander = new Handler(Looper.getMainLooper());

    /**
     * Reads the app and channel IDs from manifest meta-data under the keys XYAppId and
     * XYChannelId; sdkInit depends on these values.
     */
    public Initialize(Activity context) {
        me = context;
        game_id = MetaDataUtils.getMetaData(me, "XYAppId");
        package_id = MetaDataUtils.getMetaData(me, "XYChannelId");
        LogUtils.logInfo(Initialize.class,"game_id："+game_id);
    }

    /**
     * Builds a new instance, which resets the shared static fields, and returns it.
     */
    public static Initialize init(Activity context) {
        jdsdk = new Initialize(context);
        return jdsdk;
    }

    /**
     * Sends one GET request and ends every path by calling listener.onComplete on the main thread,
     * with either the full server reply or a bare fail message.
     */
    public static void sdkInit(final SDKListener listener) {
        // The query values are concatenated as they are, with the device ids from Tracking and
        // DeviceInfo added after the game and channel ids.
        String InitializeUrl = "https://api.game-platform.example/index.php?r=game/setting&game_id="+game_id
                +"&package_id="+package_id+"&idfa="+Tracking.getDeviceId()+"&identif="+ DeviceInfo.getIdentifier();
        LogUtils.logInfo(Initialize.class,"InitializeUrl："+ InitializeUrl);
        HttpUtils.get(InitializeUrl, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(final String result) {
                try {
                    // A null result is treated as a request failure: a toast is shown and then the
                    // listener gets an object whose only field is message=fail.
                    if (result == null) {
                        // Created outside the runnable and declared final so the posted runnable
                        // can capture it.
                        final JSONObject object = new JSONObject();
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(me, "请求失败[-500]");
                                try {
                                    object.put("message", "fail");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(object);
                            }
                        });
                    } else {
                        // A body that is not JSON makes this constructor throw JSONException,
                        // which the outer catch turns into postFail.
                        JSONObject object = new JSONObject(result);
                        // getInt throws JSONException if "code" is missing or not numeric, which
                        // also leads to postFail.
                        if (object.getInt("code") == 1) {
                            // Added to the same object later given to the listener, so the caller
                            // receives the whole server reply plus this message.
                            object.put("message", "success");
                            // kf and kf_phone are stored only on the first successful init; later
                            // replies never replace values that are already saved.
                            if (!SpUtils.getInstance(me).hasKey("kf")) {
                              SpUtils.getInstance(me)
                                        .putString(
                                                "kf",
                                                object.getJSONObject("result")
                                                        .getString("kf"));
                            }
                            if (!SpUtils.getInstance(me).hasKey("kf_phone")) {
                                SpUtils .getInstance(me)
                                        .putString(
                                                "kf_phone",
                                                object.getJSONObject("result")
                                                        .getString("kf_phone"));
                            }
                            // Every element is read as a string and the new list replaces the
                            // static LoginDialog.listUsername. An empty array leaves an empty
                            // list.
                            JSONArray userlists =object.getJSONObject("result").getJSONArray("userlists");
                            LogUtils.logInfo(Initialize.class, "传输中");
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < userlists.length(); i++) {
                                list.add( userlists.getString(i));
                            }
                            LoginDialog.listUsername = list;
                            LogUtils.logInfo(Initialize.class, "传输完成");
                            // The download URL is written only when the key already exists. On a
                            // fresh install nothing is stored here, and later runs refresh an
                            // existing value.
                            if (SpUtils.getInstance(me).hasKey("download")) {
                                String download = object
                                        .getJSONObject("result")
                                        .getJSONObject("game_package")
                                        .getString("download");
                                SpUtils.getInstance(me)
                                        .putString("download",
                                                download);
                            }
                            // Images are taken from entries 0, 1 and 2 of ImgBtn.home. If the
                            // array has fewer than three entries, getJSONObject throws and the
                            // flow ends in postFail, even though kf and the user list were already
                            // stored.
                            String home = object.getJSONObject("result")
                                    .getJSONObject("ImgBtn").getJSONArray("home")
                                    .getJSONObject(0).getString("image");
                            String home_left = object.getJSONObject("result")
                                    .getJSONObject("ImgBtn").getJSONArray("home")
                                    .getJSONObject(1).getString("image");
                            String home_right = object.getJSONObject("result")
                                    .getJSONObject("ImgBtn").getJSONArray("home")
                                    .getJSONObject(2).getString("image");
                            // The whole group array is stored below as its JSON text, under the
                            // key "group".
                            JSONArray group = object.getJSONObject("result")
                                    .getJSONObject("ImgBtn").getJSONArray("group");
                            String groups = group.toString();

                            // Stops at the first entry whose key is "user". If no entry matches,
                            // any user_action saved by an earlier run stays unchanged.
                            for (int i = 0; i < group.length(); i++) {
                                if (group.getJSONObject(i).getString("key")
                                        .equals("user")) {
                                    SpUtils.getInstance(me)
                                            .putString(
                                                    "user_action",
                                                    group.getJSONObject(i)
                                                            .getString("action"));
                                    break;
                                }
                            }
                            // These four writes come after every read from the reply, so a missing
                            // home or group field aborts before any of them is changed.
                            SpUtils.getInstance(me)
                                    .putString("home", home);
                            SpUtils.getInstance(me)
                                    .putString("home_left", home_left);
                            SpUtils.getInstance(me)
                                    .putString("home_right",
                                            home_right);
                            SpUtils.getInstance(me)
                                    .putString("group", groups);
                            // 设置全部保存后，在主线程通知初始化完成
                            mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onComplete(object);
                                }
                            });

                        } else {
                            // Any code other than 1 is passed to ResultHandler with the full
                            // reply, and then the listener gets a bare fail object.
                            ResultHandler.handle(me, object);
                            LogUtils.logInfo(Initialize.class, "初始化失败，请检查参数");
                            postFail(listener);
                        }
                    }
                } catch (JSONException e) {
                    // Catches parse errors and every missing field or wrong type met in the steps
                    // above; the caller always gets a fail callback.
                    e.printStackTrace();
                    postFail(listener);
                }
            }
        });

    }

    /** 初始化失败（平台拒绝或应答无法解析）：在主线程回调 message 为 fail */
    private static void postFail(final SDKListener listener) {
        // The object is built inside the runnable, so the listener receives only message=fail and
        // none of the server reply.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("message", "fail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(object);
            }
        });
    }
}
