package com.caltevan.probuyticket.zh.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line notice that scrolls its text from right to left, over and over. startScroll() begins
 * (or resumes) the scrolling and stopScroll() pauses it. The text itself stays the TextView's
 * text. Frames run only while the view is attached to a window.
 */
public class AutoScrollTextView extends TextView {

    /** Frame interval in ms and the distance moved per frame in dp. */
    private static final int FRAME_MS = 30;
    private static final float STEP_DP = 1.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isStarting = false;
    /** Becomes true at the first startScroll; before that the text is drawn as usual. */
    private boolean scrolled = false;
    /** How far the text has moved in from the right edge, in px. */
    private float step = 0f;
    private float stepPx;

    public AutoScrollTextView(Context context) {
        super(context);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        stepPx = STEP_DP * getResources().getDisplayMetrics().density;
        if (stepPx < 1f) {
            stepPx = 1f;
        }
    }

    public void startScroll() {
        isStarting = true;
        scrolled = true;
        handler.removeCallbacks(frame);
        if (getWindowToken() != null) {
            handler.postDelayed(frame, FRAME_MS);
        }
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        handler.removeCallbacks(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!isStarting) {
                return;
            }
            float textWidth = getPaint().measureText(getText().toString());
            step += stepPx;
            // Start again from the right edge once the whole text has left on the left.
            if (step > getWidth() + textWidth) {
                step = 0f;
            }
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isStarting) {
            handler.removeCallbacks(frame);
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrolled) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        float x = getWidth() - getPaddingRight() - step;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.ascent - fm.descent) / 2f;
        canvas.drawText(getText().toString(), x, y, paint);
    }
}
