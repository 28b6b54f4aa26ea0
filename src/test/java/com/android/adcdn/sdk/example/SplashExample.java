/*
 * Runs a splash ad from start to end under Robolectric. The test starts a local ad server and
 * points the SDK's addresses at it. It then builds SplashActivity, which sets up the SDK and has
 * AdcdnSplashView load an ad. Next it taps the view that was shown and lets the countdown run to
 * dismissal. Last, it prints the splash records the server kept.
 */
package com.android.adcdn.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashListener;
import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;
import com.android.adcdn.sdk.server.AdServer;
import com.android.adcdn.sdk.utils.AdcdnLogTool;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: an app's splash Activity shows a splash ad, with Robolectric as its host and the ad
 * server stand-in serving stubs/apps.json. Run it with mvn -B test -Dtest=SplashExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    /** The app's side. */
    public static class SplashActivity extends Activity {

        AdcdnSplashView splashView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AdcdnLogTool.isDeBugEnable = true;
            // The app id must be a key in stubs/apps.json, because the server answers any other id
            // with code 4004 and no config.
            AdcdnMobSDK.instance().init(this, "demo_app");
            FrameLayout layout = new FrameLayout(this);
            setContentView(layout);
            // The placement id is looked up in the config for that app.
            splashView = new AdcdnSplashView(this, "demo_splash");
            splashView.setListener(new AdcdnSplashListener() {
                @Override
                public void onADFailed(String code, String msg) {
                    System.out.println("onADFailed " + code + " " + msg);
                }

                @Override
                public void onADPresent() {
                    System.out.println("onADPresent");
                }

                @Override
                public void onADClicked() {
                    System.out.println("onADClicked");
                }

                @Override
                public void onADDismissed() {
                    System.out.println("onADDismissed");
                }

                @Override
                public void moniter() {
                }
            });
            layout.addView(splashView);
            splashView.loadAd();
        }
    }

    /** The host's side: the server, the Activity, one tap, the countdown. */
    @Test
    public void run() throws Exception {
        // Sends the android.util.Log output that Robolectric captures to standard output.
        ShadowLog.stream = System.out;
        AdServer server = new AdServer(new File("stubs/apps.json"));
        // Must run before buildActivity, because onCreate starts the SDK and loads the ad right
        // away.
        server.pointSdkHere();
        // setup() takes the Activity through create, start and resume, so onCreate and loadAd run
        // inside this call.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls at most 500 times at 10 ms, about 5 s, idling the main looper each pass so posted
        // work runs. If no child appears, the tap below fails with a NullPointerException.
        for (int i = 0; i < 500 && activity.splashView.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        ((ViewGroup) activity.splashView.getChildAt(0)).getChildAt(0).performClick();
        // Six virtual seconds cover the five one-second countdown ticks, so the dismissal runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits real time, about 5 s at most, because the post arrives on the server's own thread.
        for (int i = 0; i < 500 && server.received("/advert/adSplash").isEmpty(); i++) {
            Thread.sleep(10);
        }
        System.out.println("the ad server received: " + server.received("/advert/adSplash"));
        server.stop();
    }
}
