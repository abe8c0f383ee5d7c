/*
 * Robolectric tests of the home screen, MainActivity. They check the loading view that gives way
 * to the levels and banner once the interstitial load answers, and the npa extra its ad requests
 * carry for each stored consent value. They also check that a level opens only after the
 * interstitial closes or fails, the no-fill case and the menu. Its static helpers settle, npa and
 * home are also used by LoadingActivityTest.
 */
package com.alnolor.girlfriend_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same preferences file in which ConsentActivityTest finds the stored consent choice,
     * under key "Srltyt1dgfr4viy1".
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("kcmor6r8i", 0);

    @After
    public void resetAds() {
        MobileAds.setNoFill(false);
        InterstitialAd.setFailToShow(false);
    }

    /** Lets every answer of the ad stand-ins arrive. */
    static void settle() {
        // Advances the clock by one second; each ad answer is posted 100 ms later, so a chain of
        // up to ten answers posted one from another all run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // No AdMobAdapter extras gives null, which the tests treat as a personalized request; a
        // non-personalized one carries "1".
        return extras == null ? null : extras.getString("npa");
    }

    static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settled so the first ad answers have arrived when the screen is returned.
        settle();
        return activity;
    }

    private void assertLevelOpened(MainActivity activity, String level) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(level, intent.getStringExtra("Xo2cpko8lbum"));
    }

    @Test
    public void homeShowsLoadingUntilTheInterstitialLoadEndsThenLevelsAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup no ad has answered yet, so the loading view shows and e1ic3o9v is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jekalumtyr4ngjsyl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.e1ic3o9v).getVisibility());

        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.jekalumtyr4ngjsyl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e1ic3o9v).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdView).getVisibility());
        int[] labels = {R.id.Dbcjgdpmqhw, R.id.Jafd462rmckfo7cvi, R.id.Zvuhdndef0dl9l, R.id.reii9zw, R.id.hokb3fwmtp};
        for (int i = 0; i < labels.length; i++) {
            // Each label reads the Rksulbl5 string, a space and its 1-based index, so labels[0]
            // ends in " 1" and labels[4] in " 5".
            assertEquals(activity.getString(R.string.Rksulbl5) + " " + (i + 1),
                    ((TextView) activity.findViewById(labels[i])).getText().toString());
        }
    }

    @Test
    public void adRequestsCarryNpaExactlyWhenTheStoredValueSaysNonPersonalized() {
        for (Boolean stored : new Boolean[]{true, false, null}) {
            // Cleared each round so the previous round's value does not remain.
            SharedPreferences.Editor editor = prefs.edit().clear();
            if (stored != null) {
                editor.putBoolean("Srltyt1dgfr4viy1", stored);
            }
            editor.commit();
            MainActivity activity = home();
            // Worked cases: stored true gives "1", false gives null, and no stored value gives "1"
            // as well.
            String expected = Boolean.FALSE.equals(stored) ? null : "1";
            assertEquals(expected, npa(InterstitialAd.getLastRequest()));
            assertEquals(expected, npa(((AdView) activity.findViewById(R.id.bannerAdView)).getAdRequest()));
        }
    }

    @Test
    public void aLevelOpensOnlyOnceTheLoadedInterstitialClosesOrFailsToShow() {
        MainActivity activity = home();
        activity.findViewById(R.id.bes2bnmmxd).performClick();
        // The click alone starts nothing; the level opens once the interstitial's show answers
        // arrive.
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        assertLevelOpened(activity, "3");

        InterstitialAd.setFailToShow(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.get().findViewById(R.id.bes2bnmmxd).performClick();
        // A show that fails still opens the level.
        settle();
        assertLevelOpened(controller.get(), "3");
        // The ad that failed is dropped, so coming back loads a fresh one.
        controller.pause().resume();
        // The loading view shows again after resume, so a new interstitial load began.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.jekalumtyr4ngjsyl).getVisibility());
    }

    @Test
    public void withoutAFillTheLevelsShowAndALevelOpensAtOnce() {
        MobileAds.setNoFill(true);
        MainActivity activity = home();
        // Without a fill the levels still show but the banner stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e1ic3o9v).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdView).getVisibility());
        activity.findViewById(R.id.N7li9t3l).performClick();
        // No interstitial is held, so the level opens with no settling.
        assertLevelOpened(activity, "3");
    }

    @Test
    public void menuOpensItsLinksAndStoresTheConsentFormChoice() {
        // Stored true first, so a false read at the end can only come from the form's choice.
        prefs.edit().putBoolean("Srltyt1dgfr4viy1", true).commit();
        MainActivity activity = home();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());

        shadowOf(activity).clickMenuItem(R.id.pcrnm15ua1z);
        Intent moreGames = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
        assertEquals(activity.getString(R.string.Rkthxwgdmse5iruoy), moreGames.getDataString());
        shadowOf(activity).clickMenuItem(R.id.Esxnaroc5);
        // Esxnaroc5 opens the same K7onh8ij string that the consent form shows as its privacy URL.
        assertEquals(activity.getString(R.string.K7onh8ij), shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.r4f5sq3dqqml);
        settle();
        assertEquals(activity.getString(R.string.K7onh8ij),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button records PERSONALIZED, which is stored as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(prefs.getBoolean("Srltyt1dgfr4viy1", true));
    }
}
