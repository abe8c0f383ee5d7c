// Stand-in for the consent SDK's status store. No consent server is asked: the status is the one
// that the stand-in form last recorded, kept in the app's preferences, and the location is
// unknown. Answers come later on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String STATUS_KEY = "status";
    private static boolean outsideEea;
    private static String requestError;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object each call, unlike the SDK's single instance; preferences share the status.
        return new ConsentInformation(context);
    }

    /** Only tests call this: a server that places the user outside the EEA. */
    public static void setLocationOutsideEea(boolean value) {
        outsideEea = value;
    }

    /** Only tests call this: a status request that fails with this error, or none when null. */
    public static void setRequestError(String error) {
        requestError = error;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestError != null) {
                listener.onFailedToUpdateConsentInfo(requestError);
            } else {
                listener.onConsentInfoUpdated(ConsentStatus.valueOf(
                        prefs.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name())));
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !outsideEea;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(STATUS_KEY, consentStatus.name()).commit();
    }
}
