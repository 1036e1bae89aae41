package com.game.sdk.reconstract.base;

/**
 * SDK settings: the debug switch and the account server's address.
 */
public class Config {
    private static boolean isDebug = true;

    // The account server; by default the stand-in that the README starts on this machine.
    private static String serverUrl = "http://localhost:8765/";

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
