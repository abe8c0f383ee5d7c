/*
 * Level-selection screen that shows ads on the way into each level. onCreate reads the inverted
 * consent flag written by ConsentActivity and wires five pairs of level buttons. onResume
 * initializes Mobile Ads and loads an interstitial while a loading layout covers the content. When
 * that load either succeeds or fails, the content is shown and a banner is loaded. A tap records
 * the level, hides the banner, and shows the held interstitial if there is one. openLevel then
 * starts LoadingActivity with that level, either at once, after the ad is dismissed, or after it
 * fails to show. The options menu opens external links or reopens the consent form.
 */
package com.alnolor.girlfriend_mod;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    public static final String prefsName = "kcmor6r8i";
    private static final String consentPrefKey = "Srltyt1dgfr4viy1";
    /**
     * Holds the last tapped level, "1" to "5". openLevel reads it, possibly much later, after the
     * interstitial closes.
     */
    String level;
    /**
     * Set only in onCreate from the stored flag. It decides whether the banner and interstitial
     * requests carry the npa extra.
     */
    private boolean personalizedAds;
    /**
     * Holds an ad only between a successful load and its showing. It is null whenever no ad is
     * ready, which is what onResume and showInterstitialThenOpenLevel check.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private LinearLayout loadingLayout, contentLayout;
    private ConsentForm consentForm;
    private void loadBannerAd() {

        AdRequest bannerAdRequest;

        if (personalizedAds) {

            bannerAdRequest = new AdRequest.Builder()
                    .build();

        } else {

            // The "npa" extra set to "1" makes AdMob serve non-personalized ads for this request.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            bannerAdRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        }

        bannerAd.loadAd(bannerAdRequest);

        // The banner is made visible only when a load succeeds. A failed load leaves its
        // visibility as it was.
        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });

    }

    private void showInterstitialThenOpenLevel() {

        // The banner stays hidden after returning from the level until a later banner load
        // succeeds, which follows the next interstitial load.
        bannerAd.setVisibility(View.GONE);

        // With no ready ad, because the load failed or the ad was already used, the level opens
        // right away without an ad.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        } else {
            openLevel();
        }

    }

    /**
     * Uses the same inverted encoding as ConsentActivity: true means non-personalized.
     */
    private void saveConsent(boolean consentGiven) {
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean(consentPrefKey, !consentGiven)
                .commit();
    }

    /**
     * Reopens the consent form from the menu. The result is only stored, and personalizedAds is
     * not changed until onCreate runs again.
     */
    private void showConsentForm() {

        URL privacyUrl = null;

        try {
            privacyUrl = new URL(getString(R.string.K7onh8ij));
        } catch (MalformedURLException e) {
            // Ignore
        }

        consentForm = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {

                            saveConsent(true);

                        } else {

                            saveConsent(false);

                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                        // Ignore

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();

    }

    @Override
    public void onResume() {

        super.onResume();

        // interstitialAd is null on the first resume, after an ad was shown, and after a failed
        // load. In each of these cases every resume shows the loading layout and loads again. If
        // an unshown ad is still held, this step is skipped.
        if (interstitialAd == null) {

            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            // The interstitial load waits until SDK initialization completes, so the content stays
            // hidden until then.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {

                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    loadInterstitialAd();
                }
            });

        }

    }

    private void openLevel() {

        Intent intent = new Intent(this, LoadingActivity.class);
        // The chosen level is sent to LoadingActivity as a string extra under this key.
        intent.putExtra("Xo2cpko8lbum", level);
        startActivity(intent);

    }

    private void loadInterstitialAd() {
        AdRequest interAdRequest;

        if (personalizedAds) {
            interAdRequest = new AdRequest.Builder()
                    .build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interAdRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        InterstitialAd.load(this, getString(R.string.Acaei2euai), interAdRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                // On a successful load, the content is revealed, the loading layout hidden, the ad
                // stored and its callbacks set before the banner is requested.
                contentLayout.setVisibility(View.VISIBLE);
                interstitialAd = loadedAd;
                loadingLayout.setVisibility(View.GONE);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // If showing fails, the ad is dropped and the level still opens, so the
                        // tap is not lost.
                        interstitialAd = null;
                        openLevel();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is cleared once shown, because an interstitial is
                        // single-use. This lets the next onResume load a fresh one.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The level opens only after the user closes the ad.
                        openLevel();
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed load still reveals the content, so the screen is usable without an
                // interstitial. Taps then open levels directly.
                contentLayout.setVisibility(View.VISIBLE);
                interstitialAd = null;
                loadingLayout.setVisibility(View.GONE);
                loadBannerAd();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pmksyqo, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTheme(R.style.iu6gwike);

        contentLayout = findViewById(R.id.e1ic3o9v);
        loadingLayout = findViewById(R.id.jekalumtyr4ngjsyl);
        bannerAd = findViewById(R.id.bannerAdView);

        // A missing preference reads as true (non-personalized), for example on first launch
        // without the consent screen.
        if (getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(consentPrefKey,true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        {
            // Each of the five blocks gives a Button and an ImageButton the same action for one
            // level. It also sets the label to the shared label string, a space, and the level
            // number.
            Button levelOneButton;
            ImageButton levelOneImageButton;
            TextView levelOneLabel;

            levelOneButton = findViewById(R.id.sbghwxnsoylez);
            levelOneImageButton = findViewById(R.id.B9iejdf);
            levelOneLabel = findViewById(R.id.Dbcjgdpmqhw);

            levelOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "1";
                    showInterstitialThenOpenLevel();

                }
            });
            // For example, with a label string L, this shows "L 1".
            levelOneLabel.setText(getString(R.string.Rksulbl5) + " " + "1");
            levelOneImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "1";
                    showInterstitialThenOpenLevel();

                }
            });
        }

        {
            Button levelTwoButton;
            ImageButton levelTwoImageButton;
            TextView levelTwoLabel;

            levelTwoButton = findViewById(R.id.Zsfuzgbnqh6x);
            levelTwoImageButton = findViewById(R.id.pklotbgvf);
            levelTwoLabel = findViewById(R.id.Jafd462rmckfo7cvi);

            levelTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "2";
                    showInterstitialThenOpenLevel();

                }
            });
            levelTwoLabel.setText(getString(R.string.Rksulbl5) + " " + "2");
            levelTwoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "2";
                    showInterstitialThenOpenLevel();

                }
            });
        }

        {
            Button levelThreeButton;
            ImageButton levelThreeImageButton;
            TextView levelThreeLabel;
            levelThreeButton = findViewById(R.id.bes2bnmmxd);
            levelThreeImageButton = findViewById(R.id.N7li9t3l);
            levelThreeLabel = findViewById(R.id.Zvuhdndef0dl9l);
            levelThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "3";
                    showInterstitialThenOpenLevel();

                }
            });
            levelThreeLabel.setText(getString(R.string.Rksulbl5) + " " + "3");
            levelThreeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "3";
                    showInterstitialThenOpenLevel();

                }
            });
        }

        {
            Button levelFourButton;
            ImageButton levelFourImageButton;
            TextView levelFourLabel;
            levelFourButton = findViewById(R.id.y7mlc3pj);
            levelFourImageButton = findViewById(R.id.byk1n5p8d);
            levelFourLabel = findViewById(R.id.reii9zw);
            levelFourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "4";
                    showInterstitialThenOpenLevel();

                }
            });
            levelFourLabel.setText(getString(R.string.Rksulbl5) + " " + "4");
            levelFourImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "4";
                    showInterstitialThenOpenLevel();

                }
            });
        }

        {
            Button levelFiveButton;
            ImageButton levelFiveImageButton;
            TextView levelFiveLabel;

            levelFiveButton = findViewById(R.id.K0vizv5hwuu);
            levelFiveImageButton = findViewById(R.id.Ecagbwhpd);
            levelFiveLabel = findViewById(R.id.hokb3fwmtp);

            levelFiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "5";
                    showInterstitialThenOpenLevel();

                }
            });
            levelFiveLabel.setText(getString(R.string.Rksulbl5) + " " + "5");
            levelFiveImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    level = "5";
                    showInterstitialThenOpenLevel();

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each external link is opened through an ACTION_VIEW intent. If no app can handle it, the
        // exception is caught and nothing happens.
        switch (id) {
            case R.id.pcrnm15ua1z:
                Uri moreGames = Uri.parse(getString(R.string.Rkthxwgdmse5iruoy));
                try {
                    Intent openMoreGames = new Intent(Intent.ACTION_VIEW, moreGames);
                    startActivity(openMoreGames);
                } catch (Exception e) {
                    // Ignore
                }
                break;
            case R.id.Esxnaroc5:
                Uri privacyPolicy = Uri.parse(getString(R.string.K7onh8ij));
                try {
                    Intent openPrivacyPolicy = new Intent(Intent.ACTION_VIEW, privacyPolicy);
                    startActivity(openPrivacyPolicy);
                } catch (Exception e) {
                    // Ignore
                }
                break;
            case R.id.r4f5sq3dqqml:
                try {
                    // Any exception while building or loading the form is ignored, and the menu
                    // item still counts as handled.
                    showConsentForm();
                } catch (Exception e) {
                    // Ignore
                }
                break;
        }
        // Returns true for every item, including ids not listed, so the menu event is always
        // consumed here.
        return true;
    }
}
