package com.game.sdk.reconstract.utils;

import android.widget.EditText;

public class AppInfoUtils {

    /**
     * Hints the first digit of the code just sent and moves the focus to the code field.
     */
    public static void setETHindAndFocusable(EditText editText, String firstNum) {
        editText.setHint("请输入以" + firstNum + "开头的验证码");
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
}
