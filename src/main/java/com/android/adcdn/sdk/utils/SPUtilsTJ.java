/*
 * Reads and writes one private SharedPreferences file. put keeps a Long as a long and any other
 * value as its String.valueOf text, and every write uses apply.
 */
package com.android.adcdn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences, all in one file.
 */
public class SPUtilsTJ {

    private static final String FILE_NAME = "adcdn_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // An Integer lands here, so 5 is stored as "5" and only getString can read it back;
            // getLong on that key throws ClassCastException. A null is stored as "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
