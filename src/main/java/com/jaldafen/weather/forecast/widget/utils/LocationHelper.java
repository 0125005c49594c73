/*
 * Gets the device position from Android's LocationManager and turns it into a "lat-lon" string.
 * getLocation reads the application context from MainApplication, so MainApplication.onCreate must
 * have run first. It prefers the network provider over GPS, registers the static listener for
 * updates and returns that provider's last known fix. getCoordinates and fetchCoordinates build on
 * getLocation and keep the last good coordinates in static fields, so a later failed lookup still
 * returns the earlier string. All state is static and shared by every caller.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class LocationHelper {
    /**
     * Hold the fix last read by getCoordinates and stay unchanged when a lookup returns null.
     */
    private static double latitude;
    private static double longitude;

    /**
     * Reassigned on every getLocation call rather than set once.
     */
    private static Context context;
    private static LocationManager locationManager;
    private static Location location;


    private static LocationListener locationListener = new LocationUpdateListener();


    public static Location getLocation() {
        // getAppContext returns null until MainApplication.onCreate runs, and the next line then
        // throws NullPointerException.
        context = MainApplication.getAppContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


        // Shows the toast and returns null only when neither GPS nor the network provider is
        // enabled.
        if (!isLocationEnabled(context, locationManager)) {
            Toast.makeText(context, "GPS is not on", Toast.LENGTH_SHORT).show();
            return null;
        } else {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // high accuracy
            criteria.setAltitudeRequired(false); // no altitude
            criteria.setBearingRequired(false); // no bearing
            criteria.setCostAllowed(true); // allow cost
            criteria.setPowerRequirement(Criteria.POWER_HIGH); // high power requirement


            // getProvider checks that the device has the provider, not that it is enabled. The
            // network provider is therefore chosen whenever it exists, even if only GPS is on, and
            // GPS is tried only on devices without one.
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {

                // Either fine or coarse permission is enough here. With neither, the method
                // returns null before registering any listener.
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    return null;
                }

                /*NETWORK_PROVIDER: A provider that obtains location data from the cell network and WiFi-based geolocation system.*/
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                // The update request above does not fill this value, so it is null whenever the
                // provider holds no cached fix yet.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                return location;
            }

            else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {

                // GPS needs the fine permission.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                // This overload delivers updates on the calling thread's Looper, so the caller
                // needs a thread that has one. A zero time and zero distance ask for every update.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                return location;
            }

            else {
                // Neither provider exists on the device.
                return null;
            }
        }

    }


    public static boolean isLocationEnabled(Context context, LocationManager locationManager) {
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when at least one of the two providers is enabled; permissions are not checked
        // here.
        if (gpsEnabled || networkEnabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null until the first successful fix. After that it is never reset, so a failed lookup
     * returns the previous coordinates.
     */
    private static String lastCoords = null;

    // Falls back to the last known coordinates when no location is available
    public static String getCoordinates() {
        Location location = getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Joins the two values with '-', so latitude 28.61 and longitude -77.2 give
            // "28.61--77.2". buildWoeidQueryUrl splits only on the '-' that follows a digit, which
            // keeps the minus sign with the longitude.
            lastCoords = latitude + "-" + longitude;
        }
        return lastCoords;
    }


    static String cachedCoords = null;
    public static String fetchCoordinates() {

        // Overwritten on every call. It is null only while no fix has ever been obtained.
        cachedCoords = getCoordinates();

        if (cachedCoords != null) {
            return cachedCoords;
        }
        return null;
    }


}
