/*
 * Children are built from the adapter only when mDataChanged is set (by setAdapter or the data
 * observer), inside whichever of onMeasure or onLayout runs first. onLayout then places them in
 * one row and records mContentWidth, which bounds every scroll through maxScrollX. A drag moves
 * the view at once with scrollTo. A fling hands the motion to the OverScroller, which
 * computeScroll applies frame by frame.
 */
package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A small horizontal list: it holds one child per adapter item, laid out left to right, scrolls
 * sideways on drag and fling, rebuilds its children when the adapter reports a change, and
 * reports a tap on a child through the item click listener. Meant for short lists (the station
 * strip above the shift list), so every item has a view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Cleared by fillFromAdapter, so each change rebuilds the children only once.
     */
    private boolean mDataChanged = false;
    private final OverScroller mScroller;
    private final GestureDetector mGesture;
    /** Total width of the laid-out children plus padding. */
    private int mContentWidth = 0;

    /**
     * Both callbacks only mark the data dirty and ask for a new pass; the rebuild itself waits for
     * measure or layout.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch catches the list; returning true keeps the
                // detector following this gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps an enclosing scroll container from taking over a sideways drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the last position minus the new one, e.g. the finger moving 30px
                // left gives 30, so scrollX 100 becomes 130 and the content follows the finger,
                // clamped to 0..maxScrollX.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must raise
                // scrollX; the range is 0..maxScrollX with no overscroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out in unscrolled coordinates, so the tap's x is shifted by
                // scrollX; y needs no shift since the list never scrolls vertically.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()
                            && y >= child.getTop() && y < child.getBottom()) {
                        // Child index equals adapter position, because fillFromAdapter adds one
                        // child per item in order.
                        performItemClick(child, i, mAdapter == null ? i : mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Old children are dropped at once so the new adapter is never offered the previous
        // adapter's views to reuse.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // no selection in this list
    }

    /** Re-reads the adapter: one child per item, reusing the old child at the same position. */
    private boolean fillFromAdapter() {
        if (!mDataChanged) {
            return false;
        }
        mDataChanged = false;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Old children are kept aside and offered back at the same position, e.g. 5 old and 3 new
        // items reuse the first three and drop the last two.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View convert = i < old.length ? old[i] : null;
            View child = mAdapter.getView(i, convert, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // preventRequestLayout is true because this runs during measure or layout, where a new
            // layout request would loop.
            addViewInLayout(child, -1, lp, true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillFromAdapter();
        int vPad = getPaddingTop() + getPaddingBottom();
        // Width is unspecified so each child takes its natural width; the row may be wider than
        // the view, which is what scrolling covers.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        int totalWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vPad, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        // The measured width may be cut to the parent's limit, so the full row width is kept
        // separately in mContentWidth during layout.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(maxHeight + vPad, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children added here (data changed after the last measure) are measured now.
        boolean refilled = fillFromAdapter();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a rebuild here needs measuring; if onMeasure already rebuilt, refilled is false
            // and its measurements are used.
            if (refilled) {
                int childHeightSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom()),
                        child.getLayoutParams().height == LayoutParams.MATCH_PARENT
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            }
            int w = child.getMeasuredWidth();
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w;
        }
        // E.g. padding 10 on each side and three children 100 wide give 320; in a view 200 wide
        // maxScrollX is then 120.
        mContentWidth = x + getPaddingRight();
        // Keep the scroll inside the (possibly shorter) new content.
        if (getScrollX() > maxScrollX()) {
            scrollTo(maxScrollX(), 0);
        }
    }

    private int maxScrollX() {
        // 0 when the content fits, which disables scrolling.
        return Math.max(0, mContentWidth - getWidth());
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(scrollX, maxScrollX()));
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; while the fling lasts, each frame applies its position and asks for
        // another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event, so drags and taps work over any child.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
