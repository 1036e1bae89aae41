package com.game.sdk.reconstract.ui;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class NewLoginHasAccount {

    /**
     * Shows the password; the show icon takes the hide icon's place.
     */
    public static void PwdShow(EditText pwd, View hideIcon, View showIcon) {
        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwd.setSelection(pwd.length());
        hideIcon.setVisibility(View.GONE);
        showIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the password; the hide icon takes the show icon's place.
     */
    public static void PwdHide(EditText pwd, View hideIcon, View showIcon) {
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd.setSelection(pwd.length());
        showIcon.setVisibility(View.GONE);
        hideIcon.setVisibility(View.VISIBLE);
    }
}
