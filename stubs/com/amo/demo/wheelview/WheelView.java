/*
 * Small working wheel picker written for this project in place of the com.amo.demo.wheelview
 * widget. It shows the current item on a band in the middle with its neighbours above and below and
 * the label after it; a vertical drag or fling turns it (going round if cyclic), a tap on a
 * neighbour turns it there, and it settles on a whole item. Every change of the current item is told
 * to the listeners added with addChangingListener, with the old and the new index.
 */
package com.amo.demo.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /** Text size of the items and the label, in pixels; may be set any time before the wheel shows. */
    public int TEXT_SIZE;

    private static final int VISIBLE_ITEMS = 5;
    private static final int BIG = 0x3FFFFFFF;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /** How far (px) the items are moved down from their resting place; stays within one item. */
    private float scrollOffset;
    private float lastTouchY;
    private float downY;
    private boolean moved;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int lastScrollerY;
    private boolean justifying;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                scrollOffset = 0;
                invalidate();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TEXT_SIZE = Math.round(20 * density);
        itemPaint.setColor(0xFF888888);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF222222);
        centerPaint.setFakeBoldText(true);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(Math.max(1f, density));
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    // ---- state ----

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            changeTo(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item (wrapped round when cyclic, else kept within the items) and
     * tells the listeners if it changed. Without an adapter or items nothing happens.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scroller.forceFinished(true);
        removeCallbacks(animator);
        justifying = false;
        scrollOffset = 0;
        if (cyclic) {
            index = wrap(index, count);
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        changeTo(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        listeners.remove(listener);
    }

    private void changeTo(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
            l.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        int r = index % count;
        return r < 0 ? r + count : r;
    }

    private int itemHeight() {
        return Math.max(1, TEXT_SIZE * 7 / 4);
    }

    // ---- size and drawing ----

    private int itemsWidth() {
        int len = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append('0');
        }
        return (int) Math.ceil(centerPaint.measureText(sb.toString()));
    }

    private int labelWidth() {
        return label == null ? 0 : (int) Math.ceil(centerPaint.measureText(label));
    }

    private int gap() {
        return label == null ? 0 : TEXT_SIZE / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        centerPaint.setTextSize(TEXT_SIZE);
        int w = getPaddingLeft() + getPaddingRight() + itemsWidth() + gap() + labelWidth() + TEXT_SIZE;
        int h = getPaddingTop() + getPaddingBottom() + VISIBLE_ITEMS * itemHeight();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemPaint.setTextSize(TEXT_SIZE);
        centerPaint.setTextSize(TEXT_SIZE);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        int h = itemHeight();
        float cy = (top + bottom) / 2f;
        canvas.drawLine(left, cy - h / 2f, right, cy - h / 2f, linePaint);
        canvas.drawLine(left, cy + h / 2f, right, cy + h / 2f, linePaint);

        int itemsWidth = itemsWidth();
        int block = itemsWidth + gap() + labelWidth();
        float itemsRight = left + (right - left - block) / 2f + itemsWidth;
        float itemX = itemsRight - itemsWidth / 2f;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int count = getItemsCount();
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int k = -range; k <= range && count > 0; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = cy + k * h + scrollOffset;
            float distance = Math.abs(y - cy);
            if (distance < h / 2f) {
                centerPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, itemX, y + baselineShift, centerPaint);
            } else {
                float fade = Math.min(1f, distance / (h * (range + 0.5f)));
                itemPaint.setAlpha(Math.round(255 * (1f - 0.8f * fade)));
                canvas.drawText(text, itemX, y + baselineShift, itemPaint);
            }
        }
        if (label != null) {
            centerPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, itemsRight + gap(), cy + baselineShift, centerPaint);
        }
        canvas.restore();
    }

    // ---- turning ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(animator);
                justifying = false;
                lastTouchY = y;
                downY = y;
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    doScroll(y - lastTouchY);
                    lastTouchY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vy = velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFlingVelocity) {
                        fling(vy);
                    } else {
                        justify();
                    }
                } else {
                    performClick();
                    int k = Math.round((y - (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f)
                            / itemHeight());
                    if (k != 0) {
                        turnBy(-k * itemHeight());
                    } else {
                        justify();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                justify();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the items down by dy px, stepping the current item for each whole item passed. */
    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            scrollOffset = 0;
            return;
        }
        int h = itemHeight();
        scrollOffset += dy;
        int steps = (int) (scrollOffset / h);
        if (steps != 0) {
            int pos = currentItem - steps;
            if (cyclic) {
                pos = wrap(pos, count);
            } else {
                pos = Math.max(0, Math.min(count - 1, pos));
            }
            scrollOffset -= steps * h;
            changeTo(pos);
        }
        if (!cyclic) {
            boolean stop = false;
            if (currentItem == 0 && scrollOffset > h / 2f) {
                scrollOffset = h / 2f;
                stop = true;
            } else if (currentItem == count - 1 && scrollOffset < -h / 2f) {
                scrollOffset = -h / 2f;
                stop = true;
            }
            if (stop && !justifying) {
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    private void fling(float velocityY) {
        justifying = false;
        lastScrollerY = 0;
        scroller.fling(0, 0, 0, Math.round(velocityY), 0, 0, -BIG, BIG);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    private void turnBy(int distance) {
        justifying = false;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, 300);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    /** Settles on the nearest whole item. */
    private void justify() {
        int count = getItemsCount();
        int h = itemHeight();
        scrollOffset = Math.round(scrollOffset);
        int off = (int) scrollOffset;
        if (off == 0 || count == 0) {
            justifying = false;
            scrollOffset = 0;
            invalidate();
            return;
        }
        int distance = -off;
        boolean atEdge = !cyclic && ((off > 0 && currentItem == 0) || (off < 0 && currentItem == count - 1));
        if (!atEdge && Math.abs(off) > h / 2) {
            distance = off > 0 ? h - off : -h - off;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, 200);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        scroller.forceFinished(true);
        justifying = false;
        scrollOffset = 0;
        super.onDetachedFromWindow();
    }
}
