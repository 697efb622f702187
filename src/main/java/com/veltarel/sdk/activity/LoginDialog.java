/*
 * Runs the SDK's account screen as one activity. Its layout holds several panels (phone
 * registration, account login, password reset, image-code entry and customer service), and the
 * code moves between them by toggling visibility. Each panel's views are looked up and wired when
 * the panel is shown. Its buttons start HttpUtils GET requests, and the JSON replies are parsed
 * and posted back to the UI thread. The phone flows carry state across requests: a successful SMS
 * code request stores msgActionKey for the later code check, and the image-code flow stores
 * actionKey, which the image-code submission must repeat. Successful checks hand over to
 * AccountLoginRequest or OneClickLoginRequest with the static mLoginListener and a progress
 * dialog.
 */
package com.veltarel.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.adapter.UserListAdapter;
import com.veltarel.sdk.listener.BooleanCallback;
import com.veltarel.sdk.listener.JsonCallback;
import com.veltarel.sdk.request.AccountLoginRequest;
import com.veltarel.sdk.request.OneClickLoginRequest;
import com.veltarel.sdk.util.ActionKeyGenerator;
import com.veltarel.sdk.util.ButtonEnabler;
import com.veltarel.sdk.util.FormatValidator;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.MetaDataUtils;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SmsCountDownTimer;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.ToastUtils;
import com.veltarel.sdk.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several package-level helper classes read and write this activity's package-private fields
 * directly, so renaming or retyping those fields affects them too.
 */
public class LoginDialog extends Activity {

    /**
     * These are the panel roots in the single layout; each navigation step hides one panel and
     * shows another, and the helper callbacks toggle them as well.
     */
    View register, login, findPwd, userRegister;
    private View customerService;
    /**
     * Bound to the main looper, so runnables posted from network callbacks run on the UI thread.
     */
    Handler mHander = new Handler(Looper.getMainLooper());
    private String username;
    private String password;
    private String resultPassword;
    private Button btLogin;
    private String kf, kf_phone;
    private TextView tvForget;
    private TextView tvFindPwdBack;
    private Button btFind;
    Button btFindpwdCode;
    private TextView tvServiceBack;
    private TextView tvServiceTelPhone,tvServiceKF;
    private TextView tvVersionNumber;
    private TextView tvDropDown;
    private TextView tvContactService;
    private EditText etUsername;
    private EditText etPassword;
    String game_id;
    String package_id;
    private EditText etFindpwdPhone;
    EditText etFindpwdCode;
    /**
     * Static, so the account list offered in the username drop-down is shared by every instance of
     * this activity and by any code that fills it.
     */
    public static List<String> listUsername = new ArrayList<>();
    private UserListAdapter loginUserAdapter;
    private ListPopupWindow listPopupWindow;
    public static boolean isLogin = false;
    Button btnMsgCode;
    EditText etRegisterPhone;
    EditText etMsgCode;
    private String SDKScreenOrientation;
    /**
     * Sent with the image request and repeated when the image code is submitted; it is empty until
     * requestImgCode runs and is replaced on every refresh.
     */
    private String actionKey = "";
    private EditText etImgCode;
    private ImageView imgCode;
    /**
     * Set by whichever SMS code request last succeeded, in either the registration flow or the
     * reset flow, and sent back by the code check; it stays 0 until then.
     */
    int msgActionKey;
    public static boolean isRegist = false;
    public static boolean isTheNew = false;
    /**
     * Static reference to the live activity; onDestroy clears it only while it still points to the
     * instance being destroyed.
     */
    public static Activity Instance;
    /**
     * Assigned this in onCreate, so anonymous listeners and helper classes can pass it as a
     * Context.
     */
    Activity mActivity;
    private String aesPassword;
    private Random random;

    /**
     * Static listener passed unchanged to every login or registration request started here, so
     * whatever was assigned last receives the results.
     */
    public static JsonCallback mLoginListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(ResourceUtils.getLayoutId(this, "xy_login_dialog"));
        // The extra defaults to true, so only an explicit false skips the registration panel and
        // opens the login panel directly.
        boolean doLogin = getIntent().getBooleanExtra("isLogin", true);
        Instance = this;
        // mActivity must be set before initView, because every view lookup resolves its ID through
        // ResourceUtils with mActivity.
        mActivity = this;
        // The app and channel IDs come from manifest meta-data and are appended to the
        // registration, verification and login requests.
        game_id = MetaDataUtils.getMetaData(LoginDialog.this, "XYAppId");
        package_id = MetaDataUtils.getMetaData(LoginDialog.this, "XYChannelId");
        initView();

        if (doLogin == false) {
            register.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            loginView();
        }
    }

    /**
     * Finds the five panel roots and wires only the phone registration panel; the other panels
     * wire themselves when first shown.
     */
    private void initView() {
        register = findViewById(ResourceUtils.getId(mActivity, "xy_regist"));
        login = findViewById(ResourceUtils.getId(mActivity, "xy_login"));
        findPwd = findViewById(ResourceUtils.getId(mActivity, "xy_findpwd"));
        customerService = findViewById(ResourceUtils.getId(mActivity, "xy_servie"));
        userRegister = findViewById(ResourceUtils.getId(mActivity, "xy_user_register"));
        phoneRegistView();
    }

    private void phoneRegistView() {
        etRegisterPhone = findViewById(ResourceUtils.getId(mActivity, "xy_et_register_phone"));
        etMsgCode = findViewById(ResourceUtils.getId(mActivity, "xy_et_msg_code"));
        btnMsgCode = findViewById(ResourceUtils.getId(mActivity, "xy_bt_find_msgCode"));


        // The SMS button starts the registration code request; its countdown is also started by
        // the image-code path once an image code is accepted.
        btnMsgCode.setOnClickListener(onGetMsgCode);


        findViewById(ResourceUtils.getId(mActivity, "xy_bt_phone_register")).setOnClickListener(phoneRegister);
        // One-click registration needs no phone number; it goes straight to OneClickLoginRequest.
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_one_click_registration")).setOnClickListener(oneClickRegistration);
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_contact_customer_service")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.setVisibility(View.GONE);
                customerService.setVisibility(View.VISIBLE);
                serviceView(true);
            }
        });
        // Switching to account login reruns loginView, so the login panel is bound only once the
        // user asks for it.
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_account_login")).setOnClickListener(accountLogin);

    }

    /**
     * Creates a progress dialog with a 30 * 1000 timeout whose only timeout action is a toast,
     * then gives it to OneClickLoginRequest along with the app and channel IDs.
     */
    View.OnClickListener oneClickRegistration = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity
                    , "快速登录中，请稍后......", 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CoolProgressBarDialog progressDialog) {
                            ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
                        }
                    });
            OneClickLoginRequest.oneClickRegister(mActivity, game_id, package_id, mLoginListener, progressDialog);
        }
    };
    /**
     * loginView runs again on every switch, so the listeners and the saved credentials are applied
     * again each time.
     */
    View.OnClickListener accountLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            register.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            loginView();
        }
    };
    /**
     * Checks that the phone number is present and then that its format is valid; only a number
     * that passes both reaches the SMS code request.
     */
    private View.OnClickListener onGetMsgCode=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String phone = etRegisterPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort(mActivity,"请输入手机号！");
            } else if (FormatValidator.isPhoneValid(phone) == false) {
                ToastUtils.showShort(mActivity,"手机格式有误！");
            } else {
                String path = "https://api.gamesdk.example/index.php?r=user/getphonekey&phone=" + phone;
                HttpUtils.get(path, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResponse(String str) {
                        LogUtils.logInfo(LoginDialog.class, "直接获取短信验证码：" + str);
                        try {
                            JSONObject json = new JSONObject(str);
                            int code = json.getInt("code");
                            final String message = json.getString("message");
                            // On code 1 the key from result.msg_action_key is stored before the UI
                            // update. The phone field is then locked so the number cannot change
                            // after a code was sent to it.
                            if (code == 1) {
                                msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(LoginDialog.this, btnMsgCode, 60000, 1000);
                                        mSmsCountDownTimer.start();
                                        etRegisterPhone.setFocusable(false);
                                        etRegisterPhone.setFocusableInTouchMode(false);
                                    }
                                });
                            } else if (code == 11004) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        register.setVisibility(View.GONE);
                                        userRegister.setVisibility(View.VISIBLE);
                                        initGetCodeView();
                                    }
                                });
                            } else {
                                // Any other code is handed to ResultHandler.handle with the parsed
                                // JSON.
                                ResultHandler.handle(mActivity, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ResultHandler.fail(null, mActivity);
                        }
                    }
                });
            }
        }
    };
    /**
     * Checks that the phone is present, then its format, then that the SMS code is present; only
     * then does it send the code with the stored msgActionKey and the app and channel IDs.
     */
    private View.OnClickListener phoneRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String phone = etRegisterPhone.getText().toString();
            final String check_code = etMsgCode.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort(mActivity, "请输入手机号！");
            } else if (FormatValidator.isPhoneValid(phone) == false) {
                ToastUtils.showShort(mActivity, "手机格式有误！");
            } else if (TextUtils.isEmpty(check_code)) {
                ToastUtils.showShort(mActivity, "请输入短信验证码！");
            } else {
                String path = "https://api.gamesdk.example/index.php?r=user/checkphonekey&code=" + check_code + "&msg_action_key=" +
                        msgActionKey + "&phone=" + phone + "&auto_login=true&package_id=" + package_id +
                        "&game_id=" + game_id;

                HttpUtils.get(path, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResponse(final String result) {
                        LogUtils.logInfo(LoginDialog.class, "校验短信验证码 result: " + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            final int code = json.getInt("code");
                            final String message = json.getString("message");
                            // Code 1 starts a phone login for the number that was checked. The
                            // progress dialog is built inside the UI runnable because a dialog has
                            // to be created on the UI thread.
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity
                                                , "快速登录中，请稍后......", 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                                                    @Override
                                                    public void onTimeOut(CoolProgressBarDialog progressDialog) {
                                                        ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
                                                    }
                                                });
                                        // phone is the value captured at click time, not a fresh
                                        // read of the field.
                                        OneClickLoginRequest.phoneLogin(mActivity, phone, game_id, package_id, mLoginListener, progressDialog);
                                    }
                                });

                            } else if (code == 2) {

                                // Code 2 carries an access token in the reply, so the raw JSON
                                // goes to checkPhoneLogin for a token login.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPhoneLogin(result);
                                    }
                                });
                            } else {
                                // Any other code shows the server's message and unlocks the phone
                                // field that onGetMsgCode locked, so the user can correct the
                                // number.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(mActivity, message);
                                        etRegisterPhone.setFocusableInTouchMode(true);
                                        etRegisterPhone.setFocusable(true);
                                        etRegisterPhone.requestFocus();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ResultHandler.fail(null, mActivity);
                        }
                    }
                });
            }
        }
    };

    /**
     * Wires the image-code panel for the registration flow. initFindPwdGetCodeView binds the same
     * view IDs with reset-flow listeners, so whichever ran last decides where back and submit
     * lead. It ends by loading an image, so the panel opens with one.
     */
    private void initGetCodeView() {
        etImgCode = findViewById(ResourceUtils.getId(mActivity, "et_img_code"));
        imgCode = findViewById(ResourceUtils.getId(mActivity, "img_code"));
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_code_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.setVisibility(View.VISIBLE);
                userRegister.setVisibility(View.GONE);
            }
        });
        // Tapping the image area loads a new image under a new actionKey, so the key of the
        // previous image is no longer the one submitted.
        findViewById(ResourceUtils.getId(mActivity, "layout_getCode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImgCode();
            }
        });
        findViewById(ResourceUtils.getId(mActivity, "xy_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etRegisterPhone.getText().toString();
                String imgCode = etImgCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(mActivity, "请输入手机号！");
                } else if (FormatValidator.isPhoneValid(phone) == false) {
                    ToastUtils.showShort(mActivity, "手机格式有误！");
                } else if (TextUtils.isEmpty(imgCode)) {
                    ToastUtils.showShort(mActivity, "请输入验证码！");
                } else {
                    // actionKey has to belong to the image currently on screen, because
                    // requestImgCode replaces it on each load.
                    String path = "https://api.gamesdk.example/index.php?r=user/phonekey&phone=" + phone + "&code=" + imgCode + "&action_key=" + actionKey;
                    HttpUtils.get(path, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResponse(String str) {
                            try {
                                JSONObject json = new JSONObject(str);
                                int code = json.getInt("code");
                                final String message = json.getString("message");
                                // On success it stores a fresh msgActionKey, returns to the
                                // registration panel and starts the countdown on the registration
                                // SMS button.
                                if (code == 1) {
                                    msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            register.setVisibility(View.VISIBLE);
                                            userRegister.setVisibility(View.GONE);
                                            SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(LoginDialog.this, btnMsgCode, 60000, 1000);
                                            mSmsCountDownTimer.start();
                                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Every code other than 1 gets a fixed wrong-code toast; the
                                    // server's message is not shown.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(mActivity, "验证码错误！");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ResultHandler.fail(null, mActivity);
                            }
                        }
                    });
                }

            }
        });
        // Loads an image as soon as the panel is wired, which also sets the first actionKey.
        requestImgCode();
    }

    /**
     * Binds the login panel. It must run after that panel is visible, because etCheck wires the
     * button enabler only while the panel is visible; both callers set the visibility first.
     */
    final void loginView() {
        etUsername = findViewById(ResourceUtils.getId(mActivity, "xy_et_login_username"));
        etPassword = findViewById(ResourceUtils.getId(mActivity, "xy_et_login_password"));
        btLogin = findViewById(ResourceUtils.getId(mActivity, "xy_bt_login"));
        tvDropDown = findViewById(ResourceUtils.getId(mActivity, "xy_login_drop_down"));
        tvForget = findViewById(ResourceUtils.getId(mActivity, "xy_tv_login_forget"));
        etCheck();

        // Saved credentials fill the fields only when both are non-empty; a stored username on its
        // own is not shown.
        String username = SpUtils.getInstance(mActivity).getString("username");
        String password = SpUtils.getInstance(mActivity).getString("password");

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            etUsername.setText(username);
            etPassword.setText(password);
        }


        // A touch on the username field can open the account drop-down. Focusing the password
        // field clears it, which also wipes a prefilled password.
        etUsername.setOnTouchListener(userList);
        etPassword.setOnFocusChangeListener(clearPwd);
        btLogin.setOnClickListener(mOnLogin);
        tvForget.setOnClickListener(mFindPwd);
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_customerservice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                customerService.setVisibility(View.VISIBLE);
                serviceView(false);
            }
        });
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                register.setVisibility(View.VISIBLE);
            }
        });
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_account_number_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                register.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * findPwdView looks up and rebinds the reset panel's views and listeners every time the panel
     * opens.
     */
    private View.OnClickListener mFindPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.GONE);
            findPwd.setVisibility(View.VISIBLE);
            findPwdView();
        }
    };

    /**
     * matchingLoginEt returns true when a rule fails, so the request runs only on false. The input
     * is read into locals at click time; the username and password fields are not written.
     */
    private View.OnClickListener mOnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String username = etUsername.getText().toString();
            final String password = etPassword.getText().toString();
            if (matchingLoginEt(username, password) == false) {
                CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity
                        , "快速登录中，请稍后......", 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(CoolProgressBarDialog progressDialog) {
                                ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
                            }
                        });
                // The last argument, true, is passed through to AccountLoginRequest.login
                // unchanged.
                AccountLoginRequest.login(mActivity, username, password, game_id, package_id, mLoginListener, progressDialog, true);
            }
        }
    };

    /**
     * Extracts result.access_token from a verification reply. A parse failure is only printed and
     * leaves the token empty, which leads to ResultHandler.fail instead of a token login.
     */
    final void checkPhoneLogin(String login) {
        String access_token = "";
        try {
            JSONObject json = new JSONObject(login);
            JSONObject result = json.getJSONObject("result");
            access_token = result.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is created before the branch, so both the token login and the
        // failure path receive it.
        CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity
                , "快速登录中，请稍后......", 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog progressDialog) {
                        ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
                    }
                });
        if (!TextUtils.isEmpty(access_token)) {
            AccountLoginRequest.loginByToken(mActivity, access_token, mLoginListener, progressDialog);
        } else {
            ResultHandler.fail(progressDialog, mActivity);
        }
    }

    /**
     * Returns true only when it opens the list, which consumes that touch; otherwise it returns
     * false so the EditText handles the touch normally.
     */
    private View.OnTouchListener userList = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.logInfo(LoginDialog.class, "motionEvent：" + event.getX());
            LogUtils.logInfo(LoginDialog.class, "etUsername：" + etUsername.getWidth());
            LogUtils.logInfo(LoginDialog.class, "tvDropDown：" + tvDropDown.getWidth());
            // 抬起位置落在输入框右侧的下拉区域时弹出账号列表
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= etUsername.getWidth() - tvDropDown.getWidth()) {
                // For example, with a 600-pixel field and an 80-pixel drop-down label, a release
                // at an x of 520 or more opens the list; getX is measured from the field's left
                // edge.
                showListPopulWindow();
                return true;
            }
            return false;
        }
    };

    /**
     * Builds a new adapter and a modal popup anchored to the username field on every open. When
     * the static list is empty it shows a toast asking the user to register instead.
     */
    private void showListPopulWindow() {
        if (listUsername.size() == 0) {
            ToastUtils.showShort(this, "暂时没有用户，请前往注册！");
        } else {
            loginUserAdapter = new UserListAdapter(this, listUsername);
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(loginUserAdapter);
            listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, "xy_drop_down")));
            listPopupWindow.setOnItemClickListener(onItemClickListener);
            listPopupWindow.setAnchorView(etUsername);
            // The popup is modal, so a tap outside dismisses it instead of reaching the fields
            // below.
            listPopupWindow.setModal(true);
            listPopupWindow.show();
        }
    }

    /**
     * Wires the enabler only while the login panel is visible. The callback toggles the enabled
     * state and swaps between two backgrounds: xy_bt_true for true and xy_bt_login for false.
     */
    private void etCheck() {
        if (login.getVisibility() == View.VISIBLE) {
            new ButtonEnabler.Builder(btLogin).bind(etUsername, etPassword);
            ButtonEnabler.setListener(new BooleanCallback() {
                @Override
                public void onStateChanged(boolean state) {
                    if (state) {
                        btLogin.setEnabled(true);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "xy_bt_true"));
                    } else {
                        btLogin.setEnabled(false);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "xy_bt_login"));
                    }
                }
            });
        }
    }

    /**
     * Picking an account fills in the username and clears the password, so a password typed for
     * another account is not kept.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String username = listUsername.get(position);
            etUsername.setText(username);
            etPassword.setText("");
            listPopupWindow.dismiss();
        }
    };

    /**
     * Clears the password every time the field gains focus; losing focus does nothing.
     */
    private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean b) {
            LogUtils.logInfo(LoginDialog.class, "b:" + b);
            if (b) {
                etPassword.setText("");
            }
        }
    };

    /**
     * Returns false for every key release without calling super, so no release is handled here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only BACK is passed to the default handling; every other key press returns false as
     * unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);

        }
        return false;
    }

    /**
     * Clears Instance only when it still refers to this activity, so a newer instance that has
     * already replaced it is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(LoginDialog.class, "onDestroy");
        if (Instance == this) {
            Instance = null;
        }

    }

    /**
     * Looks up the reset panel's fields and binds its back, get-code and submit listeners; this
     * runs each time the panel opens.
     */
    private void findPwdView() {
        tvFindPwdBack = findViewById(ResourceUtils.getId(mActivity, "xy_tv_findpsd_back"));
        etFindpwdPhone = findViewById(ResourceUtils.getId(mActivity, "xy_et_findpwd_phone"));
        etFindpwdCode = findViewById(ResourceUtils.getId(mActivity, "xy_et_findpwd_code"));
        btFindpwdCode = findViewById(ResourceUtils.getId(mActivity, "xy_bt_findpwd_code"));
        btFind = findViewById(ResourceUtils.getId(mActivity, "xy_bt_find"));
        tvFindPwdBack.setOnClickListener(onFindPsdBack);
        btFindpwdCode.setOnClickListener(onGetCode);
        btFind.setOnClickListener(onFind);
    }

    /**
     * Checks the phone with matchingGetCodeEt and then requires a non-empty code before sending
     * the reset code check with the stored msgActionKey.
     */
    private View.OnClickListener onFind = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (matchingGetCodeEt() == false) {
                final String phone = etFindpwdPhone.getText().toString();
                String check_code = etFindpwdCode.getText().toString();
                if (check_code.equals("")) {
                    ToastUtils.showShort(LoginDialog.this, "请输入验证码");
                } else {
                    String path = "https://api.gamesdk.example/index.php?r=user/checkphonekeyForget&code=" + check_code + "&msg_action_key=" +
                            msgActionKey + "&phone=" + phone + "&package_id=" + package_id +
                            "&game_id=" + game_id;

                    // The dialog exists before the request, so the reply handler can dismiss it or
                    // pass it to ResultHandler.fail.
                    final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CoolProgressBarDialog progressDialog) {
                            ToastUtils.showShort(LoginDialog.this, "连接超时,请检查下网络!");
                        }
                    });

                    HttpUtils.get(path, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResponse(String s) {
                            LogUtils.logInfo(LoginDialog.class, "result：" + s);
                            try {
                                JSONObject json = new JSONObject(s);
                                final String message = json.getString("message");
                                int code = json.getInt("code");
                                // On code 1 the account and new password are reported as sent by
                                // SMS, and the view returns to the login panel.
                                if (code == 1) {
                                    mHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtils.showLong(LoginDialog.this, "账号及新密码已发送到手机，请确保手机畅通");
                                            login.setVisibility(View.VISIBLE);
                                            findPwd.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    // Any other code dismisses the dialog and shows the server's
                                    // message, and the reset panel stays open.
                                    mHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtils.showShort(LoginDialog.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ResultHandler.fail(progressDialog, mActivity);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Shows a toast and returns true when the phone is empty or fails
     * FormatValidator.isPhoneValid; false means the number can be used.
     */
    private boolean matchingGetCodeEt() {
        String phone = etFindpwdPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.showShort(this, "请输入手机号！");
            return true;
        } else if (FormatValidator.isPhoneValid(phone) == false) {
            ToastUtils.showShort(this, "手机格式有误！");
            return true;
        }
        return false;
    }

    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (matchingGetCodeEt() == false) {
                final String phone = etFindpwdPhone.getText().toString();
                getCode(phone);
            }
        }
    };

    /**
     * Makes the same request and handles the reply the same way as onGetMsgCode, but for the reset
     * panel: the countdown runs on btFindpwdCode, etFindpwdPhone is locked, and code 11004 opens
     * the image-code panel wired for the reset flow.
     */
    private void getCode(String phone) {
        String path = "https://api.gamesdk.example/index.php?r=user/getphonekey&phone=" + phone;
        HttpUtils.get(path, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(String str) {
                LogUtils.logInfo(LoginDialog.class, "直接获取短信验证码：" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    int code = json.getInt("code");
                    final String message = json.getString("message");
                    if (code == 1) {
                        msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(LoginDialog.this, btFindpwdCode, 60000, 1000);
                                mSmsCountDownTimer.start();
                                etFindpwdPhone.setFocusable(false);
                                etFindpwdPhone.setFocusableInTouchMode(false);
                            }
                        });
                    } else if (code == 11004) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findPwd.setVisibility(View.GONE);
                                userRegister.setVisibility(View.VISIBLE);
                                // This rebinds the shared image-code views to the reset flow,
                                // replacing any registration listeners set earlier.
                                initFindPwdGetCodeView();
                            }
                        });

                    } else {
                        ResultHandler.handle(mActivity, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ResultHandler.fail(null, mActivity);
                }
            }
        });
    }

    private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.VISIBLE);
            findPwd.setVisibility(View.GONE);
        }
    };

    /**
     * Reset-flow counterpart of initGetCodeView. It uses the same view IDs, but back returns to
     * the reset panel, the phone is read from etFindpwdPhone, and success starts the countdown on
     * btFindpwdCode.
     */
    void initFindPwdGetCodeView() {
        etImgCode = findViewById(ResourceUtils.getId(mActivity, "et_img_code"));
        imgCode = findViewById(ResourceUtils.getId(mActivity, "img_code"));
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_code_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwd.setVisibility(View.VISIBLE);
                userRegister.setVisibility(View.GONE);
            }
        });
        findViewById(ResourceUtils.getId(mActivity, "layout_getCode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImgCode();
            }
        });
        findViewById(ResourceUtils.getId(mActivity, "xy_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etFindpwdPhone.getText().toString();
                String imgCode = etImgCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(mActivity, "请输入手机号！");
                } else if (FormatValidator.isPhoneValid(phone) == false) {
                    ToastUtils.showShort(mActivity, "手机格式有误！");
                } else if (TextUtils.isEmpty(imgCode)) {
                    ToastUtils.showShort(mActivity, "请输入验证码！");
                } else {
                    String path = "https://api.gamesdk.example/index.php?r=user/phonekey&phone=" + phone + "&code=" + imgCode + "&action_key="
                            + actionKey;
                    HttpUtils.get(path, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResponse(String str) {
                            try {
                                JSONObject json = new JSONObject(str);
                                int code = json.getInt("code");
                                final String message = json.getString("message");
                                if (code == 1) {
                                    msgActionKey = json.getJSONObject("result").getInt("msg_action_key");
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findPwd.setVisibility(View.VISIBLE);
                                            userRegister.setVisibility(View.GONE);
                                            SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(LoginDialog.this, btFindpwdCode, 60000, 1000);
                                            mSmsCountDownTimer.start();
                                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(mActivity, "验证码错误！");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ResultHandler.fail(null, mActivity);
                            }
                        }
                    });
                }
            }
        });
        // Loads an image right away, so actionKey matches the image shown when the panel opens.
        requestImgCode();
    }

    /**
     * Creates the Random lazily, builds a new actionKey by appending a number from 0 to 98 to
     * ActionKeyGenerator's value, and has Glide load the image for that key.
     */
    final void requestImgCode() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(99) never returns 99; for example, a generated value of "abc" and a draw of 42
        // give the key "abc42".
        actionKey = ActionKeyGenerator.generate() + random.nextInt(99);
        String imgCodePath = "https://api.gamesdk.example/index.php?r=user/gemkeys&action_key=" + actionKey;
        // Loads into the imgCode view that the image-code panel initialisers look up.
        Glide.with(mActivity).load(imgCodePath).fitCenter().into(imgCode);
    }


    /**
     * Reads the contact values stored under kf and kf_phone and shows each one only when it is
     * non-empty, so otherwise the layout's own text stays. Back returns to the register panel or
     * the login panel depending on fromRegister.
     */
    private void serviceView(final boolean fromRegister) {
        kf = SpUtils.getInstance(mActivity).getString("kf");
        kf_phone = SpUtils.getInstance(mActivity).getString("kf_phone");
        findViewById(ResourceUtils.getId(mActivity, "xy_tv_service_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerService.setVisibility(View.GONE);
                if (fromRegister) {
                    register.setVisibility(View.VISIBLE);
                } else {
                    login.setVisibility(View.VISIBLE);
                }
            }
        });
        tvServiceKF = findViewById(ResourceUtils.getId(mActivity, "xy_tv_qq"));
        tvVersionNumber = findViewById(ResourceUtils.getId(mActivity, "xy_version_number"));
        if (!TextUtils.isEmpty(kf)) {
            tvServiceKF.setText(kf);
        }
        tvServiceKF.setOnClickListener(onCpQQ);
        tvServiceTelPhone = findViewById(ResourceUtils.getId(mActivity, "xy_tv_service_tel_phone"));
        if (!TextUtils.isEmpty(kf_phone)) {
            tvServiceTelPhone.setText(kf_phone);
        }
        tvServiceTelPhone.setOnClickListener(onCallPhone);
        // getVerName returns an empty string when the package lookup fails, which leaves only the
        // label.
        tvVersionNumber.setText("当前版本号：" + getVerName(mActivity));
    }

    /**
     * Reads the running package's versionName and returns "" if the package manager cannot find
     * the package.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Copies the displayed text, not the stored kf value, so when kf was empty the layout's text
     * is what gets copied.
     */
    private View.OnClickListener onCpQQ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("label", tvServiceKF.getText());
            myClipboard.setPrimaryClip(myClip);
            ToastUtils.showShort(LoginDialog.this, "已复制到粘贴板。");
        }
    };
    /**
     * The call goes through the permission check first.
     */
    private View.OnClickListener onCallPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPermission();

        }
    };

    /**
     * The lifecycle overrides from here on only call super and log the event.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logInfo(LoginDialog.class, "onStop");

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(LoginDialog.class, "onPause");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logInfo(LoginDialog.class, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo(LoginDialog.class, "onResume");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logInfo(LoginDialog.class, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logInfo(LoginDialog.class, "onStart");
    }

    /**
     * Request code that matches the CALL_PHONE result in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;

    /**
     * On API 23 and above, CALL_PHONE is requested at runtime if it has not been granted, and the
     * call then continues in onRequestPermissionsResult. If it is already granted, or on older
     * versions, the call starts at once.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //API>=23（Android 6.0及以上）需要进行动态权限申请
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                callPhone();

            }
        } else {
            //API<23
            callPhone();
        }
    }

    /**
     * Builds an ACTION_CALL intent from the number shown in the service panel; on a device with no
     * activity to handle it, a toast is shown instead.
     */
    private void callPhone() {
        //直接拨打客服电话
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tvServiceTelPhone.getText().toString()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "手机无法拨打电话", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // An empty grantResults array, as from a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Returns true at the first rule that fails, after a toast naming that rule. The rules are a
     * username of 6 to 15 characters, a password of 6 to 30, the two not being equal, and then the
     * FormatValidator account and password checks. Length is checked first, so "abc12" fails as
     * too short before its characters are looked at.
     */
    private boolean matchingLoginEt(String username, String password) {

        if (username.length() == 0) {
            ToastUtils.showShort(this, "请输入账号！");
            return true;
        } else if (username.length() < 6) {
            ToastUtils.showShort(this, "账号不能小于6位！");
            return true;
        } else if (username.length() > 15) {
            ToastUtils.showShort(this, "账号不能大于15位！");
            return true;
        } else if (password.length() == 0) {
            ToastUtils.showShort(this, "请输入密码！");
            return true;
        } else if (password.length() < 6) {
            ToastUtils.showShort(this, "密码不能小于6位！");
            return true;
        } else if (password.length() > 30) {
            ToastUtils.showShort(this, "密码不能大于30位！");
            return true;
        } else if (password.equals(username)) {
            ToastUtils.showShort(this, "账号和密码不能相同！");
            return true;
        } else if (FormatValidator.isAccountValid(username) == false) {
            ToastUtils.showShort(this, "账号只能输入字母和数字！");
            return true;
        } else if (FormatValidator.isPasswordValid(password) == false) {
            ToastUtils.showShort(this, "密码只能输入字母和数字！");
            return true;
        }
        return false;
    }

    /**
     * Applies the same rules to the username, password and resultPassword fields and adds a
     * confirmation that must be non-empty and equal to the password; the confirmation is checked
     * before the username and password are compared with each other.
     */
    private boolean matchingEt() {

        if (username.length() == 0) {
            ToastUtils.showShort(this, "请输入账号！");
            return true;
        } else if (username.length() < 6) {
            ToastUtils.showShort(this, "账号不能小于6位！");
            return true;
        } else if (username.length() > 15) {
            ToastUtils.showShort(this, "账号不能大于15位！");
            return true;
        } else if (password.length() == 0) {
            ToastUtils.showShort(this, "请输入密码！");
            return true;
        } else if (password.length() < 6) {
            ToastUtils.showShort(this, "密码不能小于6位！");
            return true;
        } else if (password.length() > 30) {
            ToastUtils.showShort(this, "密码不能大于30位！");
            return true;
        } else if (resultPassword.length() == 0) {
            ToastUtils.showShort(this, "请输入确认密码！");
            return true;
        } else if (password.equals(resultPassword) == false) {
            ToastUtils.showShort(this, "密码和确认密码不相同！");
            return true;
        } else if (password.equals(username)) {
            ToastUtils.showShort(this, "账号和密码不能相同！");
            return true;
        } else if (FormatValidator.isAccountValid(username) == false) {
            ToastUtils.showShort(this, "账号只能输入字母和数字！");
            return true;
        } else if (FormatValidator.isPasswordValid(password) == false) {
            ToastUtils.showShort(this, "密码只能输入字母和数字！");
            return true;
        }
        return false;
    }
}
