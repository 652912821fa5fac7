/*
 * Stand-in for the Baidu map SDK, written for this project (no map renderer is rebuilt): the view
 * that shows a BaiduMap. It draws a plain background, the markers as red dots and the device
 * position (when the location layer is on and has data) as a blue dot, placed by a simple flat
 * projection around the map's center at its zoom. The info window shown is a child view pinned
 * above its position, so its buttons work. A tap near a marker goes to the marker click listener.
 * onResume / onPause / onDestroy only keep the lifecycle state.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final float density;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    private InfoWindow infoWindow;
    private boolean resumed;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        markerPaint.setColor(0xFFE53935);
        locationPaint.setColor(0xFF1E88E5);
        accuracyPaint.setColor(0x331E88E5);
        map = new BaiduMap(this, options == null ? null : options.getMapStatus());
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        showInfoWindowView(null);
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Pixels per degree at the current zoom (256 px for the whole world at zoom 0). */
    private float scale() {
        return (float) (256.0 * Math.pow(2.0, map.getMapStatus().zoom) / 360.0) * density;
    }

    /** Where position lies on this view, as {x, y}. */
    public float[] toScreen(LatLng position) {
        LatLng center = map.getMapStatus().target;
        double clat = center == null ? 0 : center.latitude;
        double clng = center == null ? 0 : center.longitude;
        float s = scale();
        float x = getWidth() / 2f + (float) ((position.longitude - clng) * s);
        float y = getHeight() / 2f - (float) ((position.latitude - clat) * s);
        return new float[] {x, y};
    }

    void showInfoWindowView(InfoWindow window) {
        View view = window == null ? null : window.getView();
        infoWindow = window;
        if (view != infoView) {
            if (infoView != null) {
                removeView(infoView);
            }
            infoView = view;
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
        invalidate();
    }

    /** Takes all the room it is offered (a map has no size of its own); 300dp when unbounded. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = Math.round(300 * density);
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && infoWindow != null && infoWindow.getPosition() != null) {
            float[] p = toScreen(infoWindow.getPosition());
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int l = Math.round(p[0] - w / 2f);
            int b = Math.round(p[1] + infoWindow.getYOffset());
            infoView.layout(l, b - h, l + w, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 7 * density;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                float[] p = toScreen(((Marker) overlay).getPosition());
                canvas.drawCircle(p[0], p[1], r, markerPaint);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            float[] p = toScreen(new LatLng(data.latitude, data.longitude));
            float accuracyPx = (float) (data.accuracy / 111320.0) * scale();
            if (accuracyPx > r) {
                canvas.drawCircle(p[0], p[1], accuracyPx, accuracyPaint);
            }
            canvas.drawCircle(p[0], p[1], r, locationPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = 24 * density;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    Marker hit = null;
                    float best = slop * slop;
                    for (Overlay overlay : map.getOverlays()) {
                        if (overlay instanceof Marker) {
                            float[] p = toScreen(((Marker) overlay).getPosition());
                            float dx = p[0] - event.getX();
                            float dy = p[1] - event.getY();
                            if (dx * dx + dy * dy <= best) {
                                best = dx * dx + dy * dy;
                                hit = (Marker) overlay;
                            }
                        }
                    }
                    if (hit != null) {
                        map.dispatchMarkerClick(hit);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
