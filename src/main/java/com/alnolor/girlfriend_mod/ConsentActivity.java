/*
 * Asks the ad consent SDK for the user's consent status, turns it into a single stored flag for
 * personalized ads, and then hands off to MainActivity. onCreate starts requestConsentInfo, and
 * its callback either decides at once or, when the status is UNKNOWN for a user in the EEA or at
 * an unknown location, loads the consent form, whose close or error callback decides. Each
 * deciding path goes through saveConsentAndOpenMain, which stores the inverted choice in the same
 * preference file and key that MainActivity reads in its onCreate.
 */
package com.alnolor.girlfriend_mod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    /**
     * These two names must stay equal to MainActivity's prefsName and consentPrefKey, or the
     * choice saved here is never read back.
     */
    public static final String prefsName = "kcmor6r8i";
    private static final String consentPrefKey = "Srltyt1dgfr4viy1";
    private ConsentForm consentForm;

    /**
     * Stores !consentGiven. finish() removes this screen from the back stack, so pressing back
     * from MainActivity does not return here.
     */
    private void saveConsentAndOpenMain(boolean consentGiven) {

        // commit() writes synchronously, so the flag is on disk before MainActivity's onCreate
        // reads it right after the activity switch.
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean(consentPrefKey, !consentGiven)
                .commit();

        startActivity(new Intent(this, MainActivity.class));
        finish();

    }

    private void showConsentForm() {

        // If the string resource does not parse as a URL, the exception is swallowed and null is
        // passed to the builder.
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(getString(R.string.K7onh8ij));
        } catch (MalformedURLException e) {
            // Ignore
        }

        consentForm = new ConsentForm.Builder(ConsentActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is fetched asynchronously by load(), so it can only be shown
                        // from this callback.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Any status other than PERSONALIZED, including NON_PERSONALIZED, is saved
                        // as non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {

                            saveConsentAndOpenMain(true);

                        } else {

                            saveConsentAndOpenMain(false);

                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                        // A form that fails to load or show is treated like a refusal, and the app
                        // still continues to MainActivity.
                        saveConsentAndOpenMain(false);

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();

    }

    private void requestConsentInfo() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.gxeewea3wey)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // The EEA check uses the location from the consent info update that just finished.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {

                    switch (consentStatus) {
                        case PERSONALIZED: saveConsentAndOpenMain(true); break;
                        case NON_PERSONALIZED: saveConsentAndOpenMain(false); break;
                        case UNKNOWN: showConsentForm(); break;
                        default: break;
                    }

                } else {
                    // Outside the EEA, personalized ads are stored without showing any form.
                    saveConsentAndOpenMain(true);
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the consent service cannot be reached, non-personalized ads are stored and
                // the app still opens.
                saveConsentAndOpenMain(false);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ekya2hf);

        requestConsentInfo();

    }
}
