package com.game.usdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.game.usdk.GameUSDK;
import com.game.usdk.example.ExampleActivity;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The channel plug-in's jobs, through the example host activity and the GM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaimaoPlatformSDKTest {
    /**
     * Each listener call in order, as the method name followed by its arguments; JUnit makes a new
     * test object per test, so this starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * One object serves as every kind of listener, so the same Recorder can be passed to init,
     * login, pay, logout, exit and the real-name query.
     */
    private final Recorder recorder = new Recorder();
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private GuaimaoPlatformSDK sdk;

    @Before
    public void setUp() {
        // The stand-in's sign-in outlives a test, as it would outlive an activity.
        if (GM.isLogin()) {
            GM.logout();
            idle();
        }
        // setup() runs the activity through create, start and resume and makes it visible, which
        // is what attaches its window for gmHearsTheWindowAttach.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        sdk = activity.sdk;
        // Runs what the activity queued while starting, so tests begin with it settled.
        idle();
    }

    @Test
    public void applicationHooksReachGm() {
        GuaimaoApplication channelApplication = GuaimaoApplication.getInstance();
        assertNotNull(channelApplication);
        assertTrue(log("GM").contains("initApplication: " + channelApplication));
        assertTrue(log("GM").contains("attachBaseContext: " + channelApplication.getBaseContext()));
    }

    @Test
    public void gmHearsTheWindowAttach() {
        assertTrue(log("GM").contains("onAttachedToWindow"));
    }

    @Test
    public void initTellsTheListener() {
        sdk.init(activity, recorder);
        idle();
        assertEquals(List.of("initSuccess"), heard);

        // Without a switch-account listener, init fails at once: heard.get(1) is checked with no
        // idle() in between.
        GameUSDK.getInstance().setSwitchAccountListener(null);
        sdk.init(activity, recorder);
        assertEquals("initFail -1 请在init接口前设置切换帐号回调，详见文档", heard.get(1));

        // With no params, init reports nothing at all, even after idle(), so heard stays at the
        // two earlier lines.
        GameUSDK.getInstance().setParams(null);
        sdk.init(activity, recorder);
        idle();
        assertEquals(2, heard.size());
    }

    @Test
    public void loginGivesTheGameGmsUser() throws Exception {
        sdk.login(activity, recorder);
        idle();
        // The uid GM gave is taken from its latest "login uid: " line, so the test needs no
        // knowledge of how GM picks it.
        String uid = lastLine("GM", "login uid: ");
        // The token has to be 36 characters of hex digits and dashes, the shape of a UUID string.
        assertTrue(heard.get(0).matches("loginSuccess " + uid + " [0-9a-f-]{36}"));
        // After login the plug-in holds the uid as JSON in payExtData, ready for later payments.
        assertEquals("{\"userId\":\"" + uid + "\"}", sdk.payExtData);

        // The injected answer is handled on this thread, so loginFail -1 is already in heard
        // without idle().
        gm(201, null);
        assertEquals("loginFail -1 登录失败", heard.get(1));

        // Signing GM out and then answering 202 makes the plug-in sign in again; GM logs a new
        // "login uid: " line, and the success must carry that uid.
        GM.logout();
        idle();
        gm(202, null);
        idle();
        assertTrue(heard.get(2).startsWith("loginSuccess " + lastLine("GM", "login uid: ") + " "));
    }

    @Test
    public void loginAskedBeforeInitRunsOnceInitSucceeds() {
        // A plug-in that has not finished init yet: its login is held, nothing is heard until
        // idle(), and then initSuccess comes first and loginSuccess after it.
        GuaimaoPlatformSDK fresh = new GuaimaoPlatformSDK(activity);
        fresh.init(activity, recorder);
        fresh.login(activity, recorder);
        assertTrue(heard.isEmpty());
        idle();
        assertEquals("initSuccess", heard.get(0));
        assertTrue(GM.isLogin());
        assertTrue(heard.stream().anyMatch(line -> line.startsWith("loginSuccess ")));
    }

    @Test
    public void payHandsTheOrderToGm() throws Exception {
        GameUOrder order = new GameUOrder();
        order.productId = "gem60";
        order.productPrice = "6";
        order.zoneName = "S1";
        // Paying while signed out reaches neither GM nor the listener: no "pay: " line and nothing
        // heard.
        sdk.pay(activity, order, recorder);
        idle();
        assertTrue(lastLine("GM", "pay: ") == null && heard.isEmpty());

        sdk.login(activity, recorder);
        idle();
        heard.clear();
        sdk.pay(activity, order, recorder);
        idle();
        String payInfo = lastLine("GM", "pay: ");
        // The order leaves roleId unset, and the test expects it to reach GM as an empty value
        // followed by a comma.
        assertTrue(payInfo, payInfo.contains("productId=gem60") && payInfo.contains("productPrice=6")
                && payInfo.contains("zoneName=S1") && payInfo.contains("roleId=,"));
        // GM's own answer to pay is a failure, reported as payFail -1; success is reached only by
        // injecting 400 below.
        assertEquals(List.of("payFail -1 支付失败"), heard);

        gm(400, null);
        assertEquals("paySuccess", heard.get(1));
    }

    @Test
    public void logoutTellsTheSwitchAccountListener() throws Exception {
        // Recorder is both the switch-account listener and the logout listener, yet heard holds
        // exactly one logoutSuccess, so the sign-out is reported only once.
        GameUSDK.getInstance().setSwitchAccountListener(recorder);
        sdk.init(activity, recorder);
        sdk.login(activity, recorder);
        idle();
        heard.clear();
        sdk.logout(activity, recorder);
        idle();
        assertEquals(List.of("logoutSuccess"), heard);
        assertFalse(GM.isLogin());

        // Injecting 301 gives logoutFail -1, added straight after the success without idle().
        gm(301, null);
        assertEquals("logoutFail -1 注销登录失败", heard.get(1));
    }

    @Test
    public void reportDataSendsTheRoleToGm() {
        GameUGameData role = role();
        // Four report types go in and three reach GM, in order 1002 as dataType=2, 1003 as 1 and
        // 1004 as 3; 1001 sends nothing. Each is sent at once, with no idle() needed.
        for (int dataType : new int[]{1002, 1003, 1004, 1001}) {
            role.dataType = dataType;
            sdk.reportData(role);
        }
        List<String> sent = log("GM").stream().filter(line -> line.startsWith("submitRoleInfo: ")).collect(Collectors.toList());
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).contains("dataType=2") && sent.get(1).contains("dataType=1") && sent.get(2).contains("dataType=3"));
        // The role's remainCoin of "300" arrives under the name balance, while roleId, roleLevel
        // and zoneName keep their names.
        assertTrue(sent.get(0), sent.get(0).contains("roleId=r1") && sent.get(0).contains("roleLevel=12")
                && sent.get(0).contains("zoneName=S1") && sent.get(0).contains("balance=300"));
    }

    @Test
    public void exitSendsTheRoleOnceConfirmed() throws Exception {
        GameUGameData role = role();
        role.dataType = 1004;
        // Reports the role first, so that exit has a role to send again once confirmed.
        sdk.reportData(role);
        sdk.exit(activity, recorder);
        // Exit shows a dialog and waits: nothing is heard until its positive button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(heard.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the click the role is sent once more as dataType=4, then exitSuccess follows.
        assertTrue(lastLine("GM", "submitRoleInfo: ").contains("dataType=4"));
        assertEquals(List.of("exitSuccess"), heard);
    }

    @Test
    public void realNameReachesTheHost() throws Exception {
        sdk.queryAntiAddiction(activity, recorder);
        sdk.showFXRealNameView();
        // Both calls end in the host's queryAntiAddiction with this same recorder, so
        // showFXRealNameView reuses the listener passed to the earlier query.
        String query = "[host] queryAntiAddiction, listener: " + recorder;
        assertEquals(2, log("GameUSDK").stream().filter(query::equals).count());

        // The plug-in logs this answer as a "[Guaimao] log: " line through the host's logger,
        // under tag GameUSDK.
        gm(609, 602);
        assertTrue(log("GameUSDK").contains("[Guaimao] log: 8-17岁"));
    }

    @Test
    public void lifecycleReachesGm() {
        // Counting the lines first leaves only the GM lines from this sequence; restart() calls
        // onRestart and then onStart before resume() gives onResume.
        int before = log("GM").size();
        controller.pause().stop().restart().resume();
        List<String> calls = log("GM").subList(before, log("GM").size());
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume"), calls);
    }

    private static GameUGameData role() {
        GameUGameData role = new GameUGameData();
        role.roleId = "r1";
        role.roleName = "hero";
        role.roleLevel = 12;
        role.zoneId = "1";
        role.zoneName = "S1";
        role.remainCoin = "300";
        return role;
    }

    private static void idle() {
        // Drains the main looper, including tasks that queued tasks post while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> log(String tag) {
        // All messages logged under the tag, oldest first, without their levels.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The rest of the last line under the tag that starts with the prefix, or null. */
    private static String lastLine(String tag, String prefix) {
        List<String> lines = log(tag).stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
        // With GM lines "pay: a" and then "pay: b", lastLine("GM", "pay: ") gives "b"; with no
        // match it gives null.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).substring(prefix.length());
    }

    /** An answer the GM stand-in never sends, handed to the listener that the plug-in installed. */
    private static void gm(int what, Object obj) throws Exception {
        // Reads GM's private static field, hence get(null); it holds whatever listener the plug-in
        // installed last.
        Field listener = GM.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((GmListener) listener.get(null)).onCallBack(Message.obtain(null, what, obj));
    }

    /**
     * It also implements GameURealNameListener, which declares no methods, so the real-name query
     * can take it too.
     */
    private class Recorder implements GameUInitListener, GameULoginListener, GameULogoutListener, GameUPayListener,
            GameUExitListener, GameURealNameListener {
        public void initSuccess() {
            heard.add("initSuccess");
        }

        public void initFail(int code, String msg) {
            heard.add("initFail " + code + " " + msg);
        }

        public void loginSuccess(String uid, String token) {
            heard.add("loginSuccess " + uid + " " + token);
        }

        public void loginFail(int code, String msg) {
            heard.add("loginFail " + code + " " + msg);
        }

        public void logoutSuccess() {
            heard.add("logoutSuccess");
        }

        public void logoutFail(int code, String msg) {
            heard.add("logoutFail " + code + " " + msg);
        }

        public void paySuccess() {
            heard.add("paySuccess");
        }

        public void payFail(int code, String msg) {
            heard.add("payFail " + code + " " + msg);
        }

        public void exitSuccess() {
            heard.add("exitSuccess");
        }
    }
}
