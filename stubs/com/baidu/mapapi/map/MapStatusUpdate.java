/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * a change to the map status (here: a new center), made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }

    /** The new center; null leaves the center where it is. */
    public LatLng getTarget() {
        return target;
    }

    MapStatus applyTo(MapStatus status) {
        if (target == null) {
            return status;
        }
        return new MapStatus.Builder(status).target(target).build();
    }
}
