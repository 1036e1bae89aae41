/*
 * Runs each account screen end to end under Robolectric. setUp starts an AccountServer with port
 * 0, points Config at the port it reports, and signs in user u1 with token t1. Each test opens
 * UserCenterActivity on a screen class through start, types and clicks, and then checks toasts,
 * the current screen and the server's stored accounts and codes. Because requests answer from
 * background threads, the checks wait with waitUntil or waitForToast, which keep draining the main
 * looper until the answer has been handled.
 */
package com.game.sdk.reconstract.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.reconstract.R;
import com.game.sdk.reconstract.base.Config;
import com.game.sdk.reconstract.presenter.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * The account screens' jobs, each started from UserCenterActivity against an in-process account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Matches the signed-in user's phone and the prepared account's phone, so codes for the
     * change_old and forget purposes go to it.
     */
    private static final String BOUND_PHONE = "13800000001";
    private static final String NEW_PHONE = "13900000002";
    /**
     * The toast shown when sending a code succeeds; once it appears, the server has stored the
     * code under phone/purpose.
     */
    private static final String SENT = "验证码发送成功，请注意查收~";

    private AccountServer server;
    /**
     * An account that already has a phone and the password oldpass. The bind tests store a blank
     * Account under u1 instead, so their phone starts out null.
     */
    private AccountServer.Account account;
    /**
     * Set by start; each test opens one activity, and stepping between screens happens inside it.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0);
        Config.setServerUrl("http://localhost:" + server.port() + "/");
        // Token t1 must equal the token of the Account stored under u1, since every request
        // carries the uid and token of this user.
        UserModel.getInstance().setUser(new UserModel.User("u1", "t1", BOUND_PHONE));
        account = new AccountServer.Account("t1");
        account.phone = BOUND_PHONE;
        account.password = "oldpass";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindPhone() {
        server.accounts.put("u1", new AccountServer.Account("t1"));
        start(NewBindPhoneFragment.class);
        // With the phone field empty, the screen toasts "请输入手机号" without sending any request.
        click(R.id.v_code_send_button);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String code = sendCode(R.id.et_login_entrance_user_phone_gm, NEW_PHONE, "bind");
        TextView button = view(R.id.v_code_send_button);
        // The countdown has started: one second after the send, 59 seconds remain and the button
        // shows 59s.
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", button.getText().toString());
        // The hint is built from the first digit the server returns for the code just sent.
        assertEquals("请输入以" + code.charAt(0) + "开头的验证码", text(R.id.et_v_code_gm, null).getHint().toString());

        List<Intent> broadcasts = new ArrayList<>();
        // Registered before the bind, so the bc_has_bound_a_phone broadcast is caught when the
        // main looper delivers it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("bc_has_bound_a_phone"));
        text(R.id.et_v_code_gm, code);
        text(R.id.et_login_entrance_user_password_gm, "secret1");
        click(R.id.tv_find_back_password_btn_gm);
        waitForToast("手机绑定成功");
        assertEquals(1, broadcasts.size());
        assertEquals(NEW_PHONE, server.accounts.get("u1").phone);
        assertEquals("secret1", server.accounts.get("u1").password);

        // The bound-phone dialog; pressing its button and then idling lets the screen finish the
        // activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindPhoneNeedsAPasswordOf6To20Characters() {
        server.accounts.put("u1", new AccountServer.Account("t1"));
        start(NewBindPhoneFragment.class);
        String code = sendCode(R.id.et_login_entrance_user_phone_gm, NEW_PHONE, "bind");
        text(R.id.et_v_code_gm, code);
        // A 5-character password and then a 21-character one both fall outside the 6 to 20
        // characters the screen accepts, so no bind request goes out.
        text(R.id.et_login_entrance_user_password_gm, "12345");
        click(R.id.tv_find_back_password_btn_gm);
        text(R.id.et_login_entrance_user_password_gm, "123456789012345678901");
        click(R.id.tv_find_back_password_btn_gm);
        // settle leaves time for any request that did go out, so the null phone proves that none
        // bound it.
        settle();
        assertNull(server.accounts.get("u1").phone);
    }

    @Test
    public void eyeIconsShowAndHideThePassword() {
        start(NewBindPhoneFragment.class);
        EditText password = text(R.id.et_login_entrance_user_password_gm, "secret1");
        click(R.id.icon_eye_hide);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(View.VISIBLE, view(R.id.icon_eye_show).getVisibility());
        assertEquals(View.GONE, view(R.id.icon_eye_hide).getVisibility());
        click(R.id.icon_eye_show);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.VISIBLE, view(R.id.icon_eye_hide).getVisibility());
    }

    @Test
    public void changeBindStep1ChecksTheCodeOfTheBoundPhone() {
        server.accounts.put("u1", account);
        start(NewChangeBindPhoneFragment.class);
        String code = sendCode(R.id.et_change_bind_phone_gm, BOUND_PHONE, "change_old");
        // The wrong code is chosen so that it can never equal the real one.
        text(R.id.et_v_code_gm, code.equals("000000") ? "111111" : "000000");
        click(R.id.tv_next_btn_gm);
        waitForToast("验证码错误");

        text(R.id.et_v_code_gm, code);
        view(R.id.tv_next_btn_gm).performClick();
        // Edited after the click: the next screen's oldvCode must still be the code at click time,
        // not the edited text.
        text(R.id.et_v_code_gm, code + "9"); // edited while the check is in flight
        waitUntil(() -> screen() instanceof NewChangeBindPhoneNextFragment);
        assertEquals(code, screen().getArguments().getString("oldvCode"));
    }

    @Test
    public void changeBindStep2TakesAnElevenDigitPhone() {
        start(NewChangeBindPhoneNextFragment.class, "oldvCode", "123456");
        // Ten digits are refused before any request is made.
        text(R.id.et_change_bind_phone_gm, "1390000000");
        click(R.id.tv_next_btn_gm);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        text(R.id.et_change_bind_phone_gm, NEW_PHONE);
        click(R.id.tv_next_btn_gm);
        // The step to the finish screen happens on the click alone, and it carries both the new
        // phone and oldvCode as arguments.
        assertTrue(screen() instanceof NewChangeBindPhoneFinishFragment);
        assertEquals(NEW_PHONE, screen().getArguments().getString("phone"));
        assertEquals("123456", screen().getArguments().getString("oldvCode"));
    }

    @Test
    public void changeBindStep3BindsTheNewPhone() throws Exception {
        server.accounts.put("u1", account);
        // Seeds the code the server expects for the bound phone, so oldvCode 123456 passes when
        // step 3 submits.
        server.codes.put(BOUND_PHONE + "/change_old", "123456");
        start(NewChangeBindPhoneFinishFragment.class, "phone", NEW_PHONE, "oldvCode", "123456");
        assertEquals(NEW_PHONE, ((TextView) view(R.id.tv_change_bind_new_phone_gm_gm)).getText().toString());
        click(R.id.tv_finish_btn_gm);
        // An empty code field is refused on the screen before any request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        click(R.id.v_code_send_button);
        waitForToast(SENT);
        text(R.id.et_change_bind_code_gm, server.codes.get(NEW_PHONE + "/change_new"));
        click(R.id.tv_finish_btn_gm);
        waitUntil(() -> screen() instanceof NewChangeBindSuccessFragment);
        assertEquals(NEW_PHONE, account.phone);
        assertEquals(NEW_PHONE, UserModel.getInstance().getUser().phone);
        // The user_info file written by FileUserInfoManager must also hold the new phone;
        // try-with-resources closes the Scanner.
        try (Scanner saved = new Scanner(new FileInputStream(activity.getFileStreamPath("user_info")), "UTF-8")) {
            assertTrue(saved.nextLine().contains("\"phone\":\"" + NEW_PHONE + "\""));
        }
        assertEquals("修改成功", ((TextView) view(R.id.tv_new_gm_success)).getText().toString());

        click(R.id.rl_close_gm);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeBindStep3RefusalOpensTheFailPage() {
        server.accounts.put("u1", account);
        start(NewChangeBindPhoneFinishFragment.class, "phone", NEW_PHONE, "oldvCode", "123456");
        // No code was sent for NEW_PHONE, so the server refuses this one, and its message appears
        // on the fail page.
        text(R.id.et_change_bind_code_gm, "654321");
        click(R.id.tv_finish_btn_gm);
        waitUntil(() -> screen() instanceof NewChangeBindFailFragment);
        assertEquals("验证码错误", ((TextView) view(R.id.tv_gm_fail_hint)).getText().toString());
        assertEquals(BOUND_PHONE, account.phone);

        click(R.id.rl_close_gm);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgetPasswordResetsIt() {
        server.accounts.put("u1", account);
        start(NewForgetPassword.class);
        // This is an 11-digit number starting with 2, and the screen refuses it before asking for
        // a code.
        text(R.id.et_login_entrance_user_phone_gm, "23800000001");
        click(R.id.v_code_send_button);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String code = sendCode(R.id.et_login_entrance_user_phone_gm, BOUND_PHONE, "forget");
        text(R.id.et_v_code_gm, code);
        text(R.id.et_login_entrance_user_password_gm, "newpass1");
        click(R.id.tv_find_back_password_btn_gm);
        waitForToast("密码重置成功");
        assertEquals("newpass1", account.password);
    }

    @Test
    public void aServerOutOfReachIsTold() {
        // Stopped before the screen opens, so the connection fails and RegisterManager reports its
        // network message. The send button stays enabled because the countdown never starts.
        server.stop();
        start(NewBindPhoneFragment.class);
        text(R.id.et_login_entrance_user_phone_gm, NEW_PHONE);
        click(R.id.v_code_send_button);
        waitForToast("网络异常，请稍后重试");
        assertTrue(view(R.id.v_code_send_button).isEnabled());
    }

    @Test
    public void smsCodeFillsTheBindScreenAndConfirms() {
        server.accounts.put("u1", new AccountServer.Account("t1"));
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        start(NewBindPhoneFragment.class);
        String code = sendCode(R.id.et_login_entrance_user_phone_gm, NEW_PHONE, "bind");
        text(R.id.et_login_entrance_user_password_gm, "secret1");
        receiveSms("【游戏】您的验证码是" + code + "，5分钟内有效");
        EditText vCode = view(R.id.et_v_code_gm);
        waitUntil(() -> vCode.getText().toString().equals(code));
        // Filling the field does not bind yet; the bind arrives only after 300 ms more of
        // main-looper time.
        assertNull(server.accounts.get("u1").phone);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForToast("手机绑定成功");
        assertEquals(NEW_PHONE, server.accounts.get("u1").phone);
    }

    @Test
    public void smsWithoutTheCodePhraseChangesNothing() {
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        start(NewBindPhoneFragment.class);
        text(R.id.et_login_entrance_user_phone_gm, NEW_PHONE);
        // The body has six digits but lacks the phrase 验证码, and the code field stays empty.
        receiveSms("您的包裹123456已签收");
        settle();
        assertEquals("", ((EditText) view(R.id.et_v_code_gm)).getText().toString());
    }

    @Test
    public void smsCodeFillsTheNewPhoneCode() {
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        start(NewChangeBindPhoneFinishFragment.class, "phone", NEW_PHONE, "oldvCode", "123456");
        receiveSms("您的验证码是246810，请勿告诉他人");
        EditText vCode = view(R.id.et_change_bind_code_gm);
        waitUntil(() -> vCode.getText().toString().equals("246810"));
    }

    /**
     * arguments are name and value pairs; they become intent extras, which UserCenterActivity
     * hands to the screen as its arguments. setup() runs create, start and resume.
     */
    private void start(Class<? extends Fragment> screen, String... arguments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra(UserCenterActivity.EXTRA_FRAGMENT, screen.getName());
        for (int i = 0; i < arguments.length; i += 2) {
            intent.putExtra(arguments[i], arguments[i + 1]);
        }
        activity = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private Fragment screen() {
        // The screen currently shown in the activity's content container.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Types the text (null leaves it) into the field. */
    private EditText text(int id, String text) {
        EditText field = view(id);
        if (text != null) {
            field.setText(text);
        }
        return field;
    }

    private void click(int id) {
        // idle runs only the work already posted to the main looper; a request's answer arrives
        // later and needs waitUntil.
        view(id).performClick();
        idle();
    }

    /** Types the phone, asks for a code and gives the code the server sent for the purpose. */
    private String sendCode(int phoneField, String phone, String purpose) {
        text(phoneField, phone);
        click(R.id.v_code_send_button);
        waitForToast(SENT);
        // Codes are kept per phone and purpose, under the key phone/purpose.
        return server.codes.get(phone + "/" + purpose);
    }

    private void receiveSms(String body) {
        ContentValues sms = new ContentValues();
        sms.put("body", body);
        sms.put("date", System.currentTimeMillis());
        activity.getContentResolver().insert(Uri.parse("content://sms/"), sms);
    }

    /**
     * Runs every task due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests and loaders answer from their own threads: let them, then run what they hand to the main thread. */
    private static void settle() {
        // About 300 ms in total: 30 rounds of a 10 ms sleep followed by draining the main looper.
        for (int i = 0; i < 30; i++) {
            sleep();
            idle();
        }
    }

    private static void waitUntil(BooleanSupplier done) {
        // Gives up after 500 rounds, about 5 seconds, and the final assert turns a timeout into a
        // test failure rather than a hang.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            sleep();
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(String text) {
        // Compares against the most recent toast only, so an older toast with the same text cannot
        // satisfy a later wait once another toast has appeared.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the polling helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
