/*
 * Shows the details of one bus shift passed in through an intent string list, lets the user start
 * a purchase, view station or insurance info, save it as a favourite or share it by SMS. onCreate
 * copies the list into fields and sets shared GlobalVariable values before initView runs, because
 * initView reads the insurance values back from GlobalVariable. getData then posts a plan query on
 * a background thread; the handler shows any tips and stores child_amount. gotoBuyTicket forwards
 * that child_amount to BuyTicketActivity. When BuyTicketActivity answers with result code 9, this
 * screen closes too.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.db.UserinformBM;
import com.caltevan.probuyticket.zh.define.StationsVariable;
import com.caltevan.probuyticket.zh.define.TipsDialog;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getHourNum builds a SimpleDateFormat without an explicit locale, which this annotation allows.
 */
@SuppressLint("SimpleDateFormat")
public class DetailActivity extends Activity {
	private TextView  tvDate,tvbCity,tvbStation,tvaStation,tvTime,tvNumber,tvType,tvPrice,
                      tvInsave,tvHand,tvAmount,tvTicketMoney,tvTitle01,tvTitle02,tvTitle03,
                      tvTitle04,tvTitle05,tvTitle06,tvTitle07,tvTitle08,tvTitle09,tvTitle10;
	private Button btTick,btBack,btSation,btColl,btShar,btArrive;
	/**
	 * A non-empty bookingUrl switches the screen to view-only: buying and station info then only
	 * show a toast.
	 */
	private String basedCity,basedStation,arriveStation,basedNumber,basedTime,acount,
	               price,topDate,shiftType,carryId,star_station,arriveStation_tem,cityId,
	               timeVal,sign_id,bookingUrl ="",is_insure;
	/**
	 * child_amount stays "0" until the plan reply sets it, so a purchase started before the reply
	 * arrives forwards "0".
	 */
	private String service_price,child_amount="0";
	private ArrayList<String> iniList;
	/**
	 * favoritBl is true until the first confirmed favourite; after that, later confirmations only
	 * show a toast.
	 */
	private Boolean favoritBl,clickBl=true;
	private TextView tvInsaveTip=null;
	private RelativeLayout  rlFindMsg=null;
	private ProgressDialog progressDialog = null;
	private final int  GET_TIPS=0x01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		favoritBl=true;
		Intent intent = this.getIntent();
		// Indexes 0 to 13 are read, except index 2, so the sender must supply at least 14
		// elements.
		iniList = intent.getStringArrayListExtra("initenList");
		basedCity = iniList.get(0);
		basedStation = iniList.get(1);
		arriveStation = iniList.get(3);
		basedNumber = iniList.get(4);
		basedTime = iniList.get(5);
		acount = iniList.get(6);
		price = iniList.get(7);
		shiftType = iniList.get(8);
		topDate = iniList.get(9);
		carryId = iniList.get(10);
		timeVal = iniList.get(11);
		sign_id= iniList.get(12);
		is_insure = iniList.get(13);
		star_station = intent.getStringExtra("star_station");
		arriveStation_tem = intent.getStringExtra("temArriveStation");
		cityId = intent.getStringExtra("cityId");
		bookingUrl = intent.getStringExtra("bookingUrl");
		service_price = intent.getStringExtra("service_price");
		
		// Insurance tier chosen from the price: for example 100 gives "2"/"30000.00", 150 gives
		// "3"/"40000.00", and 250 gives "4"/"46000.00"; a non-numeric price throws here.
		Float countprice = Float.parseFloat(price);
		if(countprice<=100.0f){
			GlobalVariable.insave_money ="2";
			GlobalVariable.can_save_money="30000.00";
		}else if(countprice>100.0f&&countprice<=200.0f){
			GlobalVariable.insave_money ="3";
			GlobalVariable.can_save_money="40000.00";
		}else{
			GlobalVariable.insave_money ="4";
			GlobalVariable.can_save_money="46000.00";
		}
		// These shared values are set before initView, which reads gv_is_insure and can_save_money
		// for the insurance tip.
		GlobalVariable.handing_money = service_price;
		GlobalVariable.hxTime = basedTime;
		GlobalVariable.carType = shiftType;
		GlobalVariable.gv_is_insure = is_insure;
		// initView must finish before getData, because the reply handler shows dialogs over this
		// screen.
		initView();
		getData();
	}
	private void initView(){
		tvTitle01 = (TextView)findViewById(R.id.detail_title_01);
		tvTitle02 = (TextView)findViewById(R.id.detail_title_02);
		tvTitle03 = (TextView)findViewById(R.id.detail_title_03);
		tvTitle04 = (TextView)findViewById(R.id.detail_title_04);
		tvTitle05 = (TextView)findViewById(R.id.detail_title_05);
		tvTitle06 = (TextView)findViewById(R.id.detail_title_06);
		tvTitle07 = (TextView)findViewById(R.id.detail_title_07);
		tvTitle08 = (TextView)findViewById(R.id.detail_title_08);
		tvTitle09 = (TextView)findViewById(R.id.detail_title_09);
		tvTitle10 = (TextView)findViewById(R.id.detail_title_10);
		
		btTick = (Button) findViewById(R.id.detail_bt_buy_tick);
		btTick.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btTick.setOnClickListener(new btTickListener());
		// The buy button is shown only when isHide equals "1"; any other value hides it.
		if(!GlobalVariable.isHide.equals("1")){
			btTick.setVisibility(View.GONE);//按照设置隐藏购票
		}else{
			btTick.setVisibility(View.VISIBLE);
		}
		// With a booking URL the button stays clickable but gets the "unbuy" background;
		// btTickListener then only shows a toast.
		if(bookingUrl.length()>0){
			btTick.setBackgroundResource(R.mipmap.detail_unbuy_tick);
		}
		btBack = (Button) findViewById(R.id.detail_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new BtBackListener());
		btSation = (Button) findViewById(R.id.detail_bt_sation_message);
		btSation.setOnClickListener(new StationListener());
		btArrive = (Button) findViewById(R.id.detail_inform_center_bt_bottom);
		btArrive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bookingUrl.length()>0){
					Toast.makeText(DetailActivity.this,"暂不提供该车站信息", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(DetailActivity.this,"没有该车站信息", Toast.LENGTH_LONG).show();
				}
			}
		});
		btColl = (Button) findViewById(R.id.detail_rb_favorit);
		btShar = (Button) findViewById(R.id.detail_rb_share);
		btColl.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btShar.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btColl.setOnClickListener(new CollListener());
		btShar.setOnClickListener(new SharListener());
		tvDate = (TextView) findViewById(R.id.detail_tv_top_date);
		tvDate.setText("出发日期："+topDate);

		tvbCity = (TextView) findViewById(R.id.detail_tv_based_city);
		tvbStation = (TextView) findViewById(R.id.detail_tv_based_station);
		tvaStation = (TextView) findViewById(R.id.detail_tv_arrive_station);
		tvTime = (TextView) findViewById(R.id.detail_tv_based_time);
		tvNumber = (TextView) findViewById(R.id.detail_tv_based_number);
		tvbCity.setText(basedCity);
		tvbStation.setText(basedStation);
		tvaStation.setText(arriveStation);
		tvTime.setText(basedTime);
		tvNumber.setText(basedNumber);
		
		tvType = (TextView) findViewById(R.id.detail_value_tv_type);
		tvPrice = (TextView) findViewById(R.id.detail_value_tv_ticket_money);
		tvInsave = (TextView) findViewById(R.id.detail_value_tv_insave_money);
		tvHand = (TextView) findViewById(R.id.detail_value_tv_handing_money);
		tvAmount = (TextView) findViewById(R.id.detail_value_tv_amount);
		tvType.setText(shiftType);
		tvPrice.setText(price);
		tvAmount.setText(acount);
		
		tvTicketMoney = (TextView) findViewById(R.id.detail_tv_bottom_money_value);
		// The total is just the price parsed and printed again, so "35" is shown as "35.0".
		Float total = Float.valueOf(price);
		tvTicketMoney.setText(Float.toString(total));

		tvInsaveTip = (TextView)findViewById(R.id.detail_insave_tv_sm);

		if(GlobalVariable.gv_is_insure.equals("1")){
			tvInsaveTip.setText("乘客意外伤害保险：每份保额"+GlobalVariable.can_save_money+"元");
		}else{
			tvInsaveTip.setText("该车站暂不提供保险！");
		}
		rlFindMsg=(RelativeLayout)findViewById(R.id.detail_inform_rl_find_insave_sm);
		rlFindMsg.setOnClickListener(new InsaveFmListener());

		// For the "流水班" shift type, title 10 is relabelled; SharListener makes the matching
		// wording switch.
		if(StationsVariable.sch_type_name.equals("流水班"))  {
			tvTitle10.setText("收车");
		}
		changeView();
	}
	/** 跳转到 订票预览界面 */
	private void gotoBuyTicket(){
		Intent intent = new Intent();
		intent.setClass(DetailActivity.this, BuyTicketActivity.class);
		ArrayList<String> inteList = new ArrayList<String>();
		inteList.add(basedCity);
		inteList.add(basedStation);
		inteList.add("");
		inteList.add(arriveStation);
		inteList.add(basedNumber);
		inteList.add(basedTime);
		inteList.add(acount);
		inteList.add(price);
		inteList.add(shiftType);
		inteList.add(carryId);
		inteList.add(timeVal);
		inteList.add(sign_id);
		inteList.add(service_price);
		inteList.add(is_insure);
		inteList.add(child_amount);
		intent.putStringArrayListExtra("initenList", inteList);
		startActivityForResult(intent, 1);
	}
	/**
	 * 2小时内发车时提示确认购票
	 * */
	private void chooseBuyTicket(){
		// The negative button does nothing beyond closing the dialog, so the user stays on this
		// screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(DetailActivity.this);
		dialog.setTitle("温馨提示")
		.setMessage("当前车票，在2个小时内发车，如需退票，请到始发车站综合窗口办理！")
		.setPositiveButton("继续购票", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoBuyTicket();
			}
		})
		.setNegativeButton("取消购票", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}
	/**
	 * 根据手机屏幕适配合适UI的显示
	 * */
	private  void changeView(){
		// 获得显示metrics对象
		float tSize = 0f,titTsize = 0f;
		// Text sizes follow the width in pixels: 320 gives 13/16, 480 gives 14/17, and 720 or more
		// gives 15/18.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		if(width<=320){
			tSize=13.0f;
			titTsize = 16.0f;
		}else if(width<720){
			tSize=14.0f;
			titTsize = 17.0f;
		}else{
			tSize=15.0f;
			titTsize = 18.0f;
		}
		tvType.setTextSize(tSize);
		tvPrice.setTextSize(tSize);
		tvInsave.setTextSize(tSize);
		tvHand.setTextSize(tSize);
		tvAmount.setTextSize(tSize);
		tvDate.setTextSize(titTsize);
		tvTitle10.setTextSize(tSize);
		tvTitle01.setTextSize(tSize);
		tvTitle02.setTextSize(tSize);
		tvTitle03.setTextSize(tSize);
		tvTitle04.setTextSize(tSize);
		tvTitle05.setTextSize(tSize);
		tvTitle06.setTextSize(tSize);
		tvTitle07.setTextSize(tSize);
		tvTitle08.setTextSize(tSize);
		tvTitle09.setTextSize(tSize);
		tvbCity.setTextSize(titTsize);
		tvbStation.setTextSize(titTsize);
		tvaStation.setTextSize(titTsize);
		tvTime.setTextSize(tSize);
		tvNumber.setTextSize(tSize);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result of 9 is passed up as result 1 with this activity's own intent, and this
		// screen closes too.
		if(resultCode==9){
			Intent intent=this.getIntent();
			this.setResult(1, intent);
			finish();
		}
	}
	/**
	 * Returns the hours until departure, or 3.0 if parsing fails, so a bad date skips the two-hour
	 * warning.
	 */
	private float getHourNum(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		float hour = 3.0f;
		try {
			// 当前时间
			String nowText = sdf.format(new Date());
			// Formatting and then parsing the current time drops the milliseconds, so both dates
			// have the same precision.
			Date now = sdf.parse(nowText);
			// Departure is timeVal plus basedTime with ":00" added; for example a time of "14:30"
			// becomes "14:30:00".
			Date departure = sdf.parse(timeVal + " " + basedTime + ":00");
			float diff = departure.getTime() - now.getTime();// 这样得到的差值是毫秒级别
			// For example, 5,400,000 ms divided by 3,600,000 gives 1.5 hours; a departure in the
			// past gives a negative value.
			hour = diff / (1000 * 60 * 60);
		} catch (Exception ex) {

		}
		return hour;
	}
	private void loadingFace(String message){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Shows a progress dialog, then runs the POST off the UI thread; a message is sent even when
	 * the request fails, so the handler always dismisses the dialog.
	 */
	private void getData(){
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				String result = "";
				// The drive date comes from StationsVariable.drv_date_time, not from timeVal.
				String params = "carry_sta_id="+carryId+"&drv_date="+ StationsVariable.drv_date_time+"&stop_name="
						+ arriveStation + "&sign_id="+ sign_id + "&mark=1&optversion=2";
				String url = BasicString.newUrl+"scqcp/api/v2/ticket/query_plan_info";

				try {
					InputStream inputStream = NetTool.getInputStreamByPost(url, params, "UTF-8");
					byte[] data = NetTool.readStream(inputStream);
					result = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				message.what = GET_TIPS;
				message.obj = result;
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * on the UI thread and can touch views and dialogs.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==GET_TIPS){
				String result = msg.obj.toString();
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Replies of two characters or fewer, such as "" after a failed request or "{}",
				// are ignored silently.
				if(result !=null && result.length() > 2){
					try {
						JSONObject reply = new JSONObject(result);
						String status = reply.getString("status");
						if(status !=null && status.equals("1")){
							JSONArray plan_info = new JSONArray(reply.getString("plan_info"));
							// Only the first plan entry is read; an empty array throws
							// JSONException, which is caught, and child_amount keeps its old
							// value.
							JSONObject plan = plan_info.getJSONObject(0);
							child_amount = plan.getString("child_amount");
							String tips = plan.getString("tips");
							if(tips != null && !tips.equals("")){
								popDialog(tips);
							}
						}else{
							// Any status other than "1" shows the server's msg text in the tips
							// dialog.
							String errorMsg = reply.getString("msg");
							popDialog(errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private void popDialog(String tips){
		// A reply that arrives after the screen is left shows nothing.
		if (isFinishing()) {
			return;
		}
		TipsDialog tipsDialog = new TipsDialog(DetailActivity.this,R.style.MyDialog,tips);
		tipsDialog.show();
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name must be passed to onPageStart here and onPageEnd in onPause, so the
		// analytics can pair them.
		MobclickAgent.onPageStart("DetailAcitivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(DetailActivity.this,"com_ctqcp_add_pre_sell");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailAcitivity");
		MobclickAgent.onPause(this);
	}
	/** 注册监听 购票 点击事件 */
	private class btTickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Buying is blocked when there is a booking URL; within 2.001 hours of departure,
			// including past departures, a confirmation dialog comes first.
			if(bookingUrl.length()>0){
				Toast.makeText(DetailActivity.this,"暂不提供购票", Toast.LENGTH_LONG).show();
			}else{
				if(getHourNum()<=2.001){
					chooseBuyTicket();
				}else{
					gotoBuyTicket();
				}
			}
		}
	}
	/** 注册监听 返回 点击事件 */
	private class BtBackListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Closes without setting a result, so the caller gets no result code from this path.
			finish();
		}
	}
	/** 注册监听 站点信息 点击事件 */
	private class StationListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The station screen is given the carry station id and the departure station name.
			if(bookingUrl.length()>0){
				Toast.makeText(DetailActivity.this,"暂不提供该车站信息", Toast.LENGTH_LONG).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("carry_sta_id", carryId);
				intent.putExtra("station", basedStation);
				intent.setClass(DetailActivity.this, StationMessageActivity.class);
				startActivity(intent);
			}
		}
	}
	/** 注册监听 保险信息 点击事件 */
	private class InsaveFmListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Reads the shared flag that onCreate copied from is_insure.
			if(GlobalVariable.gv_is_insure.equals("1")){
				Intent intent = new Intent();
				intent.setClass(DetailActivity.this, InsaveDescript.class);
				startActivity(intent);
			}else{
				Toast.makeText(DetailActivity.this,"该车站暂不提供保险！", Toast.LENGTH_LONG).show();
			}
		}
	}
	/** 注册监听 收藏 点击事件 */
	private class CollListener  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(DetailActivity.this)
			.setTitle("提示框").setMessage("是否收藏该车次信息？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Values go into the columns in the listed order, so end_city receives carryId
					// and auto_shift receives arriveStation_tem.
					String fSql = "insert into favorit(city_id,start_station,end_station,start_city,end_city,auto_shift) values ('"
							+escapeSql(cityId)+"','"+escapeSql(star_station)+"','"+escapeSql(arriveStation)+"','"
							+escapeSql(basedCity)+"','"+escapeSql(carryId)+"','"+escapeSql(arriveStation_tem)+"')";
					if(favoritBl==true){
						UserinformBM uBM = new UserinformBM(DetailActivity.this);
						// The duplicate check matches on star_station, arriveStation_tem, cityId
						// and carryId; count is taken from the last cursor row's "count" column,
						// and 0 means there is no duplicate and the insert runs.
						Cursor cursor = uBM.queryIsFavorit(star_station, arriveStation_tem, cityId, carryId);
						int count = 0;
						while (cursor.moveToNext()) {
							String countText = cursor.getString(cursor.getColumnIndex("count"));
							count = Integer.parseInt(countText);
						}
						cursor.close();
						if(count==0){
							uBM.addSql(fSql);
							Toast.makeText(DetailActivity.this,"收藏成功！", Toast.LENGTH_LONG).show();
						}else if(count>0){
							Toast.makeText(DetailActivity.this,"已经收藏该班次！", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(DetailActivity.this,"收藏失败！", Toast.LENGTH_LONG).show();
						}
						// The shared counter rises whenever the database check runs, whether a row
						// was inserted or already existed.
						GlobalVariable.favorit_record++;
					}else{
						Toast.makeText(DetailActivity.this,"已经收藏该班次！", Toast.LENGTH_LONG).show();
					}
					// Set after either branch, so later confirmations skip the database and only
					// report that the shift is already saved.
					favoritBl=false;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	/** 注册监听 分享 点击事件 */
	private class SharListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Builds an SMS body with the stations, the drive time and the price; for the "流水班"
			// type, the time label changes wording.
			String smsBody = "出发车站-"+basedStation+"；目的车站-"+arriveStation+"；出发时间："+StationsVariable.drv_date_time+"，票价："+price+"元";
			if(StationsVariable.sch_type_name.equals("流水班")){
				smsBody = "出发车站-"+basedStation+"；目的车站-"+arriveStation+"；截至时间："+StationsVariable.drv_date_time+"，票价："+price+"元";
			}
			// A bare smsto: URI opens the messaging app with no recipient, and sms_body fills in
			// the text.
			Uri smsToUri = Uri.parse("smsto:");  
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
			intent.putExtra("sms_body", smsBody);  
			startActivity(intent);
		}
	}
}
