package com.game.sdk.reconstract.utils;

import android.content.Context;
import android.widget.Toast;

public class GlobalUtil {
    // The application context, set by the activity that hosts the account screens.
    public static Context context;

    public static void shortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
