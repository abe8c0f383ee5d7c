// Stand-in for the Mobile Ads SDK's load error: the stand-in loads give it when they do not fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
