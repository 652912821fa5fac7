package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay page's countdown: the same mm:ss countdown as CustomClock, used without a listener.
 */
public class CustomDigitalClock extends CustomClock {

    public CustomDigitalClock(Context context) {
        super(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
