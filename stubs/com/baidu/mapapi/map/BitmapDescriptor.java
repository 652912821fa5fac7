/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * names the image of a marker (a drawable resource id).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
