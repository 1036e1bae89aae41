// Stand-in for the channel's sign-in and billing SDK (not rebuilt).
package com.gm88.gmcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Answers through the installed listener, on the main looper, with the Message.what codes the channel handles:
 * init 100; login 200 with a new uid and token; logout 300; pay 401, unpaid, for there is no billing here; quit
 * confirmed 500. What it only receives, it logs under the tag "GM".
 */
public class GM {
    private static final String TAG = "GM";

    private static GmListener listener;
    private static Activity activity;
    // The signed-in uid; null while logged out.
    private static String uid;

    public static void setListener(GmListener gmListener) {
        listener = gmListener;
    }

    public static void init(Activity initActivity) {
        activity = initActivity;
        answer(100, "init success");
    }

    public static void login() {
        uid = String.valueOf(100000 + new Random().nextInt(900000));
        Log.i(TAG, "login uid: " + uid);
        answer(200, "{\"uid\":\"" + uid + "\",\"token\":\"" + UUID.randomUUID() + "\"}");
    }

    public static boolean isLogin() {
        return uid != null;
    }

    public static void logout() {
        uid = null;
        answer(300, null);
    }

    public static void pay(Map<String, String> payInfo) {
        Log.i(TAG, "pay: " + payInfo);
        answer(401, "unpaid");
    }

    public static void showQuitDialg() {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> answer(500, null))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void submitRoleInfo(Map<String, String> data) {
        Log.i(TAG, "submitRoleInfo: " + data);
    }

    public static void initApplication(Application application) {
        Log.i(TAG, "initApplication: " + application);
    }

    public static void attachBaseContext(Context base) {
        Log.i(TAG, "attachBaseContext: " + base);
    }

    public static void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
    }

    public static void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: " + intent);
    }

    public static void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public static void onStart() {
        Log.i(TAG, "onStart");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    private static void answer(final int what, final Object obj) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCallBack(Message.obtain(null, what, obj));
            }
        });
    }
}
