// Stand-in for the Mobile Ads SDK's interstitial: it shows nothing and closes at once, or fails
// to show when a test has said so.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {

    private static AdRequest lastRequest;
    private static boolean failToShow;
    private FullScreenContentCallback fullScreenContentCallback;

    /** The request of the last load. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    /** Only tests call this: with true, the shows that follow fail. */
    public static void setFailToShow(boolean value) {
        failToShow = value;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        lastRequest = request;
        MobileAds.post(() -> {
            if (MobileAds.fills()) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        MobileAds.post(() -> {
            if (failToShow) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError());
                return;
            }
            // Nothing is displayed, unlike the SDK; dismissal follows the show at once.
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
