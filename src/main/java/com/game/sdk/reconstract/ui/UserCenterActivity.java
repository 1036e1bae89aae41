package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.game.sdk.reconstract.utils.GlobalUtil;

/**
 * Hosts the account screens: it shows the screen whose class the intent's "fragment" extra names, with the
 * intent's extras as its arguments. The sign-in that opens it sets UserModel's user first.
 */
public class UserCenterActivity extends FragmentActivity {
    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalUtil.context = getApplicationContext();
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
