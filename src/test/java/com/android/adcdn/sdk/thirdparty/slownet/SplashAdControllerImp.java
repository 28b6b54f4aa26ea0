package com.android.adcdn.sdk.thirdparty.slownet;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.controller.viewcontrol.ADMobGenCallBack;
import com.android.adcdn.sdk.kit.helper.ADIntent;

/**
 * A second network for the tests, markName "slownet": it shows as adnet does, but for third_plc_id
 * "late" it reports a timeout after one second and a failure after two, unless it is destroyed.
 */
public class SplashAdControllerImp extends com.android.adcdn.sdk.thirdparty.adnet.SplashAdControllerImp {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void loadAd(AdcdnSplashView splashView, RelativeLayout container, ADIntent adIntent, final ADMobGenCallBack callBack) {
        if (!"late".equals(adIntent.getAdPlaceId())) {
            super.loadAd(splashView, container, adIntent, callBack);
            return;
        }
        handler.postDelayed(callBack::onTimeOut, 1000);
        handler.postDelayed(() -> callBack.onFailed("1", "late"), 2000);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        handler.removeCallbacksAndMessages(null);
    }
}
