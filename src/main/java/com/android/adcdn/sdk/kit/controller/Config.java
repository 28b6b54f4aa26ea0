package com.android.adcdn.sdk.kit.controller;

import com.android.adcdn.sdk.kit.helper.IADMobGenConfiguration;

/**
 * Base of an ad type's config: it keeps the started SDK's configuration and the view it loads
 * into. Teardown is reached through onDestroy().
 */
public abstract class Config<T> {

    protected IADMobGenConfiguration configuration;

    public Config(IADMobGenConfiguration configuration) {
        this.configuration = configuration;
    }

    public abstract void setView(T view);

    protected abstract void destroy();

    public void onDestroy() {
        destroy();
    }
}
