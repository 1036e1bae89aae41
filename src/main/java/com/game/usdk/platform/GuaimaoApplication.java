/*
 * Application subclass whose onProxy callbacks, reached through IApplicationListener, run the
 * matching Application super method, log, and pass creation and base-context attachment on to GM.
 * onProxyCreate stores this instance in a static field, and getInstance returns that field.
 */
package com.game.usdk.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.game.usdk.interfaces.IApplicationListener;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.gm88.gmcore.GM;

public class GuaimaoApplication extends Application implements IApplicationListener {

    private static GuaimaoApplication application;


    /**
     * Returns null until onProxyCreate has run, because the static field is only assigned there.
     */
    public static GuaimaoApplication getInstance() {
        return application;
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();
        LoggerU.i("GameApplication.onProxyCreate");
        application = this;
        GM.initApplication(this);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // The Application's own base context is attached before the same context is handed to GM.
        super.attachBaseContext(base);
        LoggerU.i("GameApplication.attachBaseContext");
        GM.attachBaseContext(base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LoggerU.i("GameApplication.onProxyConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        super.onTerminate();
    }
}
