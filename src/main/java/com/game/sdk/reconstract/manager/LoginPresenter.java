package com.game.sdk.reconstract.manager;

import com.game.sdk.reconstract.ui.UserBaseFragment;

/**
 * The sign-in presenter of an account screen.
 */
public class LoginPresenter {
    private final UserBaseFragment view;

    public LoginPresenter(UserBaseFragment view) {
        this.view = view;
    }
}
