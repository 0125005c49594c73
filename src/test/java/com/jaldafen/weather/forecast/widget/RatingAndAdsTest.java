/*
 * Starts StartActivity directly with the "favortate" extra set to false, which brings up the
 * rating dialog, and checks how each button treats the dialog and the "flag" preference. Closing
 * for now leaves the flag unset. Rating, or sending feedback with an address the form accepts,
 * stores false, and after that a later start shows no new dialog. A last test checks that a native
 * ad is logged once after startup.
 */
package com.jaldafen.weather.forecast.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingAndAdsTest {
    @Before
    public void setUp() throws Exception {
        TestHost.service();
    }

    private static StartActivity start(boolean favortate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        intent.putExtra("favortate", favortate);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static Dialog ratingDialog() {
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads the raw map entry, so an unset key gives null; that tells "never written" apart from a
     * stored false, which getBoolean would hide.
     */
    private static Boolean flag() {
        return (Boolean) RuntimeEnvironment.getApplication().getSharedPreferences("Data", Context.MODE_PRIVATE)
                .getAll().get("flag");
    }

    private static Dialog feedbackForm(String email) {
        Dialog dialog = ratingDialog();
        // The complaint button brings up the feedback fields that the next lines fill before
        // submitting.
        dialog.findViewById(R.id.five_complaint).performClick();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.content)).setText("More cities, please");
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    @Test
    public void rateClosesTheDialogForGoodAndNextTimeOnlyCloses() {
        Dialog dialog = ratingDialog();
        dialog.findViewById(R.id.next_time).performClick();
        assertFalse(dialog.isShowing());
        assertNull(flag());

        dialog = ratingDialog();
        dialog.findViewById(R.id.five_star_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.FALSE, flag());

        // Once the flag is false, start(false) must not show a dialog, so the latest dialog stays
        // the one just closed.
        Dialog last = ShadowDialog.getLatestDialog();
        start(false);
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackWithAValidEmailClosesTheDialogForGood() {
        Dialog dialog = feedbackForm("reader.one@example-mail.com");
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.FALSE, flag());
    }

    @Test
    public void feedbackWithAnInvalidEmailKeepsTheDialogAndSaysSo() {
        // The form rejects this address, so the dialog stays up, the flag stays unset and a toast
        // explains why.
        Dialog dialog = feedbackForm("reader@nowhere");
        assertTrue(dialog.isShowing());
        assertNull(flag());
        assertEquals("Please enter the correct information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeAdIsShownOnceTheSdkIsReady() {
        Robolectric.buildActivity(SplishActivity.class).setup();
        StartActivity activity = start(true);
        // One second in, the activity's adRunnable field is expected to be null already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.adRunnable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Counting, rather than checking for any log, makes sure the native ad is shown exactly
        // once over the whole wait.
        assertEquals(1, ShadowLog.getLogsForTag("RiseSdk").stream().filter(log -> log.msg.startsWith("native ad")).count());
    }
}
