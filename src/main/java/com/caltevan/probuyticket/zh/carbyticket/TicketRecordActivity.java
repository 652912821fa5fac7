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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.RecordAdapter;
import com.caltevan.probuyticket.zh.http.JsonTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's orders (订票记录). FindActivity opens it, without extras, only when logged
 * in. The orders come from api/v1/tickets/orders (POST open_id=...) as
 * {"status":1,"orders":[{...order..., "key":[{...ticket...}]}]}; each order becomes one
 * RecordAdapter row. A tap puts that row into GlobalVariable.glRecoreList and opens ReturnTicket,
 * which refunds, cancels or pays again and sets no result, so the list is loaded again whenever
 * ReturnTicket returns.
 */
public class TicketRecordActivity extends Activity {

	/** Order keys RecordAdapter and ReturnTicket read as text; a missing one becomes "". */
	private static final String[] ORDER_KEYS = {"web_order_id", "pay_order_id", "carry_sta_id",
			"carry_sta_name", "stop_name", "sch_id", "sch_type_id", "sch_type_name", "bus_type_name",
			"drv_date", "drv_date_string", "full_price", "half_price", "real_price", "total_pence",
			"order_status", "pay_order_state", "state", "created_at", "sell_succeeded_at",
			"expire_time", "code", "ticket_no", "ticket_id", "record_num"};
	/** Ticket keys (the entries of an order's "key" list) ReturnTicket reads. */
	private static final String[] TICKET_KEYS = {"ticket_id", "order_status", "insure_no",
			"passenger_name", "passenger_id_no", "passenger_id_type", "ticket_type"};

	private final int GET_ORDERS = 1;
	private final int RETURN_TICKET = 1;

	private Button btBack;
	private ListView listView;
	private TextView tvEmpty;
	private RecordAdapter adapter;
	private ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
	private SharedPreferences sp;
	private String openId = "";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_record);
		// The same preferences file LoginActivity stores OPEN_ID in.
		if (Build.VERSION.SDK_INT >= 24) {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		} else {
			sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		openId = sp.getString("OPEN_ID", "");
		initView();
		getData();
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.record_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.backOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvEmpty = (TextView) findViewById(R.id.record_tv_empty);
		listView = (ListView) findViewById(R.id.record_lv_main);
		adapter = new RecordAdapter(this);
		adapter.sationList = recordList;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= adapter.sationList.size()) {
					return;
				}
				GlobalVariable.glRecoreList = adapter.sationList.get(position);
				Intent intent = new Intent();
				intent.setClass(TicketRecordActivity.this, ReturnTicket.class);
				startActivityForResult(intent, RETURN_TICKET);
			}
		});
	}

	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void getData() {
		if (progressDialog != null) {
			// A load is already running.
			return;
		}
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String url = BasicString.newUrl + "api/v1/tickets/orders";
				String result = new HttpData().postData("open_id=" + openId, url, TicketRecordActivity.this);
				// Sent even on failure so the dialog is always closed.
				msg.what = GET_ORDERS;
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != GET_ORDERS) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.obj.toString();
			if (result.length() <= 2) {
				Toast.makeText(TicketRecordActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
				showList();
				return;
			}
			try {
				HashMap<String, Object> reply = JsonTool.parseJson(result);
				if (isOne(reply.get("status"))) {
					ArrayList<HashMap<String, Object>> orders = toRows(reply.get("orders"), "orders");
					recordList.clear();
					for (HashMap<String, Object> order : orders) {
						recordList.add(orderRow(order));
					}
				} else {
					String serverMsg = text(reply.get("msg"));
					Toast.makeText(TicketRecordActivity.this, serverMsg.length() > 0 ? serverMsg : "获取订票记录失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TicketRecordActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
			}
			showList();
		}
	};

	/** Shows the rows, or the "没有相关记录" text when there are none. */
	private void showList() {
		adapter.sationList = recordList;
		adapter.notifyDataSetChanged();
		if (recordList.isEmpty()) {
			tvEmpty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One order as RecordAdapter and ReturnTicket read it: text values (RecordAdapter casts
	 * sell_succeeded_at and created_at to String), record_num "0" when absent, and "key" always an
	 * ArrayList of ticket maps.
	 */
	private static HashMap<String, Object> orderRow(HashMap<String, Object> order) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : order.entrySet()) {
			if (!e.getKey().equals("key")) {
				row.put(e.getKey(), text(e.getValue()));
			}
		}
		for (String k : ORDER_KEYS) {
			if (!row.containsKey(k)) {
				row.put(k, "");
			}
		}
		if (text(row.get("record_num")).equals("")) {
			row.put("record_num", "0");
		}
		ArrayList<HashMap<String, Object>> tickets = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : toRows(order.get("key"), "key")) {
			HashMap<String, Object> ticket = new HashMap<String, Object>();
			for (Map.Entry<String, Object> e : item.entrySet()) {
				ticket.put(e.getKey(), text(e.getValue()));
			}
			for (String k : TICKET_KEYS) {
				if (!ticket.containsKey(k)) {
					ticket.put(k, "");
				}
			}
			tickets.add(ticket);
		}
		row.put("key", tickets);
		// The order's ticket_id marks web purchases with "0" in ReturnTicket; without one the
		// first ticket's id stands for the order.
		if (text(row.get("ticket_id")).equals("") && !tickets.isEmpty()) {
			row.put("ticket_id", tickets.get(0).get("ticket_id"));
		}
		return row;
	}

	/**
	 * A list of objects as JsonTool gives it: an ArrayList of maps, or the JSON text of the array
	 * (then parsed with JsonTool under the given name). Anything else is an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, Object>> toRows(Object value, String name) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			try {
				value = JsonTool.parseJson("{\"" + name + "\":" + value + "}").get(name);
			} catch (Exception e) {
				e.printStackTrace();
				return rows;
			}
		}
		if (value instanceof ArrayList) {
			for (Object o : (ArrayList<Object>) value) {
				if (o instanceof HashMap) {
					rows.add((HashMap<String, Object>) o);
				}
			}
		}
		return rows;
	}

	/** A reply value as text; absent or JSON null gives "". */
	private static String text(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		String s = String.valueOf(value);
		return s.equals("null") ? "" : s;
	}

	/** status 1 given as text ("1") or as a number (1, 1.0). */
	private static boolean isOne(Object status) {
		String s = text(status);
		if (s.equals("1")) {
			return true;
		}
		try {
			return Double.parseDouble(s) == 1.0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReturnTicket sets no result, but a refund or a cancel changes the order, so the list is
		// always loaded again.
		if (requestCode == RETURN_TICKET) {
			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TicketRecordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TicketRecordActivity");
		MobclickAgent.onPause(this);
	}
}
