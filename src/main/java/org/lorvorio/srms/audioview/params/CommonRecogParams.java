/*
 * Builds a typed map from shared preferences for the keys that subclasses put in the three lists:
 * strings as text, ints from numbers or numeric text, booleans from Boolean values or text. The
 * loops run in that order, so a key listed twice keeps the value from the later loop.
 */
package org.lorvorio.srms.audioview.params;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Recognition parameters read from shared preferences; subclasses list the keys by type.
 */
public class CommonRecogParams {

    protected ArrayList<String> stringParams = new ArrayList<>();

    protected ArrayList<String> intParams = new ArrayList<>();

    protected ArrayList<String> boolParams = new ArrayList<>();

    /**
     * 按各自的类型读出已设置的参数；未设置或无法转换的跳过
     */
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, ?> all = sp.getAll();
        Map<String, Object> map = new HashMap<>();

        for (String key : stringParams) {
            Object value = all.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        for (String key : intParams) {
            Object value = all.get(key);
            if (value instanceof Number) {
                // A stored Float such as 2.9 is truncated to 2.
                map.put(key, ((Number) value).intValue());
            } else if (value != null) {
                // Preference screens store numbers as text.
                try {
                    // Text like " 15 " is trimmed and becomes 15; "1.5" throws, and the key is
                    // skipped.
                    map.put(key, Integer.parseInt(value.toString().trim()));
                } catch (NumberFormatException e) {
                    // not a number: left out
                }
            }
        }
        for (String key : boolParams) {
            Object value = all.get(key);
            if (value instanceof Boolean) {
                map.put(key, value);
            } else if (value != null) {
                // Text here is always put: only "true" in any case gives true, so "1" is stored as
                // false.
                map.put(key, Boolean.parseBoolean(value.toString().trim()));
            }
        }
        return map;
    }
}
