/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * the options a MapView starts with.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    private MapStatus mapStatus;
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
