/*
 * Debug logging that reads Config's debug flag on every call, so toggling it applies immediately.
 */
package com.game.sdk.reconstract.utils;

import android.util.Log;

import com.game.sdk.reconstract.base.Config;

public class ULogUtil {

    /**
     * Logs only while {@link Config#isDebug()}.
     */
    public static void d(String tag, String msg) {
        if (Config.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
