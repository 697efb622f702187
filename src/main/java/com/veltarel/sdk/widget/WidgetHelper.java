/*
 * Adds a floating round button and a hidden two-entry panel directly onto an Activity's root
 * FrameLayout. show builds both views and wires them: the button toggles the panel, and each entry
 * hides the panel and starts an Activity. hide removes both views. The class keeps no fields. The
 * view tags on the root are its only state, so show does nothing while the button is attached, and
 * hide does nothing when the views are absent.
 */
package com.veltarel.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarel.sdk.activity.CustomerServiceActivity;
import com.veltarel.sdk.activity.FloatBallActivity;
import com.veltarel.sdk.util.SpUtils;

/**
 * 登录成功后显示在游戏窗口上的悬浮球：点击展开“用户中心”和“客服”
 */
public class WidgetHelper {
    /**
     * The tags are the only handle on the added views: show checks TAG_BALL to avoid adding twice,
     * and hide finds both views by tag.
     */
    private static final String TAG_BALL = "xy_float_ball";
    private static final String TAG_PANEL = "xy_float_panel";
    private static final String TAG_USER = "xy_float_user";
    private static final String TAG_SERVICE = "xy_float_service";

    private static final int BALL_COLOR = Color.parseColor("#FF8C00");

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup root = getRoot(activity);
        // A second show on the same Activity returns here while the button is still attached.
        if (root == null || root.findViewWithTag(TAG_BALL) != null) {
            return;
        }
        // Button diameter and panel height: 48 dp in pixels.
        int size = dp(activity, 48);

        final LinearLayout panel = new LinearLayout(activity);
        panel.setTag(TAG_PANEL);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.parseColor("#E6FFFFFF"));
        panelBg.setCornerRadius(dp(activity, 8));
        panel.setBackground(panelBg);
        // Starts hidden; only a click on the button shows it.
        panel.setVisibility(View.GONE);

        TextView user = entry(activity, "用户中心", TAG_USER);
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry collapses the panel before leaving for its Activity.
                panel.setVisibility(View.GONE);
                Intent intent = new Intent(activity, FloatBallActivity.class);
                // Passes the stored user_action string as the "action" extra.
                intent.putExtra("action", SpUtils.getInstance(activity).getString("user_action"));
                activity.startActivity(intent);
            }
        });
        TextView service = entry(activity, "客服", TAG_SERVICE);
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
                activity.startActivity(new Intent(activity, CustomerServiceActivity.class));
            }
        });
        panel.addView(user);
        panel.addView(service);

        TextView ball = new TextView(activity);
        ball.setTag(TAG_BALL);
        ball.setText("XY");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable ballBg = new GradientDrawable();
        ballBg.setShape(GradientDrawable.OVAL);
        ballBg.setColor(BALL_COLOR);
        ball.setBackground(ballBg);
        ball.setClickable(true);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles visibility; bringToFront raises the panel above the other children of
                // the root, including the button.
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                panel.bringToFront();
            }
        });

        FrameLayout.LayoutParams ballLp = new FrameLayout.LayoutParams(size, size,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The button sits 4 dp from the left edge, centred vertically.
        ballLp.leftMargin = dp(activity, 4);
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The panel starts 8 dp to the right of the button: its margin is the button size plus 8
        // dp, e.g. 48 + 8 = 56 dp in pixels.
        panelLp.leftMargin = size + dp(activity, 8);

        // The panel is added first and the button second, so the button draws above it until the
        // panel is brought to front.
        root.addView(panel, panelLp);
        root.addView(ball, ballLp);
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup root = getRoot(activity);
        if (root == null) {
            return;
        }
        // Removes whichever views are found and skips any that are missing.
        View ball = root.findViewWithTag(TAG_BALL);
        if (ball != null) {
            root.removeView(ball);
        }
        View panel = root.findViewWithTag(TAG_PANEL);
        if (panel != null) {
            root.removeView(panel);
        }
    }

    private static ViewGroup getRoot(Activity activity) {
        // Prefers the content view and falls back to the window's decor view. It returns null when
        // neither is a FrameLayout, and then show and hide do nothing.
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            return (FrameLayout) content;
        }
        if (activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        return decor instanceof FrameLayout ? (FrameLayout) decor : null;
    }

    private static TextView entry(Context context, String text, String tag) {
        TextView tv = new TextView(context);
        tv.setTag(tag);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        int pad = dp(context, 12);
        tv.setPadding(pad, 0, pad, 0);
        tv.setClickable(true);
        // Wraps the text width but matches the panel's height, so the 12 dp side padding adds to
        // each entry's width.
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    /**
     * Converts dp to pixels and truncates, e.g. 4 dp at density 2.625 is 10.5 and becomes 10.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
