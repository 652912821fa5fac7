/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * makes BitmapDescriptors.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
