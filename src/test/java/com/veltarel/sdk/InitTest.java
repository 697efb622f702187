/*
 * Checks the first step a game takes, VELTAREL.init, against a freshly reset PlatformServer.
 * Covered are the permission request when permissions are missing, the settings stored when init
 * succeeds, and the fail answers for an unreachable platform or a refused app id. Each test builds
 * a new activity in setUp, and every one waits for the single answer init sends to its listener.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Granting all of these before init lets init skip its permission request; Game uses the same
     * list.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Answers from init's listener; each test expects exactly one.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private Activity game;

    /**
     * start is called before reset so the server is up even when an earlier test stopped it; reset
     * clears accounts and recorded traffic.
     */
    @Before
    public void setUp() {
        PlatformServer.start();
        PlatformServer.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * With no permissions held, init asks for them with request code 2684 and answers nothing
     * until the result is forwarded. Even a full denial then ends in success.
     */
    @Test
    public void initAsksForMissingPermissionsAndTheForwardedResultGoesOn() throws Exception {
        VELTAREL.init(game, results::add);

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(2684, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertTrue(results.isEmpty());

        // One denial per requested permission, so the arrays match in length.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The game forwards its own permission callback through VELTAREL; that call is what
        // resumes init.
        VELTAREL.onRequestPermissionsResult(2684, request.requestedPermissions, denied);
        Wait.until("the init result", () -> !results.isEmpty());
        assertEquals("success", results.get(0).optString("message"));
    }

    @Test
    public void initFetchesTheGameSettingsAndStoresThem() throws Exception {
        PlatformServer.addAccount("alice01", "secret01");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SpUtils sp = SpUtils.getInstance(game);
        List<Boolean> storedOnMainThread = new ArrayList<>();
        VELTAREL.init(game, answer -> {
            // Records whether group is already stored and whether the call runs on the main
            // looper. A single true proves storage happens before the answer, on the main thread.
            storedOnMainThread.add(sp.hasKey("group") && Looper.myLooper() == Looper.getMainLooper());
            results.add(answer);
        });
        Wait.until("the init result", () -> !results.isEmpty());

        assertEquals(Arrays.asList(true), storedOnMainThread);
        JSONObject answer = results.get(0);
        assertEquals(1, answer.getInt("code"));
        assertEquals("success", answer.getString("message"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals(result.getString("kf"), sp.getString("kf"));
        assertEquals(result.getString("kf_phone"), sp.getString("kf_phone"));
        // Accounts known to the platform are loaded into the login drop-down list during init.
        assertTrue(LoginDialog.listUsername.contains("alice01"));
        JSONArray home = result.getJSONObject("ImgBtn").getJSONArray("home");
        // Only the images at home index 0 and index 2 are stored, under home and home_right.
        assertEquals(home.getJSONObject(0).getString("image"), sp.getString("home"));
        assertEquals(home.getJSONObject(2).getString("image"), sp.getString("home_right"));
        JSONArray group = result.getJSONObject("ImgBtn").getJSONArray("group");
        // group is kept as its whole JSON text; its first action becomes user_action, the URL the
        // user centre loads.
        assertEquals(group.toString(), sp.getString("group"));
        assertEquals(group.getJSONObject(0).getString("action"), sp.getString("user_action"));
    }

    @Test
    public void anUnreachablePlatformAnswersFail() throws Exception {
        // The finally block restarts the server so later tests find it, even if the wait times
        // out.
        PlatformServer.stop();
        try {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            VELTAREL.init(game, results::add);
            Wait.until("the init result", () -> !results.isEmpty());
        } finally {
            PlatformServer.start();
        }
        assertEquals("fail", results.get(0).getString("message"));
        // A failed request toasts its error code in brackets.
        assertEquals("请求失败[-500]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedInitShowsThePlatformsMessage() throws Exception {
        // Blanking XYAppId in the app's meta-data gets a refusal from the platform, and the toast
        // shows the platform's own message.
        PackageManager pm = game.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("XYAppId", "");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        VELTAREL.init(game, results::add);
        Wait.until("the init result", () -> !results.isEmpty());

        assertEquals("fail", results.get(0).getString("message"));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }
}
