package com.game.sdk.reconstract.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the account server: code 0 means done, any other code a refusal told by msg.
 */
public class BaseResult {
    public int code;
    public String msg;
    // The first digit of the code just sent, for the code field's hint.
    public String firstNum;
    // The whole answer, as the server sent it.
    public String json;

    public static BaseResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        BaseResult result = new BaseResult();
        result.code = object.getInt("code");
        result.msg = object.optString("msg");
        result.firstNum = object.optString("firstNum");
        result.json = json;
        return result;
    }
}
