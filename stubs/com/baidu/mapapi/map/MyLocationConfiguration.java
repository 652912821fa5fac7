/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * how the location layer shows the device position.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /** Shows the position without moving the map. */
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    /** null = the default dot. */
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
