/*
 * Drives the two screens that the SDK's float ball opens after a real-name login: the user centre
 * and customer service. Each test builds a Game and logs in an adult account with loginBornOn. It
 * then calls fromTheBall to open the panel and click one tagged entry, and takes the activity that
 * Game.opened builds from the started intent. The user-centre test opens the encrypted query
 * string with DES to check the role data given to LoginReport, then drives the WebView's clients
 * and the permission callback. The service tests drive the FAQ list, the page switches and the
 * file chooser's permission-then-pick round trip.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.veltarel.sdk.activity.CustomerServiceActivity;
import com.veltarel.sdk.activity.FloatBallActivity;
import com.veltarel.sdk.util.SpUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /** Taps the float ball, then its entry with the given tag; the screen it opens. */
    private static <T extends Activity> T fromTheBall(Game game, String entry, Class<T> screen) throws Exception {
        View ball = game.floatBall();
        // The panel is looked up by tag under the game's own content view, so login must already
        // have attached the float ball there. It has to start hidden, so a panel left open fails
        // here rather than later.
        View panel = game.activity.findViewById(android.R.id.content).findViewWithTag("xy_float_panel");
        assertEquals(View.GONE, panel.getVisibility());
        // Only the click on the ball makes the panel visible. The entry tag is then searched
        // inside the panel alone, so a view with the same tag elsewhere is never clicked.
        ball.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewWithTag(entry).performClick();
        // Game.opened waits for the next started intent whose component class is screen, skipping
        // any others, and builds that activity with it.
        return Game.opened(screen);
    }

    /**
     * The user centre must load user_action, then a sealed block of role parameters, then a fixed
     * code suffix. It must track WebView progress, ask for CALL_PHONE before dialling, and toast
     * when permission is refused or the device cannot handle a link.
     */
    @Test
    public void theUserCentreLoadsTheEncryptedRoleDataAndDialsOnlyWithPermission() throws Exception {
        Game game = new Game();
        // An adult birth date keeps the account clear of the minor limits, so the float ball is
        // reachable with no other screen in the way.
        game.loginBornOn(LocalDate.of(1990, 5, 17));
        // LoginReport has to run before the centre opens, because its values (serverName S7, vip
        // 12) are what must appear in the decrypted parameters below.
        VELTAREL.LoginReport("account1", "role1", "Hero", 7, "S7", 3, 500, 1700000000, 12);
        FloatBallActivity centre = fromTheBall(game, "xy_float_user", FloatBallActivity.class);
        WebView page = centre.findViewById(R.id.xy_wv_task);
        String url = shadowOf(page).getLastLoadedUrl();
        String action = SpUtils.getInstance(centre).getString("user_action");
        // The URL layout is action, then the encrypted block, then "&code=5.1.1"; the slicing
        // below depends on exactly these two ends.
        assertTrue(url.startsWith(action));
        assertTrue(url.endsWith("&code=5.1.1"));

        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_KEY".getBytes())));
        // Cuts off the action prefix and the fixed suffix, then URL-decodes the middle, since the
        // Base64 text travels inside a query string.
        String sealed = Uri.decode(url.substring(action.length(), url.length() - "&code=5.1.1".length()));
        // DES in ECB mode with PKCS5 padding, keyed from the bytes of the literal string; the
        // result is read as a UTF-8 query string.
        String params = new String(des.doFinal(Base64.decode(sealed, Base64.DEFAULT)), "UTF-8");
        // The parameter order is part of the contract: access_token first, vip last, serverName
        // somewhere in between.
        assertTrue(params, params.startsWith("access_token=" + SpUtils.getInstance(centre).getString("token") + "&roleID="));
        assertTrue(params, params.contains("&serverName=S7&") && params.endsWith("&vip=12"));

        ProgressBar progress = centre.findViewById(R.id.xy_progressBar);
        // Progress goes straight into the chrome client: 40 must show on the bar, and 100 must
        // hide the bar entirely.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // A tel link is intercepted rather than loaded. With CALL_PHONE not yet held, the activity
        // requests it instead of dialling.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234");
        ShadowActivity.PermissionsRequest ask = shadowOf(centre).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, ask.requestedPermissions);
        // A denial toasts. Replying to the same request with a grant starts ACTION_CALL with the
        // same number, so the activity keeps the pending number across the permission round.
        centre.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());
        centre.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        // Empty result arrays, as when the request is cancelled, count as a denial and do not
        // throw.
        centre.onRequestPermissionsResult(ask.requestCode, new String[0], new int[0]);
        assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());

        // a device with no QQ and no dialer
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?chat_type=wpa&uin=800012345");
        assertEquals("手机未安装QQ", ShadowToast.getTextOfLatestToast());
        // Granting again replays the stored number, which now cannot be dialled, so the dial toast
        // replaces the chat one.
        centre.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("手机无法拨打电话", ShadowToast.getTextOfLatestToast());

        // The back-to-game control must finish the user centre.
        centre.findViewById(R.id.xy_iv_back_to_game).performClick();
        assertTrue(centre.isFinishing());
    }

    /**
     * The FAQ loads four entries, a search query narrows them, and a click shows that entry's
     * question and answer. Each of the three buttons then switches the shared title and loads its
     * WebView with the stored token.
     */
    @Test
    public void customerServiceShowsAndFiltersTheFaqAndOpensItsPages() throws Exception {
        Game game = new Game();
        game.loginBornOn(LocalDate.of(1990, 5, 17));
        CustomerServiceActivity service = fromTheBall(game, "xy_float_service", CustomerServiceActivity.class);
        ListView faq = service.findViewById(R.id.xy_callservice_que);
        // The FAQ arrives asynchronously, so the count is polled rather than read once.
        Wait.until("the FAQ", () -> faq.getCount() == 4);

        ((SearchView) service.findViewById(R.id.xy_callservice_search)).setQuery("实名", false);
        Wait.until("the filtered FAQ", () -> faq.getCount() == 1);
        // Clicking the only match must show the question-and-answer panel filled from that entry.
        shadowOf(faq).performItemClick(0);
        assertEquals(View.VISIBLE, service.findViewById(R.id.ll_questionandanswer).getVisibility());
        assertEquals("为什么要进行实名认证？", ((TextView) service.findViewById(R.id.xy_tv_service_question)).getText().toString());
        assertTrue(((TextView) service.findViewById(R.id.xy_tv_service_answer)).getText().toString().contains("真实姓名"));
        ((SearchView) service.findViewById(R.id.xy_callservice_search)).setQuery("", false);
        Wait.until("the whole FAQ", () -> faq.getCount() == 4);

        // The token saved at login is appended to both service URLs checked below.
        String token = SpUtils.getInstance(service).getString("token");
        TextView title = service.findViewById(R.id.xy_tv_callservice_title);
        // From the FAQ, the back control returns to the help-centre view, and the single title
        // view follows whichever page is showing.
        service.findViewById(R.id.xy_tv_callservice_back).performClick();
        assertEquals(View.VISIBLE, service.findViewById(R.id.xy_ll_callsercice_help).getVisibility());
        assertEquals("帮助中心", title.getText().toString());
        // The contact button shows its layout and loads its WebView at once; the URL is checked
        // straight after the click, with no wait.
        service.findViewById(R.id.xy_bt_callservice).performClick();
        assertEquals(View.VISIBLE, service.findViewById(R.id.xy_rl_callservice).getVisibility());
        assertEquals("联系客服", title.getText().toString());
        assertEquals("https://api.service.example/custom/rgkf.php?access_token=" + token,
                shadowOf((WebView) service.findViewById(R.id.xy_wv_callservice)).getLastLoadedUrl());
        // Back first, so the complaint button is clicked from the help centre just as the contact
        // button was.
        service.findViewById(R.id.xy_tv_callservice_back).performClick();
        service.findViewById(R.id.xy_bt_complaint).performClick();
        assertEquals(View.VISIBLE, service.findViewById(R.id.xy_ll_complaint).getVisibility());
        assertEquals("投诉", title.getText().toString());
        assertEquals("https://api.service.example/custom/appeal/shensu.html?access_token=" + token,
                shadowOf((WebView) service.findViewById(R.id.xy_wv_appeal)).getLastLoadedUrl());

        // Close must finish the whole activity from any page.
        service.findViewById(R.id.xy_tv_callservice_close).performClick();
        assertTrue(service.isFinishing());
    }

    /**
     * For a photo chooser on the complaint page, storage permission is asked with request code 3.
     * Refusal toasts. A grant starts a picker with request code 2, whose result reaches the page's
     * callback; a cancelled pick delivers null.
     */
    @Test
    public void theComplaintPageGetsAPickedFileOrNothingWhenThePickIsCancelled() throws Exception {
        Game game = new Game();
        game.loginBornOn(LocalDate.of(1990, 5, 17));
        // Storage is denied up front, so the first chooser has to go through the permission
        // request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomerServiceActivity service = fromTheBall(game, "xy_float_service", CustomerServiceActivity.class);
        WebView appeal = service.findViewById(R.id.xy_wv_appeal);
        List<Uri[]> delivered = new ArrayList<>();
        // Collects every array the page callback receives, so both the number of calls and each
        // value can be checked.
        ValueCallback<Uri[]> page = delivered::add;
        // Only the mode and accept types carry values. createIntent returns null, so the picker
        // intent checked below comes from the activity itself.
        WebChromeClient.FileChooserParams photo = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        shadowOf(appeal).getWebChromeClient().onShowFileChooser(appeal, page, photo);
        ShadowActivity.PermissionsRequest ask = shadowOf(service).getLastRequestedPermission();
        assertEquals(3, ask.requestCode);
        // An empty answer to request 3 toasts and starts no picker.
        service.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertEquals("需要存储权限", ShadowToast.getTextOfLatestToast());
        // A grant for request 3 must now start the picker.
        service.onRequestPermissionsResult(3, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(service).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with a data URI must reach the callback once, as a one-element array.
        shadowOf(service).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, delivered.size());
        assertArrayEquals(new Uri[] {picked}, delivered.get(0));

        // With storage already granted, the second chooser skips the request and starts the picker
        // directly.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(appeal).getWebChromeClient().onShowFileChooser(appeal, page, photo);
        pick = shadowOf(service).getNextStartedActivityForResult();
        // A cancel with no data must still answer the callback, with null, so the page is not left
        // waiting.
        shadowOf(service).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, delivered.size());
        assertEquals(null, delivered.get(1));
    }
}
