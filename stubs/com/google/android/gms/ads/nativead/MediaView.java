/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: with no ad server, no ad
 * ever loads. Only the members this app calls.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
