/*
 * Reads and writes one private SharedPreferences file. A Boolean is stored as a boolean and any
 * other value as its String.valueOf text. get picks the reader from the type of the default, so a
 * key must be read with a default of the same kind it was written with.
 */
package com.welrotix.ttsproject.launch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，按默认值或写入值的类型选择存取方法。
 */
public final class SPUtil {
    private static final String FILE_NAME = "sp_data";

    private SPUtil() {}

    /**
     * 保存数据；Boolean 按原类型保存，其他值保存为字符串。
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // An Integer 5 is stored as "5", and a null value becomes the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply commits in the background, but a later get in this process already sees the new
        // value.
        editor.apply();
    }

    /**
     * 读取数据；defaultValue 为 Boolean 时返回 Boolean，否则返回字符串；未保存过时返回 defaultValue。
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default stays null instead of becoming "null", so a missing key reads as null.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
