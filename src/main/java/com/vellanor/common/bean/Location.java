package com.vellanor.common.bean;

/**
 * A position fix with the code of its city (empty when unknown).
 */
public class Location {
    private final double longitude;
    private final double latitude;
    private final String cityCode;

    /**
     * Longitude comes before latitude; swapped arguments still compile.
     */
    public Location(double longitude, double latitude, String cityCode) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.cityCode = cityCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCityCode() {
        return cityCode;
    }
}
