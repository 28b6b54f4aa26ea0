/*
 * Keeps the placement config in memory, a JSON object from placement id to its array of entries,
 * parsed from the copy kept in preferences. It also keeps the splash counter and show times in
 * preferences. setSpConfig must run after the stored copy changes, because getAdPlace reads only
 * memory.
 */
package com.android.adcdn.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.adcdn.sdk.http.UpdataUtil;
import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The placement config, in memory and as stored last time, and the splash counters.
 */
public class SDKUtil {

    public static final String SP_Splash = "Splash";
    public static final String SP_CONFIG = "adcdn_config";
    private static final String SP_SPLASH_COUNT = "adcdn_splash_count";

    private static SDKUtil instance;
    /**
     * Volatile because setSpConfig runs on the network thread while other threads read it. It is
     * replaced whole, never changed in place.
     */
    private volatile JSONObject config;

    public static synchronized SDKUtil getInstance() {
        if (instance == null) {
            instance = new SDKUtil();
        }
        return instance;
    }

    private Context context() {
        return AdcdnMobSDK.instance().getAdMobSdkContext();
    }

    /**
     * Loads the config stored last time into memory: placement id to its entries.
     */
    public void setSpConfig() {
        String json = SPUtilsTJ.getString(context(), SP_CONFIG, "");
        try {
            // Empty or unparseable text leaves config null, so getAdPlace then answers null for
            // every id.
            config = TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (JSONException e) {
            config = null;
        }
    }

    public JSONArray getAdPlace(String adId) {
        // Read once into a local so that a replacement mid-call cannot change it between the null
        // check and the lookup.
        JSONObject current = config;
        return current == null ? null : current.optJSONArray(adId);
    }

    public int getSplashCount() {
        return (int) SPUtilsTJ.getLong(context(), SP_SPLASH_COUNT, 0);
    }

    /**
     * The next splash starts one entry further on; the config is fetched again.
     */
    public void refreshConfig(JSONArray adList, int count) {
        // Example: count 2 of 3 entries stores (2 + 1) % 3 = 0, back to the first. adList must not
        // be empty, because % by zero throws.
        SPUtilsTJ.put(context(), SP_SPLASH_COUNT, (long) ((count + 1) % adList.length()));
        UpdataUtil.instance().httpRequestConfig();
    }

    public void setAdShowTime(String adId, String type, long time) {
        SPUtilsTJ.put(context(), adId + type, time);
    }

    public String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
