/*
 * Builds GameActivity under Robolectric, which runs its onCreate and so the SDK's init, answers
 * any permission request with a full grant, then polls until the activity starts another activity,
 * and prints that activity's class name, or null if none was started.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;

/**
 * Runs the example game under Robolectric against the stand-in platform server:
 * mvn -B test -Dtest=ExampleRun
 * The player grants the permissions the SDK asks for; the game prints what the SDK hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Started before the activity is built, because setup() runs onCreate, which calls
        // VELTAREL.init.
        PlatformServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Null when nothing asked for permissions, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request != null) {
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The application is granted the permissions as well, so later permission checks agree
            // with the result handed to the activity.
            shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        String opened = null;
        // Each round runs the main looper's posted work, such as a login answer's UI-thread step,
        // then looks for a started activity; 500 rounds with a 20 ms sleep give the background
        // request about ten seconds.
        for (int i = 0; i < 500 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                opened = started.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        System.out.println("Login opened: " + opened);
    }
}
