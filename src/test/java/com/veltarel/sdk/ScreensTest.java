/*
 * Opens each of eight SDK screens through Robolectric's full lifecycle and checks that each one
 * puts a view into its content frame. A screen whose layout is missing or fails to inflate breaks
 * the test under that screen's name.
 */
package com.veltarel.sdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.veltarel.sdk.activity.BandPhoneActivity;
import com.veltarel.sdk.activity.CertificationActivity;
import com.veltarel.sdk.activity.CustomerServiceActivity;
import com.veltarel.sdk.activity.FloatBallActivity;
import com.veltarel.sdk.activity.LoginDialog;
import com.veltarel.sdk.activity.QuickRegisterPhone;
import com.veltarel.sdk.activity.TipsActivity;
import com.veltarel.sdk.activity.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsLayout() {
        // Dialog-style screens are listed too; each class is built as an activity here.
        Class<?>[] screens = {LoginDialog.class, QuickRegisterPhone.class, WebViewDialog.class,
                BandPhoneActivity.class, CertificationActivity.class, TipsActivity.class,
                FloatBallActivity.class, CustomerServiceActivity.class};
        for (Class<?> screen : screens) {
            // The unchecked cast is needed because the array holds `Class<?>` while
            // `buildActivity` takes an activity class.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            // The first child of `android.R.id.content` is the view the screen set as its content;
            // null means no layout was set.
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertNotNull(screen.getSimpleName(), content);
        }
    }
}
