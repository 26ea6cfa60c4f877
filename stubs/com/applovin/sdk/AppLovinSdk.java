// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): there is nothing to set up.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
    }

    /**
     * Does nothing, unlike the SDK's setup.
     */
    public void initializeSdk() {
    }
}
