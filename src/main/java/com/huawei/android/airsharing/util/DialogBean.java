/*
 * Chooses the theme for an AlertDialog.Builder from the SDK level and the device model; every
 * branch assigns a builder, so the result is never null.
 */
package com.huawei.android.airsharing.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public final class DialogBean {

    private static final String CLIENT_TAG_EDGE = "HUAWEI";

    private DialogBean() {

    }

    /**
     * 根据机型返回弹窗的主题
     * @param context  Context
     * @return Builder Builder
     */
    @SuppressLint("NewApi")
    public static AlertDialog.Builder getBuilderByModel(Context context) {
        AlertDialog.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final String model = Build.MODEL;
            // getIdentifier returns 0 when the named style does not exist, and that value is
            // passed on unchanged.
            int themeID = context.getResources().getIdentifier(
                    "androidhwext:style/Theme.Emui.Dialog.Alert", null, null);

            // contains is case-sensitive, so only model names holding CLIENT_TAG_EDGE in that
            // exact case get the named style; all others get holo light.
            if (!model.contains(CLIENT_TAG_EDGE)) {
                builder = new AlertDialog.Builder(context,
                        AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(context, themeID);
            }
        } else {
            // The theme constructor exists only from API 11, so levels 11 to 15 get holo light,
            // and 10 and below use the plain constructor.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                builder = new AlertDialog.Builder(context,
                        AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(context);
            }
        }
        return builder;
    }
}
