package com.jaldafen.weather.forecast.widget.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Registered by LocationHelper so the provider keeps delivering fixes. Each fix it reports becomes
 * the provider's last known location, which the next getLastKnownLocation call returns.
 */
class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        Log.i("Location", location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
