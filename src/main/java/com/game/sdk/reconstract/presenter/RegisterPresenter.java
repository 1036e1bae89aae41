package com.game.sdk.reconstract.presenter;

import android.text.TextUtils;
import android.widget.EditText;

import com.game.sdk.reconstract.base.BaseResult;
import com.game.sdk.reconstract.listeners.HttpRequestCallback;
import com.game.sdk.reconstract.manager.RegisterManager;
import com.game.sdk.reconstract.ui.UserBaseFragment;
import com.game.sdk.reconstract.utils.AppInfoUtils;
import com.game.sdk.reconstract.utils.GlobalUtil;

/**
 * Account requests of a screen: codes by SMS, binding a phone, resetting the password and registering. The
 * screen is read through getPhone, getPassword and getVCode and told of results through its callbacks.
 */
public class RegisterPresenter {
    private final UserBaseFragment view;

    public RegisterPresenter(UserBaseFragment view) {
        this.view = view;
    }

    /**
     * A phone is digits only; its length is left to the screens.
     */
    public static boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone);
    }

    /**
     * A password has 6 to 20 characters.
     */
    public static boolean checkPassport(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    public void doGetVerifyCode(EditText vCodeEditText) {
        RegisterManager.post("sendCode", sendCodeCallback(vCodeEditText), "phone", view.getPhone(), "purpose", "bind");
    }

    public void doGetVerifyCodeChangeBind(EditText vCodeEditText) {
        RegisterManager.postGetVerifyCodeChangeBind(view.getPhone(), "old", sendCodeCallback(vCodeEditText));
    }

    public void doGetVerifyCodeForForgetPwd(EditText vCodeEditText) {
        RegisterManager.post("sendCode", sendCodeCallback(vCodeEditText), "phone", view.getPhone(), "purpose", "forget");
    }

    public void doBindPhone() {
        RegisterManager.post("bindPhone", new ToastFailCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                view.onBindPhoneSuccess();
            }
        }, "phone", view.getPhone(), "password", view.getPassword(), "vcode", view.getVCode());
    }

    public void doForgetPassword() {
        RegisterManager.post("resetPassword", new ToastFailCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                view.resetPwdSuccess(((BaseResult) data).json);
            }
        }, "phone", view.getPhone(), "password", view.getPassword(), "vcode", view.getVCode());
    }

    public void doRegister() {
        RegisterManager.post("register", new ToastFailCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                GlobalUtil.shortToast("注册成功");
            }
        }, "phone", view.getPhone(), "password", view.getPassword(), "vcode", view.getVCode());
    }

    /**
     * Once the code is sent: the screen's countdown starts and the code field's hint gives the code's first digit.
     */
    private HttpRequestCallback sendCodeCallback(final EditText vCodeEditText) {
        return new ToastFailCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                view.sendCodeResult(true, "");
                GlobalUtil.shortToast("验证码发送成功，请注意查收~");
                AppInfoUtils.setETHindAndFocusable(vCodeEditText, ((BaseResult) data).firstNum);
            }
        };
    }

    /**
     * Shows the server's refusal, or why the request could not be made.
     */
    private static class ToastFailCallback extends HttpRequestCallback {
        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            GlobalUtil.shortToast(msg);
        }
    }
}
