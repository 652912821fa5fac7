package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Pay-window countdown shown as mm:ss (minutes may pass 59). setEndTime takes an absolute
 * System.currentTimeMillis() value. The text is refreshed on the main looper at each whole
 * second; once the end is reached it reads exactly "00:00" and timeEnd() is called once.
 * remainFiveMinutes() is called once when five minutes or less are left (not when already ended).
 */
public class CustomClock extends TextView {

    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClockListener clockListener;

    /** Time left when setEndTime was called, and the elapsedRealtime at that moment. */
    private long remainAtStart = 0;
    private long startElapsed = 0;
    private boolean running = false;
    private boolean fiveMinutesTold = false;

    public CustomClock(Context context) {
        super(context);
    }

    public CustomClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClockListener(ClockListener listener) {
        this.clockListener = listener;
    }

    /**
     * Starts (or restarts) the countdown to endTime, in System.currentTimeMillis() terms. The
     * time left is then counted on the elapsed-time clock, so changing the wall clock does not
     * move it.
     */
    public void setEndTime(long endTime) {
        handler.removeCallbacks(ticker);
        remainAtStart = endTime - System.currentTimeMillis();
        startElapsed = SystemClock.elapsedRealtime();
        fiveMinutesTold = false;
        running = true;
        tick();
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private void tick() {
        if (!running) {
            return;
        }
        long remain = remainAtStart - (SystemClock.elapsedRealtime() - startElapsed);
        if (remain <= 0) {
            running = false;
            setText("00:00");
            if (clockListener != null) {
                clockListener.timeEnd();
            }
            return;
        }
        // Whole seconds rounded up, so "00:00" shows only at the end.
        long seconds = (remain + 999) / 1000;
        setText(twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60));
        if (!fiveMinutesTold && remain <= FIVE_MINUTES) {
            fiveMinutesTold = true;
            if (clockListener != null) {
                clockListener.remainFiveMinutes();
            }
        }
        // Next refresh when the shown second changes.
        long delay = remain - (seconds - 1) * 1000;
        handler.postDelayed(ticker, delay);
    }

    private static String twoDigits(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop posting for a view that has left the screen; a later attach picks up again.
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(ticker);
            tick();
        }
    }

    public interface ClockListener {
        public void timeEnd();

        public void remainFiveMinutes();
    }
}
