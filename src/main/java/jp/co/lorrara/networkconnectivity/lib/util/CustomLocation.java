/*
 * Copies a Location into log fields at construction. Optional values become null when the Location
 * lacks them, and newer fields are read only on API levels that have them.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.location.Location;
import android.os.Build;

/**
 * ログに付ける位置情報.
 */
public class CustomLocation {
    public double latitude;
    public double longitude;
    /**
     * Boxed so an absent value is null rather than 0.
     */
    public Double altitude;
    public Double accuracy;
    public long time;
    public Double course;
    public Double speed;
    /** 利用者がラベルを付けた地点. */
    public boolean isLabeled;
    public Integer satelliteCount;
    public boolean isMockLocation;
    public Float bearingAccuracy;
    public Float speedAccuracy;
    private final String provider;
    private Float verticalAccuracy;

    public CustomLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.hasAltitude() ? location.getAltitude() : null;
        // The float accuracy, bearing and speed are widened to double.
        accuracy = location.hasAccuracy() ? (double) location.getAccuracy() : null;
        // Time of the fix in epoch milliseconds.
        time = location.getTime();
        course = location.hasBearing() ? (double) location.getBearing() : null;
        speed = location.hasSpeed() ? (double) location.getSpeed() : null;
        provider = location.getProvider();
        // Read only when the provider supplied a "satellites" extra; otherwise null.
        if (location.getExtras() != null && location.getExtras().containsKey("satellites")) {
            satelliteCount = location.getExtras().getInt("satellites");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // isFromMockProvider exists from API 18, and below that this stays false.
            isMockLocation = location.isFromMockProvider();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These accessors exist from API 26 (O), and below that the three fields stay null.
            bearingAccuracy = location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null;
            speedAccuracy = location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null;
            verticalAccuracy = location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null;
        }
    }

    /** 測位プロバイダ名 (gps, network など). */
    public String getProviderType() {
        // A null provider is reported as an empty string.
        return provider == null ? "" : provider;
    }

    public Float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
