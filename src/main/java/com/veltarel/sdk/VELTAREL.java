/*
 * Static entry point that a game calls for init, login, logout, payment, reward ads, role reports
 * and lifecycle hooks. Everything runs through the activity and listener stored by init, so init
 * must come first. init checks four runtime permissions. It starts analytics, ads and the SDK
 * right away only when all are granted; otherwise onRequestPermissionsResult does it after the
 * host forwards the matching request code. Login keeps loginJson and gameUserId in static fields,
 * which later feed the payment reports and let Resume restart the heartbeat. Payment flows order,
 * then openPay, then request: an order is created over HTTP, then WebViewDialog opens, and its
 * result returns through the callback parked in WebViewDialog.sdkListener.
 */
package com.veltarel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.a_2;
import com.bytedance.applog.b_2;
import com.bytedance.applog.h;
import com.reyun.tracking.sdk.Tracking;
import com.xy.reportsdk.sdk.XYTrack;
import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.activity.CertificationActivity;
import com.veltarel.sdk.activity.CoolProgressBarDialog;
import com.veltarel.sdk.activity.Initialize;
import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.activity.TipsActivity;
import com.veltarel.sdk.activity.WebViewDialog;
import com.veltarel.sdk.ad.RewardVideoHelper;
import com.veltarel.sdk.app.XYApplication;
import com.veltarel.sdk.request.AccountLoginRequest;
import com.veltarel.sdk.login.LoginManager;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.NetworkUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.util.HeartbeatManager;
import com.veltarel.sdk.listener.SDKListener;
import com.veltarel.sdk.listener.JsonCallback;
import com.veltarel.sdk.listener.JsonDataCallback;
import com.veltarel.sdk.report.ChangePlayerName;
import com.veltarel.sdk.report.CreateRole;
import com.veltarel.sdk.report.LoginReport;
import com.veltarel.sdk.report.UpGradeReport;
import com.veltarel.sdk.widget.WidgetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏调用sdk的所有方法都在这个类里面。
 */
public class VELTAREL {

	/**
	 * Null until init assigns it. Every later call uses it as the context, so no other method here
	 * may run before init.
	 */
	public static Activity mActivity;
	// 标记是否有停止心跳
	private static boolean flag = false;
	/**
	 * Private and assigned only in init, always to 0, so SubmitData takes its type 0 branch.
	 */
	private static int type;
	private static String version;
	/**
	 * Filled from result.gameuserkey on each login response. It is passed as the user id to the
	 * order-start and payment reports.
	 */
	private static String gameUserId;
	/**
	 * The last login response. Resume hands it back to startTime to restart the heartbeat after
	 * Stop.
	 */
	private static JSONObject loginJson;

    /**
     * Sent with requestPermissions. onRequestPermissionsResult acts only when the host forwards
     * this same code back.
     */
    private static final int PERMISSION_REQUEST = 2684;
    private static SDKListener mListener;
    /**
     * The runtime permissions init checks. Any that are not granted are requested together in one
     * dialog.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared between init calls. It is cleared at the start of each init so a repeated init does
     * not request the same permission twice.
     */
    private static List<String> mPermissionList = new ArrayList<String>();
	
	
	/**
	 *异步的
	 */
    public static void init(Activity activity, SDKListener listener) {
        version = "3.0.0";
        LogUtils.logInfo(VELTAREL.class, "JD_Version：" +  version);
        type = 0;
        mActivity = activity;
        mListener = listener;
        mPermissionList.clear();

        // Collects only the missing permissions. For example, if only WRITE_EXTERNAL_STORAGE is
        // denied, the list holds that one entry and the dialog asks for it alone.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mActivity, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // Same four steps, in the same order, as in onRequestPermissionsResult. A change to one
        // path has to be made in the other.
        if (mPermissionList.isEmpty()) {
            initReport(activity);
            RewardVideoHelper.init(activity);
            Initialize.init(activity);
            Initialize.sdkInit(listener);
        } else {
            // The answer arrives in the host Activity's onRequestPermissionsResult, which must
            // pass it on to VELTAREL.onRequestPermissionsResult for initialisation to happen.
            mActivity.requestPermissions(
                    mPermissionList.toArray(new String[mPermissionList.size()]), PERMISSION_REQUEST);
        }
    }
	/**
	 * The game listener is called after the reports and the heartbeat start. If the response lacks
	 * a "result" object or "gameuserkey", loginAndRegReport throws, and both the heartbeat and
	 * listener.onComplete are skipped.
	 */
	public static void Login(final SDKListener listener) {

		LoginManager.login(mActivity, new JsonCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				loginJson = jsonObject;
				LogUtils.logInfo(VELTAREL.class, "登录回调"+ jsonObject.toString());
				try {
					loginAndRegReport(jsonObject);
					startTime(jsonObject);
					listener.onComplete(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to the UI thread, so the game may call this from any thread.
	 */
	public static void OpenAd(final String extra, final String adID, final int timeout, final SDKListener listener){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RewardVideoHelper.showRewardVideo(mActivity, extra, adID, timeout, listener);
			}
		});
	}

	/**
	 * isLogin is cleared before it is written into the JSON, so the listener always sees isLogin
	 * false. Removing "methodType" from preferences happens before the callback.
	 */
	public static void LogoutListener(final SDKListener listener) {
        LoginDialog.isLogin = false;
		JSONObject logoutJsonObject = new JSONObject();
		try {
			logoutJsonObject.put("message", "logout");
            logoutJsonObject.put("isLogin", LoginDialog.isLogin);
			//小部件隐藏
			WidgetHelper.hide(mActivity);
            SpUtils.getInstance(mActivity).remove("methodType");
			listener.onComplete(logoutJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as LogoutListener except for the "success" message. Here the listener is called before
	 * the widget is hidden and "methodType" is removed.
	 */
	public static void ChangeAccount(final SDKListener listener){
        LoginDialog.isLogin = false;
		JSONObject ChangAccountJsonObject = new JSONObject();
		try {
			ChangAccountJsonObject.put("message", "success");
            ChangAccountJsonObject.put("isLogin", LoginDialog.isLogin);
			listener.onComplete(ChangAccountJsonObject);
			//小部件隐藏
			WidgetHelper.hide(mActivity);
            SpUtils.getInstance(mActivity).remove("methodType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates the required fields, then hands off to openPay. ext is not validated; a null ext
	 * becomes an empty string in openPay. The listener hears back only when the payment page
	 * reports a result.
	 */
	public static void order(final double amount, final String name, final String description,
							 final String code, final String notifyUrl, final String server,
							 final String player, String ext, final SDKListener listener) {
		if (orderIsEmpty(amount, name, description, code, notifyUrl, server, player)) {
			return;
		}
		
		openPay(
				server,
				amount,
				code,
				player,
				description,
				name,
				notifyUrl,
				ext,
				new JsonDataCallback() {

					@Override
					public void onJsonResult(JSONObject jsonObject) {
						LogUtils.logInfo(VELTAREL.class, "支付完成回调：" + jsonObject.toString());
						try {
							// A missing "code" throws JSONException, and the listener is not
							// called. All three branches add "amount" and notify the listener;
							// only code 1 also sends payment reports.
							int payCodeSDK = jsonObject.getInt("code");
							if(payCodeSDK == 1){
								paymentReport(amount, jsonObject);
								// The cast truncates, so an amount of 6.5 is passed as 6.
								b_2.a("元宝", name, description, 1, "wechat", "¥", true, (int)amount);//自定义付款方式
								jsonObject.put("amount", amount);
								listener.onComplete(jsonObject);
								LogUtils.logInfo(VELTAREL.class, "支付成功");
							}else if(payCodeSDK == 0){
								jsonObject.put("amount", amount);
								listener.onComplete(jsonObject);
								LogUtils.logInfo(VELTAREL.class, "取消支付");
							}
							else{
								jsonObject.put("amount", amount);
								listener.onComplete(jsonObject);
								LogUtils.logInfo(VELTAREL.class, "支付失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * Returns true at the first failing field and logs only that field. For example, amount 0 with
	 * an empty name logs only the amount error. The amount check tests exact zero, so a negative
	 * amount passes.
	 */
	private static boolean orderIsEmpty(double amount, String name,
			String description, String code, String notifyUrl, String server,
			String player) {
		if (amount == 0) {
			Log.e("VELTAREL", "orderError: amount=0");
		} else if (TextUtils.isEmpty(name)) {
			Log.e("VELTAREL", "orderError: name为空");
		} else if (TextUtils.isEmpty(description)) {
			Log.e("VELTAREL", "orderError: description为空");
		} else if (TextUtils.isEmpty(code)) {
			Log.e("VELTAREL", "orderError: code为空");
		} else if (TextUtils.isEmpty(notifyUrl)) {
			Log.e("VELTAREL", "orderError: notifyUrl为空");
		} else if (TextUtils.isEmpty(server)) {
			Log.e("VELTAREL", "orderError: server为空");
		} else if (TextUtils.isEmpty(player)) {
			Log.e("VELTAREL", "orderError: player为空");
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Receives order_no and session from the "result" object of a successful order-create
	 * response.
	 */
	public interface OrderCallback {
		void onOrderCreated(String order, String session);
	}

	/**
	 * Builds a GET request carrying the order fields, the saved token and the XYAppId and
	 * XYChannelId metadata, each URL-encoded as UTF-8. The order page opens only on code 1; the
	 * other codes route to certification, the tips screen or ResultHandler.
	 */
	private static void request(String server, final double amount, String code,
							String player, String description, final String name, String notifyUrl,
							String ext, final OrderCallback callback) {
		String token = SpUtils.getInstance(mActivity).getString("token");
		String game_id = MetaDataUtils.getMetaData(mActivity,"XYAppId");
		String package_id = MetaDataUtils.getMetaData(mActivity,"XYChannelId");

		// 令牌不写入日志
		LogUtils.logInfo(WebViewDialog.class, "access_token:" + (token == null ? null : "***"));
		String requestUrl = null;
		try {
			//规范一下发给服务器的地址
			requestUrl = "https://api.sdkhost.example/index.php?r=order/orderCreate" + "&Server="
					+ URLEncoder.encode(server, "utf-8") + "&Amount="
					+ URLEncoder.encode(String.valueOf(amount), "utf-8") + "&Code="
					+ URLEncoder.encode(code, "utf-8") + "&Player="
					+ URLEncoder.encode(player, "utf-8") + "&Description="
					+ URLEncoder.encode(description, "utf-8") + "&NotifyUrl="
					+ URLEncoder.encode(notifyUrl, "utf-8") + "&Name="
					+ URLEncoder.encode(name, "utf-8") + "&access_token="
					+ URLEncoder.encode(token, "utf-8") +

                    "&game_id=" + URLEncoder.encode(game_id, "utf-8") +

                    "&package_id=" + URLEncoder.encode(package_id, "utf-8") +

					"&EXT=" + URLEncoder.encode(ext, "utf-8");
			// The timeout is 30 * 1000 = 30000 ms; when it expires, the network toast is shown.
			final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(mActivity, 30 * 1000L, new CoolProgressBarDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(CoolProgressBarDialog dialog) {
					ToastUtils.show(mActivity, "连接超时,请检查下网络!");
				}
			});
			// Masks the token by matching its encoded form exactly as it was put into the URL, so
			// the logged URL shows "***" instead.
			LogUtils.logInfo(WebViewDialog.class, "requestUrl：" + requestUrl.replace(
					"&access_token=" + URLEncoder.encode(token, "utf-8"), "&access_token=***"));
			HttpUtils.get(requestUrl,
					new HttpUtils.HttpCallback() {

						@Override
						public void onResponse(String response) {
							try {
								final JSONObject jsonObject = new JSONObject(response);
								LogUtils.logInfo(WebViewDialog.class, "startUpJsonObject：" + jsonObject.toString());
								//拿到code码
								int orderCode = jsonObject.getInt("code");
								if (orderCode == 1) {
									
									// The order fields are read on the UI thread. The dialog is
									// dismissed after onOrderCreated returns, or with a failure
									// shown when "result" is missing.
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											try {
												String orderNo = jsonObject.getJSONObject("result")
														.getString("order_no");
												String session = jsonObject.getJSONObject("result")
														.getString("session");
												callback.onOrderCreated(orderNo, session);
												progressDialog.dismiss();
											} catch (JSONException e) {
												e.printStackTrace();
												ResultHandler.fail(progressDialog, mActivity);
											}
										}
									});
								}
								else if(orderCode == 7000001)
								{
									//实名认证
									Intent realNameVerificationIntent = new Intent(mActivity, CertificationActivity.class);
									// Codes 7000001 and 7000002 never call the callback, so no
									// payment page opens for them. The dialog is dismissed after
									// the screen is started.
									realNameVerificationIntent.putExtra("isDisplay", 2);
									mActivity.startActivity(realNameVerificationIntent);
									progressDialog.dismiss();
								}
								else if(orderCode == 7000002)
								{
									//未成年人界面	
									Intent tipsActivity = new Intent(mActivity, TipsActivity.class);
									tipsActivity.putExtra("isDisplay",false);
									mActivity.startActivity(tipsActivity);
									progressDialog.dismiss();
								}else
								{
                                    // Any other code is passed with the dialog to
                                    // ResultHandler.handle.
                                    ResultHandler.handle(progressDialog, mActivity, jsonObject);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ResultHandler.fail(progressDialog, mActivity);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void openPay(String server, final double amount, String code,
			String player, final String description, final String name,
			String notifyUrl, String ext, JsonDataCallback sdkListener) {
		
		// Set before the network and login checks. A later order replaces the listener of an
		// earlier one, and it stays set even when the order is refused with a toast.
		WebViewDialog.sdkListener = sdkListener;
		if (null == ext) {
			ext = "";
		}
		
		// Checks network first, then login. Each failure only shows a toast, and the game listener
		// is not called.
		if (NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
			if (LoginDialog.isLogin) {
				request(server, amount, code, player, description, name, notifyUrl, ext, new OrderCallback() {
					@Override
					public void onOrderCreated(String order, String session) {
						// Reports the order start before the payment page opens, using the order
						// number from the server.
						startReport(amount, order);
						// The cast truncates, so 6.5 becomes 6.
						b_2.a("元宝", name, description, 0, true, "wechat", "¥", true, (int)amount);//自定义付款方式
						//这里点击确认支付，需要弹出支付的WebViewDialog()支付页面。
						Intent webViewDialogIntent = new Intent(mActivity.getApplicationContext(), WebViewDialog.class);
						webViewDialogIntent.putExtra("order", order);
						webViewDialogIntent.putExtra("session", session);
						webViewDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.getApplicationContext().startActivity(webViewDialogIntent);
					}
				});
			} else {
				ToastUtils.show(mActivity.getApplicationContext(),
						"请先登录");
			}
		} else {
			ToastUtils.show(mActivity.getApplicationContext(), "没有网络");
		}
	}
	
	/*****
	 * 经典统计数据化接口
	 */
	public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId, String zoneName, String chapter)
	{
		// Types 1 and 2 differ only in that type 1 includes roleCtime and type 2 includes chapter.
		// With type at 0, the "no extension interface" line is logged and content stays null.
		String content = null;
		if(type == 0)
		{
			LogUtils.logInfo(VELTAREL.class, "经典没有扩展数据接口");
		}
		else if (type == 1)
		{
			content = "CP传递过来的数据 -- roleId："+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",roleCtime:"+roleCtime+",zoneId:"+zoneId+",zoneName:"+zoneName;
		}
		else if (type == 2)
		{
			content  = "CP传递过来的数据 -- roleId："+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",zoneId:"+zoneId+",zoneName:"+zoneName+",chapter"+chapter;
		}
		else
		{
			LogUtils.logInfo(VELTAREL.class, "后续再添加");
		}
		LogUtils.logInfo(VELTAREL.class, content);
	}
	
	public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId, String zoneName)
	{
		// The type 2 branch leaves content null, so for that type only the six-argument form logs
		// nothing useful.
		String content = null;
		if(type == 0)
		{
			LogUtils.logInfo(VELTAREL.class, "经典没有扩展数据接口");
		}
		else if (type == 1)
		{
			content = "CP传递过来的数据 -- roleId："+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",roleCtime:"+roleCtime+",zoneId:"+zoneId+",zoneName:"+zoneName;
		}
		else if (type == 2)
		{
			//type == 2 的数据由带 chapter 参数的 SubmitData 处理
		}
		else
		{
			LogUtils.logInfo(VELTAREL.class, "后续再添加");
		}
		LogUtils.logInfo(VELTAREL.class, content);
	}
	
	/**
	 * The listener is notified before exitRelease runs. "bounced" is the string "true", not a
	 * boolean.
	 */
	public static void exit(final SDKListener listener) {

		JSONObject msg = new JSONObject();
		try {
			msg.put("message", "exit");
			msg.put("bounced", "true");
			listener.onComplete(msg);
			
			//退出的时候,需要自主上报统计
			exitRelease(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to CreateRole only after login; otherwise it shows a toast and nothing is reported.
	 * The three report methods below follow the same gate.
	 */
	public static void CreateRoleReport(String roleId, String accountId,
			String roleName, String roleLevel) {
		
		Log.i("VELTAREL","创建角色统计");
		if (LoginDialog.isLogin) {
			Log.i("VELTAREL","创建角色统计开始");
			CreateRole.report(mActivity, roleId, accountId, roleName, roleLevel);
			Log.i("VELTAREL","创建角色统计结束");
		} else {
            ToastUtils.show(mActivity.getApplicationContext(), "请先登录！");
		}
	}

	/**
	 * Passes every value unchanged to LoginReport.report.
	 */
	public static void LoginReport(String accountId, String roleId,
			String roleName, int serverId, String serverName, int vipLevel,
			long balance, long lastCreateRoleTime, int level) {
		if (LoginDialog.isLogin) {
			LoginReport.report(mActivity, accountId, roleId, roleName, serverId, serverName, vipLevel, balance, lastCreateRoleTime, level);
		} else {
            ToastUtils.show(mActivity.getApplicationContext(), "请先登录！");
		}
	}
	
	public static void UpGradeReport(String roleId, String accountId,
			String roleName) {
		if (LoginDialog.isLogin) {
			UpGradeReport.report(mActivity, roleId, accountId, roleName);
		} else {
            ToastUtils.show(mActivity.getApplicationContext(), "请先登录！");
		}

	}
	
	public static void ChangePlayerName(String roleId, String oldName,
			String newName) {
		if (LoginDialog.isLogin) {
			ChangePlayerName.report(mActivity, roleId, oldName, newName);
		} else {
			ToastUtils.show(mActivity.getApplicationContext(), "请先登录！");
		}
	}

	public static void ActivityResult(int requestCode, int reslutCode, Intent data)
	{
		
	}
	public static void Restart()
	{
		LogUtils.logInfo(VELTAREL.class, "Restart");
	}
	public static void Pause()
	{
		LogUtils.logInfo(VELTAREL.class, "Pause");
	}
	/**
	 * flag is set by Stop and never cleared here. After the first Stop, every Resume while logged
	 * in restarts the heartbeat from the saved login response.
	 */
	public static void Resume()
	{
		if(flag && LoginDialog.isLogin)
		{
			//用于内存回收或退到后台重新启动,在这个重新启动这个上报
			try {
				// startTime starts the heartbeat only when the saved response has code 1.
				startTime(loginJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtils.logInfo(VELTAREL.class, "Resume");
	}
	public static void Destroy()
	{
		LogUtils.logInfo(VELTAREL.class, "Destroy");
	}
	/**
	 * Only a logged-in Stop halts the heartbeat and marks it for restart on Resume.
	 */
	public static void Stop()
	{
		if(LoginDialog.isLogin)
		{
			flag = true;
			HeartbeatManager.getInstance().stop();
			LogUtils.logInfo(VELTAREL.class, "Stop");
		}
	}
	public static void Start()
	{
		
		LogUtils.logInfo(VELTAREL.class, "Start");
	}
	
	public static void NewInstance(Intent intent)
	{
		LogUtils.logInfo(VELTAREL.class, "Start");
	}
	
	/**
	 * 用于初始化统计
	 * @param context
	 */
	private static void initReport(Activity context)
	{
		String rYAppkey = MetaDataUtils.getMetaData(context, "RYAppkey");
		String xYReportAppKey = MetaDataUtils.getMetaData(context, "XYReportAppKey");
		String xYChannelId = MetaDataUtils.getMetaData(context, "XYChannelId");
		String toutiaoAppId = MetaDataUtils.getMetaData(context, "ToutiaoAppId");

		if (xYReportAppKey != null && !xYReportAppKey.equals("")) 
		{
			LogUtils.logInfo(VELTAREL.class, "热云初始化开始");
			// Uses the application instance from XYApplication rather than the activity.
			Tracking.initWithKeyAndChannelId(XYApplication.getInstance(), rYAppkey, xYChannelId);

			Tracking.setDebugMode(true);
			LogUtils.logInfo(VELTAREL.class, "热云初始化结束");
			LogUtils.logInfo(VELTAREL.class, "经典统计初始化开始");
			XYTrack.initReport(context, xYReportAppKey, xYChannelId);
			LogUtils.logInfo(VELTAREL.class, "经典统计初始化结束");
		}
		
		// Runs only when ToutiaoAppId is non-empty. An h object is built from that id and the
		// channel id, then passed to a_2.a with the application instance.
		if (!TextUtils.isEmpty(toutiaoAppId)) 
		{
			LogUtils.logInfo(VELTAREL.class, "头条初始化开始");
			h initConfig = new h(toutiaoAppId, xYChannelId);
			initConfig.a(0);
			a_2.a(true);
			initConfig.a(true);
			a_2.a(XYApplication.getInstance(), initConfig);
			LogUtils.logInfo(VELTAREL.class, "头条初始化结束");
		}
	}
	
	/**
	 * Reads result.gameuserkey before any check, so a response without it throws even when
	 * reporting is skipped. Nothing is reported once registerReported is true, or when code is not
	 * 1, or when is_new is absent.
	 */
	private static void loginAndRegReport(JSONObject jsonObject) throws JSONException
	{
    	JSONObject resultJson = jsonObject.getJSONObject("result");
		gameUserId = resultJson.getString("gameuserkey");
    	// 进行注册或登录的上报
		LogUtils.logInfo(VELTAREL.class, "注册是否已经上报：" + AccountLoginRequest.registerReported);
		if (AccountLoginRequest.registerReported) {
			// 如果已经上报了的,不用再上报了
			LogUtils.logInfo(VELTAREL.class, "注册已经上报：" + AccountLoginRequest.registerReported);
		} else if (jsonObject.getInt("code") == 1 && resultJson.has("is_new")) {
			LogUtils.logInfo(VELTAREL.class, "isNew:" + resultJson.getString("is_new"));
			LogUtils.logInfo(VELTAREL.class, "isNew:" + resultJson.getInt("is_new"));
			// Registration needs both is_new equal to 1 and LoginDialog.isRegist. For example,
			// is_new 1 with isRegist false takes the login branch. Both branches save gameUserId
			// to preferences.
			if (1 == resultJson.getInt("is_new") && LoginDialog.isRegist) {
				LogUtils.logInfo(VELTAREL.class, "是用户名注册用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
				LogUtils.logInfo(VELTAREL.class, "是用户名注册用户，gameUserId是 ： " + gameUserId);
				LogUtils.logInfo(VELTAREL.class, "热云上报注册开始");
				Tracking.setRegisterWithAccountID(gameUserId);//注册
				LogUtils.logInfo(VELTAREL.class, "热云上报注册结束");
				LogUtils.logInfo(VELTAREL.class, "经典统计上报注册开始");
				XYTrack.resgisterReport(mActivity, gameUserId);
				LogUtils.logInfo(VELTAREL.class, "经典统计上报注册结束");
				LogUtils.logInfo(VELTAREL.class, "头条统计上报注册开始");
				b_2.a("wechat", true);//自定义注册方式
				LogUtils.logInfo(VELTAREL.class, "头条统计上报注册结束");
				SpUtils.getInstance(mActivity).putString("gameUserId",gameUserId);
			} else {
				LogUtils.logInfo(VELTAREL.class, "是登录用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
				LogUtils.logInfo(VELTAREL.class, "是登录用户");
				LogUtils.logInfo(VELTAREL.class, "热云上报登录开始");
				Tracking.setLoginSuccessBusiness(gameUserId);//登录
				LogUtils.logInfo(VELTAREL.class, "热云上报登录结束");
				LogUtils.logInfo(VELTAREL.class, "经典统计上报登录开始");
				XYTrack.loginReport(mActivity, gameUserId);
				LogUtils.logInfo(VELTAREL.class, "经典统计上报登录结束");
				LogUtils.logInfo(VELTAREL.class, "头条统计上报登录开始");
				b_2.b("login", true);//自定义登录方式
				LogUtils.logInfo(VELTAREL.class, "头条统计上报登录结束");
				SpUtils.getInstance(mActivity).putString("gameUserId",gameUserId);
			}
		}
	}
	
	/**
	 * Called from onOrderCreated before the payment page opens. XYTrack receives the amount as a
	 * string, and Tracking receives it as a float.
	 */
	private static void startReport(final double amount, String order) {
		LogUtils.logInfo(VELTAREL.class, "经典统计上报下单开始");
		XYTrack.startpayReport(mActivity, String.valueOf(amount), order, gameUserId);
		LogUtils.logInfo(VELTAREL.class, "经典统计上报下单结束");
		
		LogUtils.logInfo(VELTAREL.class, "热云上报下单开始");
		Tracking.setPaymentStart(order, "alipay", "CNY", (float)amount);
		LogUtils.logInfo(VELTAREL.class, "热云上报下单结束");
	}
	
	/**
	 * The local flag shadows the static heartbeat flag, which stays unchanged. Tracking.setPayment
	 * runs only when XYTrack.paymentReport returns true. A missing result.order_no throws, and in
	 * order that skips the game callback.
	 */
	private static void paymentReport(final double amount, JSONObject jsonObject) throws JSONException {

		LogUtils.logInfo(VELTAREL.class, "paymentReportJson：" + jsonObject.toString());
		LogUtils.logInfo(VELTAREL.class, "paymentReportJson：" + amount);
		
		LogUtils.logInfo(VELTAREL.class, "经典统计上报payment开始经典统计上报payment开始");
		boolean flag = XYTrack.paymentReport(mActivity, String.valueOf(amount), jsonObject.getJSONObject("result")
				.getString("order_no"), gameUserId);
		LogUtils.logInfo(VELTAREL.class, "经典统计上报payment结束");

		if (flag) {
			LogUtils.logInfo(VELTAREL.class, "热云上报payment开始");
			Tracking.setPayment(jsonObject.getJSONObject("result")
					.getString("order_no"), "alipay", "CNY", Float.parseFloat(String.valueOf(amount)));
			LogUtils.logInfo(VELTAREL.class, "热云上报payment结束");
		} else {
			LogUtils.logInfo(VELTAREL.class, "热云重复上报支付");
		}
	}
	


	private static void exitRelease(JSONObject msg) throws JSONException {

		// The only caller is exit, which always passes "exit", so Tracking.exitSdk runs on each
		// exit.
		if (msg.getString("message").equals("exit")) {
			Tracking.exitSdk();
		}
	}
	
	/**
	 * Passes the whole login JSON to HeartbeatManager. A response without "code" throws, and any
	 * other code leaves the heartbeat stopped.
	 */
	private static void startTime(JSONObject jsonObject) throws JSONException
	{
    	int code = jsonObject.getInt("code");
    	//如果登录成功之后,开始心跳计时
    	if(code == 1)
    	{
            HeartbeatManager.getInstance().start(mActivity, jsonObject);
    	}
	}




    /**
     * Ignores grantResults and runs the same init chain as init, using the mActivity and mListener
     * stored by init. Other request codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST:
                initReport(mActivity);
                RewardVideoHelper.init(mActivity);
                Initialize.init(mActivity);
                Initialize.sdkInit(mListener);

                break;
            default:
                break;
        }
    }

}
