/*
 * Wraps an ad SDK's rewarded video. init configures the SDK from manifest metadata and keeps a
 * static ad loader; showRewardVideo loads, shows and reports one video. The load callback stores
 * the ad and attaches interaction and download listeners, and the cached callback shows it from
 * the stored field. The result reaches the caller's SDKListener as a JSON object from either the
 * error callback or reward verification. All state is static, so every call shares the loader, the
 * current ad and the download-toast flag.
 */
package com.veltarel.sdk.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.veltarel.sdk.app.XYApplication;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.listener.SDKListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoHelper {
   /**
    * Created in init and dereferenced in showRewardVideo, so init must run first.
    */
   private static TTAdNative adNative;
   /**
    * Set by onRewardVideoAdLoad and cleared once onRewardVideoCached has shown it, so a later
    * cached callback does not replay the same ad.
    */
   private static TTRewardVideoAd rewardVideoAd;
   /**
    * Makes the downloading toast appear once per download; onIdle resets it.
    */
   private static boolean downloadToastShown = false;

   /**
    * Reads the "CSJappId" and "CSJappName" metadata and initializes the SDK with the application
    * instance. It then lets the SDK request permissions through the activity and creates the
    * loader.
    */
   public static void init(Activity activity){
        String appId = MetaDataUtils.getMetaData(activity, "CSJappId");
        String appName = MetaDataUtils.getMetaData(activity, "CSJappName");
        TTAdConfig config = new TTAdConfig.Builder().appId(appId)
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(false)
                .build();
        TTAdSdk.init(XYApplication.getInstance(), config);
        TTAdManager adManager = TTAdSdk.getAdManager();
        adManager.requestPermissionIfNecessary(activity);
        adNative = adManager.createAdNative(XYApplication.getInstance());
    }

   /**
    * Builds the ad slot from the "CSJCodeId" metadata and the caller's user id, reward name and
    * reward amount, then starts an asynchronous load. Nothing is shown until the load and cache
    * callbacks arrive.
    */
   public static void showRewardVideo(final Activity activity, String user_id, String reward_name, int reward_amount, final SDKListener sdkListener){
       String codeId = MetaDataUtils.getMetaData(activity, "CSJCodeId");
       AdSlot adSlot = new AdSlot.Builder()
               .setCodeId(codeId)
               .setSupportDeepLink(true)
               .setRewardName(reward_name)  //奖励的名称
               .setRewardAmount(reward_amount)   //奖励的数量
               .setExpressViewAcceptedSize(500,500)
               .setUserID(user_id)//用户id
               .setMediaExtra("media_extra") //附加参数
               .setOrientation(2) //期望视频的播放方向
               .build();
       adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
           @Override
           public void onError(int code, String message) {
               Log.e("VELTAREL", "Callback --> onError: " + code + ", " + message);
               // Failure result: message "fail" plus the SDK's code and error text, delivered
               // through the same onComplete as success.
               JSONObject ret = new JSONObject();
               try {
                   ret.put("message", "fail");
                   ret.put("code", code);
                   ret.put("error", message);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               sdkListener.onComplete(ret);
           }
           @Override
           public void onRewardVideoCached() {
               Log.e("VELTAREL", "Callback --> onRewardVideoCached");
               // The null check skips showing when no ad was stored. The field is cleared right
               // after, so an ad is shown at most once from here.
               if (rewardVideoAd != null) {
                   rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                   rewardVideoAd = null;
               }
           }
           @Override
           public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
               Log.e("VELTAREL", "Callback --> onRewardVideoAdLoad");

               // Stored rather than shown, because the video plays only in onRewardVideoCached.
               rewardVideoAd = ad;
               rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                   @Override
                   public void onAdShow() {
                       Log.d("VELTAREL","Callback --> rewardVideoAd show");
                   }

                   @Override
                   public void onAdVideoBarClick() {
                       Log.d("VELTAREL","Callback --> rewardVideoAd bar click");
                   }

                   @Override
                   public void onAdClose() {
                       Log.d("VELTAREL","Callback --> rewardVideoAd close");
                   }

                   @Override
                   public void onVideoComplete() {
                       Log.d("VELTAREL","Callback --> rewardVideoAd complete");
                   }

                   @Override
                   public void onVideoError() {
                       Log.e("VELTAREL","Callback --> rewardVideoAd error");
                   }

                   @Override
                   public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                       String message = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName;
                       JSONObject ret = new JSONObject();
                       try {
                           ret.put("message", "success");
                           ret.put("rewardVerify", rewardVerify);
                           ret.put("rewardAmount", rewardAmount);
                           ret.put("rewardName", rewardName);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       Log.e("VELTAREL","Callback --> " + message);
                       sdkListener.onComplete(ret);
                   }

                   @Override
                   public void onSkippedVideo() {
                       Log.e("VELTAREL","Callback --> rewardVideoAd has onSkippedVideo");
                   }
               });
               // Listener for ads that offer an app download; it only logs and toasts progress and
               // never calls sdkListener.
               rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                   @Override
                   public void onIdle() {
                       downloadToastShown = false;
                   }

                   @Override
                   public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                       Log.d("VELTAREL","onDownloadActive==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                       // Only the first active-progress callback shows a toast. Later progress
                       // updates are only logged until onIdle resets the flag.
                       if (!downloadToastShown) {
                           downloadToastShown = true;
                           Toast.makeText(activity, "下载中，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                       }
                   }

                   @Override
                   public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                       Log.d("VELTAREL","onDownloadPaused===totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                       // Unlike the active toast, the paused, failed, finished and installed
                       // toasts appear on every callback.
                       Toast.makeText(activity, "下载暂停，点击下载区域继续", Toast.LENGTH_SHORT).show();
                   }

                   @Override
                   public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                       Log.d("VELTAREL","onDownloadFailed==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                       Toast.makeText(activity, "下载失败，点击下载区域重新下载", Toast.LENGTH_SHORT).show();
                   }

                   @Override
                   public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                       Log.d("VELTAREL","onDownloadFinished==totalBytes="+totalBytes+",fileName="+fileName+",appName="+appName);

                       Toast.makeText(activity, "下载完成，点击下载区域重新下载", Toast.LENGTH_SHORT).show();
                   }

                   @Override
                   public void onInstalled(String fileName, String appName) {
                       Log.d("VELTAREL","onInstalled==,fileName="+fileName+",appName="+appName);
                       Toast.makeText(activity, "安装完成，点击下载区域打开", Toast.LENGTH_SHORT).show();
                   }
               });
           }

       });
   }

}
