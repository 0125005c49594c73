/*
 * Runs StartActivity's pager under Robolectric against the HTTPS weather server that TestHost
 * starts, and checks what the current-location page and the saved-city pages show. Each test seeds
 * a location fix with TestHost.locate and page keys with PrefsStore.savePositionInt, opens the
 * activity through pagerIntent, then reads TextViews only after shownPage has seen the page's
 * R.id.onload view go GONE. The "weather.service.url" system property is shared JVM-wide state,
 * and one test changes it. The "Data" preferences carry the unit mode from one opened page to the
 * next.
 */
package com.jaldafen.weather.forecast.widget;

import static com.jaldafen.weather.forecast.widget.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // service() starts the server only on the first call in the JVM, but it renames the
        // network types on every call, so each test's fresh application gets them again.
        TestHost.service();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // failedLoadShowsReloadAndTappingItFetchesAgain points the property at a wrong path, and a
        // system property outlives the test, so it is reset here for the tests that follow.
        System.setProperty("weather.service.url", TestHost.service().url());
    }

    /**
     * A null city adds no "onBack" extra, and the tests use that to open the pager on its
     * current-location page.
     */
    static Intent pagerIntent(String city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        if (city != null) {
            intent.putExtra("onBack", city);
        }
        return intent;
    }

    static StartActivity open(String city) {
        // setup() drives the activity through create, start and resume, so the first fetch is
        // already under way when this returns.
        return Robolectric.buildActivity(StartActivity.class, pagerIntent(city)).setup().get();
    }

    /** The view of the page the pager shows, once it has left its loading state. */
    static View shownPage(StartActivity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The fragment's view can still be null here, so the wait below checks for null before it
        // looks for R.id.onload.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // idleUntil runs the main looper in up to 500 rounds of 20 ms and throws AssertionError if
        // the page is still loading after that.
        TestHost.idleUntil(() -> page.getView() != null
                && page.getView().findViewById(R.id.onload).getVisibility() == View.GONE);
        return page.getView();
    }

    private SharedPreferences data() {
        // The app keeps the unit flag "mode" in this file, and the tests read it after tapping
        // R.id.cur.
        return context.getSharedPreferences("Data", Context.MODE_PRIVATE);
    }

    @Test
    public void currentLocationPageShowsTheForecastOfThePlaceNearestToTheFix() throws Exception {
        // The server answers a coordinate query with the listed place nearest to the fix by
        // central angle, which gives Rio de Janeiro here.
        TestHost.locate(-22.5, -43.0);
        View page = shownPage(open(null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.weather).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.reload).getVisibility());
        assertEquals("Rio de Janeiro", text(page, R.id.city));
        assertEquals("84", text(page, R.id.now_temp));
        assertEquals("88", text(page, R.id.highest));
        assertEquals("75", text(page, R.id.lowest));
        assertEquals("Thunderstorms", text(page, R.id.todayweather));
        assertEquals("90", text(page, R.id.temperature_num0));
        // A successful load of the location page also caches its forecast under the key "current",
        // with the city name first.
        assertEquals("Rio de Janeiro", PrefsStore.loadStringList(context, "current").get(0));
    }

    @Test
    public void pagerOpensTheRequestedCityAfterTheCurrentKeyAndAsksForLocation() throws Exception {
        // Stored in the key order "current", "1005", "1002": "current" has no page of its own.
        for (String woeid : Arrays.asList("1002", "1005")) {
            // Each key's stored position is the woeid's own number, and that number sets the order
            // of the keys.
            PrefsStore.savePositionInt(context, woeid, Integer.valueOf(woeid));
        }
        PrefsStore.savePositionInt(context, "current", 0);
        StartActivity activity = open("1005");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Three stored keys give three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tokyo", text(shownPage(activity), R.id.city));
        // The activity asks for fine location even when it opens on a saved city's page.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        activity.findViewById(R.id.search).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the next
        // start.
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesSurviveRecreationAndFollowTheKeysWhenTheyChange() throws Exception {
        PrefsStore.savePositionInt(context, "1006", 1006);
        // The controller is kept so that the same activity can be recreated, paused and resumed.
        ActivityController<StartActivity> pager = Robolectric.buildActivity(StartActivity.class, pagerIntent("1006")).setup();
        assertEquals("Sydney", text(shownPage(pager.get()), R.id.city));
        // After recreation the pager has to come back on Sydney's page, not on the
        // current-location page.
        pager.recreate();
        assertEquals("Sydney", text(shownPage(pager.get()), R.id.city));

        // "1008" comes before "1006" in the key order, so it takes page 1 from Sydney.
        PrefsStore.savePositionInt(context, "1008", 1008);
        pager.get().setIntent(pagerIntent("1008"));
        // No new activity is built, so the new key and intent have to be picked up on resume.
        pager.pause().resume();
        assertEquals("Cape Town", text(shownPage(pager.get()), R.id.city));
    }

    @Test
    public void savedCityPageLoadsByWoeidAndAnUnknownOneShowsReload() throws Exception {
        PrefsStore.savePositionInt(context, "1009", 1009);
        View page = shownPage(open("1009"));
        assertEquals("Moscow", text(page, R.id.city));
        // A saved-city page caches its loaded forecast under its own woeid key.
        assertEquals("Moscow", PrefsStore.loadStringList(context, "1009").get(0));

        // The server knows no place with woeid 4242, so it answers with count 0 and null results,
        // and the page offers reload.
        PrefsStore.savePositionInt(context, "4242", 4242);
        page = shownPage(open("4242"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());
    }

    @Test
    public void failedLoadShowsReloadAndTappingItFetchesAgain() throws Exception {
        TestHost.locate(35.0, 139.0);
        // Only "/v1/public/yql" is registered on the server, so "/v1/public/none" has no handler
        // and the load fails. The host "localhost" contains no "yql", so only the path changes.
        System.setProperty("weather.service.url", TestHost.service().url().replace("yql", "none"));
        View page = shownPage(open(null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());

        // The URL is restored before the click, so the second fetch reaches the handler.
        System.setProperty("weather.service.url", TestHost.service().url());
        page.findViewById(R.id.reload).performClick();
        // The fix (35.0, 139.0) is nearest to Tokyo, so the city changing to Tokyo shows that the
        // refetch finished.
        TestHost.idleUntil(() -> text(page, R.id.city).equals("Tokyo"));
        assertEquals(View.GONE, page.findViewById(R.id.reload).getVisibility());
    }

    @Test
    public void temperaturesBelowZeroKeepTheirSignOnBothPagesInBothUnits() throws Exception {
        TestHost.locate(51.8, 107.6);
        PrefsStore.savePositionInt(context, "1013", 1013);
        for (String key : new String[] {null, "1013"}) {
            View page = shownPage(open(key));
            // The server gives °F and the page opens in °F. After the tap, -8 °F is (-8 - 32) × 5
            // / 9 = -22.2 and shows as "-22", and -15 °F shows as "-26".
            assertEquals("-8", text(page, R.id.now_temp));
            assertEquals("-2", text(page, R.id.highest));
            assertEquals("-18", text(page, R.id.lowest));
            assertEquals("-15", text(page, R.id.temperature_num0_0));
            page.findViewById(R.id.cur).performClick();
            assertEquals("-22", text(page, R.id.now_temp));

            // A page opened after the tap loads straight into °C. The last tap sets °F again, so
            // the next key's pass starts from the same state.
            page = shownPage(open(key));
            assertEquals("-22", text(page, R.id.now_temp));
            assertEquals("-26", text(page, R.id.temperature_num0_0));
            page.findViewById(R.id.cur).performClick();
            assertEquals("-8", text(page, R.id.now_temp));
        }
    }

    @Test
    public void withoutTheNetworkProviderAndPermissionTheLocationIsNotAskedOfGps() throws Exception {
        LocationManager locations = context.getSystemService(LocationManager.class);
        // No locate call is made, so there is neither a network provider nor a location
        // permission, and the app must not register a GPS listener instead.
        shadowOf(locations).removeProvider(LocationManager.NETWORK_PROVIDER);
        open(null);
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void unitToggleConvertsAndRestoresOnBothPagesAndTheNextLoadFollowsMode() throws Exception {
        TestHost.locate(51.5, 0.0);
        PrefsStore.savePositionInt(context, "1006", 1006);
        // Each row holds the page key, then the current °F and °C, then the high in °F and °C. 44
        // °F is 6.7 °C and shows as "7", and 81 °F is 27.2 °C and shows as "27", so the values are
        // rounded, not truncated.
        String[][] pages = {{null, "44", "7", "46", "8"}, {"1006", "77", "25", "81", "27"}};
        for (String[] p : pages) {
            View page = shownPage(open(p[0]));
            page.findViewById(R.id.cur).performClick();
            assertEquals(p[2], text(page, R.id.now_temp));
            assertEquals(p[4], text(page, R.id.highest));
            // The default passed here is the opposite of the expected value, so the assert passes
            // only if the tap really stored false.
            assertFalse(data().getBoolean("mode", true));

            page.findViewById(R.id.cur).performClick();
            assertEquals(p[1], text(page, R.id.now_temp));
            assertEquals(p[3], text(page, R.id.highest));
            assertTrue(data().getBoolean("mode", false));

            page.findViewById(R.id.cur).performClick();
            // The third tap leaves °C set, so a newly opened page loads in °C without a tap.
            assertEquals(p[2], text(shownPage(open(p[0])), R.id.now_temp));
        }
    }
}
