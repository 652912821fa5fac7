package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The A-Z bar beside the station lists. It draws the 26 letters top to bottom and reports the
 * letter under the finger on press and while moving, once per change. The station adapters index
 * their rows by the upper-case first letter of the pinyin (rows without one are left out), so
 * there is no "#" entry.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /** Screen width in px, set by the screens; it scales the letter size. */
    public int windomWidth = 0;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private ListView listView;
    /** Index of the letter last reported, -1 when not touched. */
    private int choose = -1;
    private boolean showBkg = false;
    private final Paint paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The list the bar belongs to; kept for the screens, the bar itself only reports letters. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }
        float singleHeight = height / (float) LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        // About 1/30 of the screen width, never taller than a letter's slot.
        float textSize = windomWidth > 0 ? windomWidth / 30f : 12 * density;
        textSize = Math.min(textSize, singleHeight * 0.85f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(i == choose ? Color.parseColor("#2E8BE6") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f
                    - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = -1;
        if (height > 0) {
            index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                report(index);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                report(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBkg = false;
                choose = -1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /** Reports the letter at index when it is a letter and differs from the last one reported. */
    private void report(int index) {
        if (index < 0 || index >= LETTERS.length || index == choose) {
            return;
        }
        choose = index;
        invalidate();
        if (onTouchingLetterChangedListener != null) {
            onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
        }
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
