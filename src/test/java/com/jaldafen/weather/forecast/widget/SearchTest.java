/*
 * Exercises SearchActivity, where a query sent by button or Enter either opens the pager for a
 * single match, lists several matches, or shows a not-found message. The chosen place is saved in
 * the position preferences with its key as both name and value, and the pager is opened with that
 * key in the "onBack" extra. The grid of saved places, their cached temperatures, deleting, the
 * close mark and the back button are also covered.
 */
package com.jaldafen.weather.forecast.widget;

import static com.jaldafen.weather.forecast.widget.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Context context;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.service();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds a new activity and replaces the field, so opened() and later lookups see
     * only the latest search.
     */
    private void search(String query) {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText(query);
        activity.findViewById(R.id.search_btn).performClick();
    }

    private Intent opened() throws InterruptedException {
        // The pager is started only after idling, so this idles until an intent appears; peek
        // leaves it in place for the get that follows.
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void enterSearchesAndASinglePlaceIsSavedAndOpened() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.requestFocus();
        edit.setText("tokyo");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("1005", opened().getStringExtra("onBack"));
        assertEquals(1005, PrefsStore.getPositionPrefs(context).getInt("1005", 0));
        assertTrue(activity.isFinishing());
        // One press of Enter searches once, so the pager is opened once.
        Thread.sleep(500);
        // The wait and idle give a second search, if one had started, time to deliver its intent
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hyphenatedNamesOpenTheirOwnKeyFromOneResultSeveralAndTheGrid() throws Exception {
        search("Ulan-Ude");
        assertEquals("1013", opened().getStringExtra("onBack"));
        assertEquals(1013, PrefsStore.getPositionPrefs(context).getInt("1013", 0));

        search("Saint-Denis");
        ListView list = activity.findViewById(R.id.search_result);
        TestHost.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // Row 1 is the second of the matches, and its country identifies it.
        View row = list.getAdapter().getView(1, null, list);
        // The name's own hyphens are shown as non-breaking hyphens, which look the same.
        assertEquals("Saint\u2011Denis", text(row, R.id.city));
        assertEquals("Reunion", text(row, R.id.country));
        list.performItemClick(row, 1, 1);
        assertEquals("1015", opened().getStringExtra("onBack"));

        // Cached entry 1 is code, temperature and description, split on a "-" that does not follow
        // another, so "32--8-Sunny" gives 32, -8 and Sunny, and the grid shows -8° from the second
        // field.
        PrefsStore.saveStringList(context, "1013", Arrays.asList("Ulan-Ude", "32--8-Sunny"));
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.existed);
        // Only 1013 has a cached list at this point, and the test expects it at position 0.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Ulan\u2011Ude", text(item, R.id.place));
        assertEquals("-8°", text(item, R.id.cur_temp));
        grid.performItemClick(item, 0, 0);
        assertEquals("1013", opened().getStringExtra("onBack"));
    }

    @Test
    public void severalPlacesAreListedAndTheTappedOneIsSavedAndOpened() throws Exception {
        search("Paris");
        ListView list = activity.findViewById(R.id.search_result);
        TestHost.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.existed).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Paris", text(row, R.id.city));
        assertEquals("United States", text(row, R.id.country));

        list.performItemClick(row, 1, 1);
        assertEquals("1003", opened().getStringExtra("onBack"));
        assertEquals(1003, PrefsStore.getPositionPrefs(context).getInt("1003", 0));
    }

    @Test
    public void noPlaceShowsCityNotFoundAndAnEmptyQueryDoesNothing() throws Exception {
        search("Atlantis");
        TextView noResult = activity.findViewById(R.id.no_result);
        // The message only appears after idling, so the test idles until the text matches the
        // not-found string.
        TestHost.idleUntil(() -> noResult.getText().toString().equals(activity.getString(R.string.citynotfind)));
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A blank query is checked right after the click: the not-found text stays hidden and the
        // grid stays shown.
        search("   ");
        assertEquals(View.GONE, activity.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.existed).getVisibility());
    }

    @Test
    public void gridShowsSavedCitiesOpensAndDeletesThemButNotCurrent() throws Exception {
        // Both keys get position 0 and a two-entry cache, while 1009 is saved without a cache; the
        // count of 2 below expects such a key to be left out of the grid.
        for (String key : Arrays.asList("current", "1006")) {
            PrefsStore.savePositionInt(context, key, 0);
            PrefsStore.saveStringList(context, key, Arrays.asList(key.equals("current") ? "Cairo" : "Sydney",
                    key.equals("current") ? "32-68-Sunny" : "4-77-Thunderstorms"));
        }
        PrefsStore.savePositionInt(context, "1009", 1009);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.existed);
        assertEquals(2, grid.getAdapter().getCount());
        // Items are told apart by place text, not by index, so the check holds in either order;
        // only the current-location item shows the locate mark.
        for (int i = 0; i < 2; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            String place = text(item, R.id.place);
            boolean current = place.equals("Cairo");
            assertEquals(current ? "68°" : "77°", text(item, R.id.cur_temp));
            assertEquals(current ? View.VISIBLE : View.GONE, item.findViewById(R.id.locate).getVisibility());
            item.findViewById(R.id.delete).performClick();
        }
        // Deleting both leaves one item: the current location survives its delete button, while
        // 1006 is removed from the position preferences.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(PrefsStore.getPositionPrefs(context).contains("current"));
        assertFalse(PrefsStore.getPositionPrefs(context).contains("1006"));

        // A null view is enough here; the click goes to the remaining item, which opens the pager
        // with the key "current".
        grid.performItemClick(null, 0, 0);
        assertEquals("current", opened().getStringExtra("onBack"));
    }

    @Test
    public void closeMarkAndBackReturnToThePagerAndTheFullAdIsShown() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The full-screen ad is logged while the activity is created, before any click.
        assertTrue(ShadowLog.getLogsForTag("RiseSdk").stream().anyMatch(log -> log.msg.startsWith("full ad")));
        activity.findViewById(R.id.fin).performClick();
        // The close mark returns to the pager with "-1" in the extra, while back returns with no
        // extra at all and finishes the search screen.
        assertEquals("-1", opened().getStringExtra("onBack"));

        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.onBackPressed();
        assertNull(opened().getStringExtra("onBack"));
        assertTrue(activity.isFinishing());
    }
}
