// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk;

import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.model.GameUParams;

/**
 * The host's entry point: the game's params and its switch-account listener, which the channel reads at init.
 */
public class GameUSDK {
    private static final GameUSDK instance = new GameUSDK();

    private GameUParams params;
    private GameULogoutListener switchAccountListener;

    public static GameUSDK getInstance() {
        return instance;
    }

    public GameUParams getParams() {
        return params;
    }

    public void setParams(GameUParams params) {
        this.params = params;
    }

    public GameULogoutListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(GameULogoutListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }
}
