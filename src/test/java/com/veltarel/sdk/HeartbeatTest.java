/*
 * Checks the heartbeat and play-time timers that start once a player logs in. HeartbeatManager's
 * private timer is read by reflection: null means nothing is counting down, otherwise its length
 * shows which warning is armed. Virtual main-looper time moves the countdowns forward.
 * PlatformServer.heartbeats lists every start, alive and end action in the order received.
 */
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

    /**
     * The manager's private timer field; null after Stop and before login.
     */
    private static Object timer() {
        return ReflectionHelpers.getField(HeartbeatManager.getInstance(), "timer");
    }

    /** The warning timer for the given minutes is running (a late answer from an earlier game may start another timer). */
    private static boolean warningTimer(int minutes) {
        Object timer = timer();
        // mMillisInFuture is the countdown's total length: for 8 minutes it must equal 8 * 60000 =
        // 480000 ms. The long literal matches the field's type.
        return timer != null && (long) ReflectionHelpers.getField(timer, "mMillisInFuture") == minutes * 60000L;
    }

    private static int count(String action) {
        // How many times one action appears in the recorded list, so repeated beats can be counted
        // exactly.
        return java.util.Collections.frequency(PlatformServer.heartbeats(), action);
    }

    private static void passMinutes(int minutes) {
        // Advances the paused main looper's clock, running every callback due in that span, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /**
     * One start after login, one alive per five minutes with the timer re-armed each time, an end
     * on Stop, and a new start and timer on Resume.
     */
    @Test
    public void theHeartbeatBeatsWithoutEndingUntilTheGameStopsAndResumes() throws Exception {
        Game game = new Game();
        game.loginBornOn(LocalDate.of(1990, 5, 17));
        // Both conditions are needed: the start request and the armed timer arrive separately.
        Wait.until("the heartbeat timer", () -> count("start") == 1 && timer() != null);
        assertEquals(Arrays.asList("start"), PlatformServer.heartbeats());

        // Each five-minute step must add exactly one alive; the loop variable is copied into a
        // final local so the lambda can use it.
        for (int beat = 1; beat <= 2; beat++) {
            final int beats = beat;
            passMinutes(5);
            Wait.until("alive", () -> count("alive") == beats && timer() != null);
        }
        assertEquals(Arrays.asList("start", "alive", "alive"), PlatformServer.heartbeats());
        // Stop clears the timer synchronously, while its end request reaches the platform later.
        VELTAREL.Stop();
        assertNull(timer());
        Wait.until("end on Stop", () -> count("end") == 1);
        VELTAREL.Resume();
        Wait.until("start again", () -> count("start") == 2);
        Wait.until("the heartbeat timer again", () -> timer() != null);
    }

    /**
     * An account with no real-name record and 8 minutes left gets an 8-minute warning timer. When
     * it expires, certification opens with no close button, and beats go on.
     */
    @Test
    public void anAccountWithoutARecordIsAskedToCertifyWhenItsTimeRunsOut() throws Exception {
        Game game = new Game("player01", "secret01");
        PlatformServer.setMinutesLeft("player01", 8);
        game.loginWith("player01", "secret01");
        Wait.until("the warning timer", () -> warningTimer(8));

        passMinutes(8);
        CertificationActivity certification = Game.opened(CertificationActivity.class);
        // A hidden close control means the certification screen cannot be dismissed.
        assertEquals(View.GONE, certification.findViewById(R.id.xy_tv_close).getVisibility());
        Wait.until("alive", () -> PlatformServer.heartbeats().contains("alive"));
    }

    /**
     * A minor whose 3 minutes run out sees the tips screen, and its button finishes both that
     * screen and the game activity.
     */
    @Test
    public void aMinorWhoseTimeRunsOutIsToldToLeaveTheGame() throws Exception {
        Game game = new Game();
        // The account is added first so its minutes can be set before loginBornOn logs it in.
        PlatformServer.addAccount("player01", "secret01");
        PlatformServer.setMinutesLeft("player01", 3);
        // Twelve years before today keeps the record a minor's on any run date.
        game.loginBornOn(LocalDate.now().minusYears(12));
        Wait.until("the warning timer", () -> warningTimer(3));

        passMinutes(3);
        TipsActivity tips = Game.opened(TipsActivity.class);
        assertNotNull(tips.findViewById(R.id.xy_tv_tips));
        tips.findViewById(R.id.xy_btn_tips).performClick();
        assertTrue(tips.isFinishing());
        assertTrue(game.activity.isFinishing());
    }
}
