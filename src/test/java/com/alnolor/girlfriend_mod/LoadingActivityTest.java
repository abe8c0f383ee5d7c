/*
 * Robolectric tests of the level screen, LoadingActivity, and of ResultActivity. They cover the
 * item image, the two progress phases, and the continue button that opens the result. They also
 * cover the rating dialog and its store links, the menu with its consent form, and finishing while
 * an interstitial is pending. Screens are built with setup and then settled so the delayed ad
 * answers arrive, using the helpers that MainActivityTest shares.
 */
package com.alnolor.girlfriend_mod;

import static android.os.Looper.getMainLooper;
import static com.alnolor.girlfriend_mod.MainActivityTest.home;
import static com.alnolor.girlfriend_mod.MainActivityTest.npa;
import static com.alnolor.girlfriend_mod.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void resetAds() {
        // Both ad switches are static and would otherwise reach later tests.
        MobileAds.setNoFill(false);
        InterstitialAd.setFailToShow(false);
    }

    private LoadingActivity level(String item) {
        Intent intent = new Intent(app, LoadingActivity.class);
        // A null item leaves the extra out entirely, the case checked in the last test.
        if (item != null) {
            intent.putExtra("Xo2cpko8lbum", item);
        }
        return level(intent);
    }

    private static LoadingActivity level(Intent intent) {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Bitmap shownImage(Activity activity) {
        // ImageView.setImageBitmap wraps even a null bitmap in a BitmapDrawable, so such a screen
        // gives null here; a view with no drawable at all would throw instead.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    private Bitmap asset(String name) throws Exception {
        // Decoded straight from the assets so Bitmap.sameAs can compare the shown pixels with the
        // file.
        return BitmapFactory.decodeStream(app.getAssets().open("Xkpy9pr7spavjgh/" + name));
    }

    private AlertDialog rate(float stars) {
        // The dialog holding the rating bar is an androidx AlertDialog, so it is fetched as the
        // latest dialog of any kind and cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's handler posted before the caller checks toasts or started
        // activities.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void levelFromHomeShowsItsImageRunsBothPhasesAndContinueOpensTheResult() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.bes2bnmmxd).performClick();
        settle();
        // The home click starts the level only after settling, so the intent is taken then and
        // replayed to build the level screen.
        LoadingActivity activity = level(shadowOf(home).getNextStartedActivity());
        assertTrue(asset("nuwftmsqjm8lz323.jpg").sameAs(shownImage(activity)));

        List<String> texts = new ArrayList<>();
        TextView progressText = activity.findViewById(R.id.progressText);
        // Keeps every text the label passes through, since the screen ends on the last one only.
        progressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        View start = activity.findViewById(R.id.startButton);
        View next = activity.findViewById(R.id.continueButton);
        start.performClick();
        // Polls real time for up to 20 seconds, idling the main looper every 10 ms so updates
        // posted there run; it stops as soon as the continue button shows.
        for (long end = System.currentTimeMillis() + 20000; next.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
        // Each phase must reach 100 followed by its own suffix, e.g. "100" plus
        // progress_suffix_first for the first.
        assertTrue(texts.contains("100" + activity.getString(R.string.progress_suffix_first)));
        assertTrue(texts.contains(activity.getString(R.string.first_phase_done)));
        assertTrue(texts.contains("100" + activity.getString(R.string.progress_suffix_second)));
        assertEquals(activity.getString(R.string.second_phase_done), progressText.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Start stays disabled while continue is offered.
        assertFalse(start.isEnabled());

        next.performClick();
        assertTrue(start.isEnabled());
        // Continue re-enables start at once but opens nothing until the main looper is settled.
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The item "3" the level received is passed on unchanged to the result.
        assertEquals("3", result.getStringExtra("Xo2cpko8lbum"));
    }

    @Test
    public void resultScreenShowsTheResultImageOfTheLevel() throws Exception {
        Intent intent = new Intent(app, ResultActivity.class).putExtra("Xo2cpko8lbum", "3");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // ResultActivity joins nuwftmsqjm8lz3, its series "3" and the item "3" into
        // nuwftmsqjm8lz333.jpg.
        assertTrue(asset("nuwftmsqjm8lz333.jpg").sameAs(shownImage(activity)));
    }

    @Test
    public void ratingAboveThreeOpensTheStorePageAndTheDialogShowsOnce() {
        LoadingActivity activity = level("1");
        AlertDialog dialog = rate(5);
        // Five stars, above three, opens the market URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        level("1");
        // The latest dialog is still the first one, so the second level showed no rating dialog;
        // clearing RATING_PREFS, as the next test does, brings it back.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowRatingOnlyThanksAndWithoutAStoreAppTheWebPageOpens() {
        LoadingActivity activity = level("1");
        // Three stars is not above three, so only the low-rating toast shows.
        rate(3);
        assertEquals(app.getString(R.string.low_rating_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cleared so the new level asks for a rating again.
        app.getSharedPreferences(LoadingActivity.RATING_PREFS, 0).edit().clear().commit();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves, and checkActivities(true) makes starting an unresolvable
        // intent throw ActivityNotFoundException, so the market link fails and the web page opens.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = level("1");
        rate(4);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensItsLinksAndItsConsentChoiceReachesTheNextAdRequests() {
        LoadingActivity activity = level("2");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        // Nothing is stored yet, so the first interstitial request is non-personalized with npa
        // "1".
        assertEquals("1", npa(InterstitialAd.getLastRequest()));

        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_terms);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(app.getString(R.string.terms_url), terms.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_consent);
        shadowOf(getMainLooper()).idle();
        // The positive button records PERSONALIZED, which is stored as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("kcmor6r8i", 0).getBoolean("Srltyt1dgfr4viy1", true));

        LoadingActivity next = level("2");
        // The next level's interstitial and banner requests both carry no npa.
        assertNull(npa(InterstitialAd.getLastRequest()));
        assertNull(npa(((AdView) next.findViewById(R.id.bannerAdView)).getAdRequest()));
    }

    @Test
    public void leavingShowsAPendingInterstitialFirst() {
        LoadingActivity activity = level("4");
        // With an interstitial loaded, finish does not take effect at once; the activity finishes
        // only after the posted ad answers run.
        activity.finish();
        assertFalse(activity.isFinishing());
        settle();
        assertTrue(activity.isFinishing());

        InterstitialAd.setFailToShow(true);
        activity = level("4");
        activity.finish();
        // A show that fails still lets the activity finish once its answer arrives.
        settle();
        assertTrue(activity.isFinishing());

        MobileAds.setNoFill(true);
        activity = level("4");
        activity.finish();
        // With no fill no ad is pending, so finish takes effect at once, without settling.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLevelScreenWithoutAnItemShowsNoImage() {
        // Without the extra the screen sets no image.
        assertNull(shownImage(level((String) null)));
    }
}
