/*
 * Robolectric tests of ConsentActivity as the app's launcher screen. Each launch builds the
 * activity and idles the main looper so the consent status answer and form callbacks arrive. Each
 * check then reads the boolean stored under "Srltyt1dgfr4viy1" in preferences "kcmor6r8i",
 * confirms MainActivity was started and confirms the activity is finishing. Static switches on
 * ConsentInformation decide what the status request answers.
 */
package com.alnolor.girlfriend_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void resetConsentServer() {
        // Both switches are static, so without this reset a test's setting would carry into the
        // tests after it.
        ConsentInformation.setLocationOutsideEea(false);
        ConsentInformation.setRequestError(null);
    }

    private ConsentActivity launch(Intent intent) {
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        // The consent calls post their answers with no delay, so a plain idle, with no clock
        // advance, runs them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private void assertStoredAndHomeOpened(ConsentActivity activity, boolean nonPersonalized) {
        // The default is the opposite of the expected value, so a missing key fails the check
        // instead of passing by chance.
        assertEquals(nonPersonalized, app.getSharedPreferences("kcmor6r8i", 0)
                .getBoolean("Srltyt1dgfr4viy1", !nonPersonalized));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherAsksThroughTheFormOnceAndStoresTheChoice() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConsentActivity.class.getName(), launch.getComponent().getClassName());

        ConsentActivity first = launch(launch);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The form's message is the privacy URL handed to its builder, so this checks that URL
        // equals the K7onh8ij string.
        assertEquals(app.getString(R.string.K7onh8ij), shadowOf(form).getMessage().toString());
        assertNull(shadowOf(first).getNextStartedActivity());
        // The negative button records NON_PERSONALIZED, hence the stored true checked below.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertStoredAndHomeOpened(first, true);

        // The status recorded by the form answers the next start, which shows no form.
        assertStoredAndHomeOpened(launch(launch), true);
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyOtherAnswerStoresItsValueAndOpensHome() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        assertStoredAndHomeOpened(launch(null), false);

        ConsentInformation.setRequestError("offline");
        // A failed status request ends up stored as non-personalized.
        assertStoredAndHomeOpened(launch(null), true);

        ConsentInformation.setRequestError(null);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        ConsentInformation.setLocationOutsideEea(true);
        // An UNKNOWN status outside the EEA needs no form and is stored as personalized.
        assertStoredAndHomeOpened(launch(null), false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
