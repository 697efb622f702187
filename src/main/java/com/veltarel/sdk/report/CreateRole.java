/*
 * Reports a newly created character to the same upGradeGameUserRoles endpoint with route=create.
 * Unlike the rename report, it also sends the server name. As there, the token comes from the
 * cached "token" entry and the reply is only logged.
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
 * 创建角色上报
 */
public class CreateRole {


    public static void report(Context context, String playerID,
                              String org_ServerID, String originalServername,
                              String playerName) {

        String accessToken = SpUtils.getInstance(context).getString("token");
        String deviceID = DeviceInfo.getDeviceId(context);
        String url = "";
        try {
            // The parameter names and order follow the other role reports. Only server_name is
            // extra here: it is taken from originalServername, while org_ServerID fills server_id.
            url = "https://api.gamesdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" +
                    URLEncoder.encode(accessToken, "UTF-8") + "&route=" +
                    URLEncoder.encode("create", "UTF-8")
                    + "&player_id=" + URLEncoder.encode(playerID, "UTF-8")
                    + "&server_id=" + URLEncoder.encode(org_ServerID, "UTF-8")
                    + "&server_name=" + URLEncoder.encode(originalServername, "UTF-8")
                    + "&player_name=" + URLEncoder.encode(playerName, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils.request(url, new HttpUtils.HttpCallback() {

            @Override
            public void onResult(String result) {
                // The reply is not parsed, so a rejected report leaves no trace except this log
                // line.
                LogUtils.logInfo(CreateRole.class, "创建角色上报结果：" + result);

            }
        });
    }
}
