/*
 * Adapts the GameUSDK Platform hooks (init, login, pay, logout, data reporting, exit, real-name
 * and activity lifecycle) to static GM calls. initPlatform installs one GmListener whose
 * onCallBack switches on Message.what and sends each result to the listener kept in a static
 * field. Each entry method stores its listener before calling GM, so a callback reaches the most
 * recent caller. A login result carries JSON with token and uid, which sendLoginSuccessReq wraps
 * in a GameUPlatformUser for loginVerifyToken; loginSuccess then writes the uid into payExtData.
 * initPlatform must run first, since it registers the callback; a login requested before init
 * succeeds is deferred through needLogin.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.game.sdk.reconstract.base.Config;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuaimaoPlatformSDK extends Platform {
    /**
     * Platform user id from the latest login result, set in sendLoginSuccessReq and read by
     * loginSuccess to build payExtData.
     */
    private static String puid;
    /**
     * Listener fields are static, so they are shared by every instance and overwritten by each new
     * call to the matching entry method.
     */
    private static GameUInitListener initListener;
    private static GameULoginListener loginListener;
    private static GameULogoutListener logoutListener;
    private static GameUPayListener payListener;
    private static GameUExitListener exitListener;
    private static Context exitContext;
    private static GameURealNameListener realNameListener;
    /**
     * Last role data reported with type 1002, 1003 or 1004; uploadRole sends it again with type 4
     * when the exit message arrives.
     */
    private static GameUGameData mGameData;

    //是否已经初始化，若未初始化，登录之前自动初始化：true:已经初始化 false:未进行初始化
    private boolean inited = false;

    //初始化完成后是否需要自动登录
    private boolean needLogin = false;


    public GuaimaoPlatformSDK(Context context) {
        super(context);
    }

    private void writeLog(String msg) {
        LoggerU.i("[Guaimao] log: " + msg);
    }

    /**
     * Registers a decor-view listener that calls GM.onAttachedToWindow when the window attaches;
     * on detach the listener removes itself from that view.
     */
    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        writeLog(" onCreate");
        super.onCreate(context, savedInstanceState);
        context.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                GM.onAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * Without GameUSDK params this returns after an error log and never calls the init listener. A
     * missing switch-account listener fails init through initFail(-1, ...), since the 300 and 301
     * branches call switchAccountListener with no null check. GM.setListener is called before
     * GM.init so that the init result codes are routed to this handler. The context is cast to
     * Activity, so it must be one.
     */
    @Override
    protected void initPlatform(Context context, GameUInitListener listener) {
        writeLog("[PlatformSDK] init");
        initListener = listener;
        // 从游戏方获取的账号参数
        GameUParams params = GameUSDK.getInstance().getParams();
        if (params == null) {
            Log.e("GameUSDK", "未配置appid/appkey，请检查");
            return;
        }

        params.getInt("island");

        this.switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        if (this.switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
            return;
        }
        GM.setListener(new GmListener() {
            @Override
            public void onCallBack(Message mMessage) {
                switch (mMessage.what) {
                    case 100://初始化成功
                        String initSuccessMsg = (String) mMessage.obj;
                        writeLog("初始化sdk成功回调  " + initSuccessMsg);
                        // inited is set only here, so until a success message arrives, each
                        // loginPlatform call starts GM.init again instead of logging in.
                        inited = true;
                        initListener.initSuccess();
                        writeLog("初始化成功");
                        // needLogin is true when loginPlatform ran before init succeeded; the
                        // deferred login is started here.
                        if (needLogin) {
                            GM.login();
                        }
                        break;
                    case 101://初始化失败
                        String errorMsg = (String) mMessage.obj;
                        writeLog("初始化sdk失败回调  " + errorMsg);
                        initListener.initFail(-1, errorMsg);
                        break;
                    case 200://登录成功，返回登录参数
                        String userInfo = (String) mMessage.obj;
                        try {
                            // The message object is a JSON string; getString throws if either
                            // "token" or "uid" is missing, and the exception is only printed, so
                            // the login listener gets no callback.
                            JSONObject mJsonObject = new JSONObject(userInfo);
                            String yok_token = mJsonObject.getString("token");
                            String yok_user_id = mJsonObject.getString("uid");
                            // uid is passed as both user id and user name, so the pdata built
                            // later holds uname equal to the uid.
                            sendLoginSuccessReq(yok_user_id, yok_token, yok_user_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 201://登录失败
                        writeLog("登陆失败回调");
                        if (loginListener != null) {
                            loginListener.loginFail(-1, "登录失败");
                        }
                        break;
                    case 202://取消登录，重新拉起登录
                        writeLog("登陆取消回调");
                        if (loginListener != null) {
                            // A cancelled login restarts the login flow with the stored context
                            // and listener; loginListener is not told about the cancel.
                            login(GuaimaoPlatformSDK.this.platformContext, loginListener);
                        }
                        break;
                    case 300:// 注销账号成功
                        writeLog("注销账号成功回调");
                        // switchAccountListener is non-null here because initPlatform fails init
                        // before installing this handler when it is missing.
                        switchAccountListener.logoutSuccess();
                        break;
                    case 301:// 注销账号失败
                        writeLog("注销账号失败回调");
                        switchAccountListener.logoutFail(-1, "注销登录失败");
                        break;
                    case 400://支付成功
                        writeLog("支付成功回调");
                        if (payListener != null) {
                            payListener.paySuccess();
                        }
                        break;
                    case 401://支付失败
                        writeLog("支付失败回调");
                        if (payListener != null) {
                            payListener.payFail(-1, "支付失败");
                        }
                        break;
                    case 402://支付取消
                        writeLog("支付取消回调");
                        if (payListener != null) {
                            // Cancel is reported through payFail with the same -1 code as a
                            // failure, so callers can tell them apart only by the message text.
                            payListener.payFail(-1, "取消支付");
                        }
                        break;
                    case 500://退出游戏
                        writeLog("退出游戏");
                        // Reports exit with the role data last stored by reportData; if none was
                        // stored, uploadRole sends nothing.
                        uploadRole(4);
                        if (exitListener != null) {
                            exitListener.exitSuccess();
                        }
                        break;
                    case 501:
                        writeLog("显示退出游戏提示框");
                        GM.showQuitDialg();
                        break;
                    case 609://实名信息
                        // The object is unboxed to int; codes 600 to 603 only produce a log line,
                        // and realNameListener is not called from this branch.
                        int nameState = (int) mMessage.obj;
                        switch (nameState) {
                            case 600:
                                //未实名或查询失败
                                writeLog("查询失败或者是未实名");
                                break;
                            case 601:
                                writeLog("0-7岁");
                                break;
                            case 602:
                                writeLog("8-17岁");
                                break;
                            case 603:
                                writeLog("成年");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        GM.init((Activity) context);
        Config.setIsDebug(false);
    }

    /**
     * The context saved here is reused by sendLoginSuccessReq, the login-cancel branch,
     * showFXRealNameView and onNewIntent. When GM.isLogin() is already true, only a log line is
     * written and the listener gets no callback. Before init, needLogin is set and GM.init runs;
     * login starts from the init-success branch. The context must be an Activity because of the
     * cast.
     */
    @Override
    protected void loginPlatform(Context context, GameULoginListener listener) {
        this.platformContext = context;
        loginListener = listener;
        if (inited) {
            if (!GM.isLogin()) {
                GM.login();
            } else {
                writeLog("已登录，请勿重复点击登录");
            }
        } else {
            writeLog("【登录】未初始化");
            needLogin = true;
            GM.init((Activity) context);
        }
    }

    /**
     * puid is recorded even when no login listener is set. pdata is a JSON object with one "uname"
     * key; for userName "123" it is {"uname":"123"}, and a null userName becomes the string "null"
     * through the concatenation.
     */
    private void sendLoginSuccessReq(String userId, String token, String userName) {

        puid = userId;
        if (loginListener != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uname", "" + userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameUPlatformUser platformUser = new GameUPlatformUser(platformContext);
            // 设置平台返回的用户信息
            platformUser.setPuid(userId);
            platformUser.setPtoken(token);
            platformUser.setPdata(obj.toString());

            loginVerifyToken(platformContext, platformUser, loginListener);
        }
    }

    @Override
    protected void loginSuccess(String respData, GameULoginListener loginListener) {
        super.loginSuccess(respData, loginListener);
        try {
            writeLog("respData:" + respData);
            try {
                payExtData = (new JSONObject()).put("userId", puid).toString();
                writeLog("set payExtData:" + payExtData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is stored first, but nothing is paid and no callback is made when context is
     * null or GM.isLogin() is false. data must hold a "paydata" object: optJSONObject returns null
     * when it is absent, the following toString throws, and the catch only prints it. GM.pay is
     * posted to the UI thread, so context must be an Activity.
     */
    @Override
    protected void payPlatform(final Context context, GameUOrder order, final String moid, final String data, GameUPayListener listener) {
        GuaimaoPlatformSDK.payListener = listener;
        if (context != null) {
            writeLog("PlatformSDK 开始支付");
            if (GM.isLogin()) {
                try {
                    final JSONObject orderJsonObj = new JSONObject(data).optJSONObject("paydata");
                    writeLog("GoodsInfo:" + orderJsonObj.toString());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optString yields "" for a missing key, so all 16 keys are always
                            // present in payInfo even when paydata lacks them.
                            Map<String, String> payInfo = new HashMap<>();
                            payInfo.put("productId", orderJsonObj.optString("productId"));
                            payInfo.put("productName", orderJsonObj.optString("productName"));
                            payInfo.put("productPrice", orderJsonObj.optString("productPrice"));
                            payInfo.put("productCount", orderJsonObj.optString("productCount"));
                            payInfo.put("productDesc", orderJsonObj.optString("productDesc"));
                            payInfo.put("coinName", orderJsonObj.optString("coinName"));
                            payInfo.put("coinRate", orderJsonObj.optString("coinRate"));
                            payInfo.put("roleId", orderJsonObj.optString("roleId"));
                            payInfo.put("roleName", orderJsonObj.optString("roleName"));
                            payInfo.put("roleGrade", orderJsonObj.optString("roleGrade"));
                            payInfo.put("roleBalance", orderJsonObj.optString("roleBalance"));
                            payInfo.put("vipLevel", orderJsonObj.optString("vipLevel"));
                            payInfo.put("partyName", orderJsonObj.optString("partyName"));
                            payInfo.put("zoneId", orderJsonObj.optString("zoneId"));
                            payInfo.put("zoneName", orderJsonObj.optString("zoneName"));
                            payInfo.put("gameReceipts", orderJsonObj.optString("gameReceipts"));
                            GM.pay(payInfo);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * The base logout runs first; GM.logout is called only while logged in, and its result arrives
     * as message 300 or 301 at switchAccountListener, not at logoutListener.
     */
    @Override
    public void logout(Context context, GameULogoutListener listener) {
        super.logout(context, listener);
        logoutListener = listener;
        try {
            writeLog("logout");
            if (!GM.isLogin()) {
                writeLog("您还没登录账号呢~");
            } else {
                GM.logout();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only types 1002, 1003 and 1004 are stored and sent, as dataType 2, 1 and 3; for example 1003
     * is sent as "1". Any other type is just logged and leaves mGameData unchanged.
     */
    @Override
    public void reportData(GameUGameData gameData) {
        super.reportData(gameData);
        writeLog("start reportData" + gameData.toString());

        if (gameData.getDataType() == 1003 || gameData.getDataType() == 1002 || gameData.getDataType() == 1004) {
            mGameData = gameData;
            switch (mGameData.getDataType()) {
                case 1002:
                    uploadRole(2);
                    break;
                case 1003:
                    uploadRole(1);
                    break;

                case 1004:
                    uploadRole(3);
                    break;
            }
        } else {
            writeLog("data type :" + gameData.getDataType() + ",ignore!");
        }
    }


    /**
     * 上报角色信息
     *
     * @param type 数据类型
     */
    private void uploadRole(int type) {
        if (mGameData != null) {
            Map<String, String> data = new HashMap<>();
            data.put("dataType", "" + type);//数据类型 1升级\2选择服务器进入\3角色信息\4退出
            data.put("roleId", mGameData.getRoleId());//角色ID
            data.put("roleName", mGameData.getRoleName());//角色名称
            data.put("roleLevel", String.valueOf(mGameData.getRoleLevel()));//角色等级
            data.put("zoneId", mGameData.getZoneId());//服务器ID
            data.put("zoneName", mGameData.getZoneName());//服务器名称
            data.put("balance", mGameData.getRemainCoin());//游戏币剩余额
            data.put("partyName", mGameData.getPartyName());//公会名称
            data.put("vipLevel", mGameData.getVipLevel());//VIP等级
            data.put("roleCTime", mGameData.getRoleCTime() );//角色创建时间
            data.put("roleLevelMTime", mGameData.getRoleLevelMTime());//角色等级变化时间
            GM.submitRoleInfo(data);
        }
    }

    /**
     * Maps a null or empty field to "0" and returns anything else unchanged, e.g. "" gives "0" and
     * "5" gives "5".
     */
    private String formatRoleInfoField(String field) {
        if (TextUtils.isEmpty(field)) {
            return "0";
        }
        return field;
    }

    /**
     * exitSuccess is not called here; it comes later from message 500, which also reports the role
     * with type 4.
     */
    @Override
    public void exit(Context context, GameUExitListener listener) {
        super.exit(context, listener);
        exitListener = listener;
        exitContext = context;
        GM.showQuitDialg();
    }

    /**
     * Uses the context from the last loginPlatform call and the listener from the last
     * queryAntiAddiction call.
     */
    @Override
    public void showFXRealNameView() {
        writeLog("showFXRealNameView");
        queryAntiAddiction(platformContext, realNameListener);
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        writeLog("queryAntiAddiction");
        // The listener is stored before the base call so that showFXRealNameView can reuse it
        // later.
        realNameListener = listener;
        super.queryAntiAddiction(context, listener);

    }

    /**
     * The base class handles the result first, then the same request and result codes are
     * forwarded to GM.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GM.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The new intent is set on the saved context, which must be an Activity, before it goes to GM.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((Activity) platformContext).setIntent(intent);
        GM.onNewIntent(intent);
    }

    /**
     * This and the lifecycle hooks below run the base method and forward to GM's method of the
     * same name; onConfigurationChanged and onDestroy forward nothing to GM.
     */
    @Override
    public void onRestart() {
        Log.i("Lifecycle listener-->>", "onRestart");
        super.onRestart();
        GM.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("Lifecycle listener-->>", "onStart");
        GM.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Lifecycle listener-->>", "onResume");
        GM.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Lifecycle listener-->>", "onPause");
        GM.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Lifecycle listener-->>", "onStop");
        GM.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Lifecycle listener-->>", "onDestroy");
    }

    /**
     * The permission results are forwarded to GM unchanged after the base class has seen them.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        GM.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
