// Stand-in for the Mobile Ads SDK's banner: a plain view that answers its listener when loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request of the last load. */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Unlike the SDK, a missing ad size raises nothing.
     */
    public void loadAd(AdRequest request) {
        adRequest = request;
        MobileAds.post(() -> {
            if (adListener == null) {
                return;
            }
            if (MobileAds.fills()) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }
}
