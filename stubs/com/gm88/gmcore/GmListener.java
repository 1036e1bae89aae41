// Stand-in for the channel's sign-in and billing SDK (not rebuilt).
package com.gm88.gmcore;

import android.os.Message;

public interface GmListener {
    void onCallBack(Message mMessage);
}
