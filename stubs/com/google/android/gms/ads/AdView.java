/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: with no ad server, no ad
 * ever loads. Only the members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner that stays empty.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends no request, while the SDK's banner fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
