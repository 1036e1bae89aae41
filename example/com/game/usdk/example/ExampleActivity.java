/*
 * Connects a host game activity to the channel SDK. In onCreate it first gives the GameUSDK
 * singleton a default GameUParams and a switch-account listener, then builds a GuaimaoPlatformSDK
 * for this activity, hands it onCreate with the saved state, and starts init with a listener that
 * only logs. Every later lifecycle callback, as well as new intents, activity results,
 * configuration changes and permission results, goes to that same sdk object after the framework's
 * own handler has run. The sdk field is set only in onCreate, so the forwarding methods rely on
 * Android calling onCreate before any of them.
 */
package com.game.usdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.model.GameUParams;
import com.game.usdk.platform.GuaimaoPlatformSDK;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * The host's part for a game activity: it sets the params and the switch-account listener, starts the channel
 * and hands its lifecycle on to it.
 */
public class ExampleActivity extends Activity {
    /**
     * Set once per activity instance in onCreate and null before it.
     */
    public GuaimaoPlatformSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameUSDK.getInstance().setParams(new GameUParams());
        // Both outcomes only write the code and message to the log; nothing else in the activity
        // reacts to a switched account.
        GameUSDK.getInstance().setSwitchAccountListener(new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
                LoggerU.i("[example] logoutSuccess");
            }

            @Override
            public void logoutFail(int code, String msg) {
                LoggerU.i("[example] logoutFail " + code + " " + msg);
            }
        });
        // Built only after GameUSDK has its params and listener, so those are already set when the
        // channel object exists.
        sdk = new GuaimaoPlatformSDK(this);
        // Receives the lifecycle onCreate before init, with the saved state, so a recreated
        // activity passes its bundle on as well.
        sdk.onCreate(this, savedInstanceState);
        sdk.init(this, new GameUInitListener() {
            @Override
            public void initSuccess() {
                LoggerU.i("[example] initSuccess");
            }

            @Override
            public void initFail(int code, String msg) {
                LoggerU.i("[example] initFail " + code + " " + msg);
            }
        });
    }

    /**
     * Each forwarder calls super first and then the sdk, keeping the framework's order ahead of
     * the channel's.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
