package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.a_2;
import com.reyun.tracking.sdk.Tracking;
import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.util.HeartbeatManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** A game that has initialised the SDK against a fresh stand-in server, as the program joins it. */
final class Game {

    final Activity activity;
    final List<JSONObject> logins = new ArrayList<>();

    /** accounts: username and password pairs the platform knows before init. */
    Game(String... accounts) throws InterruptedException {
        PlatformServer.start();
        PlatformServer.reset();
        for (int i = 0; i < accounts.length; i += 2) {
            PlatformServer.addAccount(accounts[i], accounts[i + 1]);
        }
        Tracking.events.clear();
        a_2.events.clear();
        LoginDialog.isLogin = false;
        LoginDialog.isRegist = false;
        ReflectionHelpers.setField(HeartbeatManager.getInstance(), "timer", null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(InitTest.PERMISSIONS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JSONObject> results = new ArrayList<>();
        VELTAREL.init(activity, results::add);
        Wait.until("init", () -> !results.isEmpty());
        assertEquals("success", results.get(0).optString("message"));
    }

    /** The next screen of the given class that the SDK starts, opened. */
    static <T extends Activity> T opened(Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        Wait.until(screen.getSimpleName(), () -> {
            Intent intent;
            while (found[0] == null && (intent = next()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    /** Screens started from an activity, then from the application context (the pay page). */
    private static Intent next() {
        Intent intent = shadowOf(VELTAREL.mActivity).getNextStartedActivity();
        return intent != null ? intent
                : shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** VELTAREL.Login: the login screen it opens. */
    LoginDialog login() throws InterruptedException {
        VELTAREL.Login(logins::add);
        return opened(LoginDialog.class);
    }

    /** Logs in on the account page; the answer the game's listener got. */
    JSONObject loginWith(String username, String password) throws InterruptedException {
        LoginDialog dialog = login();
        if (dialog.findViewById(R.id.xy_login).getVisibility() != View.VISIBLE) {
            dialog.findViewById(R.id.xy_tv_account_login).performClick();
        }
        type(dialog, R.id.xy_et_login_username, username);
        type(dialog, R.id.xy_et_login_password, password);
        int before = logins.size();
        dialog.findViewById(R.id.xy_bt_login).performClick();
        Wait.until("the login answer", () -> logins.size() > before);
        return logins.get(before);
    }

    /** Logs in with a new account that has a real-name record of someone born on that day. */
    JSONObject loginBornOn(LocalDate birthDate) throws InterruptedException {
        PlatformServer.addAccount("player01", "secret01");
        PlatformServer.addRealName("player01", "张三", PlatformServer.idNumberFor(birthDate));
        return loginWith("player01", "secret01");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    View floatBall() {
        return activity.findViewById(android.R.id.content).findViewWithTag("xy_float_ball");
    }
}
