/*
 * Turns JSON text, byte arrays or org.json objects into fastjson objects and arrays without
 * letting a parse problem escape: null, empty or unparsable input yields an empty container
 * instead.
 */
package com.gardevex.baselibrary.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JSONUtil {

    public static JSONObject toJSONObject(org.json.JSONObject jsonObject){
        // A null argument throws NullPointerException here instead of producing an empty object.
        return toJSONObject(jsonObject.toString());
    }

    public static JSONObject toJSONObject(byte[] jsonObjStrByte){
        // The bytes are decoded with the platform default charset.
        return toJSONObject(new String(jsonObjStrByte));
    }

    public static JSONObject toJSONObject(String jsonObjStr){
        if(jsonObjStr==null||jsonObjStr.length() == 0)
            return new JSONObject();
        JSONObject result;
        try {
            // A ClassCastException or JSONException from parsing gives an empty object, so callers
            // cannot tell bad text from "{}".
            result = JSONObject.parseObject(jsonObjStr);
        } catch (ClassCastException | JSONException e){
            result = new JSONObject();
        }
        return result;
    }

    public static JSONArray toJSONArray(String jsonArrayStr){
        if(jsonArrayStr==null||jsonArrayStr.length() == 0)
            return new JSONArray();
        JSONArray result;
        try {
            result = JSONArray.parseArray(jsonArrayStr);
        } catch (ClassCastException | JSONException e){
            result = new JSONArray();
        }
        return result;
    }

}
