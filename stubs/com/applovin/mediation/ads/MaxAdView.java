// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): a banner that shows a plain
// placeholder once loaded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MaxAdView extends View {
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only turns grey; requests no ad.
     */
    public void loadAd() {
        setBackgroundColor(Color.LTGRAY);
    }
}
