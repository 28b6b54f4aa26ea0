package com.android.adcdn.sdk.kit.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layout a splash ad is shown in.
 */
public abstract class BaseSplashView extends RelativeLayout {

    public BaseSplashView(Context context) {
        super(context);
    }
}
