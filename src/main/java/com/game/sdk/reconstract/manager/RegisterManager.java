package com.game.sdk.reconstract.manager;

import android.os.Handler;
import android.os.Looper;

import com.game.sdk.reconstract.base.BaseResult;
import com.game.sdk.reconstract.base.Config;
import com.game.sdk.reconstract.listeners.HttpRequestCallback;
import com.game.sdk.reconstract.presenter.UserModel;
import com.game.sdk.reconstract.utils.ULogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the account server at {@link Config#getServerUrl()}.
 */
public class RegisterManager {
    private static final String TAG = RegisterManager.class.getName();

    /**
     * Checks the code sent to the bound phone: the first step of changing it.
     */
    public static void postDoChangeBind(String vCode, HttpRequestCallback callback) {
        post("changeBind", callback, "vcode", vCode);
    }

    /**
     * Binds the new phone, with the codes sent to the bound phone and to the new one.
     */
    public static void postDoChangeBindFinal(String oldvCode, String vCode, String phone, HttpRequestCallback callback) {
        post("changeBindFinal", callback, "oldvCode", oldvCode, "vcode", vCode, "phone", phone);
    }

    /**
     * Sends a code for changing the bound phone: to the bound phone when type is "old", else to the new phone.
     */
    public static void postGetVerifyCodeChangeBind(String phone, String type, HttpRequestCallback callback) {
        post("sendCode", callback, "phone", phone, "purpose", "old".equals(type) ? "change_old" : "change_new");
    }

    /**
     * POSTs the name and value pairs, with the signed-in user's uid and token, off the main thread. The callback
     * gets the BaseResult on the main thread when its code is 0, else its message.
     */
    public static void post(final String path, final HttpRequestCallback callback, final String... pairs) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResult result = null;
                String failMsg;
                try {
                    result = request(path, pairs);
                    failMsg = result.code == 0 ? null : result.msg;
                } catch (Exception e) {
                    ULogUtil.d(TAG, "[" + path + "] failed: " + e);
                    failMsg = "网络异常，请稍后重试";
                }
                final BaseResult data = result;
                final String msg = failMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(msg);
                        }
                    }
                });
            }
        }).start();
    }

    private static BaseResult request(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        UserModel.User user = UserModel.getInstance().getUser();
        if (user != null) {
            body.append("uid=").append(URLEncoder.encode(user.uid, "UTF-8"));
            body.append("&token=").append(URLEncoder.encode(user.token, "UTF-8"));
        }
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.getServerUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder answer = new StringBuilder();
        for (String line; (line = in.readLine()) != null; ) {
            answer.append(line);
        }
        in.close();
        return BaseResult.parse(answer.toString());
    }
}
