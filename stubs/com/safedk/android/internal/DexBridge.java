// Stand-in for SafeDK, the ad SDK's instrumentation: it has nothing to instrument here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
