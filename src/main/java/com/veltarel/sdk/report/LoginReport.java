/*
 * Handles a player login. It logs every role detail and caches the role, server, currency, time
 * and VIP fields in SpUtils. It then sends a route=login report carrying only the token, player
 * ID, server ID and device ID, and only logs the server's reply.
 */
package com.veltarel.sdk.report;

import android.content.Context;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.util.DeviceInfo;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 游戏玩家登录上报
 */
public class LoginReport {

    public static void report(Context context, String playerID,
                              String playerName, String playerLevel,
                              int org_ServerID, String originalServername,
                              int currencyNum, long playerCreateTime, long playerLevelUpTime, int vipLevel) {

        // One log line holds all ten arguments, including those that this method caches but does
        // not send.
        LogUtils.logInfo(LoginReport.class,
                " 角色ID = " + playerID + " 角色名称 = " + playerName + " 角色等级 = " + playerLevel +
                        " 角色所在服务器ID = " + org_ServerID + " 角色所在服务器名称 = " + originalServername +
                        " 角色拥有游戏币数量 = " + currencyNum + " 角色创建时间 = " + playerCreateTime +
                        " 角色等级变化时间 = " + playerLevelUpTime + " vip等级 = " + vipLevel);

        //缓存获得的参数
        SpUtils.getInstance(context).putString("roleID", playerID);
        // These values are written before the network call, so the cache reflects this login
        // whatever the server answers. Timestamps and the int server ID are stored as strings,
        // while currency and VIP level use putInt.
        SpUtils.getInstance(context).putString("roleName", playerName);
        SpUtils.getInstance(context).putString("roleLevel", playerLevel);
        SpUtils.getInstance(context).putString("serverID", String.valueOf(org_ServerID));
        SpUtils.getInstance(context).putString("serverName", originalServername);
        SpUtils.getInstance(context).putInt("moneyNum", currencyNum);
        SpUtils.getInstance(context).putString("roleCreateTime", String.valueOf(playerCreateTime));
        SpUtils.getInstance(context).putString("roleLevelUpTime", String.valueOf(playerLevelUpTime));
        SpUtils.getInstance(context).putInt("vip", vipLevel);

        String accessToken = SpUtils.getInstance(context).getString("token");
        String deviceID = DeviceInfo.getDeviceId(context);
        String url = "";
        try {
            // The int server ID is converted with String.valueOf before encoding, so 1001 becomes
            // "1001". The level, name, currency and times are left out of this request.
            url = "https://api.gamesdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" +
                    URLEncoder.encode(accessToken, "UTF-8") + "&route=" +
                    URLEncoder.encode("login", "UTF-8")
                    + "&player_id=" + URLEncoder.encode(playerID, "UTF-8")
                    + "&server_id=" + URLEncoder.encode(String.valueOf(org_ServerID), "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils.request(url, new HttpUtils.HttpCallback() {

            @Override
            public void onResult(String result) {
                LogUtils.logInfo(LoginReport.class, "登录上报结果：" + result);

            }
        });

    }

}
