/*
 * Robolectric tests of the XYTrack report SDK and its HTTP queue, each against a reset
 * `PlatformServer` that records the name and JSON parameters of every report in arrival order.
 * XYTrack keeps static state, so `setUp` resets `hasStartPay` by reflection before each test, and
 * the tests read that field to learn when a startpay or payment answer has arrived. Reports depend
 * on READ_PHONE_STATE: without it only a permission request happens. `waitFor` polls for up to
 * about 10 s (500 rounds of 20 ms), running the main looper each round.
 */
package com.xy.reportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.xy.reportsdk.http.HodoError;
import com.xy.reportsdk.http.RequestQueue;
import com.xy.reportsdk.http.Response;
import com.xy.reportsdk.http.toolbox.JsonObjectRequest;
import com.xy.reportsdk.sdk.XYTrack;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ReportSdkTest {

    private Activity activity;

    @Before
    public void setUp() {
        PlatformServer.start();
        // Starting and then resetting gives each test an empty report list even though the server
        // outlives a single test.
        PlatformServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // `hasStartPay` is static, so without this reset a startpay left by an earlier test would
        // change what `paymentReport` returns.
        ReflectionHelpers.setStaticField(XYTrack.class, "hasStartPay", false);
    }

    /**
     * Unlike `Wait.until`, the final check runs without one more looper pass after the last sleep.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private static boolean reported(String... whats) {
        // Compares the whole list in order, so any extra or reordered report fails the check.
        return PlatformServer.reports().equals(Arrays.asList(whats));
    }

    @Test
    public void installThenStartupAndEachReportWithItsFields() throws Exception {
        // Reports are sent only with this permission; the test below runs without it.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XYTrack.initReport(activity, "key1", "pkg1");
        waitFor("install", () -> reported("install"));
        // A second init on the same install is reported as startup, not install.
        XYTrack.initReport(activity, "key1", "pkg1");
        waitFor("startup", () -> reported("install", "startup"));

        XYTrack.resgisterReport(activity, "u1");
        waitFor("register", () -> PlatformServer.reports().size() == 3);
        XYTrack.loginReport(activity, "u1");
        waitFor("login", () -> PlatformServer.reports().size() == 4);
        XYTrack.startpayReport(activity, "6.0", "o1", "u1");
        // `hasStartPay` turns true only when the startpay answer comes back, and `paymentReport`
        // returns true only while it is true.
        waitFor("startpay's answer", () -> ReflectionHelpers.<Boolean>getStaticField(XYTrack.class, "hasStartPay"));
        assertTrue(XYTrack.paymentReport(activity, "6.0", "o1", "u1"));
        waitFor("payment's answer", () -> !ReflectionHelpers.<Boolean>getStaticField(XYTrack.class, "hasStartPay"));
        // The call returns false, yet the count of 7 below expects a second payment entry to reach
        // the server.
        assertFalse("no payment without a new startpay", XYTrack.paymentReport(activity, "6.0", "o2", "u1"));
        waitFor("the last payment", () -> PlatformServer.reports().size() == 7);

        assertEquals(Arrays.asList("install", "startup", "register", "login", "startpay", "payment", "payment"),
                PlatformServer.reports());
        // Index 5 is the first payment, the one made for order o1.
        JSONObject payment = new JSONObject(PlatformServer.reportParams().get(5));
        assertEquals("key1", payment.getString("app_key"));
        assertEquals("pkg1", payment.getString("packageId"));
        JSONObject fields = payment.getJSONObject("other_params");
        assertEquals("o1", fields.getString("ordernum"));
        assertEquals("6.0", fields.getString("amount"));
        assertEquals("u1", fields.getString("game_user_id"));
        assertEquals("1", fields.getString("pay_status"));
    }

    @Test
    public void anEmptyAppKeyIsRefusedAtTheCallAndSendsNothing() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XYTrack.initReport(activity, "key1", "pkg1");
        waitFor("install", () -> reported("install"));
        XYTrack.loginReport(activity, "u1");
        waitFor("login", () -> reported("install", "login"));

        // An empty key throws at once; the sleep and the looper pass then show that nothing new
        // was sent.
        assertThrows(IllegalArgumentException.class, () -> XYTrack.initReport(activity, "", "2001"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported("install", "login"));
    }

    @Test
    public void aRefusedPhoneStatePermissionSendsNothing() throws Exception {
        XYTrack.initReport(activity, "key1", "pkg1");
        XYTrack.loginReport(activity, "u1");
        // Without the permission a request is made and nothing reaches the server.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        Thread.sleep(300);
        assertTrue(PlatformServer.reports().isEmpty());
        // An empty grant result counts as denied and shows a toast.
        XYTrack.onRequestPermissionsResult(activity, new int[0]);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInstallReportWaitsForTheAdIdAndARefusedOneIsResentOnlyAFewTimes() throws Exception {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With `adid` cleared, the install report must first fetch the advertising ID before it is
        // sent.
        ReflectionHelpers.setStaticField(XYTrack.class, "adid", "");
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(services);
        // Binds the advertising-ID intent to a Binder that checks the interface token and answers
        // every call with "ad-id-1", so the test can find that value in the report.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(services.packageName),
                new ComponentName(services.packageName, "AdIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString("ad-id-1");
                        return true;
                    }
                });
        // The server refuses every report, so the install report is sent again.
        PlatformServer.refuseReports(true);
        XYTrack.initReport(activity, "key1", "pkg1");
        waitFor("install", () -> !PlatformServer.reports().isEmpty());
        assertEquals("ad-id-1", new JSONObject(PlatformServer.reportParams().get(0))
                .getJSONObject("context").getString("adid"));

        // Four entries are the first send plus three resends; the sleep then shows that no fifth
        // one follows.
        waitFor("three resends", () -> PlatformServer.reports().size() >= 4);
        Thread.sleep(300);
        assertEquals(Arrays.asList("install", "install", "install", "install"), PlatformServer.reports());
    }

    @Test
    public void aJsonObjectRequestDeliversItsAnswerOrItsError() throws Exception {
        RequestQueue queue = new RequestQueue();
        // Slot 0 takes the answer and slot 1 the error, so the waits can tell which listener ran.
        Object[] delivered = new Object[2];
        Response.ErrorListener onError = error -> delivered[1] = error;
        queue.add(new JsonObjectRequest("https://api.service.example/custom/question_list.php", null,
                answer -> delivered[0] = answer, onError));
        waitFor("the answer", () -> delivered[0] != null || delivered[1] != null);
        assertTrue(((JSONObject) delivered[0]).getJSONArray("question_list").length() > 0);

        // An unknown order makes the request fail; the success listener marks its value, so a
        // wrong delivery would show up in slot 0.
        queue.add(new JsonObjectRequest("https://api.game-platform.example/pay.php?order_no=none", null,
                answer -> delivered[0] = "answered " + answer, onError));
        waitFor("the error", () -> delivered[1] != null);
        assertTrue(delivered[1] instanceof HodoError);
    }
}
