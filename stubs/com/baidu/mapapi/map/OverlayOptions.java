/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt):
 * the description of an Overlay, handed to BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
