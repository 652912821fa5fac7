package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.BuyTicketVariable;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.StationsVariable;
import com.caltevan.probuyticket.zh.util.BuyTicketAdapter;
import com.caltevan.probuyticket.zh.util.ChildTipsDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 填写订单: the order form for one shift.
 *
 * DetailActivity starts it for result (request 1) with "initenList", 15 entries by position:
 * 0 city, 1 departure station (carry_sta_name), 2 "", 3 arrival stop (stop_name), 4 sch_id,
 * 5 departure time "HH:mm", 6 seats left, 7 full price, 8 bus type, 9 carry_sta_id,
 * 10 riding date, 11 sign_id, 12 service price, 13 is_insure, 14 child (carry-child) tickets left.
 *
 * The riders are GlobalVariable.userInformList, shown through BuyTicketAdapter and chosen in
 * PassengerInformActicity. Submitting asks for a login first when none is stored, then locks the
 * tickets (api/v1/tickets/lock), stores GlobalVariable.ticket_ids / orders_ids, opens
 * ChoosePayActivity and returns resultCode 9, on which DetailActivity closes with 1 and
 * AutoShiftActivity reloads its shifts (seats were taken).
 */
public class BuyTicketActivity extends Activity implements BuyTicketAdapter.InSaveChooseListener {

	private final int REQUEST_PASSENGER = 2;
	private final int REQUEST_LOGIN_SUBMIT = 5;
	private final int REQUEST_LOGIN_PASSENGER = 6;
	private final int LOCK_TICKET = 1;
	/** PassengerInformActicity returns the chosen riders with this result code. */
	private final int RESULT_PASSENGER = 1;
	/** LoginActivity (and RegisterActivity through it) returns this result code with "uid". */
	private final int RESULT_LOGIN = 5;
	/** Tells DetailActivity to close and the shift list to reload. */
	private final int RESULT_BOUGHT = 9;

	private Button btBack, btAddPassenger, btSubmit;
	private TextView tvDate, tvBasedStation, tvArriveStation, tvShift, tvPrice, tvChildTip,
			tvEmpty, tvAllPrice, tvCount;
	private ListView listView;
	private BuyTicketAdapter adapter;
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;

	private String basedCity = "", basedStation = "", arriveStation = "", schId = "", baseTime = "",
			amount = "", price = "0", busType = "", carryStaId = "", ridingDate = "", signId = "",
			servicePrice = "0", isInsure = "0", childAmount = "0";
	private String openId = "";
	private String allPrice = "0.00";
	private boolean locking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_ticket);
		if (Build.VERSION.SDK_INT >= 24) {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		} else {
			sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}

		ArrayList<String> iniList = getIntent().getStringArrayListExtra("initenList");
		if (iniList == null) {
			iniList = new ArrayList<String>();
		}
		basedCity = item(iniList, 0, "");
		basedStation = item(iniList, 1, "");
		arriveStation = item(iniList, 3, "");
		schId = item(iniList, 4, "");
		baseTime = item(iniList, 5, "");
		amount = item(iniList, 6, "");
		price = item(iniList, 7, "0");
		busType = item(iniList, 8, "");
		carryStaId = item(iniList, 9, "");
		ridingDate = item(iniList, 10, "");
		signId = item(iniList, 11, "");
		servicePrice = item(iniList, 12, "0");
		isInsure = item(iniList, 13, "0");
		childAmount = item(iniList, 14, "0");

		// A new order starts without riders; the carry-child ticks of another shift do not apply.
		GlobalVariable.userInformList.clear();

		initView();
		changeTextView();
	}

	private static String item(ArrayList<String> list, int index, String def) {
		if (index < list.size() && list.get(index) != null && !list.get(index).equals("null")) {
			return list.get(index);
		}
		return def;
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.buyticket_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.backOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvDate = (TextView) findViewById(R.id.buyticket_tv_date);
		tvBasedStation = (TextView) findViewById(R.id.buyticket_tv_based_station);
		tvArriveStation = (TextView) findViewById(R.id.buyticket_tv_arrive_station);
		tvShift = (TextView) findViewById(R.id.buyticket_tv_shift);
		tvPrice = (TextView) findViewById(R.id.buyticket_tv_price);
		tvChildTip = (TextView) findViewById(R.id.buyticket_tv_child_tip);
		tvEmpty = (TextView) findViewById(R.id.buyticket_tv_empty);
		tvAllPrice = (TextView) findViewById(R.id.buyticket_tv_all_price);
		tvCount = (TextView) findViewById(R.id.buyticket_tv_count);

		// A "流水班" runs until a closing time rather than at a fixed departure.
		if (StationsVariable.sch_type_name.equals("流水班")) {
			tvDate.setText("截止时间：" + ridingDate + " " + baseTime);
		} else {
			tvDate.setText("出发时间：" + ridingDate + " " + baseTime);
		}
		tvBasedStation.setText(basedCity.equals("") ? basedStation : basedCity + " " + basedStation);
		tvArriveStation.setText(arriveStation);
		tvShift.setText("班次：" + schId + "    车型：" + busType + "    余票：" + amount);
		String priceText = "票价：￥" + price;
		if (toFloat(servicePrice) > 0f) {
			priceText += "    服务费：￥" + servicePrice + "/张";
		}
		tvPrice.setText(priceText);
		if (toInt(childAmount) > 0) {
			tvChildTip.setVisibility(View.VISIBLE);
		} else {
			tvChildTip.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.buyticket_lv_passenger);

		btAddPassenger = (Button) findViewById(R.id.buyticket_bt_add_passenger);
		btAddPassenger.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btAddPassenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rider list belongs to an account, so a login comes first.
				if (isLoggedIn()) {
					openPassengers();
				} else {
					startLogin(REQUEST_LOGIN_PASSENGER);
				}
			}
		});

		btSubmit = (Button) findViewById(R.id.buyticket_bt_submit);
		btSubmit.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Shows the riders again and recomputes the total. BuyTicketAdapter calls it after a rider is
	 * deleted. A new adapter is set every time, so no recycled row keeps the checkbox listener of
	 * another position.
	 */
	public void changeTextView() {
		adapter = new BuyTicketAdapter(this, GlobalVariable.userInformList, childAmount);
		adapter.setInsaveChoose(this);
		listView.setAdapter(adapter);

		int count = GlobalVariable.userInformList.size();
		if (count == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
		allPrice = countAllPrice();
		tvAllPrice.setText(allPrice);
		tvCount.setText("共" + count + "张");
	}

	/** Child tickets (any id type but 0 id card, 1 passport, 2 military card), as the adapter shows them. */
	private static boolean isChild(BuyTicketVariable var) {
		return !(var.idTyper.equals("0") || var.idTyper.equals("1") || var.idTyper.equals("2"));
	}

	/**
	 * Each rider pays the full price (a child the half price when the shift has one) plus the
	 * service price; a carried child (携童) adds nothing. The server's lock reply may give the
	 * final amount (total_price), which then replaces this one.
	 */
	private String countAllPrice() {
		float full = toFloat(price);
		float half = StationsVariable.half_price.length() > 0 ? toFloat(StationsVariable.half_price) : full;
		if (half <= 0f) {
			half = full;
		}
		float service = toFloat(servicePrice);
		float all = 0f;
		for (BuyTicketVariable var : GlobalVariable.userInformList) {
			all += (isChild(var) ? half : full) + service;
		}
		return new DecimalFormat("0.00").format(all);
	}

	private static float toFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void changeInsave() {
		changeTextView();
	}

	/**
	 * The carry-child box of row position changed. A tick asks for confirmation with ChildTipsDialog;
	 * declining clears it again. Rebinding a row that is already ticked changes nothing.
	 */
	@Override
	public void chooseTrabe(boolean isCheck, int position) {
		if (position < 0 || position >= GlobalVariable.userInformList.size()) {
			return;
		}
		final BuyTicketVariable var = GlobalVariable.userInformList.get(position);
		if (!isCheck) {
			var.takeChild = false;
			return;
		}
		if (var.takeChild) {
			return;
		}
		ChildTipsDialog dialog = new ChildTipsDialog(this, R.style.MyDialog);
		dialog.setListener(new ChildTipsDialog.ListenerTakeChild() {
			@Override
			public void isok(Boolean confirmed) {
				if (confirmed) {
					var.takeChild = true;
				} else {
					var.takeChild = false;
					changeTextView();
				}
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private boolean isLoggedIn() {
		return !sp.getString("LOGIN_METHON", "no").equals("no")
				&& sp.getString("OPEN_ID", "").length() > 0;
	}

	private void openPassengers() {
		// idList holds the rider ids in the order of GlobalVariable.userInformList, which
		// PassengerInformActicity relies on to restore their ticks.
		ArrayList<String> idList = new ArrayList<String>();
		for (BuyTicketVariable var : GlobalVariable.userInformList) {
			idList.add(var.id);
		}
		Intent intent = new Intent();
		intent.setClass(this, PassengerInformActicity.class);
		intent.putStringArrayListExtra("idList", idList);
		startActivityForResult(intent, REQUEST_PASSENGER);
	}

	/** LoginActivity in purchase mode (bl true, type "5"); it answers resultCode 5 with "uid". */
	private void startLogin(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("bl", true);
		intent.putExtra("type", "5");
		intent.putExtra("info", passengerInfo());
		intent.putExtra("phone", "");
		intent.putExtra("price", price);
		intent.putExtra("sinprice", price);
		intent.putExtra("allPrice", allPrice);
		intent.putExtra("handlerInSaveMsg", "");
		intent.putExtra("insaveInform", "");
		startActivityForResult(intent, requestCode);
	}

	/** The riders as "name@idType@idNum" joined by ",". */
	private String passengerInfo() {
		StringBuilder sb = new StringBuilder();
		for (BuyTicketVariable var : GlobalVariable.userInformList) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(var.name).append("@").append(var.idTyper).append("@").append(var.number);
		}
		return sb.toString();
	}

	private void submit() {
		if (locking) {
			return;
		}
		ArrayList<BuyTicketVariable> riders = GlobalVariable.userInformList;
		if (riders.isEmpty()) {
			Toast.makeText(this, "请添加乘车人！", Toast.LENGTH_LONG).show();
			return;
		}
		if (riders.size() > 5) {
			Toast.makeText(this, "您选择的乘客数已超过单次购票的最大值（5张）", Toast.LENGTH_LONG).show();
			return;
		}
		int seats = toInt(amount);
		if (amount.length() > 0 && seats >= 0 && riders.size() > seats) {
			Toast.makeText(this, "余票不足，当前余票" + seats + "张", Toast.LENGTH_LONG).show();
			return;
		}
		int takeChild = 0;
		for (BuyTicketVariable var : riders) {
			if (var.takeChild) {
				takeChild++;
			}
		}
		if (takeChild > toInt(childAmount)) {
			Toast.makeText(this, "携童票余票不足", Toast.LENGTH_LONG).show();
			return;
		}
		if (isLoggedIn()) {
			openId = sp.getString("OPEN_ID", "");
			lockTicket();
		} else {
			startLogin(REQUEST_LOGIN_SUBMIT);
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The lock request: the shift, then the riders as rider_*_i for i = 0 .. rider_count-1.
	 * Values are URL-encoded (UTF-8).
	 */
	private String lockParams() {
		String drvDateTime = StationsVariable.drv_date_time;
		if (drvDateTime == null || drvDateTime.trim().length() == 0) {
			drvDateTime = ridingDate + " " + baseTime;
		}
		ArrayList<BuyTicketVariable> riders = GlobalVariable.userInformList;
		StringBuilder sb = new StringBuilder();
		sb.append("open_id=").append(enc(openId));
		sb.append("&carry_sta_id=").append(enc(carryStaId));
		sb.append("&carry_sta_name=").append(enc(basedStation));
		sb.append("&city_name=").append(enc(basedCity));
		sb.append("&stop_name=").append(enc(arriveStation));
		sb.append("&sch_id=").append(enc(schId));
		sb.append("&sign_id=").append(enc(signId));
		sb.append("&drv_date=").append(enc(ridingDate));
		sb.append("&drv_time=").append(enc(baseTime));
		sb.append("&drv_date_time=").append(enc(drvDateTime));
		sb.append("&full_price=").append(enc(price));
		sb.append("&half_price=").append(enc(StationsVariable.half_price));
		sb.append("&service_price=").append(enc(servicePrice));
		sb.append("&total_price=").append(enc(allPrice));
		sb.append("&is_insure=0");
		sb.append("&mark=1");
		sb.append("&rider_count=").append(riders.size());
		for (int i = 0; i < riders.size(); i++) {
			BuyTicketVariable var = riders.get(i);
			boolean child = isChild(var);
			sb.append("&rider_id_").append(i).append("=").append(enc(var.id));
			sb.append("&rider_name_").append(i).append("=").append(enc(var.name));
			sb.append("&id_type_").append(i).append("=").append(enc(var.idTyper));
			sb.append("&id_number_").append(i).append("=").append(enc(var.number));
			sb.append("&birthday_").append(i).append("=").append(enc(var.brithday));
			sb.append("&ticket_type_").append(i).append("=").append(child ? "1" : "0");
			sb.append("&take_child_").append(i).append("=").append(!child && var.takeChild ? "1" : "0");
		}
		return sb.toString();
	}

	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void lockTicket() {
		locking = true;
		allPrice = countAllPrice();
		final String params = lockParams();
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String url = BasicString.newUrl + "api/v1/tickets/lock";
				String result = new HttpData().postData(params, url, BuyTicketActivity.this);
				// Sent even on failure so the dialog is always closed.
				msg.what = LOCK_TICKET;
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != LOCK_TICKET) {
				return;
			}
			locking = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.obj.toString();
			try {
				JSONObject reply = new JSONObject(result);
				int status = (int) Double.parseDouble(reply.getString("status"));
				if (status > 0) {
					lockSucceeded(reply);
				} else {
					String serverMsg = reply.optString("msg", "");
					Toast.makeText(BuyTicketActivity.this, serverMsg.length() > 0 ? serverMsg : "锁票失败，请重新提交",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BuyTicketActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
			}
		}
	};

	/** Stores the locked ids and goes on to payment with the extras ChoosePayActivity reads. */
	private void lockSucceeded(JSONObject reply) throws JSONException {
		String payOrderId = reply.getString("pay_order_id");
		String ticketIds = reply.get("ticket_ids").toString();
		String orderIds = reply.get("order_ids").toString();
		String ticketCode = reply.optString("ticket_code", "");
		String expireTime = reply.getString("expire_time");
		String ordernum = reply.getString("ordernum");
		String serialnum = reply.optString("serialnum", "");
		String total = reply.optString("total_price", "");
		if (total.length() > 0 && !total.equals("null")) {
			allPrice = total;
		}
		GlobalVariable.ticket_ids = ticketIds;
		GlobalVariable.orders_ids = orderIds;

		String drvDateTime = StationsVariable.drv_date_time;
		if (drvDateTime == null || drvDateTime.trim().length() == 0) {
			drvDateTime = ridingDate + " " + baseTime;
		}
		Intent intent = new Intent();
		intent.setClass(this, ChoosePayActivity.class);
		intent.putExtra("pay_order_id", payOrderId);
		intent.putExtra("expire_time", expireTime);
		intent.putExtra("ordernum", ordernum);
		intent.putExtra("serialnum", serialnum);
		intent.putExtra("price", price);
		intent.putExtra("allPrice", allPrice);
		intent.putExtra("ticket_code", ticketCode);
		intent.putExtra("sch_type_id", StationsVariable.sch_type_id == null ? "" : StationsVariable.sch_type_id);
		intent.putExtra("carry_sta_name", basedStation);
		intent.putExtra("end_sta_name", arriveStation);
		intent.putExtra("drv_date_time", drvDateTime);
		intent.putExtra("web_order_id", orderIds);
		intent.putExtra("oper_type", "first_pay");
		intent.putExtra("carry_sta_id", carryStaId);
		startActivity(intent);

		// The seats are taken: DetailActivity closes on 9 and the shift list reloads.
		setResult(RESULT_BOUGHT, getIntent());
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PASSENGER && resultCode == RESULT_PASSENGER && data != null) {
			setPassengers(data.getStringArrayListExtra("listStr"));
		} else if (resultCode == RESULT_LOGIN
				&& (requestCode == REQUEST_LOGIN_SUBMIT || requestCode == REQUEST_LOGIN_PASSENGER)) {
			String uid = data == null ? null : data.getStringExtra("uid");
			openId = (uid != null && uid.length() > 0) ? uid : sp.getString("OPEN_ID", "");
			if (requestCode == REQUEST_LOGIN_SUBMIT) {
				lockTicket();
			} else {
				openPassengers();
			}
		}
	}

	/**
	 * The riders chosen in PassengerInformActicity, each
	 * "name@idType@idNum@id@ticketType@brithday@isInsave@isTakeChild", replace the list.
	 */
	private void setPassengers(ArrayList<String> listStr) {
		if (listStr == null) {
			return;
		}
		int childLeft = toInt(childAmount);
		ArrayList<BuyTicketVariable> riders = new ArrayList<BuyTicketVariable>();
		for (String entry : listStr) {
			String[] fields = entry.split("@", -1);
			if (fields.length < 8) {
				continue;
			}
			BuyTicketVariable var = new BuyTicketVariable();
			var.name = fields[0];
			var.idTyper = fields[1];
			var.number = fields[2];
			var.id = fields[3];
			var.ticketTyper = fields[4];
			var.brithday = fields[5];
			var.insave = fields[6].equals("1");
			var.takeChild = fields[7].equals("1") && !isChild(var) && childLeft > 0;
			if (var.takeChild) {
				childLeft--;
			}
			var.child_amount = childAmount;
			riders.add(var);
		}
		GlobalVariable.userInformList.clear();
		GlobalVariable.userInformList.addAll(riders);
		changeTextView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BuyTicketActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BuyTicketActivity");
		MobclickAgent.onPause(this);
	}
}
