/*
 * Every lookup uses getIdentifier with the context's own package name, so the resources must be
 * packaged under that package. An unknown name gives 0, which getString passes on to
 * Context.getString, where it throws.
 */
package com.veltarel.sdk.util;

import android.content.Context;

/**
 * The SDK's resources, found by name in the context's package.
 */
public class ResourceUtils {

    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    /**
     * Same as getLayoutId under another name.
     */
    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(find(context, name, "string"));
    }

    public static int getAnimId(Context context, String name) {
        return find(context, name, "anim");
    }

    public static int getStyle(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getColor(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }
}
