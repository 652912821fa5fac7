/*
 * Stand-in for the Baidu location SDK, written for this project (no device positioning is
 * rebuilt). start() and stop() only mark the client started or not: no fix ever comes by itself. A
 * host that has a position (e.g. a test) hands it over with deliverLocation(BDLocation), on the
 * main thread; a started client passes it to its listeners.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        // No device is asked; the context is not needed.
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Hands a fix to the listeners if the client is started; returns whether it was passed on. */
    public boolean deliverLocation(BDLocation location) {
        if (!started) {
            return false;
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
        return true;
    }
}
