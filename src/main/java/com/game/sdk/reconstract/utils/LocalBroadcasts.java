/*
 * Sends an intent to in-process receivers through LocalBroadcastManager, which needs
 * GlobalUtil.context set.
 */
package com.game.sdk.reconstract.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcasts {

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(GlobalUtil.context).sendBroadcast(intent);
    }
}
