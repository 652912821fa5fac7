/*
 * Lists the ticket shifts that a server query returns for one departure city, stop and riding
 * date. The user can filter them by departure station, sort them, change the date and open one
 * shift's details. onCreate reads the route and date from the intent, then getNetData posts the
 * query on a worker thread and hands the response string to dataHandler, which parses it into
 * shiftList, builds the station strip and fills the main list. Every date change clears both
 * lists, sets hBl and calls getNetData again, so the strip is rebuilt from the new response. The
 * displayed rows live in adapter.sationList, which sorting and strip taps reorder or replace,
 * while shiftList keeps the last parsed result.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import calendar.CalendarActivity;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.ShiftInform;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.AnalysisJson;
import com.caltevan.probuyticket.zh.define.HorizontalListView;
import com.caltevan.probuyticket.zh.define.StationsVariable;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.AutoShiftAdapter;
import com.caltevan.probuyticket.zh.util.AutoShiftItem;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AutoShiftActivity extends Activity {
	private HorizontalListView hlist = null;
	private ArrayList<String> stationList = new ArrayList<String>();
	private ArrayList<String> timeList = new ArrayList<String>();

	private String basedStation = "";
	private String basedCity = "";
	private String arriveCity = "";
	private String arriveStation = "";
	private String cityId = "";
	/**
	 * Fourth stationList entry; passed to AnalysisJson.getCountList whenever the strip is rebuilt
	 * from a response.
	 */
	private String carry_sta_id = "";

	private TextView tvTitleTime;
	private TextView tvShow;
	private ListView listView;
	private AutoShiftAdapter adapter;
	private Button btBack;
	private Button btSortTime, btOwnTicket;
	private ImageButton btUpday, btNextday;
	private Button btTime;
	/**
	 * Date in effect before the latest change; every date change first copies the current bg*
	 * values here.
	 */
	private String originalYear, originalMonth, originalDay, originalWeek;
	private AutoShiftItem hadapter;
	/**
	 * Currently queried date as separate strings; time joins them as year-month-day for the
	 * request and for DetailActivity.
	 */
	private String bgyear, bgmonth, bgday, bgweek;

	private ProgressDialog progressDialog = null;
	/**
	 * Page size: handler case 3 divides the current row count by it to get the page index passed
	 * to AnalysisJson.getList.
	 */
	private int pageNum = 10;
	/**
	 * Becomes true after any load that produced rows; from then on an empty result keeps tvShow
	 * hidden instead of showing it.
	 */
	private boolean blGetdata = false;
	/**
	 * When true, the next non-error response replaces the strip with AnalysisJson.getCountList's
	 * result; each date change or refresh sets it again, and only a rebuild that does not throw
	 * clears it.
	 */
	private boolean hBl = true;
	/**
	 * True while the 所有班次 strip entry is selected; a returning activity with result code 1 only
	 * triggers a refetch in that state.
	 */
	private boolean allBl = true;
	private String order = "&&orderby=date";
	/**
	 * Last parsed, unfiltered query result; strip taps filter from this list, not from the
	 * displayed rows.
	 */
	private ArrayList<ShiftInform> shiftList;
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Station strip entries, each a map read by the city, station and num keys.
	 */
	private ArrayList<Map<String, String>> hlv = new ArrayList<Map<String, String>>();

	private String carry_sta_id2 = "";
	private String con = "";
	private String begStation;
	private String endSation;
	private String time;

	private final int GET_QUERY_DATA = 1;

	/**
	 * Alternative result handler: what 1 loads rows like dataHandler but without getHItem or
	 * sorting, what 2 replaces the rows, and what 3 appends a further page. msg.obj is
	 * dereferenced before the switch, so every message needs a non-null obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj.toString().equals("0")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			switch (msg.what) {
				case GET_QUERY_DATA:
					tvShow.setVisibility(View.GONE);
					String temJson = msg.obj.toString();
					if (temJson.equals("{}") || temJson.equals("") || temJson.equals("-1")) {
						Toast.makeText(AutoShiftActivity.this, "温馨提示：未连接上服务器！",
								Toast.LENGTH_SHORT).show();
					} else {
						shiftList = AnalysisJson.getList(temJson, basedCity, 0);
						if (shiftList.size() == 0) {
							Toast.makeText(AutoShiftActivity.this, "温馨提示：没有相关记录！",
									Toast.LENGTH_SHORT).show();
							tvShow.setVisibility(View.VISIBLE);
							if (blGetdata) {
								tvShow.setVisibility(View.GONE);
							}
						}
						if (!shiftList.isEmpty()) {
							// 设置适配器
							adapter.sationList = (ArrayList<ShiftInform>) shiftList.clone();
							adapter.notifyDataSetChanged();
							blGetdata = true;
						}
						if (hBl) {
							try {
								hlv.clear();
								hlv = AnalysisJson.getCountList(temJson, basedCity, carry_sta_id);
								hBl = false;
							} catch (Exception e) {
							}
						}
						if (!hlv.isEmpty()) {
							hadapter.list = hlv;
							hadapter.notifyDataSetChanged();
						}
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					break;
				case 2:
					tvShow.setVisibility(View.GONE);
					shiftList.clear();

					if (msg.obj != null) {
						shiftList = AnalysisJson.getList(msg.obj.toString(),
								basedCity, 0);
						if (shiftList.size() == 0) {
							Toast.makeText(AutoShiftActivity.this, "温馨提示：没有相关记录！",
									Toast.LENGTH_SHORT).show();
						}
						if (shiftList.size() != 0) {
							// 设置适配器
							adapter.sationList = (ArrayList<ShiftInform>) shiftList
									.clone();
							adapter.notifyDataSetChanged();
						}
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					break;
				case 3:
					tvShow.setVisibility(View.GONE);
					if (msg.obj != null) {
						shiftList.clear();
						// Page index is the number of rows already shown divided by pageNum, e.g.
						// 20 rows with pageNum 10 asks for page 2; the result is appended to the
						// shown rows, not swapped in.
						shiftList = AnalysisJson.getList(msg.obj.toString(),
								basedCity, adapter.sationList.size()
										/ pageNum);
						if (shiftList.size() == 0) {
							Toast.makeText(AutoShiftActivity.this, "温馨提示：没有相关记录！",
									Toast.LENGTH_SHORT).show();
						}

						if (!shiftList.isEmpty()) {
							adapter.sationList.addAll(shiftList);

							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(AutoShiftActivity.this, "对不起，没有更多的数据",
									Toast.LENGTH_SHORT).show();
						}
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Handles getNetData's responses; only what 1 is acted on, and any other code does nothing.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A response of exactly "0" dismisses the dialog early, but it still reaches the
			// parsing below because it is not one of the error strings.
			if (msg.obj.toString().equals("0")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			switch (msg.what) {
				case GET_QUERY_DATA:
					tvShow.setVisibility(View.GONE);
					String temJson = msg.obj.toString();
					// The empty string is what getNetData sends when the request throws, so it is
					// reported as no connection, along with "{}" and "-1".
					if (temJson.equals("{}") || temJson.equals("") || temJson.equals("-1")) {
						Toast.makeText(AutoShiftActivity.this, "温馨提示：未连接上服务器！",
								Toast.LENGTH_SHORT).show();
					} else {
						shiftList = AnalysisJson.getList(temJson, basedCity, 0);
						if (shiftList.size() == 0) {
							Toast.makeText(AutoShiftActivity.this, "温馨提示：没有相关记录！",
									Toast.LENGTH_SHORT).show();
							tvShow.setVisibility(View.VISIBLE);
							if (blGetdata) {
								tvShow.setVisibility(View.GONE);
							}
						}
						if (!shiftList.isEmpty()) {
							// Order matters: getHItem builds the strip from shiftList, then the
							// clone is assigned and sortTime sorts it, so shiftList itself stays
							// in response order for the 所有班次 tap.
							getHItem();
							// 设置适配器
							adapter.sationList = (ArrayList<ShiftInform>) shiftList.clone();
							sortTime();
							adapter.notifyDataSetChanged();
							blGetdata = true;
						}
						// getCountList may replace the strip from getHItem. Clearing hlv leaves
						// the strip alone because hadapter holds a clone. If the call throws, hlv
						// stays empty, the getHItem strip remains, and hBl stays true.
						if (hBl) {
							try {
								hlv.clear();
								hlv = AnalysisJson.getCountList(temJson, basedCity, carry_sta_id);
								hBl = false;
							} catch (Exception e) {
							}
						}
						if (!hlv.isEmpty()) {
							hadapter.list = hlv;
							hadapter.notifyDataSetChanged();
						}
					}

					if (progressDialog != null) {
						// Nulling the field lets the next loadingFace call start from a fresh
						// dialog.
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoshift);
		Intent intent = this.getIntent();
		// Both extras are required: stationList holds city, stop, city id and station id at
		// indexes 0 to 3, and timeList holds week, month, day and year at 0 to 3. A shorter list
		// throws IndexOutOfBoundsException.
		stationList = intent.getStringArrayListExtra("stationList");
		timeList   = intent.getStringArrayListExtra("timeList");

		basedCity  = stationList.get(0);
		arriveStation = stationList.get(1);
		cityId = stationList.get(2);
		carry_sta_id = stationList.get(3);

		carry_sta_id2 = carry_sta_id;
		bgweek = timeList.get(0);
		bgmonth  = timeList.get(1);
		bgday  = timeList.get(2);
		bgyear = timeList.get(3);
		time = bgyear + "-" + bgmonth + "-" + bgday;

		originalYear  = bgyear;
		originalMonth = bgmonth;
		originalDay  = bgday;
		originalWeek = bgweek;
		begStation = basedStation;
		endSation = arriveStation;

		initView();
		getNetData();
	}

	/**
	 * Creates a new dialog on every call and overwrites the field, and the handlers dismiss
	 * whatever the field holds at that moment.
	 */
	private void loadingFace(String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Binds views and listeners. Both adapters start empty, and hadapter is handed the hlv list
	 * itself until a load gives it another list.
	 */
	private void initView() {
		tvTitleTime = (TextView) findViewById(R.id.autoshift_tv_title_time);
		tvTitleTime.setText(bgmonth + "月" + bgday + "日" + bgweek);
		tvShow = (TextView) findViewById(R.id.autoshift_tv_center_val);
		listView = (ListView) findViewById(R.id.autoshift_lv_main);
		adapter = new AutoShiftAdapter(this);
		adapter.sationList = new ArrayList<ShiftInform>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LvListener());

		btBack = (Button) findViewById(R.id.autoshift_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new btBackListener());
		btUpday = (ImageButton) findViewById(R.id.autoshift_bt_up_day);
		btNextday = (ImageButton) findViewById(R.id.autoshift_bt_next_day);
		btUpday.setOnClickListener(new BtUpListener());
		btNextday.setOnClickListener(new BtNextListener());

		hlist = (HorizontalListView) findViewById(R.id.autoshiift_lv_station_list);
		hadapter = new AutoShiftItem(this, hlv);
		hlist.setAdapter(hadapter);
		hlist.setOnItemClickListener(new HlListener());
		btSortTime = (Button) findViewById(R.id.autoshift_rb_bottom_time);
		btOwnTicket = (Button) findViewById(R.id.autoshift_rb_bottom_ticket);
		btSortTime.setOnClickListener(new SortTime());
		btOwnTicket.setOnClickListener(new SortTicket());
		btTime = (Button) findViewById(R.id.autoshift_top_bt_time);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btTime.setOnClickListener(new TimeListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code the returning activity sets, not on the request code: 1
		// refetches the same date, and 3 carries a date chosen in CalendarActivity.
		switch (resultCode) {
			case 1:
				// With a single-station filter active, the current rows are kept and nothing is
				// refetched.
				if (allBl) {
					con = "";
					hBl = true;
					try {
						if (adapter != null && adapter.sationList != null) {
							adapter.sationList.clear();
							adapter.notifyDataSetChanged();
						}
						if (hadapter != null && hadapter.list != null) {
							hadapter.list.clear();
							hadapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
					getNetData();
				}
				break;
			case 3:
				originalYear  = bgyear;
				originalMonth = bgmonth ;
				originalDay  = bgday;
				originalWeek = bgweek;

				// The calendar must return week, month, day and year extras; a missing one becomes
				// null in both the title and the query date.
				bgweek = data.getStringExtra("week");
				bgmonth  = data.getStringExtra("month");
				bgday  = data.getStringExtra("day");
				bgyear  = data.getStringExtra("year");
				tvTitleTime.setText(bgmonth  + "月" + bgday + "日" + bgweek);

				time = bgyear + "-" + bgmonth  + "-" + bgday;
				hBl = true;
				con = "";
				try {
					if (adapter != null && adapter.sationList != null) {
						adapter.sationList.clear();
						adapter.notifyDataSetChanged();
					}
					if (hadapter != null && hadapter.list != null) {
						hadapter.list.clear();
						hadapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				getNetData();
				break;
		}
	}

	/**
	 * Shifts the date by days through Calendar, so month and year roll over: day 1 moved by -1
	 * becomes the previous month's last day. If the stored date fails to parse, the shift is
	 * applied to the current time instead. Formatting with yyyy-MM-dd zero-pads the month and day
	 * strings.
	 */
	private void changeTime(int days) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		originalYear = bgyear;
		originalMonth = bgmonth;
		originalDay = bgday;
		originalWeek = bgweek;

		String nowTime;
		nowTime = bgyear + "-" + bgmonth + "-" + bgday;
		try {
			c.setTime(df.parse(nowTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, days);

		String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekNames
		// directly, e.g. 7 gives index 6, 周六.
		int index = c.get(Calendar.DAY_OF_WEEK) - 1;
		index = index < 0 ? 0 : index;
		bgweek = weekNames[index];
		bgyear = df.format(c.getTime()).split("-")[0];
		bgmonth = df.format(c.getTime()).split("-")[1];
		bgday = df.format(c.getTime()).split("-")[2];
		time = bgyear + "-" + bgmonth + "-" + bgday;
		tvTitleTime.setText(bgmonth + "月" + bgday + "日 " + bgweek);
	}

	private class BtUpListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// hBl is set before the refetch so that the new date's response rebuilds the strip.
			// Both adapters are cleared so the old date's rows do not stay visible while loading.
			hBl = true;
			changeTime(-1);
			con = "";
			try {
				if (adapter != null && adapter.sationList != null) {
					adapter.sationList.clear();
					adapter.notifyDataSetChanged();
				}
				if (hadapter != null && hadapter.list != null) {
					hadapter.list.clear();
					hadapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
			getNetData();
		}
	}

	private class BtNextListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hBl = true;
			changeTime(1);
			con = "";
			try {
				if (adapter != null && adapter.sationList != null) {
					adapter.sationList.clear();
					adapter.notifyDataSetChanged();
				}
				if (hadapter != null && hadapter.list != null) {
					hadapter.list.clear();
					hadapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
			getNetData();
		}
	}

	private class TimeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The date itself changes in onActivityResult under result code 3, which also resets
			// hBl and the lists.
			hBl = true;
			Intent intent = new Intent();
			intent.setClass(AutoShiftActivity.this, CalendarActivity.class);
			startActivityForResult(intent, 3);
		}
	}

	private class SortTime implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both sorts reorder adapter.sationList in place, so they act only on the rows of the
			// current station filter.
			sortTime();
			adapter.notifyDataSetChanged();
		}
	}

	private class SortTicket implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sortAmount();
			adapter.notifyDataSetChanged();
		}
	}

	private class btBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class LvListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			Intent intent = new Intent();
			ArrayList<String> list = new ArrayList<String>();

			// position indexes adapter.sationList, which is the filtered and sorted list the user
			// sees.
			ShiftInform si = adapter.sationList.get(position);
			// The selected shift is published through static StationsVariable fields as well as
			// through the intent extras below.
			StationsVariable.bus_type_name = si.bus_type_name;
			StationsVariable.stop_name = si.arriveCity;
			StationsVariable.mot_name = si.mot_name;
			StationsVariable.pass_id = si.pass_id;
			StationsVariable.sch_id = si.sch_id;
			StationsVariable.child_amount = si.child_amount;
			StationsVariable.carry_sta_name = si.basedStation;
			StationsVariable.sch_type_name = si.type;
			StationsVariable.extra_flag = si.extra_flag;
			StationsVariable.end_sta_name = si.arriveStation;
			StationsVariable.full_price = si.full_price;
			StationsVariable.drv_date_time = si.date + " " + si.time;
			StationsVariable.amount = si.amount; // 票数余量
			StationsVariable.mile = si.mile; // 公里数
			StationsVariable.sch_type_id = si.sch_type_id; // 班次类型
			StationsVariable.sign_id = si.sign_id;
			StationsVariable.half_price = si.half_price;
			StationsVariable.carry_sta_id = si.carry_sta_id;
			StationsVariable.carry_city = si.basedCity;
			StationsVariable.service_price=si.service_price;
			StationsVariable.base_time = si.time;
			StationsVariable.bus_type_name = si.bus_type_name;

			// initenList is positional: 0 city, 1 station, 2 empty, 3 stop, 4 sch_id, 5 departure
			// time, 6 amount, 7 full price, 8 bus type, 9 display date, 10 station id, 11 query
			// date, 12 sign_id, 13 is_insure. Inserting or removing an entry shifts every later
			// index.
			list.add(si.basedCity);
			list.add(si.basedStation);
			list.add("");// 选填
			list.add(si.arriveCity);// 停靠点名称
			list.add(si.sch_id);
			list.add(si.time);
			list.add(si.amount);
			list.add(si.full_price);
			list.add(si.bus_type_name);
			list.add(bgmonth + "月" + bgday + "日 " + bgweek);
			list.add(si.carry_sta_id);
			list.add(time);
			list.add(si.sign_id);
			list.add(si.is_insure);
			intent.putStringArrayListExtra("initenList", list);
			intent.putExtra("star_station", si.basedStation);
			intent.putExtra("end_station", si.arriveStation);
			intent.putExtra("temArriveStation", arriveStation);
			intent.putExtra("cityId", cityId);
			intent.putExtra("bookingUrl", si.bookingUrl);
			intent.putExtra("service_price", si.service_price);
			intent.putExtra("is_insure", si.is_insure);
			intent.setClass(AutoShiftActivity.this, DetailActivity.class);
			// Request code 1; onActivityResult ignores it and acts on the result code this
			// activity returns.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Builds the strip from shiftList: a 所有班次 entry with the total count, then one entry per
	 * distinct basedStation in order of first appearance, with its count. For shifts at A, B, A
	 * the strip is 所有班次 3, A 2, B 1. Each new station rescans the whole list, so the work grows
	 * with the square of the row count.
	 */
	private void getHItem() {
		hlv.clear();
		Iterator<ShiftInform> shiftIter = shiftList.iterator();
		Iterator<Map<String, String>> stripIter;
		HashMap<String, String> stripEntry;
		boolean isNewStation = true;
		String station = "";
		String otherStation = "";
		int count = 0;

		Map<String, String> allEntry = new HashMap<String, String>();
		allEntry.put("city", basedCity);
		allEntry.put("station", "所有班次");
		allEntry.put("num", shiftList.size() + "");
		hlv.add(allEntry);
		while (shiftIter.hasNext()) {
			station = "";
			isNewStation = true;
			ShiftInform item = shiftIter.next();
			station = item.basedStation;
			stripIter = hlv.iterator();
			while (stripIter.hasNext()) {
				stripEntry = (HashMap<String, String>) stripIter.next();
				if (station.equals(stripEntry.get("station"))) {
					isNewStation = false;
					break;
				}
			}

			if (isNewStation) {
				count = 0;
				Iterator<ShiftInform> countIter = shiftList.iterator();
				Map<String, String> stationEntry = new HashMap<String, String>();
				while (countIter.hasNext()) {
					ShiftInform other = countIter.next();
					otherStation = other.basedStation;
					if (station.equals(otherStation))
						++count;
				}
				stationEntry.put("city", item.basedCity);
				stationEntry.put("station", item.basedStation);
				stationEntry.put("num", count + "");
				hlv.add(stationEntry);
			}
		}
		// hadapter gets a clone, so dataHandler can clear hlv afterwards without emptying the
		// visible strip.
		hadapter.list = (ArrayList<Map<String, String>>) hlv.clone();
		hadapter.notifyDataSetChanged();
	}

	private class HlListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Every entry needs a station key, including the entries that come from getCountList.
			String station = hadapter.list.get(position).get("station");
			if (station.equals("所有班次")) {
				allBl = true;
				// Restores response order, so any earlier sort is undone.
				adapter.sationList = (ArrayList<ShiftInform>) shiftList.clone();
				adapter.notifyDataSetChanged();
			} else {
				// Filters the full result rather than the shown rows, so switching between
				// stations never stacks filters.
				ArrayList<ShiftInform> stationShifts = new ArrayList<ShiftInform>();
				for (ShiftInform item : shiftList) {
					if (item.basedStation.equals(station)) {
						stationShifts.add(item);
					}
				}
				adapter.sationList = (ArrayList<ShiftInform>) stationShifts.clone();
				adapter.notifyDataSetChanged();
				allBl = false;
			}
		}
	}

	/**
	 * Sorts by departure time, ascending. Shifts whose typeId is 1 are compared as 1:01, which
	 * puts them ahead of every later time. Ties compare amount as strings, so "10" sorts before
	 * "9".
	 */
	private void sortTime() {
		Collections.sort(adapter.sationList, new Comparator<ShiftInform>() {
			public int compare(ShiftInform first, ShiftInform second) {
				String type1 = first.typeId;
				String type2 = second.typeId;

				String time1;
				String time2;

				if (!type1.equals("1"))
					time1 = first.time;
				else
					time1 = "1:01";
				if (!type2.equals("1"))
					time2 = second.time;
				else
					time2 = "1:01";

				int diff = getTimeDiff(time1, time2);
				if (diff == 0)
					return first.amount.compareTo(second.amount);
				else
					return diff;
			}
		});
	}

	/**
	 * Sorts by remaining tickets, descending, parsing amount as an integer; a non-numeric amount
	 * throws out of Collections.sort. Ties compare the time strings character by character, e.g.
	 * "08:00" before "09:00".
	 */
	private void sortAmount() {
		Collections.sort(adapter.sationList, new Comparator<ShiftInform>() {
			public int compare(ShiftInform first, ShiftInform second) {
				int diff = Integer.parseInt(second.amount)
						- Integer.parseInt(first.amount);
				if (diff == 0)
					return first.time.compareTo(second.time);
				else
					return diff;
			}
		});
	}

	/**
	 * Returns bTime minus aTime in milliseconds after parsing both as HH:mm, e.g. 08:30 and 07:15
	 * give 4,500,000. Any difference within one day fits in an int. If either string fails to
	 * parse, the result is 3, so bTime counts as the later time.
	 */
	private int getTimeDiff(String bTime, String aTime) {
		int millis = 3;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.format(new Date());
			Date date1 = sdf.parse(bTime);
			Date date2 = sdf.parse(aTime);
			millis = (int) (float) (date1.getTime() - date2.getTime());
		} catch (Exception e) {
		}
		return millis;
	}

	/**
	 * The POST runs off the main thread, and the result is posted to dataHandler with what 1
	 * (GET_QUERY_DATA) so the UI is updated on the main thread.
	 */
	private void getNetData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			public void run() {
				// Form body of key=value pairs joined by &: city name, city id, stop and riding
				// date, with mark fixed at 1.
				String content = "city_name=" + basedCity + "&city_id=" + cityId + "&stop_name=" + arriveStation
						+ "&riding_date=" + time + "&mark=" + 1;
				String url = BasicString.newUrl + "scqcp/api/v2/ticket/query";
				Message msg = dataHandler.obtainMessage();
				// Stays empty if the request throws, and dataHandler reports that as no server
				// connection.
				String result = "";
				try {
					result = new String(NetTool.readStream(NetTool.getInputStreamByPost(url, content, "UTF-8")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.obj = result;
				msg.what = GET_QUERY_DATA;
				msg.sendToTarget();
			}
		}).start();
	}

	public void onResume() {
		super.onResume();
		// 添加Umeng
		MobclickAgent.onPageStart("AutoShiftActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "com_ctqcp_ticket_query");
	}

	public void onPause() {
		super.onPause();
		// 添加Umeng
		MobclickAgent.onPageEnd("AutoShiftActivity");
		MobclickAgent.onPause(this);
	}
}
