/*
 * Lets the user pick a destination station. onCreate reads the city from the launching intent,
 * shows a progress dialog and queries stations on a background thread. dataHandler parses the
 * reply on the main thread into two parallel lists: list holds the adapter rows and stationList
 * holds the full records, sharing the index stored as "position". Typing filters the adapter and
 * hides the letter bar, and touching a letter jumps to its section and briefly shows an overlay. A
 * tapped row's name and id go back with result code 2. Back, Home and the back button return the
 * same result, which holds empty strings if nothing was picked.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.caltevan.probuyticket.zh.http.JsonTool;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.ArriveAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArriveStationActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * 显示总站点列表
	 */
	private ListView lv;
	//字母检索列表
	private MyLetterListView letterListView;
	/**
	 * 站点搜索输入框
	 */
	private EditText etInput;
	/**
	 * 返回
	 */
	private Button btBack;
	/**
	 * 清除输入
	 */
	private Button btQuit;
	/**
	 * 本地展示站点信息列表
	 */
	private ArrayList<StationInform> stationList;
	
	/**
	 * Replaced once the data arrives. The letter listener, the text watcher and the quit button
	 * always use the current instance, reading alphaIndexer, sections and findBl from it.
	 */
	private ArriveAdapter bsAdapter;
	/**
	 * 中间显示字母的
	 */
	private TextView overlay;
	/**
	 * The handler runs this Runnable to hide overlay 500 ms after the last letter touch.
	 */
	private OverlayThread overlayThread;
	private Handler handler;
	/**
	 * 展示原始数据
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * 站点名称
	 */
	private String stationName = "";
	/**
	 * 市名
	 */
	private String cityName = "成都";
	/**
	 * 站点标号
	 */
	private String carry_sta_id = "";
	/**
	 * 市标号
	 */
	private String cityId;
	
	private String city,name;
	

	/**
	 * Non-null only while the dialog is showing. Every dismiss path resets it to null.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		cityId=intent.getStringExtra("cityId");
		cityName=intent.getStringExtra("city");
		setContentView(R.layout.activity_arrivestation);
		// The reply reaches dataHandler on the main thread, which cannot run before onCreate
		// returns, so the views from initView exist when the list is filled.
		getNetData();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initView();
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.arrivestation_bt_back);
		btQuit = (Button) findViewById(R.id.arrivestation_bt_quit);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btQuit.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new BtBackListener());
		btQuit.setOnClickListener(new BtQuitListener());
		etInput = (EditText) findViewById(R.id.arrivestation_et_input);
		etInput.addTextChangedListener(textWatcher);
		lv = (ListView) findViewById(R.id.arrivestation_lv_main);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		// An empty adapter until the stations arrive, for the letter bar, the input and the quit button.
		bsAdapter = new ArriveAdapter(this, list, false);
		
		// 初始化字母列表
		initLetter();
	}

	private void initLetter() {
		letterListView = (MyLetterListView) findViewById(R.id.arrivestation_LetterListView01);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The letter bar is given the screen width in pixels.
		letterListView.windomWidth = dm.widthPixels;
		letterListView.setListView(lv);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initOverlay();
		//当软键盘弹出的时候自动隐藏字母list
		final View activityRootView = findViewById(R.id.arrive_activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		        // The root view height minus the activity root height grows when the soft keyboard
		        // takes space. For example, 1920 minus 1100 is 820, which is over 100, so the bar
		        // is hidden. Only clearing the input or the quit button show it again.
		        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight(); 
		        if (heightDiff > 100) { 
		        	letterListView.setVisibility(View.GONE);
		        }
		    } 
		});
	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// alphaIndexer maps a letter to the list position of its first station. A letter with
			// no station is ignored.
			if (bsAdapter.alphaIndexer.get(s) != null) {
				int position = (Integer) bsAdapter.alphaIndexer.get(s);
				lv.setSelection(position);
				overlay.setText(bsAdapter.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing and then reposting restarts the 500 ms timer, so quick successive
				// touches keep the overlay visible until 500 ms after the last one.
				handler.removeCallbacks(overlayThread);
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
	
	private void loadingFace(String strLoading){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(strLoading);
		progressDialog.show();
	}
	
	final private int GET_NET_DATA = 1;

	TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			// Once the field becomes empty, the keyboard is hidden, findBl is set back to true and
			// the letter bar returns.
			if(etInput.getText().toString().equals("")){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    bsAdapter.findBl = true;
			    letterListView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			letterListView.setVisibility(View.GONE);
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit refilters the adapter. findBl stays false while text is present.
			bsAdapter.getFilter().filter(s);
			bsAdapter.findBl = false;
			letterListView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 获取展示数据
	 */
	private void getNetData(){
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String stopName = "";
				// stop_name is always empty, so the query covers the whole city. For example, city
				// 成都 with id 12 gives "city_name=成都&city_id=12&stop_name=".
				String param="city_name="+cityName+"&city_id="+cityId+"&stop_name="+stopName;
				String url=BasicString.newUrl+"scqcp/api/v2/ticket/query_target_station_by_keyword";
				// obtainMessage binds the message to dataHandler, so sendToTarget delivers it
				// there on the main thread.
				Message msg = dataHandler.obtainMessage();
				String res = "";
				try {
					byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(url, param, "UTF-8"));
					res = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On a network error res stays "", but the message is still sent, so the handler
				// always runs and can dismiss the progress dialog.
				msg.obj = res;
				msg.what = GET_NET_DATA;
				msg.sendToTarget();
			}
		}).start();
	}
	
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_NET_DATA) {
				try {
					// If parsing or any cast below fails, the catch dismisses the dialog and
					// leaves the list unchanged.
					HashMap<String, Object> reply = JsonTool.parseJson(msg.obj.toString());
					// String.valueOf turns a missing status into "null", which falls into the else
					// branch.
					String status=String.valueOf(reply.get("status"));				
					if(status.equals("1")){ //true
						ArrayList<HashMap<String, Object>> targetCities=(ArrayList<HashMap<String, Object>>) reply.get("target_city");
						// Both lists are rebuilt together, so entry i of list and entry i of
						// stationList describe the same station. Its "position" value is that
						// shared index i.
						list = new ArrayList<Map<String, String>>();
						stationList = new ArrayList<StationInform>();
						int i = 0;
						for(HashMap<String, Object> target:targetCities){
							HashMap<String, String> row = new HashMap<String, String>();
							// An absent key becomes the text "null", not a null value.
							String stop_name=String.valueOf(target.get("stop_name"));
							String carry_sta_id=String.valueOf(target.get("carry_sta_id"));
							String starting_city_id=String.valueOf(target.get("starting_city_id"));
							//以下为拼音部分
							String short_name=String.valueOf(target.get("short_name"));
							String full_name=String.valueOf(target.get("full_name"));
							String en_name=String.valueOf(target.get("en_name"));
							
							row.put("origioncity", cityName);
							row.put("station", stop_name);
							row.put("en_name", en_name);
							row.put("short_name", short_name);
							row.put("full_name", full_name);
							row.put("position", String.valueOf(i));
							list.add(row);
							i++;
							StationInform station = new StationInform();
							station.carry_sta_id=carry_sta_id;
							station.city_id=starting_city_id;
							station.stop_name=stop_name;
							station.en_name=en_name;
							station.short_name=short_name;
							station.full_name=full_name;
							stationList.add(station);
						}	
						// The adapter is rebuilt over the new rows, and initLetter binds the
						// letter bar to it. The guard in initOverlay stops a second overlay from
						// being added.
						bsAdapter = new ArriveAdapter(ArriveStationActivity.this, list, false);
						lv.setAdapter(bsAdapter);
						initLetter();
					}else{
						String errorMsg=String.valueOf(reply.get("msg"));
						Toast.makeText(ArriveStationActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed after both a success and an error status.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				}

			}
		}
	};
	
	private void getData() {
		list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < stationList.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("origioncity", stationList.get(i).city);
			map.put("station", stationList.get(i).stop_name);
			map.put("en_name", stationList.get(i).en_name);
			map.put("short_name", stationList.get(i).short_name);
			map.put("position", String.valueOf(i));
			list.add(map);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both hand back the current selection and close. Other keys get their
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			setStationResult();
			ArriveStationActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The launching intent itself carries the extras back with result code 2.
	 */
	private void setStationResult() {
		Intent intent = getIntent();
		intent.putExtra("stationName", stationName);
		intent.putExtra("carry_sta_id", carry_sta_id);
		ArriveStationActivity.this.setResult(2, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// 点击listItem返回数据
			ArriveAdapter.ViewHolder holder = (ArriveAdapter.ViewHolder) view.getTag(); 
			int realPosition = Integer.parseInt(holder.tvCity.getTag().toString()); 
			stationName = stationList.get(realPosition).stop_name;
			carry_sta_id = stationList.get(realPosition).carry_sta_id;
			setStationResult();
			ArriveStationActivity.this.finish();
		} catch (Exception e) {
			e.toString();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The overlay was added straight to the window manager, so it has to be removed here as
		// well.
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}
	
	private class BtBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setStationResult();
			ArriveStationActivity.this.finish();
		}
	}

	private class BtQuitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the text also fires textWatcher, which filters with the empty string.
			etInput.setText(null);
			bsAdapter.findBl = true;
			letterListView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void initOverlay() {
		// The overlay goes straight into the window manager, above the layout. Being neither
		// focusable nor touchable, it lets touches reach the list beneath. It is added once, though
		// initLetter runs twice, and removed in onDestroy.
		if (overlay != null) {
			return;
		}
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Page and session tracking here is paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("ArriveSatationActivity"); //统计页面
		MobclickAgent.onResume(this);//友盟统计
		MobclickAgent.onEvent(this, "com_ctqcp_target_station_query");//目的地站点
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("ArriveSatationActivity");
		MobclickAgent.onPause(this);
	}
}
