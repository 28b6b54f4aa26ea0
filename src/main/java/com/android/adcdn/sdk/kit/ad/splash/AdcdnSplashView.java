package com.android.adcdn.sdk.kit.ad.splash;

import android.app.Activity;

import com.android.adcdn.sdk.kit.controller.viewcontrol.SplashConfig;
import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;
import com.android.adcdn.sdk.kit.widget.BaseSplashView;

/**
 * The splash ad an app puts into its layout: built with the Activity and the placement id, then
 * started with loadAd().
 */
public class AdcdnSplashView extends BaseSplashView {

    private Activity activity;
    private String adId;
    private AdcdnSplashListener listener;
    private SplashConfig splashConfig;
    private boolean isDestroy = false;

    public AdcdnSplashView(Activity activity, String adId) {
        super(activity);
        this.activity = activity;
        this.adId = adId;
    }

    public void setListener(AdcdnSplashListener listener) {
        this.listener = listener;
    }

    public AdcdnSplashListener getListener() {
        return listener;
    }

    public String getAdId() {
        return adId;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void loadAd() {
        splashConfig = new SplashConfig(AdcdnMobSDK.instance());
        splashConfig.setView(this);
        splashConfig.reloadAd();
    }

    /**
     * Takes the shown ad down: the network's controller is destroyed and its views removed.
     */
    public void dismissLoad() {
        if (splashConfig != null) {
            splashConfig.onDestroy();
        }
        removeAllViews();
    }

    public void destroy() {
        isDestroy = true;
        dismissLoad();
    }
}
