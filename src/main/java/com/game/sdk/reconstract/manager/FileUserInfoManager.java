/*
 * Writes the signed-in user's uid, token and phone as one JSON object to the private file
 * user_info, replacing the file's previous contents. It opens the file through GlobalUtil.context,
 * which UserCenterActivity sets. Any failure is only logged.
 */
package com.game.sdk.reconstract.manager;

import android.content.Context;

import com.game.sdk.reconstract.presenter.UserModel;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.ULogUtil;

import org.json.JSONObject;

import java.io.FileOutputStream;

/**
 * Keeps the signed-in user in the app's file "user_info", as JSON.
 */
public class FileUserInfoManager {
    private static final String TAG = FileUserInfoManager.class.getName();
    private static final FileUserInfoManager instance = new FileUserInfoManager();

    public static FileUserInfoManager getInstance() {
        return instance;
    }

    public void saveUser(UserModel.User user) {
        try {
            // A null uid, token or phone leaves its key out, because JSONObject.put drops a key
            // whose value is null.
            JSONObject json = new JSONObject().put("uid", user.uid).put("token", user.token).put("phone", user.phone);
            FileOutputStream out = GlobalUtil.context.openFileOutput("user_info", Context.MODE_PRIVATE);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            ULogUtil.d(TAG, "[saveUser] failed: " + e);
        }
    }
}
