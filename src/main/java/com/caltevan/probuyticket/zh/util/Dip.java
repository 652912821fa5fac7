package com.caltevan.probuyticket.zh.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class Dip {

    /** dp in px for this screen, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
