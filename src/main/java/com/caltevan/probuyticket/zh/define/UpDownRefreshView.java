/*
 * A pull-to-refresh list: a vertical LinearLayout holding a header view, a ScrollListView and a
 * footer view, where the list reports touch and overscroll events back through
 * OnScrollOverListener callbacks. Pulling down at the top grows the header, and pulling up at the
 * bottom grows the footer while shrinking the list by the same amount. On release, Timer tasks
 * step the height by 10 px every 10 ms off the UI thread and post messages to uUIHandler, which
 * applies every view change. Reaching the threshold height fires onRefresh or onMore. The caller
 * must then call notifyDidRefresh or notifyDidMore to collapse the view again.
 */
package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.probuyticket.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UpDownRefreshView extends LinearLayout implements
		ScrollListView.OnScrollOverListener {
	private static final String TAG = "PullDownView";

	/**
	 * Both animations are shared by the header and footer arrows; fill-after keeps the arrow at
	 * its end angle until the next animation or clearAnimation.
	 */
	private RotateAnimation uRotate0To180Animation;
	private RotateAnimation uRotate180To0Animation;

	private View uHeaderView;
	private TextView uHeaderViewDateView;
	private TextView uHeaderTextView;
	private ImageView uHeaderArrowView;
	private View uHeaderLoadingView;
	/**
	 * Its height field is mutated in place to size the header; it starts as WRAP_CONTENT, so the
	 * header shows at its natural size until a height is set.
	 */
	private LinearLayout.LayoutParams uHeaderViewParams;

	private View uFooterView;
	private TextView uFooterViewDateView;
	private TextView uFooterTextView;
	private ImageView uFooterArrowView;
	private View uFooterLoadingView;
	private LinearLayout.LayoutParams uFooterViewParams;

	private ScrollListView uListView;

	/**
	 * These states are reused for the footer too; IDLE means collapsed or not yet dragged past the
	 * threshold.
	 */
	private static final int HEADER_VIEW_STATE_IDLE = 0;
	private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;
	private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;
	/**
	 * Minimum raw Y distance from the touch-down point before onMotionMove changes anything; a
	 * finger 30 px from its start returns true with no change.
	 */
	private static final int START_PULL_DEVIATION = 50;
	/**
	 * Pixel thresholds: releasing a header at or above 90 (footer 70) snaps it to that height and
	 * starts a refresh (or load-more); below them, it collapses to 0.
	 */
	private static final int DEFAULT_HEADER_VIEW_HEIGHT = 90;
	private static final int DEFAULT_FOOTER_VIEW_HEIGHT = 70;
	/**
	 * Pixels removed per timer tick; with the 10 ms period, a header released at 60 reaches 0
	 * after 6 ticks.
	 */
	private static final int AUTO_INCREMENTAL = 10;

	private static final int WHAT_DID_LOAD_DATA = 1;
	private static final int WHAT_ON_REFRESH = 2;
	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_SET_HEADER_HEIGHT = 4;
	private static final int WHAT_DID_MORE = 5;
	private static final int WHAT_SET_FOOTER_HEIGHT = 6;
	private static final int WHAT_ON_MORE = 7;
	
	// pdv信号标识
	public int signRefreshView=1;

	/**
	 * The list height before any footer shrink, captured on the first setFooterHeight call where
	 * getHeight is nonzero.
	 */
	private int uListOldHeight = 0;

	private int uHeaderViewState = HEADER_VIEW_STATE_IDLE;
	private int uFooterViewState = HEADER_VIEW_STATE_IDLE;

	/**
	 * Current header and footer heights in pixels, written by the drag callbacks and by timer
	 * tasks on the Timer thread, and read by uUIHandler.
	 */
	private int uHeaderIncremental;
	private int uFooterIncremental;

	/**
	 * Defaults to a no-op listener so the handler's calls have a target before
	 * setOnPullDownListener.
	 */
	private OnUpDownListener uOnUpDownListener;
	/**
	 * True from the moment a footer snaps to its threshold until WHAT_DID_MORE; while set, pull-up
	 * growth is ignored.
	 */
	private boolean uIsFetchMoring;
	/**
	 * Set when a drag collapses the header or footer to 0; the rest of that gesture's moves then
	 * return true without resizing.
	 */
	private boolean uIsPullUpDone;

	private boolean uIsRefreshing;

	/**
	 * Which side the current move acts on; recomputed on every move in onMotionMove.
	 */
	public boolean isShowHeaderView = true;
	public boolean isShowFooterView = true;

	private float uMotionDownLastY;
	/**
	 * A running timer task that sees this true cancels itself, leaving the height where the new
	 * touch found it.
	 */
	private boolean uIsDown;

	/**
	 * Only footer growth checks this; it starts false, so pull-up does nothing until notifyDidLoad
	 * or notifyDidRefresh enables it.
	 */
	private boolean uEnableAutoFetchMore;

	private LinearLayout.LayoutParams ulistViewParams;
	private boolean isFull=true;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * Collapses the header by 10 px per tick, clamps at 0, then cancels itself.
	 */
	class HideHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			if (uIsDown) {
				cancel();
				return;
			}

			uHeaderIncremental -= AUTO_INCREMENTAL;
			if (uHeaderIncremental > 0) {
				uUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
			} else {
				uHeaderIncremental = 0;
				uUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				cancel();
			}
		}
	}

	class HideFooterViewTask extends TimerTask {
		@Override
		public void run() {
			if (uIsDown) {
				cancel();
				return;
			}
			uFooterIncremental -= AUTO_INCREMENTAL;
			if (uFooterIncremental > 0) {
				uUIHandler.sendEmptyMessage(WHAT_SET_FOOTER_HEIGHT);
			} else {
				uFooterIncremental = 0;
				uUIHandler.sendEmptyMessage(WHAT_SET_FOOTER_HEIGHT);
				cancel();
			}
		}
	}

	/**
	 * Shrinks an over-pulled header toward 90, e.g. 125 → 115 → 105 → 95 → 90, then starts the
	 * refresh.
	 */
	class ShowHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			if (uIsDown) {
				cancel();
				return;
			}

			uHeaderIncremental -= AUTO_INCREMENTAL;
			if (uHeaderIncremental > DEFAULT_HEADER_VIEW_HEIGHT) {
				uUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
			} else {
				uHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
				uUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);

				// Guards against posting WHAT_ON_REFRESH twice while one refresh is still running.
				if (!uIsRefreshing) {
					uIsRefreshing = true;
					uUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
				}
				cancel();
			}
		}
	}

	/**
	 * Same as ShowHeaderViewTask for the footer, stopping at 70 and posting WHAT_ON_MORE once.
	 */
	class ShowFooterViewTask extends TimerTask {
		@Override
		public void run() {
			if (uIsDown) {
				cancel();
				return;
			}
			uFooterIncremental -= AUTO_INCREMENTAL;
			if (uFooterIncremental > DEFAULT_FOOTER_VIEW_HEIGHT) {
				uUIHandler.sendEmptyMessage(WHAT_SET_FOOTER_HEIGHT);
			} else {
				uFooterIncremental = DEFAULT_FOOTER_VIEW_HEIGHT;
				uUIHandler.sendEmptyMessage(WHAT_SET_FOOTER_HEIGHT);
				if (!uIsFetchMoring) {
					uIsFetchMoring = true;
					uUIHandler.sendEmptyMessage(WHAT_ON_MORE);
				}
				cancel();
			}
		}
	}

	/**
	 * On any message, shows the header; loadData posts to it from a worker thread.
	 */
	private Handler uShowHeaderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uHeaderView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Every view change runs here on the thread that created the view, since the timer tasks and
	 * notify calls may run elsewhere.
	 */
	private Handler uUIHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resets both header and footer to idle with height 0, and stamps both date labels
			// with the current time.
			case WHAT_DID_LOAD_DATA:
				uIsRefreshing = false;

				uHeaderViewState = HEADER_VIEW_STATE_IDLE;
				uHeaderViewParams.height = 0;
				uHeaderLoadingView.setVisibility(View.GONE);
				uHeaderTextView.setText("下拉可以刷新");
				uHeaderViewDateView = (TextView) uHeaderView
						.findViewById(R.id.pulldown_header_date);
				uHeaderViewDateView.setVisibility(View.VISIBLE);
				uHeaderViewDateView.setText("更新于："
						+ dateFormat.format(new Date(System.currentTimeMillis())));
				uHeaderArrowView.setVisibility(View.VISIBLE);
				uFooterViewParams.height = 0;
				uFooterLoadingView.setVisibility(View.GONE);
				uFooterTextView.setText("上拉可以加载更多");
				uFooterViewDateView = (TextView) uFooterView
						.findViewById(R.id.pullup_footer_date);
				uFooterViewDateView.setVisibility(View.VISIBLE);
				uFooterViewDateView.setText("更新于："
						+ dateFormat.format(new Date(System.currentTimeMillis())));
				uFooterArrowView.setVisibility(View.VISIBLE);

				// Pull-up stays disabled until this message or WHAT_DID_REFRESH runs.
				enableAutoFetchMore(true, 0);
				break;
			// Swaps the arrow for the loading view and hands off to the listener, which must later
			// call notifyDidRefresh.
			case WHAT_ON_REFRESH:
				uHeaderArrowView.clearAnimation();
				uHeaderArrowView.setVisibility(View.INVISIBLE);
				uHeaderLoadingView.setVisibility(View.VISIBLE);
				uHeaderTextView.setText("刷新中...");

				uOnUpDownListener.onRefresh(signRefreshView);
				break;
			case WHAT_DID_REFRESH:
				uIsRefreshing = false;

				uHeaderViewState = HEADER_VIEW_STATE_IDLE;
				uHeaderArrowView.setVisibility(View.VISIBLE);
				uHeaderLoadingView.setVisibility(View.GONE);
				uHeaderTextView.setText("下拉可以刷新");
				uHeaderViewDateView.setText("更新于："
						+ dateFormat.format(new Date(System.currentTimeMillis())));

				// Also zeroes uHeaderIncremental, so the next pull starts from 0.
				setHeaderHeight(0);

				enableAutoFetchMore(true, 0);
				break;
			case WHAT_SET_HEADER_HEIGHT:
				setHeaderHeight(uHeaderIncremental);
				break;
			// There is no break, so this case continues into WHAT_SET_FOOTER_HEIGHT;
			// setFooterHeight(0) already set uFooterIncremental to 0, so the second call also
			// applies 0.
			case WHAT_DID_MORE:
				uIsFetchMoring = false;
				uFooterViewState = HEADER_VIEW_STATE_IDLE;
				uFooterArrowView.setVisibility(View.VISIBLE);
				uFooterLoadingView.setVisibility(View.GONE);
				uFooterTextView.setText("上拉可以加载更多");
				uFooterViewDateView.setText("更新于："
						+ dateFormat.format(new Date(System.currentTimeMillis())));
				setFooterHeight(0);
			case WHAT_SET_FOOTER_HEIGHT:
				setFooterHeight(uFooterIncremental);
				break;
			case WHAT_ON_MORE:
				uFooterArrowView.clearAnimation();
				uFooterArrowView.setVisibility(View.INVISIBLE);
				uFooterLoadingView.setVisibility(View.VISIBLE);
				uFooterTextView.setText("加载更多中...");

				uOnUpDownListener.onMore(signRefreshView);
				break;
			default:
				break;
			}
		}
	};

	public UpDownRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public UpDownRefreshView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	/**
	 * These notify methods only send a message, so they can be called from a worker thread.
	 */
	public void notifyDidLoad() {
		uUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
	}

	public void notifyDidRefresh() {
		uUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void notifyDidMore() {
		uUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void setOnPullDownListener(OnUpDownListener listener) {
		uOnUpDownListener = listener;
	}

	public ListView getListView() {
		return uListView;
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = uShowHeaderHandler.obtainMessage();
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Children are added as header (index 0), list, then footer, which sets their top-to-bottom
	 * order.
	 */
	private void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		uListOldHeight = 0;

		// Header view
		uHeaderView = LayoutInflater.from(context).inflate(
				R.layout.header_updownlist, null);
		uHeaderViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(uHeaderView, 0, uHeaderViewParams);
		uHeaderViewDateView = (TextView) uHeaderView
				.findViewById(R.id.pulldown_header_date);
		uHeaderTextView = (TextView) uHeaderView
				.findViewById(R.id.pulldown_header_text);
		uHeaderArrowView = (ImageView) uHeaderView
				.findViewById(R.id.pulldown_header_arrow);
		uHeaderLoadingView = uHeaderView
				.findViewById(R.id.pulldown_header_loading);

		// Rotation pivots on the arrow's own center.
		uRotate0To180Animation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		uRotate0To180Animation.setDuration(250);
		uRotate0To180Animation.setFillAfter(true);
		uRotate180To0Animation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		uRotate180To0Animation.setDuration(250);
		uRotate180To0Animation.setFillAfter(true);

		uListView = new ScrollListView(context);
		uListView.setOnScrollOverListener(this);
		// A transparent cache color hint keeps the list from drawing an opaque background while
		// scrolling.
		uListView.setCacheColorHint(0);
		// This height is replaced with an explicit pixel value by setFooterHeight.
		ulistViewParams = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(uListView, ulistViewParams);

		uOnUpDownListener = new OnUpDownListener() {
			@Override
			public void onRefresh(int sign) {
			}

			@Override
			public void onMore(int sign) {
			}
			@Override
			public void onMsg() {
			}
		};

		// Footer view
		uFooterView = LayoutInflater.from(context).inflate(
				R.layout.footer_updownlist, null);
		uFooterViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Unlike the header, the footer starts collapsed.
		uFooterViewParams.height=0;
		addView(uFooterView, uFooterViewParams);
		uFooterViewDateView = (TextView) uFooterView
				.findViewById(R.id.pullup_footer_date);
		uFooterTextView = (TextView) uFooterView
				.findViewById(R.id.pullup_footer_text);
		uFooterArrowView = (ImageView) uFooterView
				.findViewById(R.id.pullup_footer_arrow);
		uFooterLoadingView = uFooterView
				.findViewById(R.id.pullup_footer_loading);
	}

	/**
	 * Keeps uHeaderIncremental equal to the applied height; every caller passes a value of 0 or
	 * more.
	 */
	private void setHeaderHeight(int height) {
		uHeaderIncremental = height;
		uHeaderViewParams.height = height;
		uHeaderView.setLayoutParams(uHeaderViewParams);
	}

	/**
	 * Shrinks the list by the footer height so both fit. For example, with the list at 800 and the
	 * footer at 70, the list becomes 730.
	 */
	private void setFooterHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		
		uFooterIncremental = height;
		uFooterViewParams.height = height;
		uFooterView.setLayoutParams(uFooterViewParams);


		if (uListOldHeight == 0) {
			uListOldHeight = uListView.getHeight();
		}
		ulistViewParams.height=uListOldHeight - uFooterIncremental;
		System.out.println("new============" + ulistViewParams.height);
		System.out.println("uListOldHeight============" + uListOldHeight);
		uListView.setLayoutParams(ulistViewParams);
	}

	private void checkHeaderViewState() {
		if (uHeaderViewParams.height >= DEFAULT_HEADER_VIEW_HEIGHT) {
			if (uHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT) {
				uHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
				uHeaderTextView.setText("松开可以刷新");
				uHeaderArrowView.startAnimation(uRotate0To180Animation);
			}
		} else {
			if (uHeaderViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT
					&& uHeaderViewState != HEADER_VIEW_STATE_IDLE) {
				uHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
				uHeaderTextView.setText("下拉可以刷新");
				uHeaderArrowView.startAnimation(uRotate180To0Animation);
			}
		}
	}

	private void checkFooterViewState() {
		if (uFooterViewParams.height >= DEFAULT_FOOTER_VIEW_HEIGHT) {
			if (uFooterViewState != HEADER_VIEW_STATE_OVER_HEIGHT) {
				uFooterViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
				uFooterTextView.setText("松开可以加载更多");
				uFooterArrowView.startAnimation(uRotate0To180Animation);
			}
		} else {
			if (uFooterViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT
					&& uFooterViewState != HEADER_VIEW_STATE_IDLE) {
				uFooterViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
				uFooterTextView.setText("上拉可以加载更多");
				uFooterArrowView.startAnimation(uRotate180To0Animation);
			}
		}
	}

	/**
	 * ListView的item是否多于当前可见的item数（即填满了屏幕）
	 */
	private boolean isFillScreenItem() {
		// Counts visible rows without footer views and compares them to the total. For example,
		// rows 0–9 visible out of 25 gives 10 < 25, which is true.
		int firstVisiblePostion = uListView.getFirstVisiblePosition();
		int lastVisiblePostion = uListView.getLastVisiblePosition()
				- uListView.getFooterViewsCount();
		int visibleItemCount = lastVisiblePostion - firstVisiblePostion + 1;

		int totalItemCount = uListView.getCount()
				- uListView.getFooterViewsCount();

		return visibleItemCount < totalItemCount;

	}
	
	private void showFooterView() {
	}
	
	/**
	 * 设置是否允许上拉加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int visibleLastIndex) {
		uEnableAutoFetchMore = enable;
	}

	/**
	 * Grows the header by half the distance, rounded up (delta −7 adds 4), only when the list has
	 * rows and no refresh is running; it always returns false.
	 */
	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		if (!uIsRefreshing) {
			if (uListView.getCount() - uListView.getFooterViewsCount() != 0) {
				delta = Math.abs(delta);
				int incremental = (int) Math.ceil(delta / 2d);
				uHeaderIncremental += incremental;
				if (uHeaderIncremental >= 0) {
					setHeaderHeight(uHeaderIncremental);
					checkHeaderViewState();
				}
			}
		return false;
		}
		return false;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		// Starts a gesture: clears the collapse-done flag and records the start Y for the
		// deviation check.
		uIsDown = true;
		uIsPullUpDone = false;
		uMotionDownLastY = ev.getRawY();
		return false;
	}

	/**
	 * 列表在底部继续上拉时，增加footer的高度
	 */
	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		// The footer grows only when pull-up is enabled, no load-more is running and the rows
		// overfill the screen.
		if (uEnableAutoFetchMore && !uIsFetchMoring && isFillScreenItem()) {
			delta = Math.abs(delta);
			int incremental = (int) Math.ceil(delta / 2d);
			// The footer grows by the full distance, not half as the header does; a delta of 12
			// adds 12.
			uFooterIncremental += delta;
			if (uFooterIncremental >= 0) {
				setFooterHeight(uFooterIncremental);
				checkFooterViewState();
			}
			return true;
		}
		return false;
	}

	/**
	 * 手指移动时，header或footer已展开则按反方向的移动收起它
	 */
	@Override
	public boolean onMotionMove(MotionEvent ev, int delta,boolean isPullDown,boolean isPullUp) {

		// When both views are collapsed, the direction flags choose the side; otherwise whichever
		// view is open takes the move.
		if((uHeaderViewParams.height==0)&&(uFooterViewParams.height==0)){
			if(isPullDown){
				isShowHeaderView=isPullDown;
				isShowFooterView=!isPullDown;
			}
			if(isPullUp){
				isShowFooterView=isPullUp;
				isShowHeaderView=!isPullUp;
			}
		}else if(uHeaderViewParams.height!=0){
			isShowHeaderView=true;
			isShowFooterView=false;
		}else if(uFooterViewParams.height!=0){
			isShowFooterView=true;
			isShowHeaderView=false;
		}else{
			isShowHeaderView=true;
			isShowFooterView=false;
		}
		
		if (isShowHeaderView) {
			if (uIsPullUpDone) {
				return true;
			}

			if ((int) Math.abs(ev.getRawY() - uMotionDownLastY) < START_PULL_DEVIATION) {
				return true;
			}
			int absDelta = Math.abs(delta);
			int incremental = (int) Math.ceil(absDelta / 2d);

			// A negative delta shrinks an open header by half its size, rounded up; delta −9 takes
			// a 40 px header to 35.
			if (uHeaderViewParams.height > 0 && delta<0 ) {
				uHeaderIncremental -=incremental;
				if (uHeaderIncremental > 0) {
					setHeaderHeight(uHeaderIncremental);
					checkHeaderViewState();
					return true;
				} else {
					// At 0 the header returns to idle, and uIsPullUpDone makes later moves in this
					// gesture do nothing.
					uHeaderViewState = HEADER_VIEW_STATE_IDLE;
					uHeaderIncremental = 0;
					setHeaderHeight(uHeaderIncremental);
					
					uIsPullUpDone = true;
					return true;
				}
			}
		} 
		
		if(isShowFooterView){
			if (uIsPullUpDone) {
				return true;
			}

			if ((int) Math.abs(ev.getRawY() - uMotionDownLastY) < START_PULL_DEVIATION) {
				return true;
			}
			
			int absDelta = Math.abs(delta);
			int incremental = (int) Math.ceil(absDelta / 2d);

			// A positive delta shrinks an open footer by the full distance.
			if (uFooterViewParams.height > 0 && delta > 0) {
				uFooterIncremental -=absDelta;
				if (uFooterIncremental > 0) {
					setFooterHeight(uFooterIncremental);
					checkFooterViewState();
					return true;
				} else {
					uFooterViewState = HEADER_VIEW_STATE_IDLE;
					uFooterIncremental = 0;
					setFooterHeight(uFooterIncremental);

					uIsPullUpDone = true;
					return true;
				}
			}
		}
		// Reached when no resize happened, such as a header move with a positive delta.
		return false;
	}

	/**
	 * 手指抬起时，根据高度动画展开或收起header/footer
	 */
	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// Clearing uIsDown lets newly scheduled tasks run; the header is checked first, so the
		// footer is handled only when the header height is not positive.
		uIsDown = false;
		if (uHeaderViewParams.height > 0) {
			// A negative h means the view is below its threshold: 60 − 90 = −30 hides the header,
			// while 100 − 90 = 10 snaps it to 90 and refreshes.
			int h = uHeaderIncremental - DEFAULT_HEADER_VIEW_HEIGHT;
			// Each release creates a new daemon Timer thread that runs the task at a fixed 10 ms
			// rate.
			Timer timer = new Timer(true);
			if (h < 0) {
				timer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, 10);
			} else {
				timer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, 10);
			}
			return true;
		} else if (uFooterViewParams.height > 0) {
			int h = uFooterIncremental - DEFAULT_FOOTER_VIEW_HEIGHT;
			Timer timer = new Timer(true);
			if (h < 0) {
				timer.scheduleAtFixedRate(new HideFooterViewTask(), 0, 10);
			} else {
				timer.scheduleAtFixedRate(new ShowFooterViewTask(), 0, 10);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * onRefresh and onMore receive signRefreshView.
	 */
	public interface OnUpDownListener {
		void onRefresh(int sign);

		void onMore(int sign);
		void onMsg();
	}

}
