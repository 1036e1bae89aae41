// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.interfaces;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The host's Application hands its own hooks on to these.
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
