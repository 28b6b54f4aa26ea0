/*
 * Polls SDKUtil for the placement's entries every 100 ms and sends the handler message 0 once they
 * are found or the checks run out, unless stopRead came first.
 */
package com.android.adcdn.sdk.kit.widget;

import android.app.Activity;
import android.os.Handler;

import com.android.adcdn.sdk.utils.SDKUtil;

import org.json.JSONArray;

/**
 * Waits for the placement's entries to arrive with the config, for a few seconds at most, then
 * sends the handler one message.
 */
public class CheckThread extends Thread {

    /**
     * 30 checks 100 ms apart make about 3 s of waiting before the message goes regardless.
     */
    private static final int CHECK_TIMES = 30;
    private static final long CHECK_INTERVAL = 100L;

    private Handler handler;
    private String adId;
    private volatile boolean isStop = false;

    public CheckThread(Handler handler, Activity activity, String adId) {
        this.handler = handler;
        this.adId = adId;
    }

    @Override
    public void run() {
        for (int i = 0; i < CHECK_TIMES && !isStop; i++) {
            JSONArray adList = SDKUtil.getInstance().getAdPlace(adId);
            if (adList != null && adList.length() > 0) {
                break;
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
        // The message is sent both on success and on timeout, so the handler must look the entries
        // up again.
        if (!isStop) {
            handler.sendEmptyMessage(0);
        }
    }

    public void stopRead() {
        isStop = true;
        interrupt();
    }
}
