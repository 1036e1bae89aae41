package com.game.sdk.reconstract.listeners;

/**
 * Told on the main thread how an account server request ended.
 */
public abstract class HttpRequestCallback {

    /**
     * @param data the server's answer, a {@link com.game.sdk.reconstract.base.BaseResult}
     */
    public void onSuccess(Object data) {
    }

    /**
     * @param msg why the server refused the request, or why it could not be made
     */
    public void onFail(String msg) {
    }
}
