package com.jaldafen.weather.forecast.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashStoresFirstLaunchThenOpensThePagerAfterTwoSeconds() {
        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        assertFalse(splash.getSharedPreferences("Data", 0).getBoolean("openTimes", true));

        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("favortate", false));
        assertTrue(splash.isFinishing());
    }
}
