package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner, which no registry here serves: an empty view that fetches nothing
 * and logs, under the tag "AdView", which kind of ad it was asked for.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "1".equals(request.extras.getString("npa")) ? "non-personalized ad requested" : "personalized ad requested");
    }
}
