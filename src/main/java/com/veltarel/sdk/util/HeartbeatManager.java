/*
 * Drives a play-time heartbeat loop for one shared instance. start stores the activity and login
 * JSON, then sends action_type=start. If the reply has code 1 and more than 10 remaining, a
 * five-minute timer runs and ends by sending action_type=alive, whose reply decides again, so the
 * loop repeats. With 10 or fewer remaining, a warning countdown runs and ends by opening a
 * certification or tips screen. stop sends action_type=end and cancels the current timer.
 */
package com.veltarel.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.veltarel.sdk.activity.CertificationActivity;
import com.veltarel.sdk.activity.TipsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷
 */
public class HeartbeatManager {

    private String accessToken = null;

    // 心跳时间间隔参数
    private long heartbeatPeriod = 5 * 60 * 1000;
    /**
     * heartbeatPeriod is 5 × 60 × 1000 = 300000 ms between alive requests. This tick period of
     * 60000 ms only produces a log line each minute.
     */
    private long tickPeriod = 60 * 1000;
    private long sessionLimit = 30 * 60 * 1000;
    private long lastStart = 0;
    private boolean enabled = true;

    /**
     * Holds whichever countdown is running, heartbeat or warning. stop cancels it, and the
     * heartbeat's onFinish clears it.
     */
    private CountDownTimer timer;
    private static HeartbeatManager instance = new HeartbeatManager();

    /**
     * These are static and set on each start, so every timer callback and loadAccessToken share
     * them. start must run before stop or loadAccessToken.
     */
    private static Activity activity;
    private static JSONObject loginResult;

    public static HeartbeatManager getInstance() {
        return instance;
    }

    /**
     * 开始心跳逻辑 一直循环
     */
    public void start(Activity activity, JSONObject jsonResult) {
        this.activity = activity;
        this.loginResult = jsonResult;

        loadAccessToken();

        // If no token could be read, nothing is sent and no timer starts.
        if (accessToken != null) {
            String url = "https://api.gamesdk.example/index.php?r=auth/heartbeat&";

            url = url + "access_token=" + accessToken + "&action_type=start&android_version=" + Build.VERSION.SDK_INT;

            // 发起开始请求
            Log.d("VELTAREL", "防沉迷：" + url.replace(accessToken, "***"));
            HttpUtils.request(url, new HttpUtils.HttpCallback() {
                @Override
                public void onResult(String result) {
                    Log.d("VELTAREL", "start：" + result);
                    try {
                        JSONObject jObj = new JSONObject(result);

                        // All three fields are read before code is checked. A reply lacking result
                        // or any of its fields therefore throws JSONException, and after the catch
                        // no timer is started.
                        final int code = jObj.getInt("code");
                        final int remainingTime = jObj.getJSONObject("result").getInt("remaining_time");
                        final int dialogType = jObj.getJSONObject("result").getInt("dialog_type");
                        if (code == 1) {
                            if (remainingTime > 10) { // 开启心跳
                                // CountDownTimer needs a thread with a Looper, so the timer is
                                // created on the activity's UI thread through runOnUiThread.
                                HeartbeatManager.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startHeartbeatTimer();
                                    }
                                });
                            } else { // 开始倒计时
                                // remaining_time is passed on as minutes, so a value of 7 gives a
                                // 7-minute warning countdown.
                                HeartbeatManager.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startWarningTimer(remainingTime, dialogType);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void stop() {
        loadAccessToken();

        if (accessToken != null) {
            String url = "https://api.gamesdk.example/index.php?r=auth/heartbeat&";

            url = url + "access_token=" + accessToken + "&action_type=end" + "&android_version=" + Build.VERSION.SDK_INT;

            // 发起结束请求
            Log.d("VELTAREL", "防沉迷：" + url.replace(accessToken, "***"));
            HttpUtils.request(url, new HttpUtils.HttpCallback() {
                @Override
                public void onResult(String result) {
                    Log.d("VELTAREL", "end：" + result);
                }
            });
        }
        // The end request is issued before cancelling. The timer is cancelled even when no token
        // was found.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * 获取access_token
     */
    public void loadAccessToken() {
        // Reads result.access_token from the stored login JSON. On a JSONException the previous
        // token value is kept, which is null before any successful read.
        try {
            accessToken = loginResult.getJSONObject("result").getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动心跳定时器
     */
    public void startHeartbeatTimer() {

        // Runs once for heartbeatPeriod, and its ticks only log. onFinish sends the next alive
        // request, whose reply schedules the next timer, so the loop continues only while replies
        // arrive with code 1.
        timer = new CountDownTimer(heartbeatPeriod, tickPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("VELTAREL", "倒计时：" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // 中断循环：本轮定时器已结束，清掉即可，不发送 end
                timer = null;
                // 发送心跳数据
                loadAccessToken();

                if (accessToken != null) {
                    String url = "https://api.gamesdk.example/index.php?r=auth/heartbeat&";

                    url = url + "access_token=" + accessToken + "&action_type=alive"
                            + "&android_version=" + Build.VERSION.SDK_INT;
                    Log.d("VELTAREL", "防沉迷：" + url.replace(accessToken, "***"));
                    HttpUtils.request(url, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResult(String result) {
                            Log.d("VELTAREL", "alive：" + result);
                            try{
                                JSONObject jObj = new JSONObject(result);

                                final int code = jObj.getInt("code");
                                final int remainingTime = jObj.getJSONObject("result").getInt("remaining_time");
                                final int dialogType = jObj.getJSONObject("result").getInt("dialog_type");
                                // This is the same decision as in start: above 10 the heartbeat
                                // restarts, and at 10 or below the warning countdown begins.
                                if (code == 1) {
                                    if (remainingTime > 10) { // 开启心跳
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startHeartbeatTimer();
                                            }
                                        });
                                    } else { // 开始倒计时
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startWarningTimer(remainingTime, dialogType);
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 启动提示定时器
     */
    public void startWarningTimer(int minutes, final int dialogType) {

        // The duration is minutes × 60000 ms, so 7 gives 420000 ms with a log line each minute.
        // Callers reach this only with values of 10 or less, so the product stays well within int.
        timer = new CountDownTimer(minutes * 60 * 1000, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("VELTAREL", "小于10分钟倒计时");
            }

            @Override
            public void onFinish() {
                // dialogType 1 opens CertificationActivity with the login JSON and an int
                // isDisplay of 1. A value of 2 opens TipsActivity with a boolean isDisplay of
                // true. Any other value opens no screen but still sends the request below.
                switch (dialogType) {
                    case 1: // 实名认证界面
                        Intent intent = new Intent(activity, CertificationActivity.class);
                        intent.putExtra("loginJson", loginResult.toString());
                        intent.putExtra("isDisplay", 1);
                        activity.startActivity(intent);
                        break;
                    case 2: // 游戏内提示
                        Intent intentTips = new Intent(activity, TipsActivity.class);
                        intentTips.putExtra("isDisplay", true);
                        activity.startActivity(intentTips);
                        Log.d("VELTAREL", "身份证未成年提示");
                        break;
                }
                // This alive request uses the token last loaded, and its reply is only logged. No
                // further timer is scheduled, so the loop ends here.
                String url = "https://api.gamesdk.example/index.php?r=auth/heartbeat&";
                url = url + "access_token=" + accessToken + "&action_type=alive"
                        + "&android_version=" + Build.VERSION.SDK_INT;
                HttpUtils.request(url, new HttpUtils.HttpCallback() {

                    @Override
                    public void onResult(String result) {
                        Log.d("VELTAREL", "结束倒计时：" + result);
                    }
                });
            }
        }.start();
    }

}
