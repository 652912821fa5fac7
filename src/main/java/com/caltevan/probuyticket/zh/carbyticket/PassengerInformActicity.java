/*
 * Lists the account's saved passengers and lets the user pick some to return to the caller, edit
 * one, add one or delete one. getData and deleteData post open_id (and rider_id) to the server on
 * a background thread and pass the raw reply to handler. The handler runs on the main thread,
 * closes the progress dialog and rebuilds the list from the JSON. Passengers the caller already
 * chose arrive as rider ids in "idList" and are marked selected when the list loads. Delete mode
 * is a toggle shared with the adapter through its blDelete field, and confirming sends the
 * selection back with result code 1.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.PassengerInformVariable;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.db.UserinformBM;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.PassengerInformAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerInformActicity extends Activity {
	private Button btSure, btBack, btAddpassenge, btDelete, btDelOk;
	private ListView listView;
	private PassengerInformAdapter adapter;
	private UserinformBM userinformBM;
	private ArrayList<PassengerInformVariable> list = new ArrayList<PassengerInformVariable>();

	private ArrayList<String> idList = new ArrayList<String>();

	/**
	 * Set by DeleteListener; the rows change through the adapter's own blDelete field, not this
	 * one.
	 */
	private Boolean blDelete = false;
	
	/**
	 * Message codes for handler, telling the query reply apart from the delete reply.
	 */
	private final int GET_PASSENGER = 1;
	private final int DELETE_PASSENGER = 2;

	private String openId = "";
	private SharedPreferences sp;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passenger);
		
		// From Android 7.0 on, the default preference file is read; before it, the "userInfo" file
		// is read. openId becomes "" when no OPEN_ID was stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 兼容android7.0   
	        sp = PreferenceManager.getDefaultSharedPreferences(this);   
	    }else{
	    	sp = getSharedPreferences("userInfo", MODE_PRIVATE);
	    }
		openId = sp.getString("OPEN_ID", "");

		Intent intent = getIntent();
		// Null when the caller put no "idList" extra; the handler walks this list for every loaded
		// rider.
		idList = intent.getStringArrayListExtra("idList");
		
		initView();
	}

	private void initView() {
		btAddpassenge = (Button) findViewById(R.id.passenger_bt_inform);
		btAddpassenge.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btAddpassenge.setOnClickListener(new btAddpassengeListener());

		btSure = (Button) findViewById(R.id.passager_bt_bottom_sure);
		btSure.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btSure.setOnClickListener(new BtsureListener());

		btBack = (Button) findViewById(R.id.passenger_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new BacksureListener());

		btDelete = (Button) findViewById(R.id.passenger_bt_delete);
		btDelete.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btDelete.setOnClickListener(new DeleteListener());

		btDelOk = (Button) findViewById(R.id.passenger_bt_ok_bg);
		btDelOk.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btDelOk.setOnClickListener(new DelOkListener());

		// The request starts before the adapter exists, but its reply is handled on the main
		// thread only after initView and onCreate return, so adapter is set by then.
		getData();

		listView = (ListView) findViewById(R.id.passenger_inform_lv_main);
		adapter = new PassengerInformAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}

	private class DelOkListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Leaves delete mode by undoing each visibility change that DeleteListener made.
			adapter.blDelete = false;
			adapter.notifyDataSetChanged();
			btSure.setVisibility(View.VISIBLE);
			btAddpassenge.setVisibility(View.VISIBLE);
			btDelete.setVisibility(View.VISIBLE);
			btDelOk.setVisibility(View.GONE);
		}
	}

	private class BtsureListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = getIntent();
			ArrayList<String> listStr = new ArrayList<String>();
			int chosenCount = 0;
			// Reads adapter.mlist rather than list, because the adapter holds its own copy made in
			// the handler.
			for (int index = 0; index < adapter.mlist.size(); index++) {
				if (adapter.mlist.get(index).choose) {
					PassengerInformVariable var = adapter.mlist.get(index);
					// Each chosen rider becomes one string of eight fields joined by "@" in the
					// order name, idType, idNum, id, ticketType, brithday, isInsave, isTakeChild;
					// for example, "Li", "1", "5101", "77", "0", "b", "1", "0" give
					// "Li@1@5101@77@0@b@1@0".
					listStr.add(var.name + "@" + var.idType + "@" + var.idNum +
							"@" + var.id + "@" + var.ticketType + "@" + var.brithday +
							"@" + var.isInsave + "@" + var.isTakeChild);
					chosenCount++;
				}
			}
			// Up to five chosen riders are returned, zero included; a sixth keeps the screen open
			// and shows a toast.
			if (chosenCount <= 5) {
				intent.putStringArrayListExtra("listStr", listStr);
				// Result code 1 and the "listStr" extra go back on the same intent that started
				// this screen.
				setResult(1, intent);
				finish();
			} else {
				Toast.makeText(PassengerInformActicity.this, "您选择的乘客数已超过单次购票的最大值（5张）", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class BacksureListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class DeleteListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			blDelete = true;
			adapter.blDelete = true;
			adapter.notifyDataSetChanged();
			// INVISIBLE keeps the confirm button's space in the layout, while GONE frees the space
			// of the add and delete buttons.
			btSure.setVisibility(View.INVISIBLE);
			btAddpassenge.setVisibility(View.GONE);
			btDelOk.setVisibility(View.VISIBLE);
			btDelete.setVisibility(View.GONE);
			if(blDelete) {
				
			}
		}
	}

	private class btAddpassengeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PassengerInformActicity.this,AddPassengerActivity.class);
			// Uses request code 2, but onActivityResult reacts only to result code 2, whatever the
			// request code.
			startActivityForResult(intent, 2);
		}
	}
	
	/**
	 * 自定义加载页面
	 * 
	 * @param message
	 */
	private void loadingFace(String message) {
		// Each call makes a new dialog; the handler dismisses it and sets the field to null so a
		// later reply does not dismiss it again.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	private void getData() {
		// 自定义加载页面
		loadingFace("正在加载数据...");

		// The POST runs off the main thread, and the reply comes back only through handler.
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();

				// 需要传入的参数 openId
				String params = "open_id="+openId;
				String urlString = BasicString.newUrl + "scqcp/api/v2/ticket/query_rider";
				
				// On any network or read failure this stays "", which still reaches the handler so
				// the dialog is dismissed and the network toast shown.
				String result = "";
				try {
					byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(urlString,params,"UTF-8"));

					result = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 储存服务器返回的JSON字符串
				msg.obj = result;
				// 用来辨别不同线程的标示
				msg.what =GET_PASSENGER;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 删除乘客
	 * 
	 * @param rider_id
	 */
	private void deleteData(final String rider_id) {
		// 自定义加载页面
		loadingFace("正在加载数据...");

		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();

				// 需要传入的参数 openId
				String params = "open_id="+openId
						+"&rider_id="+rider_id;
				String urlString = BasicString.newUrl + "scqcp/api/v2/ticket/delete_rider";
				
				String result = "";
				try {
					byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(urlString,params,"UTF-8"));

					result = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 储存服务器返回的JSON字符串
				msg.obj = result;
				// 用来辨别不同线程的标示
				msg.what =DELETE_PASSENGER;
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, so any started screen that finishes with code 2 triggers a
		// reload; all other codes are ignored.
		switch (resultCode) {
		case 2: // 修改乘客信息
			getData();
			break;
		}
	}

	public void modVal(int position) {
		PassengerInformVariable var = adapter.mlist.get(position);
		Intent intent = new Intent();
		// Type "1" and the position go with the rider's fields so that AddPassengerActivity opens
		// on this rider; finishing it with result code 2 reloads the list.
		intent.putExtra("type", "1");
		intent.putExtra("position", position);
		intent.putExtra("id", var.id);
		intent.putExtra("name", var.name);
		intent.putExtra("idType", var.idType);
		intent.putExtra("number", var.idNum);
		intent.putExtra("ticketType", var.ticketType);
		intent.putExtra("brithday", var.brithday);
		intent.setClass(this, AddPassengerActivity.class);
		startActivityForResult(intent, 2);
	}

	public void deleteInform(int position) {
		userinformBM = new UserinformBM(this);
		PassengerInformVariable selectInfo = adapter.mlist.get(position);
		// Only the rider id is sent; the reply arrives in the handler as DELETE_PASSENGER.
		deleteData(selectInfo.id);
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs its messages there
	 * and may touch views and the adapter.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PASSENGER:
				String result = msg.obj.toString();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// A body of 2 characters or fewer, such as the "" left by a failed request or "{}",
				// is not parsed and shows the network toast.
				if (result != null && result.length() > 2) {
					try {
						JSONObject resultJS = new JSONObject(result);
						String status = resultJS.getString("status");
						// Only status "1" replaces the list; any other status leaves the current
						// rows. A missing key throws JSONException, which is caught after the
						// dialog is already closed.
						if (status != null && status.equals("1")) {
							JSONArray arr = new JSONArray(resultJS.getString("rider_info"));
							list.clear();
							for (int i = 0, len = arr.length(); i < len; i++) {
								JSONObject jsonObj = arr.getJSONObject(i);
								
								PassengerInformVariable var = 
										new PassengerInformVariable();
								
								var.name = jsonObj.getString("real_name");
								var.idNum = jsonObj.getString("id_number");
								var.idType = jsonObj.getString("id_type");
								var.id = jsonObj.getString("rider_id");
								var.brithday = jsonObj.getString("birthday");
								
								// A loaded rider whose id is in idList is marked chosen. Its
								// position in idList is used as the index into
								// GlobalVariable.userInformList, so the two lists must hold the
								// same riders in the same order.
								for(int index = 0; index < idList.size(); index++){
									if(var.id.equals(idList.get(index))){
										var.isClick = true;
										var.choose = true;
										// isInsave is set to "0" only when insave is false and
										// otherwise keeps the new object's value, while
										// isTakeChild is always set to "1" or "0".
										if(!GlobalVariable.userInformList.get(index).insave)
											var.isInsave = "0";
										if(GlobalVariable.userInformList.get(index).takeChild)
											var.isTakeChild = "1";
										else
											var.isTakeChild = "0";
										break;
									}
								}
								
								list.add(var);
							}
							// The adapter gets a shallow copy, so clearing list on the next reload
							// does not empty the rows it is showing.
							adapter.mlist = (ArrayList<PassengerInformVariable>) list.clone();
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PassengerInformActicity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
				}
				break;
				
			case DELETE_PASSENGER:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String resultStr = msg.obj.toString();
				// Unlike the query reply, a short or empty delete reply closes the dialog without
				// a toast.
				if (resultStr != null && resultStr.length() > 2) {
					try {
						JSONObject resultJS = new JSONObject(resultStr);
						String status = resultJS.getString("status");
						// On failure the server's "msg" text is shown; on success the adapter is
						// only redrawn.
						if (status != null && status.equals("1")) {
							Toast.makeText(PassengerInformActicity.this, "删除完成", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
						} else {
							String errMsg = resultJS.getString("msg");
							Toast.makeText(PassengerInformActicity.this, errMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking under "passengerInformActivity" starts here and ends in onPause, around
		// the session calls.
		MobclickAgent.onPageStart("passengerInformActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("passengerInformActivity");
		MobclickAgent.onPause(this);
	}
}
