/*
 * Forwards each application hook it overrides to one GuaimaoApplication instance, always after the
 * framework's own handler. The hooks are attachBaseContext, onCreate, onConfigurationChanged and
 * onTerminate.
 */
package com.game.usdk.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.game.usdk.platform.GuaimaoApplication;

/**
 * The host's part for the application: it hands its hooks on to the channel's GuaimaoApplication.
 */
public class ExampleApplication extends Application {
    /**
     * Created with the application object, so it already exists in attachBaseContext, the first
     * hook that uses it.
     */
    private final GuaimaoApplication channelApplication = new GuaimaoApplication();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context goes on unchanged, after super has attached it.
        channelApplication.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        channelApplication.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        channelApplication.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        channelApplication.onProxyTerminate();
    }
}
