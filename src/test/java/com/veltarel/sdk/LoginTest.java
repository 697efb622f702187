/*
 * Covers every way into the login dialog: account login, the drop-down of known accounts,
 * one-click registration, phone registration by SMS, the image captcha, forgotten passwords, the
 * service page, and logout. Each test builds a Game, opens the dialog with game.login, and fills
 * fields with Game.type. SMS and captcha codes are read back from PlatformServer, and answers come
 * through game.logins. registerPhone and passImageCaptcha are shared steps: the second needs an
 * SMS already sent to PHONE, so it always follows registerPhone.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.activity.QuickRegisterPhone;
import com.veltarel.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The one number every phone test registers; the account made from it is named "p" followed by
     * the number.
     */
    private static final String PHONE = "13800138000";

    /**
     * Each local field rule toasts its own message. A wrong password is refused by the platform
     * without calling the listener. The right one saves the session, closes the dialog, shows the
     * float ball, and sends the login report and heartbeat.
     */
    @Test
    public void accountLoginChecksItsFieldsThenLogsIn() throws Exception {
        Game game = new Game("alice01", "secret01");
        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_account_login).performClick();
        // Each row is username, password and expected toast, and each breaks one rule: "alice" has
        // 5 characters, under six; "alice0123456789x" has 16, over fifteen; "alice_01" has an
        // underscore.
        String[][] refused = {
                {"", "secret01", "请输入账号！"}, {"alice", "secret01", "账号不能小于6位！"},
                {"alice0123456789x", "secret01", "账号不能大于15位！"}, {"alice01", "", "请输入密码！"},
                {"alice01", "abc", "密码不能小于6位！"}, {"alice01", "alice01", "账号和密码不能相同！"},
                {"alice_01", "secret01", "账号只能输入字母和数字！"}, {"alice01", "secret-01", "密码只能输入字母和数字！"}};
        // The assertion follows the click directly, so these local checks toast synchronously,
        // before any request.
        for (String[] input : refused) {
            Game.type(dialog, R.id.xy_et_login_username, input[0]);
            Game.type(dialog, R.id.xy_et_login_password, input[1]);
            dialog.findViewById(R.id.xy_bt_login).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }

        // Passes every local rule, so the refusal comes from the platform, asynchronously, and no
        // login answer follows.
        Game.type(dialog, R.id.xy_et_login_password, "wrongpass1");
        Game.type(dialog, R.id.xy_et_login_username, "alice01");
        dialog.findViewById(R.id.xy_bt_login).performClick();
        Wait.until("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.logins.isEmpty());

        Game.type(dialog, R.id.xy_et_login_password, "secret01");
        dialog.findViewById(R.id.xy_bt_login).performClick();
        Wait.until("the login answer", () -> !game.logins.isEmpty());
        JSONObject answer = game.logins.get(0);
        assertEquals(1, answer.getInt("code"));
        // A successful login saves the token, username and password in SpUtils for later calls.
        SpUtils sp = SpUtils.getInstance(game.activity);
        assertEquals(answer.getJSONObject("result").getString("access_token"), sp.getString("token"));
        assertEquals("alice01", sp.getString("username"));
        assertEquals("secret01", sp.getString("password"));
        // isLogin is the static flag other calls check; Game resets it for each test.
        assertTrue(LoginDialog.isLogin);
        assertTrue(dialog.isFinishing());
        assertNotNull(game.floatBall());
        Wait.until("the login report and heartbeat", () -> PlatformServer.reports().contains("login")
                && PlatformServer.heartbeats().contains("start"));
        // The tracker is told about the login with the account's gameuserkey.
        assertTrue(Tracking.events.contains("setLoginSuccessBusiness(" + answer.getJSONObject("result").getString("gameuserkey") + ")"));
    }

    /**
     * The login button enables, and swaps from the xy_bt_login drawable to xy_bt_true, only when
     * both fields hold text. Choosing an account from the drop-down fills the username and clears
     * the password.
     */
    @Test
    public void theLoginButtonIsEnabledOnlyWithBothFieldsAndTheDropDownFillsTheAccount() throws Exception {
        Game game = new Game("alice01", "secret01", "bobby02", "secret02");
        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_account_login).performClick();
        Button login = dialog.findViewById(R.id.xy_bt_login);

        Game.type(dialog, R.id.xy_et_login_username, "alice01");
        assertFalse(login.isEnabled());
        assertEquals(R.drawable.xy_bt_login, shadowOf(login.getBackground()).getCreatedFromResId());
        Game.type(dialog, R.id.xy_et_login_password, "secret01");
        assertTrue(login.isEnabled());
        assertEquals(R.drawable.xy_bt_true, shadowOf(login.getBackground()).getCreatedFromResId());

        EditText username = dialog.findViewById(R.id.xy_et_login_username);
        // An ACTION_UP at the field's right edge, x equal to its width, opens the account
        // drop-down, which is then read from the dialog's private field.
        username.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, username.getWidth(), 1, 0));
        ListPopupWindow popup = ReflectionHelpers.getField(dialog, "listPopupWindow");
        assertTrue(popup.isShowing());
        // Both accounts passed to Game appear, in the order given.
        assertEquals(2, popup.getListView().getAdapter().getCount());
        // Picking index 1 fills bobby02 and empties the password, so the button disables again.
        popup.performItemClick(1);
        assertEquals("bobby02", username.getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.xy_et_login_password)).getText().toString());
        assertFalse(login.isEnabled());
    }

    @Test
    public void oneClickRegistrationMakesAnAccountAndShowsIt() throws Exception {
        Game game = new Game();
        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_one_click_registration).performClick();
        Wait.until("the login answer", () -> !game.logins.isEmpty());
        JSONObject result = game.logins.get(0).getJSONObject("result");
        assertEquals(1, result.getInt("is_new"));
        assertTrue(dialog.isFinishing());

        // The credentials screen shows exactly the username and password the platform generated.
        QuickRegisterPhone shown = Game.opened(QuickRegisterPhone.class);
        assertEquals(result.getString("username"),
                ((TextView) shown.findViewById(R.id.xy_bindphone_username)).getText().toString());
        assertEquals(result.getString("password"),
                ((TextView) shown.findViewById(R.id.xy_bindphone_password)).getText().toString());
        shown.findViewById(R.id.xy_bt_gotogame).performClick();
        assertTrue(shown.isFinishing());
        ShadowContentResolver pictures = shadowOf(shown.getContentResolver());
        // Going to the game inserts one row through the content resolver and deletes none.
        assertEquals(1, pictures.getInsertStatements().size());
        assertTrue(pictures.getDeletedUris().isEmpty());

        Wait.until("the registration report", () -> PlatformServer.reports().contains("register"));
        assertTrue(Tracking.events.contains("setRegisterWithAccountID(" + result.getString("gameuserkey") + ")"));
    }

    /** Registers PHONE on the phone page: the code by SMS, then the new account. */
    private static JSONObject registerPhone(Game game) throws Exception {
        // Opens on the phone page, so no page switch is needed before typing the number.
        LoginDialog dialog = game.login();
        Game.type(dialog, R.id.xy_et_register_phone, PHONE);
        Button getCode = dialog.findViewById(R.id.xy_bt_find_msgCode);
        getCode.performClick();
        // Both conditions are needed: the SMS is recorded on the server, and the button disables
        // for its countdown, whose text ends in "s".
        Wait.until("the SMS", () -> PlatformServer.lastSms(PHONE) != null && !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("s"));
        Game.type(dialog, R.id.xy_et_msg_code, PlatformServer.lastSms(PHONE));
        // Taken before the click so the new answer is found at its own index, even when earlier
        // logins exist.
        int before = game.logins.size();
        dialog.findViewById(R.id.xy_bt_phone_register).performClick();
        Wait.until("the login answer", () -> game.logins.size() > before);
        return game.logins.get(before);
    }

    /** Asks for a code again too soon: the image captcha page opens, and its code sends the SMS. */
    private static void passImageCaptcha(LoginDialog dialog, int getCodeButton) throws Exception {
        // Kept so that the captcha's success shows as a different last SMS.
        String firstSms = PlatformServer.lastSms(PHONE);
        dialog.findViewById(getCodeButton).performClick();
        Wait.until("the image captcha page",
                () -> dialog.findViewById(R.id.xy_user_register).getVisibility() == View.VISIBLE);
        // actionKey ties this dialog's captcha request to the code the server issued; it is read
        // from a private field.
        String actionKey = ReflectionHelpers.getField(dialog, "actionKey");
        Wait.until("the captcha image", () -> PlatformServer.captchaCode(actionKey) != null);
        Game.type(dialog, R.id.et_img_code, PlatformServer.captchaCode(actionKey));
        dialog.findViewById(R.id.xy_bt_submission_code).performClick();
        Wait.until("the SMS", () -> !firstSms.equals(PlatformServer.lastSms(PHONE)));
    }

    /**
     * A first registration answers is_new 1 and stores the "p"-prefixed username.
     */
    @Test
    public void aNewPhoneRegistersWithItsSmsCode() throws Exception {
        Game game = new Game();
        JSONObject answer = registerPhone(game);
        assertEquals(1, answer.getJSONObject("result").getInt("is_new"));
        assertEquals("p" + PHONE, SpUtils.getInstance(game.activity).getString("username"));
    }

    @Test
    public void aKnownPhoneAskingTooSoonGoesThroughTheImageCaptchaAndLogsInByToken() throws Exception {
        Game game = new Game();
        String gameuserkey = registerPhone(game).getJSONObject("result").getString("gameuserkey");
        // Logs out first, with an ignored answer, so login opens a fresh dialog.
        VELTAREL.LogoutListener(result -> { });

        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_login_back).performClick();
        Game.type(dialog, R.id.xy_et_register_phone, PHONE);
        passImageCaptcha(dialog, R.id.xy_bt_find_msgCode);
        Wait.until("the phone page", () -> dialog.findViewById(R.id.xy_regist).getVisibility() == View.VISIBLE);

        // Picks a code sure to differ from the real one: 000000, unless that is the real code,
        // then 111111.
        Game.type(dialog, R.id.xy_et_msg_code, "000000".equals(PlatformServer.lastSms(PHONE)) ? "111111" : "000000");
        dialog.findViewById(R.id.xy_bt_phone_register).performClick();
        Wait.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        Game.type(dialog, R.id.xy_et_msg_code, PlatformServer.lastSms(PHONE));
        dialog.findViewById(R.id.xy_bt_phone_register).performClick();
        Wait.until("the login answer", () -> game.logins.size() > 1);
        JSONObject result = game.logins.get(1).getJSONObject("result");
        // is_new 0 and the same gameuserkey show a login into the existing account, not a new one.
        assertEquals(0, result.getInt("is_new"));
        assertEquals(gameuserkey, result.getString("gameuserkey"));
    }

    @Test
    public void aForgottenPasswordIsReplacedBySmsAndLogsIn() throws Exception {
        Game game = new Game();
        registerPhone(game);
        VELTAREL.LogoutListener(result -> { });

        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_login_forget).performClick();
        Game.type(dialog, R.id.xy_et_findpwd_phone, PHONE);
        // The forgot page's own code button leads into the captcha, just as the phone page's does.
        passImageCaptcha(dialog, R.id.xy_bt_findpwd_code);
        Wait.until("the forgot page", () -> dialog.findViewById(R.id.xy_findpwd).getVisibility() == View.VISIBLE);

        Game.type(dialog, R.id.xy_et_findpwd_code, PlatformServer.lastSms(PHONE));
        dialog.findViewById(R.id.xy_bt_find).performClick();
        Wait.until("the account page", () -> dialog.findViewById(R.id.xy_login).getVisibility() == View.VISIBLE);
        String sms = PlatformServer.lastSms(PHONE);
        // The new password is the trimmed text after the three-character marker, hence the offset
        // of 3.
        String newPassword = sms.substring(sms.indexOf("新密码") + 3).trim();

        JSONObject answer = game.loginWith("p" + PHONE, newPassword);
        assertEquals(1, answer.getInt("code"));
    }

    @Test
    public void theServicePageShowsAndCopiesTheNumberDialsThePhoneAndGoesBack() throws Exception {
        Game game = new Game();
        LoginDialog dialog = game.login();
        dialog.findViewById(R.id.xy_tv_contact_customer_service).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xy_servie).getVisibility());
        TextView kf = dialog.findViewById(R.id.xy_tv_qq);
        assertEquals(SpUtils.getInstance(dialog).getString("kf"), kf.getText().toString());
        assertEquals("当前版本号：3.0.0", ((TextView) dialog.findViewById(R.id.xy_version_number)).getText().toString());

        kf.performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the contact text puts that same text on the clipboard.
        assertEquals(kf.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With CALL_PHONE already granted, the tap dials at once instead of requesting.
        shadowOf(dialog.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.xy_tv_service_tel_phone).performClick();
        Intent call = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SpUtils.getInstance(dialog).getString("kf_phone"), call.getDataString());
        // An empty answer to request code 100 counts as a denial and toasts.
        dialog.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.xy_tv_service_back).performClick();
        // Back returns to the phone page and hides the service page.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xy_regist).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.xy_servie).getVisibility());
    }

    @Test
    public void logoutAndChangeAccountEndTheLogin() throws Exception {
        Game game = new Game("alice01", "secret01");
        List<JSONObject> answers = new ArrayList<>();
        for (int round = 0; round < 2; round++) {
            game.loginWith("alice01", "secret01");
            // methodType is set each round so its removal can be seen.
            SpUtils.getInstance(game.activity).putString("methodType", "account");
            if (round == 0) {
                VELTAREL.LogoutListener(answers::add);
            } else {
                VELTAREL.ChangeAccount(answers::add);
            }
            // Each round's answer sits at its own index, since both listeners add to the same
            // list.
            assertFalse(answers.get(round).getBoolean("isLogin"));
            assertNull(game.floatBall());
            assertFalse(SpUtils.getInstance(game.activity).hasKey("methodType"));
        }
        assertEquals("logout", answers.get(0).getString("message"));
        assertEquals("success", answers.get(1).getString("message"));

        // After logout, reports and orders are refused with toasts; the two messages differ only
        // in the final exclamation mark.
        VELTAREL.UpGradeReport("role1", "server1", "10");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        VELTAREL.order(6, "gems", "60 gems", "c1", "http://notify", "s1", "p1", "", result -> { });
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
