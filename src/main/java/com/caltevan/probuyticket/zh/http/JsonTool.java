package com.caltevan.probuyticket.zh.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns a JSON object reply into plain collections: objects become HashMap<String, Object>,
 * arrays become ArrayList (of HashMaps for arrays of objects), and scalars stay as the values
 * org.json gives (String, Integer, Boolean, ...). JSON null becomes null, so String.valueOf
 * reads it as "null".
 */
public class JsonTool {

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static HashMap<String, Object> parseJson(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null reply");
        }
        return toMap(new JSONObject(json));
    }

    private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
