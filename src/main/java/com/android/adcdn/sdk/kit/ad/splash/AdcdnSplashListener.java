package com.android.adcdn.sdk.kit.ad.splash;

/**
 * What the app hears of its splash ad.
 */
public interface AdcdnSplashListener {

    void onADFailed(String code, String msg);

    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void moniter();
}
