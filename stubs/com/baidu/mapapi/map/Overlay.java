/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * something added to the map with BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    Overlay() {
    }
}
