package com.veltarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initAsksForMissingPermissionsAndTheForwardedResultGoesOn() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JSONObject> results = new ArrayList<>();
        VELTAREL.init(game, results::add);

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(2684, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertTrue(results.isEmpty());

        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        VELTAREL.onRequestPermissionsResult(2684, request.requestedPermissions, denied);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.size());
        assertTrue(results.get(0).has("message"));
    }
}
