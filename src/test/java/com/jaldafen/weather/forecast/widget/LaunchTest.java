/*
 * Checks the launch path through the splash. The first launch reaches the pager with the
 * "favortate" extra true and no dialog, and a second launch in the same test passes false and the
 * rating dialog appears. Robolectric gives each test fresh preferences, so the first call to
 * launch sees a first run.
 */
package com.jaldafen.weather.forecast.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** Launches the splash, waits its two seconds and opens the pager with the intent it started. */
    private static Intent launch() {
        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // The default here is true, so this passes only if the splash stored false under
        // "openTimes" during setup.
        assertFalse(splash.getSharedPreferences("Data", 0).getBoolean("openTimes", true));
        // Nothing may be started before the splash's delay has elapsed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(StartActivity.class, next).setup();
        shadowOf(splash).clearNextStartedActivities(); // the pager's permission request
        return next;
    }

    @Test
    public void firstLaunchOpensThePagerPlainAndLaterLaunchesWithTheRatingDialog() throws Exception {
        TestHost.service();
        assertTrue(launch().getBooleanExtra("favortate", false));
        assertNull(ShadowDialog.getLatestDialog());

        assertFalse(launch().getBooleanExtra("favortate", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
