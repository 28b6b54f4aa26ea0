/*
 * Logs with the tag ADCDN only while isDeBugEnable is true; otherwise messages are dropped.
 */
package com.android.adcdn.sdk.utils;

import android.util.Log;

public class AdcdnLogTool {

    public static boolean isDeBugEnable = false;

    public static void show(String msg) {
        if (isDeBugEnable) {
            Log.d("ADCDN", msg);
        }
    }
}
