// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.model;

import java.util.Properties;

/**
 * The game's account params (appid, appkey, ...).
 */
public class GameUParams extends Properties {

    public int getInt(String key) {
        return Integer.parseInt(getProperty(key, "0"));
    }
}
