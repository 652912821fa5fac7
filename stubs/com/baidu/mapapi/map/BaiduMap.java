/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt): the map
 * of a MapView. It keeps honestly what it is told - map type, status (center, zoom), the overlays
 * added, the info window shown, the location layer's settings and data - and readable through the
 * getters; MapView draws markers and the device position as dots and hosts the info window's view.
 * Status changes apply at once (no animation).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Told when a marker on the map is tapped. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private MapStatus mapStatus;
    private int mapType = MAP_TYPE_NORMAL;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(MapView mapView, MapStatus status) {
        this.mapView = mapView;
        this.mapStatus = status != null ? status : new MapStatus.Builder().build();
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Applies the update at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        mapStatus = update.applyTo(mapStatus);
        mapView.requestLayout();
        mapView.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /** The overlays added, oldest first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
        mapView.invalidate();
    }

    /** Shows the window's view above its position on the MapView (replacing any other). */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        mapView.showInfoWindowView(window);
    }

    public void hideInfoWindow() {
        infoWindow = null;
        mapView.showInfoWindowView(null);
    }

    /** The info window shown now, or null. */
    public InfoWindow getShownInfoWindow() {
        return infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.invalidate();
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidate();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /** Called by MapView for a tap on a marker. */
    boolean dispatchMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
