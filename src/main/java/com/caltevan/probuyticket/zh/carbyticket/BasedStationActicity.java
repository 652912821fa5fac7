/*
 * Shows a searchable, letter-indexed list of departure cities and hands the chosen one back to the
 * caller. onCreate wires up the letter bar and the views, then getNetData posts a request on a
 * worker thread. The raw reply goes to dataHandler on the main thread, which parses it into two
 * lists built in the same order and installs a filled BeginStation adapter. Typing in the search
 * box filters the adapter and hides the letter bar, and emptying the box brings the bar back.
 * Picking a row, pressing back or home, and the back button each call setCityResult and then
 * finish.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.StationInform;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.MyLetterListView;
import com.caltevan.probuyticket.zh.define.MyLetterListView.OnTouchingLetterChangedListener;
import com.caltevan.probuyticket.zh.http.JsonTool;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.BeginStation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the item click listener for the city list, which is registered in initView.
 */
public class BasedStationActicity extends Activity implements
		OnItemClickListener {
	private Button btBack;
	private Button btQuit;

	/**
	 * The reply handler replaces this with a filled adapter. Until then, initView's empty one
	 * gives the letter listener, the text watcher and the quit button an adapter to use.
	 */
	private BeginStation bsAdapter;
	private ListView lv;
	// 字母序ListView
	private MyLetterListView letterListView;
	// 用HashMap对象存储具体数据
	private ArrayList<Map<String, String>> list = null;

	private EditText etInput;

	/**
	 * Both start as empty strings, so leaving without a choice still returns both extras, just
	 * empty.
	 */
	private String cityId = "";
	private String cityName = "";

	private TextView overlay;// 对话框首字母TextView
	private OverlayThread overlayThread;// 显示首字母对话框
	private Handler handler;

	// 进度对话框提示
	private ProgressDialog progressDialog = null;
	/**
	 * Parallel to list: entry i here and row i there come from the same start_city element, and
	 * that row's position value is i.
	 */
	private ArrayList<StationInform> stationList;

	private final int GET_NET_DATA = 1;// 获取网络数据

	/**
	 * This handler is created on the main thread as a field, so it may touch views. It receives
	 * getNetData's raw reply string from the worker thread.
	 */
	Handler dataHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取服务器数据
			case GET_NET_DATA: {

				try {
					// The dialog is dismissed before parsing, so it closes on every outcome,
					// including an exception.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					HashMap<String, Object> map = JsonTool.parseJson(msg.obj
							.toString());

					// String.valueOf turns a missing status into the text "null", which falls to
					// the else branch.
					String status = String.valueOf(map.get("status"));

					if (status.equals("1")) {
						ArrayList<HashMap<String, Object>> start_city = (ArrayList<HashMap<String, Object>>) map
								.get("start_city");

						list = new ArrayList<Map<String, String>>();
						stationList = new ArrayList<StationInform>();
						int position = 0;
						for (HashMap<String, Object> startCity : start_city) {
							Map<String, String> row = new HashMap<String, String>();
							String city = String.valueOf(startCity.get("city_name"));
							String cityId = String.valueOf(startCity.get("city_id"));
							String fullName = String.valueOf(startCity
									.get("full_name"));
							row.put("city", city);
							row.put("cityId", cityId);
							row.put("full_name", fullName);
							// onItemClick reads an index from the clicked row and looks it up in
							// stationList, so these indexes must stay in step with that list.
							row.put("position", String.valueOf(position));
							list.add(row);
							position++;
							StationInform stationInform = new StationInform();
							stationInform.city = city;
							stationInform.city_id = cityId;
							stationInform.full_name = fullName;
							stationList.add(stationInform);
						}

						bsAdapter = new BeginStation(BasedStationActicity.this,
								list, true);
						lv.setAdapter(bsAdapter);

						// This second call binds the letter bar to lv now that it has a filled
						// adapter. initOverlay returns early because the overlay already exists,
						// and another layout listener is registered.
						initLetter();
					} else {
						// 提示错误信息
						String errorMsg = String.valueOf(map.get("msg"));
						Toast.makeText(BasedStationActicity.this, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// A failed request leaves the reply empty. Anything the parsing then throws is
					// reported as the network being unavailable.
					e.printStackTrace();
					Toast.makeText(BasedStationActicity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
				}

			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basedstation);

		handler = new Handler();
		overlayThread = new OverlayThread();

		// lv is still null on this first call; the try around setListView absorbs that, and the
		// call after the data arrives binds the real list.
		initLetter();
		initView();

		// The progress dialog opens here and is closed by dataHandler.
		getNetData();
	}

	/*********************************
	 * 进度对话框
	 ***************************************/
	private void loadingFace(String str) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void getNetData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {

			public void run() {
				// ***************请求参数***************
				String city_name = "";
				// The JSON body is built by hand with an empty city_name.
				String params = "{\"city_name\":\"" + city_name + "\"}";
				String url = BasicString.newUrl + "scqcp/api/v2/ticket/get_start_city";

				Message msg = dataHandler.obtainMessage();
				String res = "";
				// If the request fails, res stays empty and the message is still sent, so the
				// handler still runs and closes the dialog.
				try {
					byte[] data = NetTool.readStream(NetTool
							.getInputStreamByPost(url, params, "UTF-8"));
					res = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				msg.obj = res;
				msg.what = GET_NET_DATA;
				msg.sendToTarget();
			}
		}).start();
	}

	private void initView() {

		btBack = (Button) findViewById(R.id.basedstation_bt_back);
		btQuit = (Button) findViewById(R.id.basedstation_bt_quit);

		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btQuit.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);

		btBack.setOnClickListener(new BtBackListener());
		btQuit.setOnClickListener(new BtQuitListener());

		// 搜索城市
		etInput = (EditText) findViewById(R.id.basedstation_et_input);
		// 绑定输入框事件
		etInput.addTextChangedListener(textWatcher);

		lv = (ListView) findViewById(R.id.basedstation_lv_main);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		// An empty adapter until the cities arrive, for the letter bar, the input and the quit button.
		bsAdapter = new BeginStation(this, new ArrayList<Map<String, String>>(), true);
	}

	private void initLetter() {
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The letter bar is given the screen width in pixels.
		letterListView.windomWidth = dm.widthPixels;

		try {
			letterListView.setListView(lv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		initOverlay();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// 监界键盘变化
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// If the root view is more than 100 px taller than the activity root, the
						// soft keyboard is taken to be open. For example, 1920 against 1100 gives
						// 820, and the bar is hidden. Nothing here shows the bar again; the text
						// watcher and the quit button do.
						if (heightDiff > 100) {
							letterListView.setVisibility(View.GONE);
						}
					}
				});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回键按下的事件
		// Back and home both return the current choice before closing. Returning true marks those
		// two as handled; other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			setCityResult();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setCityResult() {
		// The result reuses the intent that launched this activity, with result code 1.
		Intent intent = getIntent();
		intent.putExtra("cityName", cityName);
		intent.putExtra("cityId", cityId);
		setResult(1, intent);
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// alphaIndexer maps a letter to a list position. A letter with no entry does nothing.
			if (bsAdapter.alphaIndexer.get(s) != null) {
				int position = (Integer) bsAdapter.alphaIndexer.get(s);
				lv.setSelection(position);
				overlay.setText(bsAdapter.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the timer, so sliding across letters
				// keeps the overlay up until 500 ms after the last change.
				handler.removeCallbacks(overlayThread);
				// 延迟半秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 500);
			}

		}

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private class BtQuitListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the text fires the text watcher with an empty query. The lines after it
			// restore the full-list mode, as afterTextChanged does.
			etInput.setText(null);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					BasedStationActicity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			bsAdapter.findBl = true;
			letterListView.setVisibility(View.VISIBLE);
		}
	}

	private class BtBackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			setCityResult();
			finish();
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit filters by the whole current text and hides the letter bar while a query
			// is in progress.
			bsAdapter.getFilter().filter(s);
			bsAdapter.findBl = false;
			letterListView.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			letterListView.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only an emptied box restores the full-list mode: the keyboard is hidden, findBl is
			// set to true and the letter bar is shown.
			if (etInput.getText().toString().equals("")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						BasedStationActicity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				bsAdapter.findBl = true;
				letterListView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 取得ViewHolder对象
		BeginStation.ViewHolder holder = (BeginStation.ViewHolder) view
				.getTag();
		// The index comes from the tag on the row's city view, not from the click position,
		// because filtering changes which row sits at a position. It points into stationList.
		int index = Integer.parseInt(holder.tvCity.getTag().toString());
		cityName = stationList.get(index).city;
		cityId = stationList.get(index).city_id;
		setCityResult();
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	private void initOverlay() {
		// The overlay is its own window, not focusable or touchable, so touches reach the letter
		// bar underneath. It is added once, though initLetter runs twice, and removed in onDestroy.
		if (overlay != null) {
			return;
		}
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// The overlay starts hidden; the letter listener shows it and OverlayThread hides it
		// again.
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart("BasedStationActicity");
		MobclickAgent.onResume(this); // 统计时长
		// The event is logged on every resume, not just the first.
		MobclickAgent.onEvent(this, "com_ctqcp_start_station_query");
	}

	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPageEnd("BasedStationActicity");
		// This closes the page and session timing opened in onResume.
		MobclickAgent.onPause(this);
	}
}
