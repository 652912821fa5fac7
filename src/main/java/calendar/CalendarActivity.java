package calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * Date picker for the riding date. FindActivity and AutoShiftActivity start it for result
 * (request 3) without extras. Confirming returns resultCode 3 with the String extras year
 * ("2024"), month ("1".."12", unpadded), day ("1".."31", unpadded) and week ("周一".."周日").
 * FindActivity pads month and day itself; AutoShiftActivity uses them as they are. The back
 * button closes the screen without a result.
 */
public class CalendarActivity extends Activity {

	private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private Button btBack, btSure;
	private TextView tvChoose;
	private CalendarView calendarView;
	// The picked date, kept as the Calendar fields (month 0-11).
	private int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		day = today.get(Calendar.DAY_OF_MONTH);

		initView();
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.calendar_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.backOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btSure = (Button) findViewById(R.id.calendar_bt_sure);
		btSure.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBeforeToday(year, month, day)) {
					Toast.makeText(CalendarActivity.this, "您选择的时间小于当前时间！请重新选择时间", Toast.LENGTH_LONG).show();
					return;
				}
				returnDate();
			}
		});

		tvChoose = (TextView) findViewById(R.id.calendar_tv_choose);

		calendarView = (CalendarView) findViewById(R.id.calendar_cv_main);
		// Past days cannot be picked: the callers refuse a date before today anyway.
		Calendar min = Calendar.getInstance();
		min.set(Calendar.HOUR_OF_DAY, 0);
		min.set(Calendar.MINUTE, 0);
		min.set(Calendar.SECOND, 0);
		min.set(Calendar.MILLISECOND, 0);
		calendarView.setMinDate(min.getTimeInMillis());
		calendarView.setDate(System.currentTimeMillis());
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int y, int m, int d) {
				year = y;
				month = m;
				day = d;
				showChoose();
			}
		});
		showChoose();
	}

	/** Shows the picked date above the confirm button, e.g. "2024年3月5日 周二". */
	private void showChoose() {
		tvChoose.setText("已选择：" + year + "年" + (month + 1) + "月" + day + "日 " + weekOf(year, month, day));
	}

	private static String weekOf(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static boolean isBeforeToday(int y, int m, int d) {
		Calendar today = Calendar.getInstance();
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(y, m, d);
		Calendar todayStart = Calendar.getInstance();
		todayStart.clear();
		todayStart.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		return picked.before(todayStart);
	}

	private void returnDate() {
		Intent intent = new Intent();
		intent.putExtra("year", String.valueOf(year));
		intent.putExtra("month", String.valueOf(month + 1));
		intent.putExtra("day", String.valueOf(day));
		intent.putExtra("week", weekOf(year, month, day));
		setResult(3, intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CalendarActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CalendarActivity");
		MobclickAgent.onPause(this);
	}
}
