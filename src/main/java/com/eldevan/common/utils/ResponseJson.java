package com.eldevan.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A server reply {"head":{"result":N},"body":...}; body is a JSONObject or JSONArray. */
public class ResponseJson {
    public Head head = new Head();
    public Object body;

    public static class Head {
        public int result;
    }

    /** null when the text is no such reply. */
    public static ResponseJson parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ResponseJson rj = new ResponseJson();
            rj.head.result = json.getJSONObject("head").getInt("result");
            rj.body = json.opt("body");
            return rj;
        } catch (JSONException e) {
            return null;
        }
    }
}
