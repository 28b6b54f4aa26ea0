package com.android.adcdn.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class CarOnlyIdUtils {

    private static final String KEY_ONLY_ID = "adcdn_only_id";

    /**
     * One id for this install: made on the first call and kept.
     */
    public static String getOnlyID(Context context) {
        String id = SPUtilsTJ.getString(context, KEY_ONLY_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SPUtilsTJ.put(context, KEY_ONLY_ID, id);
        }
        return id;
    }
}
