/*
 * Shows an asset image chosen by an intent extra, plays a two-phase simulated progress animation,
 * then moves to ResultActivity, passing through an interstitial ad when one is loaded. A
 * background thread advances the shared progress field with random sleeps and posts each value to
 * the UI thread through handler. The continue button then sets proceedToNext and calls
 * showInterstitialOrProceed. Ad callbacks route back into proceedToNextScreen, which either starts
 * ResultActivity or finishes, and finish itself shows a pending interstitial before closing. A
 * consent choice stored in preferences decides whether ad requests carry the npa extra, and a
 * one-time rating dialog sends ratings above three to the store.
 */
package com.alnolor.girlfriend_mod;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

@SuppressWarnings("ALL")

public class LoadingActivity extends AppCompatActivity {

    /**
     * Preference file holding RATED_KEY, which is written once the rating block in onCreate has
     * run, whether or not the dialog actually appeared.
     */
    public static final String RATING_PREFS = "Ul3uahmgozotydkv0";
    private static final String RATED_KEY = "mrfr0ua36aaep5x";
    /**
     * Preference file holding NON_PERSONALIZED_ADS_KEY, written by savePersonalizedAdsConsent and
     * read in onCreate.
     */
    public static final String CONSENT_PREFS = "kcmor6r8i";
    private static final String NON_PERSONALIZED_ADS_KEY = "Srltyt1dgfr4viy1";
    private ConsentForm consentForm;
    /**
     * Shared between the worker thread, which increments it, and UI posts that read it, with no
     * volatile or locking, so a posted Runnable displays whatever value is current when it runs.
     */
    private int progress = 0;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Appended between the asset folder path and imageName with no separator when building the
     * image file name.
     */
    String imageSeries = "2";
    String imageName;
    private Button startButton;
    private Button continueButton;
    /**
     * Created during construction on the main thread, so posts from the worker run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds a loaded interstitial until it shows or fails to show; null means none is ready, and
     * then continuing or leaving proceeds directly.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private boolean personalizedAds;
    /**
     * True only when the continue button started the exit, so ad callbacks open ResultActivity;
     * finish clears it so the same callbacks close the screen instead.
     */
    private boolean proceedToNext;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate menu to add items to action bar if present
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        bannerAd = findViewById(R.id.bannerAdView);
        SharedPreferences prefs = getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE);
        // A true flag means ads must be non-personalized. A missing key reads as true, so
        // non-personalized ads are the default until a consent choice is recorded.
        if(prefs.getBoolean(NON_PERSONALIZED_ADS_KEY, true)) {
            personalizedAds = false;
        } else  {
            personalizedAds = true;
        }

        // Epoch time in seconds, compared below against the numeric rate_dialog_after string
        // resource.
        long now = System.currentTimeMillis() / 1000;
        continueButton = findViewById(R.id.continueButton);
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar);

        // If the extra is absent this is null, concatenation inserts the text null, the asset open
        // fails, and the view gets a null bitmap.
        imageName = getIntent().getStringExtra("Xo2cpko8lbum");

        ImageView imageView = findViewById(R.id.imageView);
        // With imageName "5" the file name ends in "25.jpg", because the series and name are
        // joined directly.
        Bitmap bitmap = loadImageFromAssets(LoadingActivity.this, "Xkpy9pr7spavjgh/nuwftmsqjm8lz3" + imageSeries + imageName + ".jpg");
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        startButton = findViewById(R.id.startButton);
        // Stays hidden until the worker's final post after the second phase.
        continueButton.setVisibility(View.INVISIBLE);

        // Ask once for a rating, but only after the configured time (in seconds)
        if(now > Long.parseLong(getString(R.string.rate_dialog_after)) && !getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE).getBoolean(RATED_KEY, false)) {
            // Any exception while building or showing the dialog is only logged, and the rated
            // flag below is still written, so the dialog is never retried.
            try {
                AlertDialog.Builder rateAlertBuilder = new AlertDialog.Builder(LoadingActivity.this);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View rateView = layoutInflater.inflate(R.layout.dialog_rating, null);
                RatingBar ratingBar = rateView.findViewById(R.id.ratingBar);

                rateAlertBuilder.setCancelable(false);
                rateAlertBuilder.setMessage(getString(R.string.rate_message));
                rateAlertBuilder.setPositiveButton(getString(R.string.rate_button), (dialog, which) -> {
                    // Any rating above 3, such as 3.5 or 4, opens the store page; 3 or lower only
                    // shows a toast.
                    if (ratingBar.getRating()>3) {
                        try {
                            // The market scheme needs an installed store app; when no activity
                            // handles it, the http URL below opens in a browser instead.
                            Intent ratingAction = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                            startActivity(ratingAction);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                    } else {
                        Toast.makeText(LoadingActivity.this, getString(R.string.low_rating_message), Toast.LENGTH_LONG).show();
                    }
                });

                rateAlertBuilder.setTitle(getString(R.string.rate_title));
                rateAlertBuilder.setView(rateView);
                rateAlertBuilder.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // commit writes synchronously, and setting the flag here means a low rating also
            // counts as asked.
            getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RATED_KEY, true).commit();
        }

        Runnable runnable = () -> {

            // Runs on a plain Thread, so these sleeps block only the worker.
            SystemClock.sleep(1529);

            // Each pass adds 1, so exactly 100 steps run; with sleeps of 9 to 398 ms, the first
            // phase takes about 0.9 to 40 seconds after the initial 1529 ms pause.
            while (progress < 100) {
                Random random = new Random();
                progress += 1;
                SystemClock.sleep(random.nextInt(390) + 9);
                // Widgets may only be touched from the main thread, so each update is posted to
                // handler.
                handler.post(() -> {
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_first));
                });
            }

            handler.post(() -> {
                progressText.setText(getString(R.string.first_phase_done));
            });
            // Reset here on the worker, so the second loop starts from 0 however late the UI
            // thread runs the posts.
            progress = 0;

            SystemClock.sleep(709);

            // Second phase: sleeps of 7 to 251 ms per step give about 0.7 to 25 seconds for the
            // 100 steps.
            while (progress < 100) {
                Random random = new Random();
                progress += 1;
                SystemClock.sleep(random.nextInt(245) + 7);
                handler.post(() -> {
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_second));
                });
            }

            handler.post(() -> {
                // Runs on the UI thread after every earlier post, since handler processes them in
                // order.
                progress = 0;
                continueButton.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.second_phase_done));

            });
        };

        // Disabling start keeps a second worker from running on the same progress field; only the
        // continue button re-enables it.
        startButton.setOnClickListener(view -> {

            startButton.setEnabled(false);

            continueButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            new Thread(runnable).start();
        });

        continueButton.setOnClickListener(view -> {

            startButton.setEnabled(true);
            progressText.setText("");
            continueButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // The worker has already ended here, because continue becomes visible only from its
            // last post.
            progress = 0;
            proceedToNext = true;
            showInterstitialOrProceed();
        });
    }

    /**
     * Hides the banner, then shows the interstitial, whose callbacks later call
     * proceedToNextScreen, or proceeds at once when none is loaded.
     */
    private void showInterstitialOrProceed() {
        bannerAd.setVisibility(View.GONE);
        if(interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * After ResultActivity starts, this activity stays in the back stack; otherwise the overridden
     * finish closes it.
     */
    private void proceedToNextScreen() {
        if (proceedToNext) {
            Intent i = new Intent(LoadingActivity.this, ResultActivity.class);
            i.putExtra("Xo2cpko8lbum", imageName);
            startActivity(i);
        } else {
            finish();
        }
    }

    /**
     * Leaving the screen shows a pending interstitial first. Its dismiss or show-failure callback
     * calls proceedToNextScreen, and because proceedToNext is now false that calls finish again.
     * By then interstitialAd was cleared when the ad showed or failed to show, so super.finish
     * runs and the loop ends.
     */
    @Override
    public void finish() {
        proceedToNext = false;
        bannerAd.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * Stores the inverse of the consent, so personalized consent writes false. personalizedAds
     * reads it only in onCreate, so the change applies from the next launch of this screen.
     */
    private void savePersonalizedAdsConsent(boolean consent) {
        getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_ADS_KEY, !consent).commit();
    }

    private void showConsentForm() {
        // If the resource is not a valid URL, privacyUrl stays null and is passed to the builder
        // as null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }

        // The form is shown only from onConsentFormLoaded, so the load call at the end starts the
        // sequence, and consentForm is assigned before that callback can use it.
        consentForm = new ConsentForm.Builder(LoadingActivity.this, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    consentForm.show();
                }

                @Override
                public void onConsentFormOpened() {
                }

                @Override
                public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                    // Any status other than PERSONALIZED, including unknown, is saved as no
                    // consent.
                    if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                        savePersonalizedAdsConsent(true);
                    } else  {
                        savePersonalizedAdsConsent(false);
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription) {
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
        // After an ad has shown, the field is null, so returning to this screen fetches a fresh
        // one.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The AdMob npa extra set to 1 requests non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        }

        InterstitialAd.load(LoadingActivity.this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Cleared before proceeding, so when finish started this, the next finish
                        // reaches super.finish instead of retrying the same ad.
                        interstitialAd = null;
                        proceedToNextScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad is on screen so it cannot be shown twice;
                        // dismissal then only proceeds.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        proceedToNextScreen();
                    }
                });
                // The banner is requested only after the interstitial load ends, on success or
                // failure.
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        }

        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after a successful load; a failed load leaves
                // its visibility unchanged.
                bannerAd.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {}
        });
    }

    /**
     * Returns null when the asset cannot be opened or when BitmapFactory cannot decode its data.
     */
    public static Bitmap loadImageFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;

        try {
            inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch swallows any exception, such as no activity to open a link, leaving the
        // screen unchanged.
        if (item.getItemId() == R.id.menu_privacy) {
            Uri privacyPolicy = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW, privacyPolicy);
                startActivity(browse);
            } catch (Exception ee) {
            }
        } else if (item.getItemId() == R.id.menu_terms) {
            Uri termsOfService = Uri.parse(getString(R.string.terms_url));
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW, termsOfService);
                startActivity(browse);
            } catch (Exception ee) {
            }

        } else if (item.getItemId() == R.id.menu_consent) {
            try {
                showConsentForm();
            } catch (Exception ee) {
            }

        }
        // Returns true for every item, unrecognized ones included, so the selection counts as
        // handled.
        return true;
    }
}
