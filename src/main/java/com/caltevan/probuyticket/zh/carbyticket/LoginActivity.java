/*
 * Logs a user in against a remote account service and, when opened for a result with type "5",
 * carries ticket-purchase data onward to the insurance and payment steps. login() hashes the typed
 * password on a worker thread, posts it, and sends the reply to the handler as what 1. There the
 * password is checked again against the salted hash the server returns; on a match the credentials
 * are saved to SharedPreferences and the activity finishes. Cases 2 and 4 fill ticket ids into the
 * insurance payload, post it through buyInsave(), and open ChoosePayActivity on success.
 * progressDialog is shared by every step, and each step dismisses whichever dialog is current.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.text.AutoScrollTextView;
import com.caltevan.probuyticket.zh.util.EncoderTools;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btLogin;
	private Button btRegister;
	private Button btMod;
	private Button btBack;
	private String passengerInfo = "";
	private String phone;
	private String price;
	private String sinPrice;
	private String allPrice;
	/**
	 * Both values come from the starting intent and go unchanged into the body that buyInsave()
	 * posts; insaveInform has its buyticketid tokens replaced by ticket ids first.
	 */
	private String handlerInSaveMsg;
	private String insaveInform;

	private String serialnum;
	private String ticket_code;
	private String ticket_ids;
	private String orders_ids;
	/**
	 * A starting value only; a successful reply in handler case 2 overwrites it before it is
	 * passed to ChoosePayActivity.
	 */
	private String pay_order_id = "9210";
	/**
	 * Placeholder token searched for in insaveInform. Each ticket id returned by the server
	 * replaces one occurrence.
	 */
	private String buyticketid = "buyticketinsaveid";
	private String expire_time;
	private String ordernum;

	private EditText etName;
	private EditText etPassword;
	private SharedPreferences sp;
	private String nameStr;
	private String passwordStr;
	private AutoScrollTextView astv;

	private ProgressDialog progressDialog;
	/**
	 * Read from the "bl" extra. When true, a successful login returns the uid through setResult
	 * instead of just finishing.
	 */
	private Boolean forResult;
	/**
	 * Replaced by the "type" extra when forResult is set, and parsed as the result code in case 1.
	 * A non-numeric value throws there, and the catch reports it as a login failure.
	 */
	private String type = "5";

	private String userId;
	private String lock_data;

	/**
	 * Created on the UI thread, so its Toast and dialog calls run there while login() and
	 * buyInsave() post to it from worker threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resulte = msg.obj.toString();
			// Checked before the switch, so a reply equal to wrong_sign_string stops processing
			// for every message kind.
			if (resulte.equals(BasicString.wrong_sign_string)) {
				Toast.makeText(LoginActivity.this,
						BasicString.wrong_msg_string, Toast.LENGTH_SHORT)
						.show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			}

			switch (msg.what) {
			case 1:
				resulte = (String) msg.obj;
				// login() stores an empty string when the POST throws, so an empty reply means no
				// response was received.
				if (resulte.equals("")) {

					Toast.makeText(LoginActivity.this, "当前网络不可用，请检查您的网络设置",
							Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else {

					try {
						JSONObject jsonObject = new JSONObject(
								resulte.toString());
						int status = Integer.parseInt(jsonObject
								.getString("status"));

						// Status 0 shows the server's message; 1 goes on to verify the password.
						// Any other value skips both and only dismisses the dialog.
						if (status == 0) {
							String errorMsg = jsonObject.getString("msg");
							Toast.makeText(LoginActivity.this, errorMsg,
									Toast.LENGTH_LONG).show();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							return;
						} else if (status == 1) {
							String password = jsonObject.getString("password");
							if (password != null && password.length() > 10) {
								// Stored password has the form "sha1$salt$hash"
								String[] ps = password.split("\\$");
								String salt = "";
								String hash = "";
								// For "sha1$dae47$abc…" the split gives three parts, so
								// salt="dae47" and hash="abc…". With any other shape, salt and
								// hash stay empty.
								if (ps.length == 3) {
									salt = ps[1];
									hash = ps[2];
								}
								// Rehashes the typed password with the server's salt. The login
								// succeeds only if this equals the stored hash.
								String encode = EncoderTools.encode("sha1", salt
										+ passwordStr);
								if (hash.equals(encode)) {
									userId = jsonObject.getString("open_id");
									String openId = jsonObject
											.getString("open_id");

									// Drops any plain "PASSWORD" entry and keeps the full salted
									// string instead. USER_ID and OPEN_ID both receive open_id,
									// and commit() writes them synchronously before the activity
									// finishes.
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("USER_NAME", nameStr);
									editor.remove("PASSWORD");
									editor.putString("PASSWORD_ENCODE", password);
									editor.putString("USER_ID", openId);
									editor.putString("OPEN_ID", openId);
									editor.putString("LOGIN_METHON", "login");
									editor.putString("LOGIN_TIME",
											GlobalVariable.loginTime);
									editor.commit();

									if (LoginActivity.this.forResult) {
										Intent resultIntent = new Intent();
										resultIntent.putExtra("uid", userId);
										resultIntent.putExtra("result", "1");
										// type "5" becomes result code 5, the same code
										// onActivityResult() relays when registration succeeds.
										setResult(Integer.parseInt(type), resultIntent);
										finish();
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;

										}
									} else {
										finish();
									}
								} else {
									Toast.makeText(LoginActivity.this, "用户名或密码错误！",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(LoginActivity.this, "登录失败",
										Toast.LENGTH_LONG).show();
							}
						}
						// Reached after the status 1 branch and for statuses other than 0 and 1.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Exception e) {
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

				}

				break;
			case 2:

				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					int status = Integer.parseInt(jsonObject.getString("status"));
					if (status > 0) {


						pay_order_id = jsonObject.getString("pay_order_id");
						ticket_ids = jsonObject.getString("ticket_ids");
						GlobalVariable.ticket_ids = ticket_ids;
						orders_ids = jsonObject.getString("order_ids");
						GlobalVariable.orders_ids = orders_ids;
						ticket_code = jsonObject.getString("ticket_code");
						expire_time = jsonObject.getString("expire_time");
						ordernum = jsonObject.getString("ordernum");
						serialnum = jsonObject.getString("serialnum");

						// "[12, 34]" becomes "12,34" and then {"12","34"}.
						String[] ticketIdList = ticket_ids.replace("[", "")
								.replace("]", "").replace(" ", "")
								.split("\\,");

						// replaceFirst fills the first remaining placeholder each time, so the nth
						// id goes into the nth buyticketid token. Extra tokens remain and extra
						// ids are ignored.
						for (int i = 0; i < ticketIdList.length; i++) {
							insaveInform = insaveInform.replaceFirst(
									buyticketid, ticketIdList[i]);
						}

						buyInsave();

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} else {
						String errorMsg = jsonObject.getString("msg");
						Toast.makeText(LoginActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// On a failed order the activity closes rather than staying on the login
						// form.
						finish();
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			case 4:
				String insaveResulte = (String) msg.obj;
				try {

					JSONObject jsonObject = new JSONObject(
							insaveResulte.toString());

					if (Integer.parseInt(jsonObject.getString("status")) > 0) {
						// The total handed to the payment screen is computed from lock_data, while
						// "price" passes through the value received in the intent.
						String allprices = BasicString.getAllPrice(lock_data, 1,
								1.0f);
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								ChoosePayActivity.class);
						intent.putExtra("pay_order_id", pay_order_id);
						intent.putExtra("expire_time", expire_time);
						intent.putExtra("pay_order_id", pay_order_id);
						intent.putExtra("ordernum", ordernum);
						intent.putExtra("serialnum", serialnum);
						intent.putExtra("price", price);
						intent.putExtra("allPrice", allprices);
						intent.putExtra("ticket_code", ticket_code);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(LoginActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_LONG)
								.show();
						// An insurance failure also closes the activity after showing the server's
						// message.
						finish();
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// API 24 and above use the default preferences file; older versions use "userInfo". Every
		// read and write here goes through sp, so both paths behave the same.
		if (Build.VERSION.SDK_INT >= 24) {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		} else {
			sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		Intent intent = getIntent();
		forResult = intent.getBooleanExtra("bl", false);
		// Only type "5" loads the purchase extras; other types keep just forResult and type.
		if (forResult) {
			type = intent.getStringExtra("type");
			if (type.equals("5")) {
				passengerInfo = intent.getStringExtra("info");
				phone = intent.getStringExtra("phone");
				price = intent.getStringExtra("price");
				sinPrice = intent.getStringExtra("sinprice");
				allPrice = intent.getStringExtra("allPrice");
				handlerInSaveMsg = intent.getStringExtra("handlerInSaveMsg");
				insaveInform = intent.getStringExtra("insaveInform");
			}

		}

		initView();
	}

	private void initView() {
		btLogin = (Button) findViewById(R.id.login_bt_login);
		btRegister = (Button) findViewById(R.id.login_bt_register);
		btMod = (Button) findViewById(R.id.login_bt_fb);
		btLogin.setOnClickListener(this);
		btRegister.setOnClickListener(this);
		btMod.setOnClickListener(this);
		btLogin.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);

		btBack = (Button) findViewById(R.id.login_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.login_et_name);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		// Because a successful login removes "PASSWORD", later visits usually prefill only the
		// user name.
		etName.setText(sp.getString("USER_NAME", ""));
		etPassword.setText(sp.getString("PASSWORD", ""));

		astv = (AutoScrollTextView) findViewById(R.id.login_astv_text);
		// Text for the scrolling banner comes from the "scotext" preference, and is empty if that
		// is unset.
		astv.setText(sp.getString("scotext", ""));
		astv.startScroll();

	}

	/**
	 * Replaces progressDialog with a newly shown dialog. Later handler branches dismiss whichever
	 * dialog the field then refers to.
	 */
	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("获取数据中...");
		progressDialog.show();
	}

	/**
	 * True for any 11-character string starting with "1", for example "13800000000". The
	 * characters are not checked to be digits.
	 */
	private Boolean isPhone(String s) {
		if (s.startsWith("1") && s.length() == 11) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_bt_fb:
			intent.setClass(this, FindPasswordActivtiy.class);
			startActivity(intent);
			break;
		case R.id.login_bt_back:
			finish();
			break;
		case R.id.login_bt_register:

			intent.setClass(this, RegisterActivity.class);
			// Forwards forResult and, when set, the purchase extras so registration can continue
			// the same flow.
			intent.putExtra("bl", forResult);
			if (forResult) {
				intent.putExtra("info", passengerInfo);
				intent.putExtra("type", type);
				intent.putExtra("phone", phone);
				intent.putExtra("price", price);
				intent.putExtra("sinPrice", sinPrice);
				intent.putExtra("allprice", allPrice);
				intent.putExtra("insaveInform", insaveInform);
				intent.putExtra("handlerInSaveMsg", handlerInSaveMsg);

			}

			// Request code 5. onActivityResult() reacts to result code 5 only.
			startActivityForResult(intent, 5);
			break;
		case R.id.login_bt_login:

			// A login is allowed only with a non-empty name and a password of 6 to 16 characters.
			// For example, 5 characters shows the length toast and returns.
			if (etName.getText().length() <= 0 || etPassword.length() < 6
					|| etPassword.length() > 16) {

				if (etName.getText().length() < 1) {

					Toast.makeText(this, "请输入用户名！", Toast.LENGTH_LONG).show();
					return;
				} else if (etPassword.length() < 6 || etPassword.length() > 16) {
					if (etPassword.length() < 6 || etPassword.length() > 16) {
						Toast.makeText(this, "密码应该为6位到16位的字符",
								Toast.LENGTH_LONG).show();
					} else {

						Toast.makeText(this, "用户名或者密码格式不对，请重新输入！",
								Toast.LENGTH_LONG).show();
					}
				}

				return;
			}

			else {
				// The dialog is shown before login() starts, so handler case 1 has a dialog to
				// dismiss.
				loadingFace("获取数据中...");
				login();
			}

			break;

		default:
			break;
		}

	}

	public static final String allChar = "0123456789abcdefghijklmnopqrstuvwxyz";
	public static final String allChar2 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Builds length characters drawn from allChar, digits and lowercase letters only; for example,
	 * 5 gives something like "k3z0a".
	 */
	public static String generateString(int length) {

		StringBuffer sb = new StringBuffer();

		Random random = new Random();

		for (int i = 0; i < length; i++) {
			sb.append(allChar.charAt(random.nextInt(allChar.length())));
		}

		return sb.toString();

	}

	private void login() {
		// Read on the UI thread before the worker starts; case 1 reuses passwordStr when verifying
		// the reply.
		nameStr = etName.getText().toString();
		passwordStr = etPassword.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				generateString(5);
				// The password is sent as "sha1$salt$hash" with a fixed salt
				String salt = "dae47";
				String hash = EncoderTools.encode("sha1", salt + passwordStr);
				// With salt "dae47" the password is sent as "sha1$dae47$<hash>", and is_encrypt=1
				// is added to the form body.
				String sentPassword = "sha1$" + salt + "$" + hash;
				Message message = handler.obtainMessage();
				String result;
				String url;
				url = BasicString.newUrl + "api/v1/user/login_phone";
				String entity = "username=" + nameStr + "&password=" + sentPassword+"&is_encrypt=1";
				try {
					InputStream is = NetTool.getInputStreamByPost(url, entity,
							"UTF-8");
					// Any exception from the POST or read leaves result as "", which case 1
					// reports as no network.
					byte[] data = NetTool.readStream(is);
					result = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
					result = "";
				}
				message.what = 1;
				message.obj = result;
				message.sendToTarget();
			}
		}).start();

	}

	private void buyInsave() {
		loadingFace("请等待...");

		new Thread(new Runnable() {
			@Override
			public void run() {

				Message message = handler.obtainMessage();
				String result;
				// The body is a small JSON object built by concatenation, holding the insurance
				// entries and the handler message.
				String sendEntity = "{\"load\":\"insurance\",\"ass\":\""
						+ insaveInform + "\",\"ins\":\"" + handlerInSaveMsg
						+ "\"}";
				String url = BasicString.baseUrl + "server/tickets.aspx";

				HttpData hd = new HttpData();
				result = hd.postData(sendEntity, url, LoginActivity.this);
				// The reply comes back as what 4, which opens the payment screen on a positive
				// status.
				message.what = 4;
				message.obj = result;
				message.sendToTarget();

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When registration finishes with code 5, the uid is passed up with result "1" under the
		// same code, and this activity closes.
		if (resultCode == 5) {
			String uid = data.getStringExtra("uid");
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			intent.putExtra("result", "1");
			setResult(5, intent);
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the banner that onStop() paused.
		astv.startScroll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		astv.stopScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("loginActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("loginActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

}
