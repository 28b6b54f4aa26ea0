package com.android.adcdn.sdk.kit.controller.viewcontrol;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.helper.ADIntent;

/**
 * What a network's adapter reports of one splash attempt.
 */
public abstract class ADMobGenCallBack {

    protected AdcdnSplashView splashView;
    protected ADIntent adIntent;
    protected boolean flag;

    public ADMobGenCallBack(AdcdnSplashView splashView, ADIntent adIntent, boolean flag) {
        this.splashView = splashView;
        this.adIntent = adIntent;
        this.flag = flag;
    }

    public abstract void onFailed(String nid, String message);

    public abstract void onSucceed();

    public abstract void onAdShow();

    public abstract void onAdClick();

    public abstract void onAdDismissed();

    public abstract void moniter();

    public abstract void onAdExposure();

    /**
     * @param time how long the ad has been shown, in milliseconds
     */
    public abstract void onTime(long time);

    public abstract void onRePonse();

    public abstract void onTimeOut();
}
