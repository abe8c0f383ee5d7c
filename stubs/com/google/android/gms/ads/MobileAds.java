// Stand-in for the Mobile Ads SDK's entry point. No ad server is contacted: every stand-in load
// fills, unless a test has said otherwise, and every answer comes on the main looper a moment
// later, as it would over a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static boolean noFill;

    /** Only tests call this: with true, the loads that follow answer onAdFailedToLoad. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    /** For the stand-in loads: whether a load fills. */
    public static boolean fills() {
        return !noFill;
    }

    /** For the stand-in calls: answers on the main looper, never inside the call. */
    public static void post(Runnable answer) {
        // A fixed 100 ms, where the SDK waits on its server.
        new Handler(Looper.getMainLooper()).postDelayed(answer, 100);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
