/*
 * Stand-in for the Baidu location SDK, written for this project (no device positioning is
 * rebuilt): told each location fix a LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
