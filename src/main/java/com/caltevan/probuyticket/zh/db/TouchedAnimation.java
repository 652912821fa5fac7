package com.caltevan.probuyticket.zh.db;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shared touch listeners that give buttons a pressed look. Both return false, so the view's own
 * click handling still runs.
 */
public class TouchedAnimation {

    /** Dims the whole button while it is held. */
    public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Greys the background of the large selector buttons (stations, date) while held, keeping
     * their text readable. A view without a background is dimmed instead.
     */
    public static final View.OnTouchListener backOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable bg = v.getBackground();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (bg != null) {
                        // mutate so views sharing the drawable are not greyed too
                        bg.mutate().setColorFilter(new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY));
                        v.invalidate();
                    } else {
                        v.setAlpha(0.6f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (bg != null) {
                        bg.clearColorFilter();
                        v.invalidate();
                    }
                    v.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
