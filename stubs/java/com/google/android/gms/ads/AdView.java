// Stand-in for the ad SDK's AdView: ad service not rebuilt here; loadAd records the request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Records the request; no ad is fetched or drawn. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
