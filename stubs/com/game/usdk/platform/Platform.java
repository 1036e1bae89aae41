// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * The host's base of a channel: the game calls the public methods, which hand on to the channel's protected hooks.
 * Where the host would ask its own server (login verification, real-name state), this stand-in passes the data on.
 */
public abstract class Platform {
    protected GameULogoutListener switchAccountListener;
    protected Context platformContext;
    protected String payExtData;

    public Platform(Context context) {
    }

    public void onCreate(Activity context, Bundle savedInstanceState) {
    }

    public void init(Context context, GameUInitListener listener) {
        initPlatform(context, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        loginPlatform(context, listener);
    }

    /**
     * Hands the channel a new order id and the order as {"paydata": {...}}, each field under its own name.
     */
    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        try {
            JSONObject paydata = new JSONObject();
            for (Field field : GameUOrder.class.getFields()) {
                paydata.put(field.getName(), field.get(order));
            }
            String data = new JSONObject().put("paydata", paydata).toString();
            payPlatform(context, order, UUID.randomUUID().toString(), data, listener);
        } catch (JSONException | IllegalAccessException e) {
            listener.payFail(-1, e.toString());
        }
    }

    protected abstract void initPlatform(Context context, GameUInitListener listener);

    protected abstract void loginPlatform(Context context, GameULoginListener listener);

    protected abstract void payPlatform(Context context, GameUOrder order, String moid, String data, GameUPayListener listener);

    /**
     * The host's server would verify the channel's token; this stand-in accepts it and passes the user on.
     */
    protected void loginVerifyToken(Context context, GameUPlatformUser user, GameULoginListener listener) {
        try {
            JSONObject respData = new JSONObject().put("uid", user.getPuid()).put("token", user.getPtoken()).put("pdata", user.getPdata());
            loginSuccess(respData.toString(), listener);
        } catch (JSONException e) {
            listener.loginFail(-1, e.toString());
        }
    }

    protected void loginSuccess(String respData, GameULoginListener loginListener) {
        try {
            JSONObject user = new JSONObject(respData);
            loginListener.loginSuccess(user.getString("uid"), user.getString("token"));
        } catch (JSONException e) {
            loginListener.loginFail(-1, e.toString());
        }
    }

    public void logout(Context context, GameULogoutListener listener) {
    }

    public void reportData(GameUGameData gameData) {
    }

    public void exit(Context context, GameUExitListener listener) {
    }

    public void showFXRealNameView() {
    }

    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        LoggerU.i("[host] queryAntiAddiction, listener: " + listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
