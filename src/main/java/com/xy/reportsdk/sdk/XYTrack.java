/*
 * Sends tracking events (install, startup, login, register, start of payment, payment) to one
 * fixed report URL as a JSON payload in the query string, with all state kept in static fields.
 * initReport stores the app key, starts the device ID lookups and, once the advertising ID lookup
 * finishes, chooses between an install and a startup report. Each report goes through postSDKData,
 * which checks the phone-state permission and then builds the payload via getAllData and
 * getCommonData. requestData sends the payload asynchronously, and dealResult reads the reply's
 * "message" to reset or use the retry counter and track whether a start of payment was accepted. A
 * report made before initReport, or after exitSDK, throws because the app key is empty or null.
 */
package com.xy.reportsdk.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.xy.reportsdk.utils.AdvertisingIdClient;
import com.xy.reportsdk.utils.AppIdsUpdaterImpl;
import com.xy.reportsdk.utils.CommonUtil;
import com.xy.reportsdk.utils.HttpUtils;
import com.xy.reportsdk.utils.LogUtils;
import com.xy.reportsdk.utils.MiitHelper;
import com.xy.reportsdk.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XYTrack {
    /**
     * Base address; requestData appends the encoded payload as a "params" query argument.
     */
    private static final String HOST = "https://report.example/v1.php?r=report/android";
    public static final String STARTUP = "startup";
    public static final String INSTALL = "install";
    public static final String STARTPAY = "startpay";
    public static final String PAYMENT = "payment";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";

    private static String appKey = "";
    private static String packageId;
    private static String _oaid = "";
    /**
     * Advertising ID, empty until the lookup thread's message is handled; each later payload reads
     * its current value.
     */
    private static String adid = "";

    private static String mAmount;
    private static String mOrderNum;
    private static String mGameUserId;
    /**
     * Event names the reports use are passed as parameters, so this public field is not read or
     * written here.
     */
    public static String what;

    /**
     * Set after a successful start-of-payment reply and cleared after a successful payment reply.
     */
    private static boolean hasStartPay;
    // 安装/支付上报未成功时的重发次数，成功后清零
    private static final int MAX_RESENDS = 3;
    /**
     * Shared by install and payment retries: failures that read 0, 1 and 2 resend, and the fourth
     * failure reads 3 and stops; any success reply sets it back to 0.
     */
    private static int resends;

    /**
     * Handles messages on the looper of the thread that loaded this class; message code 1 carries
     * the advertising ID string into adid.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adid = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    public static void initReport(final Activity activity, String param_appkey, String param_packageId) {
        // packageId is stored before the key check, so it is kept even when the call throws.
        appKey = param_appkey;
        packageId = param_packageId;
        if (appKey == null || appKey.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }

        //获取OAID初始化逻辑
        JLibrary.InitEntry(activity);
        MiitHelper miitHelper = new MiitHelper(new AppIdsUpdaterImpl());
        miitHelper.getDeviceIds(activity);

        // 获取GoogleAdId广告ID
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure no message is sent and adid keeps its previous value, but the
                    // report below still runs.
                    String google_ad_id = AdvertisingIdClient.getGoogleAdId(activity);
                    Message msg = handler.obtainMessage();
                    msg.obj = google_ad_id;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 查完广告ID（或查不到）之后再在主线程上报安装/启动，使上报带上广告ID
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logInfo(XYTrack.class, "adid：" + adid);
                        isFirst(activity);
                    }
                });
            }
        }).start();


    }

    /**
     * Skips the empty-key check and the ID lookups and reports at once; an empty key throws later
     * in postSDKData.
     */
    public static void initReport(final Activity activity, String param_appkey) {
        appKey = param_appkey;
        isFirst(activity);
    }

    public static void loginReport(Activity activity, String param_mGameUserId) {
        // The user ID stays in a static field and is reused by later payment reports unless
        // replaced.
        mGameUserId = param_mGameUserId;
        postSDKData(LOGIN, activity);
    }

    public static void resgisterReport(Activity activity, String param_mGameUserId) {
        mGameUserId = param_mGameUserId;
        postSDKData(REGISTER, activity);
    }


    public static void startpayReport(Activity activity, String param_amount, String param_ordernum, String param_mGameUserId) {
        mAmount = param_amount;
        mOrderNum = param_ordernum;
        mGameUserId = param_mGameUserId;
        postSDKData(STARTPAY, activity);
    }

    /**
     * @return 开始支付已上报成功且支付上报尚未成功时为true
     */
    public static boolean paymentReport(Activity activity, String param_amount, String param_ordernum, String param_mGameUserId) {
        mAmount = param_amount;
        LogUtils.logInfo(XYTrack.class, "mAmount" + mAmount);

        mOrderNum = param_ordernum;
        LogUtils.logInfo(XYTrack.class, "mAmount" + mOrderNum);

        mGameUserId = param_mGameUserId;
        LogUtils.logInfo(XYTrack.class, "mAmount" + mGameUserId);

        // The request is asynchronous, so the returned flag reflects earlier replies, not the
        // reply to this payment.
        postSDKData(PAYMENT, activity);
        return hasStartPay;
    }


    private static void postSDKData(String what, Activity activity) {
        if (appKey == null || appKey.equals("")) {
            throw new IllegalArgumentException("appKey不能为空");
        }

        JSONObject jsonObject;
        // From Android 6.0 the phone-state permission must be granted at runtime; on older
        // versions it is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1; nothing is sent now, and the host must pass the grant result to
                // onRequestPermissionsResult so the report can be made again.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                jsonObject = null;
            } else {
                jsonObject = getAllData(activity, what);
            }
        } else {
            jsonObject = getAllData(activity, what);
        }
        LogUtils.logInfo(XYTrack.class, "jsonData" + jsonObject);

        requestData(activity, jsonObject, what);
    }

    private static void requestData(final Activity activity, JSONObject jsonObject, final String what) {
        if (jsonObject == null) {
            // 没有上报数据（未获得读取手机状态权限）时不发请求
            return;
        }
        String url = null;
        try {
            // The whole JSON payload becomes a single encoded query value, so the request is a GET
            // with no body.
            url = HOST + "&params=" + Uri.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(XYTrack.class, "当前的行为：" + what);
        LogUtils.logInfo(XYTrack.class, "拼接的URL：" + url);
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack1() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(XYTrack.class, "请求返回的数据：" + result);
                // The reply body is handed to dealResult together with the event name, which
                // decides retries.
                dealResult(activity, what, result);
            }
        });
    }

    private static void dealResult(Activity activity, String what, String result) {
        try {
            LogUtils.logInfo(XYTrack.class, "json" + result);
            // A reply that is not JSON or has no "message" throws here, so it causes neither a
            // retry nor a flag change.
            JSONObject jsonObject = new JSONObject(result);
            String msg = jsonObject.getString("message");
            LogUtils.logInfo(XYTrack.class, "msg：" + msg);

            if (msg.equals("success")) {
                resends = 0;
            }
            if (!msg.equals("success") && what.equals(INSTALL) && resends++ < MAX_RESENDS) {
                // A retry calls postSDKData again, so the payload is rebuilt from the current
                // static fields, not from the failed one.
                postSDKData(INSTALL, activity);
            }
            if (!msg.equals("success") && what.equals(PAYMENT) && resends++ < MAX_RESENDS) {
                postSDKData(PAYMENT, activity);
            }
            if (msg.equals("success") && what.equals(STARTPAY)) {
                hasStartPay = true;
            }
            if (msg.equals("success") && what.equals(PAYMENT)) {
                hasStartPay = false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void isFirst(Activity activity) {
        // The stored flag defaults to true, so the first run on a device reports an install.
        boolean isFirst = SpUtils.getBoolean(activity, "isFirst", true);
        LogUtils.logInfo(XYTrack.class, "isFirst：" + isFirst);
        if (isFirst) {   //第一次启动
            // Cleared before the report is sent, so the next launch reports startup even when this
            // install request fails or is withheld for permission.
            SpUtils.putBoolean(activity, "isFirst", false);
            postSDKData(INSTALL, activity);
        } else     //不是第一次启动
        {
            postSDKData(STARTUP, activity);
        }
    }

    private static JSONObject getAllData(Activity activity, String what) {
        JSONObject alldata;
        // Example: "payment" gets amount, order and user fields; "login" gets only the user ID;
        // "install" and "startup" get no extra block.
        if (what.equals(STARTPAY)
                || what.equals(PAYMENT)) {
            alldata = getDataPlusPay(activity, what, mAmount, mOrderNum, mGameUserId);

        } else if (what.equals(LOGIN)
                || what.equals(REGISTER)) {
            alldata = getLoginOrRegisterData(activity, what, mGameUserId);

        } else {
            alldata = getCommonData(activity, what, null, appKey);
        }
        return alldata;
    }

    private static JSONObject getDataPlusPay(Activity activity, String what, String amount, String ordernum, String mGameUserId) {
        JSONObject payData = new JSONObject();
        try {
            payData.put("amount", amount);
            payData.put("ordernum", ordernum);
            payData.put("game_user_id", mGameUserId);
            if (what.equals(PAYMENT)) {
                // Only a payment carries pay_status "1"; a start of payment sends the same fields
                // without it.
                payData.put("pay_status", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonData(activity, what, payData, appKey);
    }

    private static JSONObject getLoginOrRegisterData(Activity activity, String what, String mGameUserId) {
        JSONObject data_plus = new JSONObject();
        try {
            data_plus.put("game_user_id", mGameUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonData(activity, what, data_plus, appKey);
    }

    /**
     * Builds the top-level object (app_key, what, when, optional packageId) with device details
     * nested under "context" and any event fields under "other_params".
     */
    private static JSONObject getCommonData(Context context, String what, JSONObject other_data, String appKey) {
        JSONObject jsonObject;
        JSONObject comondata = new JSONObject();
        JSONObject contextData = new JSONObject();

        try {
            comondata.put("app_key", appKey);
            comondata.put("what", what);
            comondata.put("when", CommonUtil.getCorrentTime());

            if (packageId != null) {
                comondata.put("packageId", packageId);
            }

            contextData.put("system", Build.VERSION.RELEASE);
            contextData.put("tz", CommonUtil.getTimeZone());
            contextData.put("device_type", Build.MODEL);

            //设置广告ID
            contextData.put("adid", adid);

            // device_id and imei are filled by the same call, so both keys carry the same value.
            contextData.put("device_id", CommonUtil.getDeviceID(context));
            contextData.put("op", CommonUtil.getOperatorName(context));
            contextData.put("resolution", CommonUtil.getPhoneResolution(context));
            contextData.put("imei", CommonUtil.getDeviceID(context));
            contextData.put("imsi", CommonUtil.getTelImsi(context));
            contextData.put("android_id", CommonUtil.getAndroidId(context));
            contextData.put("oa_id", _oaid);
            comondata.put("context", contextData);
            if (other_data != null) {
                comondata.put("other_params", other_data);
            }
            // Logs the whole payload with Log.d under tag "lx", apart from LogUtils.
            Log.d("lx", comondata.toString());

            jsonObject = comondata;
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result is treated by requestData as nothing to send.
            jsonObject = null;
        }
        return jsonObject;
    }


    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        // Only the first grant result is checked, so the phone-state permission must be the first
        // one requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Forcing the flag back to true makes the report after a grant an install, whichever
            // event was held back.
            SpUtils.putBoolean(activity, "isFirst", true);
            isFirst(activity);
        } else {
            Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    //设置退出
    public static void exitSDK() {
        // With appKey null every later report throws until initReport runs again; adid, the OAID,
        // the retry counter and hasStartPay are kept.
        appKey = null;
        mAmount = null;
        mOrderNum = null;
        mGameUserId = null;
        packageId = null;
    }

    /**
     * Stores the OAID that later payloads send as oa_id; it stays empty until this is called.
     */
    public static void getOAID(String OAID) {
        _oaid = OAID;
    }


}
