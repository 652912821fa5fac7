/*
 * Shows one bus-ticket order that was read from the shared map GlobalVariable.glRecoreList, lists
 * its passengers, and offers actions that depend on the order state. In onCreate the order fields
 * are copied out of the map, getList turns the passenger rows into list items, and initView binds
 * the views and buttons. A pending order gets "continue payment" and "void order" actions. Any
 * other order gets refund and SMS share. A refund takes two requests: back_apply runs on a worker
 * thread and the handler stores the fee and the apply id, the user confirms in a dialog, and then
 * back sends that id. Cancelling posts unlock instead, and each reply comes back to the handler
 * with its own message code.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.ReturnTickedVariable;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.OftenMethod;
import com.caltevan.probuyticket.zh.util.ReturnTicketAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是退票操作界面
 *
 */
public class ReturnTicket extends Activity {

	private Button btBack;                 //头部返回键
	private Button btReturn;              //底部退票按钮
	private Button btShar;               //底部分享按钮
	private ListView lv;                  //车票列表
	private String date;                 //购票日期
	private String time;                //乘车时间
	private String price;                //车票价格
	private String orderStatus="";      //返回过来的订单状态
	private String ticketState="";       //返回的车票状态
	private String web_order_id="";     //网络订单ID
	private String pay_order_state = "";  //订单支付状态
	private String id;                   //服务器端车票id
	private String bus_type_name;        //乘车类型名字
	private String sch_type_name;        //班次类型名字
	private String carry_sta_name;       //上车站名字
	private String stop_name;            //用于存储到达站名字
	private String ordernum;             //订单号
	private String serialnum;            //取票流水号
	private String sch_id;               //车次号
	private String full_price;          //整票价格
	private String half_price;          //半票价格
	private String ticket_code;          //票号
	private String buy_ticket_info;
	private String insure_no;
	private String returntids;
	private TextView tvDate;            //用来显示购票日期的文本
	private TextView tvTime;            //用来显示乘车日期的文本
	private TextView tvPrice;           //用来显示车票价格的文本
	private TextView tvSchId;           //用来显示车次号的文本
	private TextView tvsch_type_name;   //用来显示班次类型的文本
	private TextView tvStation;         //用来显示截车站名和到车站名字的文本
	private TextView tvNum;             //用来显示车票张数的文本
	private TextView tvOrder;
	private TextView tvGetnum;
	private TextView tvLxTip;
	/**
	 * Set to true only when order_status is "pending". It turns the refund button into
	 * continue-payment and the share button into void-order.
	 */
	private Boolean awaitingPay = false; //判断车票是否处于待支付状态
	private int orderStatusCode = 0;     //用于判断车票状态
	private List<ReturnTickedVariable> list = new ArrayList<ReturnTickedVariable>();         //用于存储车票信息
	private ReturnTicketAdapter adapter; //ListView适配器
	private LinearLayout llBottom;       //底部布局
	private ProgressDialog progressDialog = null;
	private String ticketId = "";         //用于返回的车票ID
	private String beginDate;             //乘车日期
	private String back_apply_id ="";     //退票申请返回的ID
	private String money = "";            //退款金额
	private String returnOrdernum = "";
	/**
	 * Cleared and refilled with each back_count from a successful back-apply reply.
	 */
	private ArrayList<String> countPrice = new ArrayList<String>();
	private ArrayList<String> msgList = new ArrayList<String>();
	private int GS = 1;
	/**
	 * Counts the rows that getList treats as sold. It fills the ticket count in the share SMS.
	 */
	private int ticketNum = 0;                                        //车票数量
	/**
	 * Refund total as text from the back-apply reply. The confirmation dialog shows it and
	 * returnTicket parses it as a float, so it must hold a number by then.
	 */
	private String total_pence = "0";                                 //退款总金额
	private String insur_pence = "0";
	private SharedPreferences sp;                                     //共享参数
	private String open_id = "";                                      //用户ID
	private String ticket_ids;                                        //车票ID
	private String sch_type_id;

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, the UI
	 * thread. Worker threads post their raw reply here: what 1 is the refund apply, 2 the final
	 * refund, 3 the cancel.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					// An empty result means one of two things. Either no passenger was selected
					// (arg1 0, no request sent), or the request was sent but threw, because the
					// worker leaves result as "" on an exception.
					if(result.equals("")){
						if(msg.arg1==0){
							Toast.makeText(ReturnTicket.this, "请选择退票人！", Toast.LENGTH_LONG).show();
						}else if(msg.arg1==1){
							Toast.makeText(ReturnTicket.this, "与服务器连接失败！", Toast.LENGTH_LONG).show();
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
					JSONObject reply;
					try {
						reply = new JSONObject(result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
						}
						break;
					}
					try {

						// Cleared before parsing so fees from an earlier apply attempt do not add
						// up with the new ones.
						countPrice.clear();

						// getString throws if a key is missing. The outer catch then only
						// dismisses the dialog and shows no message.
						String status = reply.getString("status");
						//退票申请成功
						if (status.equals("1")) {
							JSONArray backList = reply.getJSONArray("ticket_back_list");
							for (int i = 0; i < backList.length(); i++) {
								JSONObject backItem = (JSONObject) backList.get(i);
								countPrice.add(backItem.getString("back_count"));
							}
							total_pence = reply.getString("total_pence");
							insur_pence = reply.getString("insur_pence");
							back_apply_id = reply.getString("back_apply_id");

							// Called only after total_pence and back_apply_id are stored, because
							// the dialog shows the first and the confirm path sends the second.
							chooseReturnTicket();
						}else if(status.equals("0"))
						{
							String errorMsg = reply.getString("msg");
							Toast.makeText(ReturnTicket.this, errorMsg, Toast.LENGTH_LONG).show();
						}
						// Dismissed for every status. A status other than "1" or "0" shows neither
						// a toast nor a dialog.
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
						}
					} catch (Exception e) {
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
						}
					}
					break;
				case 2:
					// A failed request leaves this as "". new JSONObject("") then throws, which
					// ends in the unknown-error toast.
					String backResult = (String) msg.obj;
					try {
						JSONObject backReply = new JSONObject(backResult.toString());
						String status = backReply.getString("status");
						if (status.equals("1")) {
							Toast.makeText(ReturnTicket.this, "退票成功", Toast.LENGTH_LONG).show();
							// The screen closes only on status "1". On failure it stays open so
							// the user can try again.
							finish();
						} else {
							Toast.makeText(ReturnTicket.this, "退票失败", Toast.LENGTH_LONG).show();
						}
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
							// Nulled after dismissing so a later null check does not dismiss it a
							// second time.
							ReturnTicket.this.progressDialog = null;
						}
					} catch (JSONException e) {
						Toast.makeText(ReturnTicket.this, "未知错误！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
							ReturnTicket.this.progressDialog = null;
						}
					}
					break;
				case 3:
					// Also "" when deleteOrder found no ticket ids and sent no request.
					String cancelResult = (String) msg.obj;
					try {
						JSONObject cancelObj = new JSONObject(cancelResult.toString());
						String cancel_status = cancelObj.getString("status");
						if (cancel_status.equals("1")) {
							Toast.makeText(ReturnTicket.this, "操作成功", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(ReturnTicket.this, "操作失败", Toast.LENGTH_LONG).show();
						}
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
							ReturnTicket.this.progressDialog = null;
						}
					} catch (JSONException e) {
						Toast.makeText(ReturnTicket.this, "未知错误！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						if (ReturnTicket.this.progressDialog != null) {
							ReturnTicket.this.progressDialog.dismiss();
							ReturnTicket.this.progressDialog = null;
						}
					}
					break;
			}
		}
    	
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnticket);
		// On API 24 and later OPEN_ID is read from the default preferences, on older versions from
		// the "userInfo" file. It must have been saved to the same store, or open_id stays "".
		if(Build.VERSION.SDK_INT>=24) {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		}else{
			sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		}
		open_id = sp.getString("OPEN_ID", "");
		// String.valueOf on a missing key gives the text "null", not null. So the equals checks
		// below never throw, and a missing status just matches no branch.
		orderStatus = String.valueOf(GlobalVariable.glRecoreList.get("order_status"));
		ticketState =  String.valueOf(GlobalVariable.glRecoreList.get("state"));
		pay_order_state = String.valueOf(GlobalVariable.glRecoreList.get("pay_order_state"));
		// orderStatusCode: 1 pending, 2 closed, 0 sold, 3 revoked, 4 and 5 the other matched
		// statuses. An unmatched status keeps 0. initView only reads 2 and 3.
		if (orderStatus.equals("pending")) {
			awaitingPay = true;
			orderStatusCode=1;
			if(pay_order_state.equals("succeed")){
			}
		}else if(orderStatus.equals("closed")){
			orderStatusCode=2;
		}else if(orderStatus.equals("sell_succeeded")){
			 orderStatusCode=0;
		 }else if(orderStatus.equals("revoked")){
			 orderStatusCode = 3;
		 }else if(orderStatus.equals("give_back_ticket'")){
			 orderStatusCode=4;
		 }else if(orderStatus.equals("succeed")){
			 orderStatusCode=5;
		 }
		// The part before the first space is split on "-" and rebuilt with Chinese year, month and
		// day marks. With no space or fewer than three parts, date stays null.
		String createdAt = String.valueOf(GlobalVariable.glRecoreList.get("created_at"));
		String createdDate = "";
		if(createdAt.split(" ").length>1){
			createdDate = createdAt.split(" ")[0];
		}
		if(createdDate.split("-").length>2) {
			date = createdDate.split("-")[0] + "年" + createdDate.split("-")[1] + "月" + createdDate.split("-")[2] + "日";
		}
		// The time is the second space-separated token. It stays null when there is no space.
		String drvDateString = String.valueOf(GlobalVariable.glRecoreList.get("drv_date_string"));
		if(drvDateString.split(" ").length>1) {
			time = drvDateString.split(" ")[1];
		}
		price =String.valueOf(GlobalVariable.glRecoreList.get("real_price"));
		id = String.valueOf(GlobalVariable.glRecoreList.get("ticket_id"));
		bus_type_name = String.valueOf(GlobalVariable.glRecoreList.get("bus_type_name"));
		sch_type_name = String.valueOf(GlobalVariable.glRecoreList.get("sch_type_name"));
		carry_sta_name = String.valueOf(GlobalVariable.glRecoreList.get("carry_sta_name"));
		stop_name = String.valueOf(GlobalVariable.glRecoreList.get("stop_name"));
		ordernum = String.valueOf(GlobalVariable.glRecoreList.get("pay_order_id"));
		serialnum = String.valueOf(GlobalVariable.glRecoreList.get("code"));
		web_order_id = String.valueOf(GlobalVariable.glRecoreList.get("web_order_id"));
		ticket_code = String.valueOf(GlobalVariable.glRecoreList.get("ticket_no"));
		sch_id = String.valueOf(GlobalVariable.glRecoreList.get("sch_id"));
		full_price = String.valueOf(GlobalVariable.glRecoreList.get("full_price"));
		half_price = String.valueOf(GlobalVariable.glRecoreList.get("half_price"));
		beginDate = String.valueOf(GlobalVariable.glRecoreList.get("drv_date"));
		sch_type_id = String.valueOf(GlobalVariable.glRecoreList.get("sch_type_id"));
		// Must run before initView, which shows list.size() and hands list to the adapter.
		getList();                   //将传递的数据信息加入列表中
		initView();                  //为界面控件初始化
	}
	
	/**
	 * 本类的重要方法。首先界面传递过来的数据需要判断车票状态。如果已用已退款的车票显示在界面上，
	 * 不允许做其他操作。反之则可操作。分享或退票哪个个根据车票的状态而定
	 * 
	 */
	private void initView(){
		
		tvDate = (TextView) findViewById(R.id.return_goupiao_time);
		tvTime = (TextView) findViewById(R.id.return_bus_start_time);
		tvPrice = (TextView) findViewById(R.id.return_bus_price);
		tvSchId = (TextView) findViewById(R.id.return_station_banci);
		tvsch_type_name = (TextView) findViewById(R.id.return_bus_type);
		tvStation = (TextView) findViewById(R.id.return_station_textview);
		tvNum = (TextView) findViewById(R.id.return_chengkerenshu);
		tvDate.setText(date);
		// Shows the month-day part of the drv_date date followed by time. It is skipped when the
		// date part has fewer than three "-" pieces.
		String[] beginParts = beginDate.split(" ");
		String[] dateParts = beginParts[0].split("-");
		if(dateParts.length>=3) {
			String timeStr = dateParts[1] + "-" + dateParts[2] + " " + time;
			tvTime.setText(timeStr);
		}
		tvPrice.setText(full_price);
		tvSchId.setText(sch_id);
		tvsch_type_name.setText(sch_type_name);
		String stationString = carry_sta_name + " - " + stop_name;
		// A ticket_id of "0" marks a web purchase. The refund button later refuses these.
		if(id.equals("0")){
			stationString+="(网页购票)";
		}
		tvStation.setText(stationString);
		tvNum.setText(list.size()+"");
		tvLxTip = (TextView) findViewById(R.id.return_bus_lxtips);
		if(sch_type_id.equals("1")){
			tvLxTip.setVisibility(View.VISIBLE);
		}
		tvOrder = (TextView) findViewById(R.id.return_ticket_order);
		tvGetnum = (TextView) findViewById(R.id.return_ticket_get_num);
		tvOrder.setText(web_order_id);
		tvGetnum.setText(serialnum);
		lv = (ListView) findViewById(R.id.return_tick_lv_main);
		// The adapter fields are set before setAdapter so the rows are drawn with the departure
		// date, time, id marker and pending flag.
		adapter = new ReturnTicketAdapter(this, list);
		adapter.date = beginDate;
		adapter.time = time;
		adapter.wgbl = id;
		adapter.tickStatus = awaitingPay;
		lv.setAdapter(adapter);
        // Tapping a row's insurance entry opens InsaveInform with that insurance number as the
        // "insaveNum" extra.
        adapter.setLookInsaveInfrom(new ReturnTicketAdapter.ILookInsaveInformListener() {
			
			@Override
			public void onLookInformListener(String insure_no) {
				Intent intent = new Intent();
				intent.putExtra("insaveNum", insure_no);
				intent.setClass(ReturnTicket.this, InsaveInform.class);
				startActivity(intent);
			}
		});
		btBack = (Button) findViewById(R.id.return_ticket_bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReturnTicket.this.finish();
			}
		});
        btReturn = (Button) findViewById(R.id.return_ticket_bt_money_ticket);
        btReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Computed on every tap but read only on the refund path.
				float hourNum = getHourNum();
				if (awaitingPay) {
					OftenMethod.getNewDiff(String.valueOf(GlobalVariable.glRecoreList.get("expire_time")));

					// Collects the ticket_id of each non-empty passenger map into a bracketed
					// list. For example, maps with ids 11 and 12 plus one empty map give
					// "[11,12]". The list is stored globally before the payment screen starts.
					GlobalVariable.ticket_ids = "";
					ArrayList<HashMap<String, Object>> al = (ArrayList<HashMap<String, Object>>) GlobalVariable.glRecoreList.get("key");
					String ticketIdColls = "";
					for (int i = 0; i < al.size(); i++) {
						if(al.get(i).isEmpty()){
							continue;
						}
						String tid = String.valueOf(al.get(i).get("ticket_id"));
						if(ticketIdColls.equals("")){
							ticketIdColls = tid;
						}else {
							ticketIdColls+=","+tid;
						}
					}
					GlobalVariable.ticket_ids = "["+ticketIdColls+"]";

					Intent intent = new Intent();
					intent.setClass(ReturnTicket.this, ChoosePayActivity.class);
					String payOrderId = String.valueOf(GlobalVariable.glRecoreList.get("pay_order_id"));
					String expireTime = String.valueOf(GlobalVariable.glRecoreList.get("expire_time"));
					String getnum = String.valueOf(GlobalVariable.glRecoreList.get("code"));
					String order = String.valueOf(GlobalVariable.glRecoreList.get("code"));
					String price = String.valueOf(GlobalVariable.glRecoreList.get("full_price"));
					String end_sta_name =  String.valueOf(GlobalVariable.glRecoreList.get("stop_name"));
					String drv_date =  String.valueOf(GlobalVariable.glRecoreList.get("drv_date"));
					intent.putExtra("pay_order_id",payOrderId);
					intent.putExtra("expire_time",expireTime);
					intent.putExtra("ordernum", order);
					intent.putExtra("serialnum", getnum);
					intent.putExtra("price", price);
					intent.putExtra("allPrice", String.valueOf(GlobalVariable.glRecoreList.get("total_pence")));
					intent.putExtra("ticket_code", ticket_code);
					intent.putExtra("sch_type_id", sch_type_id);
					intent.putExtra("carry_sta_name", carry_sta_name);
					intent.putExtra("end_sta_name", end_sta_name);
					intent.putExtra("drv_date_time", drv_date);
					intent.putExtra("web_order_id", web_order_id);
					intent.putExtra("oper_type", "again_pay");
					intent.putExtra("carry_sta_id", String.valueOf(GlobalVariable.glRecoreList.get("carry_sta_id")));
					startActivity(intent);
				}else if(id.equals("0")){
					Toast.makeText(ReturnTicket.this, "网页端所购得车票不可以在手机端退票！", Toast.LENGTH_LONG).show();
				}else {
					// A refund is applied for only when departure is at least 2 hours away. At 1.5
					// hours the "no refundable tickets" dialog appears. When beginDate cannot be
					// parsed, getHourNum returns 3, so the apply goes ahead.
					if(hourNum>=2) {
						applyReturnTicket();      //申请退票操作
					}else{
						new AlertDialog.Builder(ReturnTicket.this).setTitle("提示信息").setMessage("没有可退的票！").setCancelable(false).setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}
				}
			}

		});
        
        btShar = (Button) findViewById(R.id.return_ticket_bt_bottom_shar);
        btShar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same button voids the order while payment is pending and shares by SMS
				// otherwise.
				if(awaitingPay){//取消订单
                    deleteOrder();
				}else{
					// Builds the SMS from ticketNum, the date part of beginDate, time, the two
					// stations and the pickup code. For the schedule type named in the check
					// below, time is worded as a deadline to board instead.
					String smsInfo = "您成功购买"+ticketNum+"张"+beginDate.split(" ")[0]+" "+time+"从"+carry_sta_name+"至"+stop_name+"的车票，取票验证码为"+GlobalVariable.glRecoreList.get("code");
					if(sch_type_name.equals("流水班")){
						smsInfo = "您成功购买"+ticketNum+"张"+beginDate.split(" ")[0]+"从"+carry_sta_name+"至"+stop_name+"的流水班，取票验证码为"+GlobalVariable.glRecoreList.get("code")+"，请在截至时间"+time+"前到车站乘车";
					}
                    // "smsto:" with no number opens an SMS composer where the user picks the
                    // recipient. sms_body prefills the text.
                    Uri smsToUri = Uri.parse("smsto:");
	    	    	Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	    	    	intent.putExtra("sms_body", smsInfo);
	    	    	startActivity(intent);
				}
			}
		});
        // Relabels the two bottom buttons to continue-payment and void-order to match the pending
        // actions.
        if(awaitingPay){
        	TextView tvSend = (TextView) findViewById(R.id.ticket_inform_money);
            TextView tvShar = (TextView) findViewById(R.id.ticket_inform_statu);
            tvSend.setText("继续支付");
            tvShar.setText("作废订单");
        }
        llBottom = (LinearLayout) findViewById(R.id.return_ticket_rl_bottom);
        if(awaitingPay){
        	tvGetnum.setText("待支付");
			// Payment succeeded but the order is still pending. The bar is hidden so the user
			// cannot pay or void again while the ticket is issued.
			if(pay_order_state.equals("succeed")){
				tvGetnum.setText("支付成功，购票处理中");
				llBottom.setVisibility(View.INVISIBLE);
			}
        }
        // Closed (2) and revoked (3) orders show a final state in place of the pickup code and
        // hide all actions.
        if(orderStatusCode==2){
        	tvGetnum.setText("购票失败");
        	llBottom.setVisibility(View.INVISIBLE);
        }else if(orderStatusCode==3){
        	tvGetnum.setText("交易撤销");
        	llBottom.setVisibility(View.INVISIBLE);
        }
	}

    /**
	 *正在网络访问提示语
	 *
	 */
	private void loadingFace(String msg){
		// A new dialog is built on each call and replaces the field. The handler dismisses
		// whichever one is current.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	/**
	 * Turns each passenger map under "key" into a ReturnTickedVariable. When "key" is missing, the
	 * list stays empty.
	 */
	private void getList(){
		//先清空再加入
		list.clear();					
		ArrayList<HashMap<String, Object>> al = 
				(ArrayList<HashMap<String, Object>>) GlobalVariable.glRecoreList.get("key");
		if(al == null){
			return;
		}
		Iterator<HashMap<String, Object>> it = al.iterator();
		while(it !=null && it.hasNext()){
				HashMap<String, Object> map = it.next();
				ReturnTickedVariable rtv = new ReturnTickedVariable();
				String status = String.valueOf(map.get("order_status"));
				// Sold rows are refundable (returned false) and counted. "give_back_ticket" rows are
				// marked refunded. Other statuses keep the default returned.
				if(status.equals("sell_succeeded")||status.equals("succeed")&&!status.equals("give_back_ticket")) {
					rtv.returned = false;
					ticketNum++;
				}else if(status.equals("give_back_ticket")){
					rtv.returned = true;
				}
				// A missing insure_no stays null. Any non-empty value marks the row as insured.
				String insure_no = map.get("insure_no") == null ? null : String.valueOf(map.get("insure_no"));
				if(null!=insure_no&&insure_no.length()>0){
					rtv.buyInsave = true;
				}
				rtv.insure_no = insure_no;
				rtv.ticketId = String.valueOf(map.get("ticket_id"));      //车票ID
				rtv.name = String.valueOf(map.get("passenger_name"));  //乘客姓名
				rtv.number = String.valueOf(map.get("passenger_id_no"));      //证件号
				rtv.tickStyle = String.valueOf(map.get("passenger_id_type"));  //证件类型
				// The ID type maps to idTyper as follows: id_card 0, passport 1, military_card 2,
				// anything else 3. tickStyle becomes 0 for id_card and passport and 1 for others,
				// while military_card keeps the raw type text set above.
				String id_type = String.valueOf(map.get("passenger_id_type"));
				if(id_type.equals("id_card"))
				{
					rtv.idTyper = "0";
					rtv.tickStyle = "0";
				}else if(id_type.equals("military_card"))
				{
					rtv.idTyper = "2";							
				}else if(id_type.equals("passport"))
				{
					rtv.idTyper = "1";
					rtv.tickStyle = "0";
				}else{
					rtv.idTyper = "3";
					rtv.tickStyle = "1";
				}
				rtv.ticketTyper =  String.valueOf(map.get("ticket_type"));//车票类型	

				list.add(rtv);
		}
	}

	/**
	 * 申请退票网络访问
	 * 
	 * 
	 */
	private void applyReturnTicket(){
		// Shown before the thread starts. Handler case 1 dismisses it on every path.
		loadingFace("申请退票！");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ticketIds = "";
				// Reads the choose flag of each adapter row and joins the selected, non-empty
				// ticket ids with commas. For example, picking the rows with ids 5 and 9 gives
				// "5,9".
				for (int i = 0; i < adapter.mlist.size(); i++) {
					ReturnTickedVariable rtv = adapter.mlist.get(i);
					if (rtv.choose) {          //判断是否被选中
						if (!rtv.ticketId.equals("")) {
							if (ticketIds.equals("")) {
								ticketIds = rtv.ticketId;
							} else {
								ticketIds = ticketIds + "," + rtv.ticketId;
							}
						}

					}
				}
				String result = "";
				Message msg = handler.obtainMessage();
				// With nothing selected, no request is sent and arg1 0 makes the handler ask the
				// user to pick a passenger.
				if (!ticketIds.equals("")) {
					String url = BasicString.newUrl + "api/v1/tickets/back_apply";
					String param = "ticket_ids=" + ticketIds + "&open_id=" + open_id + "&mark=1";
					try {
						result = new String(NetTool.readStream(NetTool.getInputStreamByPost(url, param, "UTF-8")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set to 1 even if the post threw. With result still "", the handler then
					// reports a connection failure.
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}
				msg.what = 1;
				msg.obj = result;
				msg.sendToTarget();
			}
		}
		).start();
	}

	/**
	 * 作废订单，取消订单
	 *
	 */
	private void deleteOrder() {
		loadingFace("取消订单");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike the refund path, this uses every non-empty passenger map from the shared
				// order, not the adapter's selection.
				ArrayList<HashMap<String, Object>> al = (ArrayList<HashMap<String, Object>>) GlobalVariable.glRecoreList.get("key");
				String ticketIdColls = "";
				String result = "";
				for (int i = 0; i < al.size(); i++) {
					if(al.get(i).isEmpty()){
						continue;
					}
					String tid = String.valueOf(al.get(i).get("ticket_id"));
					if(ticketIdColls.equals("")){
						ticketIdColls = tid;
					}else {
						ticketIdColls+=","+tid;
					}
				}
				Message msg = handler.obtainMessage();
				// With no ids, no request is made. The empty result makes handler case 3 show the
				// unknown-error toast.
				if(!ticketIdColls.equals("")){
					String url = BasicString.newUrl+"api/v1/tickets/unlock";
					String params = "ticket_ids="+ticketIdColls+"&open_id="+open_id+"&mark=1";
					try {
						byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(url, params, "UTF-8"));
						result = new String(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				msg.what = 3;
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * 最终退票操作
	 */
	
	private void returnTicket(){
		new Thread(new Runnable() {
		
			@Override
			public void run() {



				// Parses the total from the apply reply and also keeps the same text in money.
				float allMoney = Float.parseFloat(total_pence);
				money = total_pence;
				Message msg = handler.obtainMessage();
				byte[] data = null;
				String result = "";
	    		String url = BasicString.newUrl+"api/v1/tickets/back";
	    		// Sends the back_apply_id from the last successful apply. The call therefore only
	    		// makes sense after handler case 1 has stored it.
	    		String params = "open_id="+open_id+"&apply_id="+back_apply_id+"&mark=1";
	    		try{		    			    		
					data = NetTool.readStream(
				    		NetTool.getInputStreamByPost(url, params, "UTF-8"));
					result = new String(data);	
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		msg.what = 2;
	    		msg.obj = result;
	    		msg.sendToTarget();		
				
			}
		}).start();
	}
	    
	/**
	 * 申请退票手续费
	 * 
	 */
	private void chooseReturnTicket(){
		// Shows the refund total from the apply reply. Confirming starts the loading dialog and
		// the final refund. Cancelling only closes the dialog and leaves back_apply_id in place.
		String message = "按照交通部《汽车客运站收费规则》和四川省交通厅、物价局《汽车客运站收费规则》的相关规定，本次退票金额为"+total_pence+"元";
		new AlertDialog.Builder(this).setTitle("申请退票").setMessage(message)
				.setPositiveButton("确定退票", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingFace("正在退票...");
						returnTicket();   //最终退票操作
						
					}
				}).setNegativeButton("取消退票", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						
					}
				}).create().show();
	}

	/**
	 * 用于计算距发车还有多少小时的方法
	 * 
	 * @return 距发车的小时数，日期解析失败时返回3
	 */
	@SuppressLint("SimpleDateFormat")
	private float getHourNum(){
		// The current time is formatted and parsed again so it matches the seconds precision of
		// beginDate, which must follow this pattern. For example, a 9,000,000 ms gap gives
		// 9,000,000 / 3,600,000 = 2.5 hours. The result is negative once departure has passed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowTime;
		// This default is returned when parsing fails. Because it is at least 2, an unparsable
		// date does not block the refund apply.
		float hours = 3;
		try {
			nowTime = sdf.parse(sdf.format(new Date()));
			Date date = sdf.parse(beginDate);
			long millis = date.getTime() - nowTime.getTime();
			hours = (float)millis / (float)(1000 * 60 * 60);
		} catch (Exception e) {

		}
		return hours;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics calls: resume the session, start the page timer and record the screen-open
		// event.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ReturnTicket");
		MobclickAgent.onEvent(this, "com_return_ticket");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page before pausing the session, mirroring the order in onResume.
		MobclickAgent.onPageEnd("ReturnTicket");
		MobclickAgent.onPause(this);
	}
}
