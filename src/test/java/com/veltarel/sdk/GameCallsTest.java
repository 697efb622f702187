/*
 * Exercises the SDK calls a game makes after init: role reports, rewarded ads, exit, and
 * SubmitData. Each test builds a fresh Game. The role-report test calls the same reports before
 * and after loginBornOn, then checks what reached PlatformServer and what SpUtils kept.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.reyun.tracking.sdk.Tracking;
import com.veltarel.sdk.util.SpUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Every JSON answer from the ad and exit listeners, in arrival order, so a second call's
     * answer sits at index 1.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    /**
     * Before login, CreateRoleReport toasts and no report reaches the platform. After login, the
     * four calls send one report each and store the role fields.
     */
    @Test
    public void theRoleReportsReachThePlatformOnlyWhenLoggedIn() throws Exception {
        Game game = new Game();
        VELTAREL.CreateRoleReport("role1", "account1", "Hero", "1");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        VELTAREL.LoginReport("account1", "role1", "Hero", 7, "S7", 3, 500, 1700000000, 12);
        VELTAREL.ChangePlayerName("role1", "Hero", "Hero2");
        // Nothing answers a skipped report, so a short sleep gives any stray request time to
        // arrive before the empty check.
        Thread.sleep(200);
        assertTrue(PlatformServer.roleReports().isEmpty());

        game.loginBornOn(LocalDate.of(1990, 5, 17));
        VELTAREL.CreateRoleReport("role1", "account1", "Hero", "1");
        VELTAREL.LoginReport("account1", "role1", "Hero", 7, "S7", 3, 500, 1700000000, 12);
        VELTAREL.UpGradeReport("role1", "7", "13");
        VELTAREL.ChangePlayerName("role1", "Hero", "Hero2");
        // Reports go out asynchronously, so the count is polled until all four arrive.
        Wait.until("four role reports", () -> PlatformServer.roleReports().size() == 4);
        String reports = PlatformServer.roleReports().toString();
        for (String route : new String[] {"create ", "login ", "levelup ", "rename "}) {
            assertTrue(route, reports.contains(route));
        }
        assertTrue(reports.contains("player_level=13"));
        assertTrue(reports.contains("player_name=Hero2"));
        // These stored values are read back later by the user centre; roleLevel holds 13, the last
        // level reported.
        SpUtils sp = SpUtils.getInstance(game.activity);
        assertEquals("S7", sp.getString("serverName"));
        assertEquals(12, sp.getInt("vip"));
        assertEquals("13", sp.getString("roleLevel"));
        assertEquals("7", sp.getString("serverID"));
    }

    /**
     * A loaded ad must answer success with the reward name and amount. Blanking the CSJCodeId
     * meta-data makes the next load answer fail.
     */
    @Test
    public void aRewardedAdIsShownAndItsRewardHandedBack() throws Exception {
        new Game();
        VELTAREL.OpenAd("user1", "gold", 5, answers::add);
        Wait.until("the reward", () -> !answers.isEmpty());
        JSONObject reward = answers.get(0);
        assertEquals("success", reward.getString("message"));
        assertTrue(reward.getBoolean("rewardVerify"));
        assertEquals(5, reward.getInt("rewardAmount"));
        assertEquals("gold", reward.getString("rewardName"));

        Activity game = VELTAREL.mActivity;
        // The meta-data is read again on each OpenAd, so changing it after init affects the next
        // call.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("CSJCodeId", "");
        VELTAREL.OpenAd("user1", "gold", 5, answers::add);
        Wait.until("the load error", () -> answers.size() == 2);
        assertEquals("fail", answers.get(1).getString("message"));
    }

    /**
     * exit must answer the game before the tracker records exitSdk(), and SubmitData must not
     * throw for any type value.
     */
    @Test
    public void exitAnswersTheGameThenEndsTheTrackerAndSubmitDataNeverThrows() throws Exception {
        new Game();
        VELTAREL.exit(answer -> {
            answers.add(answer);
            assertFalse(Tracking.events.contains("exitSdk()"));
        });
        // Read right after the call with no wait, so exit answers synchronously.
        assertEquals("exit", answers.get(0).getString("message"));
        assertEquals("true", answers.get(0).getString("bounced"));
        assertTrue(Tracking.events.contains("exitSdk()"));

        // Forces each type from 0 to 3 through the static field and calls both SubmitData
        // overloads; only the absence of an exception is checked.
        for (int type = 0; type < 4; type++) {
            ReflectionHelpers.setStaticField(VELTAREL.class, "type", type);
            VELTAREL.SubmitData("role1", "Hero", 3, 1700000000, "7", "S7");
            VELTAREL.SubmitData("role1", "Hero", 3, 1700000000, "7", "S7", "chapter2");
        }
    }
}
