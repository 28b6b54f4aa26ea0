package com.android.adcdn.sdk.kit.helper;

import android.content.Context;

/**
 * What an ad config needs of the started SDK.
 */
public interface IADMobGenConfiguration {

    String getAppId();

    Context getAdMobSdkContext();
}
