package com.android.adcdn.sdk.thirdparty.adnet;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.controller.viewcontrol.ADMobGenCallBack;
import com.android.adcdn.sdk.kit.helper.ADIntent;
import com.android.adcdn.sdk.kit.helper.IADMobGenSplashAdController;

/**
 * Stand-in for one ad network's SDK and its adapter, markName "adnet"; it reaches no service. An
 * entry with a third_plc_id is filled with a plain solid-coloured view that is shown for a few
 * seconds and then dismissed; an empty third_plc_id has no ad.
 */
public class SplashAdControllerImp implements IADMobGenSplashAdController {

    private static final int SHOW_SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public RelativeLayout createSplashContainer(AdcdnSplashView splashView, boolean isFullScreen) {
        RelativeLayout container = new RelativeLayout(splashView.getActivity());
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    @Override
    public void loadAd(AdcdnSplashView splashView, RelativeLayout container, ADIntent adIntent, final ADMobGenCallBack callBack) {
        if (TextUtils.isEmpty(adIntent.getAdPlaceId())) {
            callBack.onFailed("40020", "no ad for this placement");
            return;
        }
        View ad = new View(splashView.getActivity());
        ad.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onAdClick();
            }
        });
        container.addView(ad, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Scheduled before the ad is reported shown, so that a teardown from onAdShow cancels it.
        countDown(callBack, 1);
        callBack.onSucceed();
        callBack.onAdShow();
        callBack.onAdExposure();
    }

    /**
     * Reports the shown time, in milliseconds, each second, and dismisses the ad at the end.
     */
    private void countDown(final ADMobGenCallBack callBack, final int second) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.onTime(second * 1000L);
                if (second < SHOW_SECONDS) {
                    countDown(callBack, second + 1);
                } else {
                    callBack.onAdDismissed();
                }
            }
        }, 1000);
    }

    @Override
    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
    }
}
