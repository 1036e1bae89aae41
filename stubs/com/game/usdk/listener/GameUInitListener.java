// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.listener;

public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
