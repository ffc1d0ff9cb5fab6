/*
 * Stateless helpers for converting dp to pixels, reading the app's version text and asking whether
 * the app has a live activity.
 */
package com.belnonex.gameguider.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belnonex.gameguider.MainApplication;

/** Small device and app queries. */
public class CommonFuncationHelper {

    /**
     * Converts dp to pixels by the display density, and the added 0.5 rounds positive values to
     * the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** The versionName of the manifest, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, only the basic info that holds
            // versionName.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True while the app has an activity that is created and not yet destroyed. */
    public static boolean isRunning(Context context) {
        Context app = context.getApplicationContext();
        // Returns false whenever the application object is not a MainApplication.
        return app instanceof MainApplication && ((MainApplication) app).hasLiveActivity();
    }
}
