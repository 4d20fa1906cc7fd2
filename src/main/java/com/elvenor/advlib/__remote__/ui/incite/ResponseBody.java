/*
 * unMarshal never throws: text that isn't a JSON object gives code -1 with the raw text as
 * message, and a missing code also reads -1.
 */
package com.elvenor.advlib.__remote__.ui.incite;

import org.json.JSONObject;

/**
 * A service's answer: {"code":0,"message":"..."}; code 0 is success.
 */
public class ResponseBody {

    public int code;
    public String message;

    public static ResponseBody unMarshal(String json) {
        ResponseBody body = new ResponseBody();
        try {
            JSONObject obj = new JSONObject(json);
            body.code = obj.optInt("code", -1);
            body.message = obj.optString("message");
        } catch (Exception e) {
            body.code = -1;
            body.message = String.valueOf(json);
        }
        return body;
    }
}
