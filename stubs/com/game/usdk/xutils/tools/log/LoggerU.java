// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.xutils.tools.log;

import android.util.Log;

public class LoggerU {

    public static void i(String msg) {
        Log.i("GameUSDK", msg);
    }
}
