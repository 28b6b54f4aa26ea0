package com.android.adcdn.sdk.kit.init;

import android.content.Context;

import com.android.adcdn.sdk.http.UpdataUtil;
import com.android.adcdn.sdk.kit.helper.IADMobGenConfiguration;
import com.android.adcdn.sdk.utils.SDKUtil;

/**
 * The SDK's start: an app calls init once, then shows its splash ads.
 */
public class AdcdnMobSDK implements IADMobGenConfiguration {

    private static AdcdnMobSDK instance;
    private Context context;
    private String appId;

    public static synchronized AdcdnMobSDK instance() {
        if (instance == null) {
            instance = new AdcdnMobSDK();
        }
        return instance;
    }

    /**
     * Loads the config stored last time and fetches a fresh one from the ad server.
     */
    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        SDKUtil.getInstance().setSpConfig();
        UpdataUtil.instance().httpRequestConfig();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Context getAdMobSdkContext() {
        return context;
    }
}
