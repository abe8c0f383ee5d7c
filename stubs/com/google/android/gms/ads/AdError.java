// Stand-in for the Mobile Ads SDK's error of a full-screen ad.
package com.google.android.gms.ads;

public class AdError {
}
