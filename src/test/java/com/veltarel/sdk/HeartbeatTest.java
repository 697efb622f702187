package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.veltarel.sdk.activity.CertificationActivity;
import com.veltarel.sdk.activity.TipsActivity;
import com.veltarel.sdk.util.HeartbeatManager;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private static Object timer() {
        return ReflectionHelpers.getField(HeartbeatManager.getInstance(), "timer");
    }

    private static int count(String action) {
        return java.util.Collections.frequency(PlatformServer.heartbeats(), action);
    }

    private static void passMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void theHeartbeatRunsWhileThereIsTimeAndStopsAndResumesWithTheGame() throws Exception {
        Game game = new Game();
        game.loginBornOn(LocalDate.of(1990, 5, 17));
        Wait.until("the heartbeat timer", () -> timer() != null);
        assertEquals(Arrays.asList("start"), PlatformServer.heartbeats());

        passMinutes(5);
        Wait.until("alive", () -> PlatformServer.heartbeats().contains("alive"));
        Wait.until("the next heartbeat timer", () -> timer() != null);

        Wait.until("end", () -> count("end") == 1);
        VELTAREL.Stop();
        assertNull(timer());
        Wait.until("end on Stop", () -> count("end") == 2);
        VELTAREL.Resume();
        Wait.until("start again", () -> count("start") == 2);
        Wait.until("the heartbeat timer again", () -> timer() != null);
    }

    @Test
    public void anAccountWithoutARecordIsAskedToCertifyWhenItsTimeRunsOut() throws Exception {
        Game game = new Game("player01", "secret01");
        PlatformServer.setMinutesLeft("player01", 8);
        game.loginWith("player01", "secret01");
        Wait.until("the warning timer", () -> timer() != null);

        passMinutes(8);
        CertificationActivity certification = Game.opened(CertificationActivity.class);
        assertEquals(View.GONE, certification.findViewById(R.id.xy_tv_close).getVisibility());
        Wait.until("alive", () -> PlatformServer.heartbeats().contains("alive"));
    }

    @Test
    public void aMinorWhoseTimeRunsOutIsToldToLeaveTheGame() throws Exception {
        Game game = new Game();
        PlatformServer.addAccount("player01", "secret01");
        PlatformServer.setMinutesLeft("player01", 3);
        game.loginBornOn(LocalDate.now().minusYears(12));
        Wait.until("the warning timer", () -> timer() != null);

        passMinutes(3);
        TipsActivity tips = Game.opened(TipsActivity.class);
        assertNotNull(tips.findViewById(R.id.xy_tv_tips));
        tips.findViewById(R.id.xy_btn_tips).performClick();
        assertTrue(tips.isFinishing());
        assertTrue(game.activity.isFinishing());
    }
}
