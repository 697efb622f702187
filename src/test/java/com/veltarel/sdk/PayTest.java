/*
 * Robolectric tests of the SDK's order flow, each starting from a fresh `Game` and placing orders
 * through `VELTAREL.order`, whose callback appends every answer to `paid`. `PlatformServer`
 * records the orders, SMS codes and reports the SDK sends, and the tests read it to learn order
 * numbers and codes. `Wait.until` runs the main looper while the SDK's HTTP threads work, so each
 * asynchronous step must be awaited before the next one is checked. The screen that an order opens
 * depends on the account: a login is needed first, then certification without a real-name record,
 * tips for a minor, the pay page for an adult, and an offer to bind a phone after payment.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.webkit.WebView;

import com.reyun.tracking.sdk.Tracking;
import com.veltarel.sdk.activity.BandPhoneActivity;
import com.veltarel.sdk.activity.CertificationActivity;
import com.veltarel.sdk.activity.TipsActivity;
import com.veltarel.sdk.activity.WebViewDialog;
import com.veltarel.sdk.util.SpUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * A fixed birth date that gives an adult at any test date; `PlatformServer.idNumberFor(ADULT)`
     * also builds a valid ID number from it for certification.
     */
    private static final LocalDate ADULT = LocalDate.of(1990, 5, 17);
    /**
     * Answers arrive in call order, so `payAndComplete` reads `paid.get(before)` to get only the
     * answer to its own order.
     */
    private final List<JSONObject> paid = new ArrayList<>();

    /**
     * Every field is fixed except the amount, which the tests vary: 0 for an incomplete order, 6
     * for a normal one, -6 for one the platform refuses.
     */
    private void order(double amount) {
        VELTAREL.order(amount, "gems", "60 gems", "c1", "http://notify.example/pay", "s1", "p1", "ext", paid::add);
    }

    /** Orders, waits for the pay page, and presses "complete" on it. */
    private JSONObject payAndComplete(boolean markPaid) throws Exception {
        // Both snapshots are taken before ordering so the waits below detect this order and its
        // answer even when an earlier call already left an order and an answer.
        int before = paid.size();
        String previous = PlatformServer.lastOrder();
        order(6);
        Wait.until("the order", () -> PlatformServer.lastOrder() != null && !PlatformServer.lastOrder().equals(previous));
        String orderNo = PlatformServer.lastOrder();
        WebViewDialog page = Game.opened(WebViewDialog.class);
        // The pay page must load the platform's pay URL for exactly the order number the server
        // just recorded.
        assertEquals("https://api.game-platform.example/pay.php?order_no=" + orderNo,
                shadowOf((WebView) page.findViewById(R.id.wv_pay)).getLastLoadedUrl());
        // Without `markPaid` the platform still sees the order as unpaid, and pressing complete
        // yields code 0 and the cancel toast instead of code 1.
        if (markPaid) {
            PlatformServer.markPaid(orderNo);
        }
        page.findViewById(R.id.tv_complete).performClick();
        Wait.until("the payment answer", () -> paid.size() > before);
        // Completing closes the pay page whatever the payment state is.
        assertTrue(page.isFinishing());
        assertEquals(orderNo, paid.get(before).getJSONObject("result").getString("order_no"));
        return paid.get(before);
    }

    @Test
    public void anIncompleteOrderSendsNothingAndAnOrderBeforeLoginAsksToLogIn() throws Exception {
        // The account exists but no login happens, so the complete order below is stopped by the
        // login check.
        new Game("player01", "secret01");
        // Amount 0 here and the empty description on the next line are both refused with no toast,
        // which the following assertion proves.
        order(0);
        VELTAREL.order(6, "gems", "", "c1", "http://notify.example/pay", "s1", "p1", null, paid::add);
        assertNull(ShadowToast.getLatestToast());
        order(6);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Gives any background request time to reach the server before proving that no order was
        // recorded.
        Thread.sleep(200);
        assertNull(PlatformServer.lastOrder());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void anAdultPaysThroughThePayPage() throws Exception {
        Game game = new Game();
        String gameuserkey = game.loginBornOn(ADULT).getJSONObject("result").getString("gameuserkey");

        // First order left unpaid: answer code 0 and the cancel toast; the second, paid order
        // gives code 1.
        JSONObject unpaid = payAndComplete(false);
        assertEquals(0, unpaid.getInt("code"));
        assertEquals(6.0, unpaid.getDouble("amount"), 0);
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());

        JSONObject done = payAndComplete(true);
        assertEquals(1, done.getInt("code"));
        assertEquals(6.0, done.getDouble("amount"), 0);
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        String orderNo = done.getJSONObject("result").getString("order_no");
        // The payment is also passed to `Tracking` with channel alipay, currency CNY and amount
        // 6.0.
        assertTrue(Tracking.events.contains("setPayment(" + orderNo + ", alipay, CNY, 6.0)"));
        // The report SDK sends these on its own threads, so they are awaited rather than read at
        // once.
        Wait.until("the startpay and payment reports",
                () -> PlatformServer.reports().containsAll(Arrays.asList("startpay", "payment")));
        // The reports carry the user key returned by the login.
        assertTrue(PlatformServer.reportParams().toString().contains(gameuserkey));

        // the account has no phone: binding is offered after the payment
        BandPhoneActivity bind = Game.opened(BandPhoneActivity.class);
        // Choosing to bind later just closes the binding screen.
        bind.findViewById(R.id.xy_bt_laterbind).performClick();
        assertTrue(bind.isFinishing());
    }

    @Test
    public void anAccountWithoutARealNameRecordCertifiesFirst() throws Exception {
        Game game = new Game("player01", "secret01");
        game.loginWith("player01", "secret01");
        order(6);
        CertificationActivity certification = Game.opened(CertificationActivity.class);
        // The close control is visible, so the player can leave certification without certifying.
        assertEquals(View.VISIBLE, certification.findViewById(R.id.xy_tv_close).getVisibility());
        assertTrue(((TextView) certification.findViewById(R.id.xy_tv_tip)).getText().toString().contains("不能进行充值"));

        // Each row holds a name, an ID number and the expected toast. The third ID differs from
        // the first only in its last character; the fourth holds the date part 19900230, which is
        // not a calendar date.
        String[][] refused = {{"", "110101199005170010", "请输入姓名！"}, {"张三", "", "请输入身份证号！"},
                {"张三", "110101199005170011", "身份证格式有误！"}, {"张三", "110101199002300013", "身份证格式有误！"}};
        for (String[] input : refused) {
            Game.type(certification, R.id.xy_et_certification_name, input[0]);
            Game.type(certification, R.id.xy_et_certification_card, input[1]);
            certification.findViewById(R.id.xy_bt_certification_determine).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the card is retyped; the name field still holds the last row's name.
        Game.type(certification, R.id.xy_et_certification_card, PlatformServer.idNumberFor(ADULT));
        certification.findViewById(R.id.xy_bt_certification_determine).performClick();
        Wait.until("the certification", certification::isFinishing);
        // Success stores `isRealName`, which lets the next order skip certification and reach the
        // pay page.
        assertTrue(SpUtils.getInstance(certification).hasKey("isRealName"));

        order(6);
        Game.opened(WebViewDialog.class);
    }

    @Test
    public void aMinorSeesTheTipsWhoseButtonOnlyClosesThem() throws Exception {
        Game game = new Game();
        // Born 12 years before today, so the account is a minor at any test date.
        game.loginBornOn(LocalDate.now().minusYears(12));
        order(6);
        TipsActivity tips = Game.opened(TipsActivity.class);
        tips.findViewById(R.id.xy_btn_tips).performClick();
        assertTrue(tips.isFinishing());
        // The tips button closes only the tips screen, never the game's own activity.
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void anyOtherAnswerDismissesTheProgressAndShowsTheMessage() throws Exception {
        Game game = new Game();
        game.loginBornOn(ADULT);
        // -6 passes the SDK's own checks and is sent, so the loading dialog shows until the
        // platform's refusal arrives.
        order(-6);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The platform's message is shown as a toast, the dialog is dismissed and the callback is
        // never called.
        Wait.until("the platform's message", () -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCode() throws Exception {
        Game game = new Game();
        game.loginBornOn(ADULT);
        payAndComplete(true);
        BandPhoneActivity bind = Game.opened(BandPhoneActivity.class);
        // Binding now swaps the `ll_sweet` panel for the `ll_bind` form.
        bind.findViewById(R.id.xy_bt_immediatelybind).performClick();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_bind).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.ll_sweet).getVisibility());

        Button getCode = bind.findViewById(R.id.xy_bt_find_msgCode);
        // Asking for a code with no phone number shows the empty-number toast.
        getCode.performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // Eleven digits alone are not enough: this number still fails the format check.
        Game.type(bind, R.id.xy_et_bindphone_phonenum, "12345678901");
        bind.findViewById(R.id.xy_bt_bindphone_determine).performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());

        String phone = "13900139000";
        Game.type(bind, R.id.xy_et_bindphone_phonenum, phone);
        getCode.performClick();
        // The button is disabled while the resend countdown runs, which shows the SMS request was
        // accepted.
        Wait.until("the countdown", () -> !getCode.isEnabled());
        // The server gives back the code it issued for this number, so the test can type the right
        // code.
        Game.type(bind, R.id.xy_et_msg_code, PlatformServer.lastSms(phone));
        bind.findViewById(R.id.xy_bt_bindphone_determine).performClick();
        Wait.until("the binding", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        JSONObject next = payAndComplete(true);
        // Once a phone is bound, the next payment's result reports `isBandPhone` as "0".
        assertEquals("0", next.getJSONObject("result").getString("isBandPhone"));
    }
}
