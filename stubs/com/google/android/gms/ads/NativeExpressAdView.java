// Stand-in for Google Mobile Ads' NativeExpressAdView (ads are not rebuilt): a plain view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike Google Mobile Ads, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
