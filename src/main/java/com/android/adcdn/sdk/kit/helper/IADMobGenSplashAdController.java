package com.android.adcdn.sdk.kit.helper;

import android.widget.RelativeLayout;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.controller.viewcontrol.ADMobGenCallBack;

/**
 * A network's splash adapter, found by ControllerImpTool from the entry's markName.
 */
public interface IADMobGenSplashAdController {

    RelativeLayout createSplashContainer(AdcdnSplashView splashView, boolean isFullScreen);

    void loadAd(AdcdnSplashView splashView, RelativeLayout container, ADIntent adIntent, ADMobGenCallBack callBack);

    void destroyAd();
}
