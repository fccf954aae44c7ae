package com.vellanor.common.utils;

import android.content.Context;
import android.location.LocationManager;

import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.bean.Location;

/**
 * The device's last known position.
 */
public class LocationUtils {

    /** The newest last known fix of the enabled providers, or null without one. */
    public static Location getLocation() {
        LocationManager manager = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location best = null;
        try {
            // true limits the list to providers that are enabled.
            for (String provider : manager.getProviders(true)) {
                android.location.Location fix = manager.getLastKnownLocation(provider);
                // The newest fix by time is kept, not the most accurate one.
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        // The city code is left empty.
        return best == null ? null : new Location(best.getLongitude(), best.getLatitude(), "");
    }
}
