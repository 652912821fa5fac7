/*
 * Lets a signed-in user change the login password, checking locally first and then asking the
 * server. The click handler requires 6 to 16 characters in both fields, hashes the typed old
 * password into the same prefixed form as the stored PASSWORD_ENCODE and calls modPassWord only
 * when the two match. modPassWord shows a progress dialog and posts open_id plus the old and new
 * digests on a worker thread, then hands the response body to handler as a what-1 message. handler
 * runs on the main thread and parses the JSON status; on status 1 it stores newPasswordEncode,
 * which the worker set before sending, and opens FindActivity asking for a new login.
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
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.EncoderTools;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 更改密码模块
 */
@SuppressLint("HandlerLeak")
public class ModPasswordActivity extends Activity {

	private Button btMod;
	private Button btBack;
	private TextView tvPhone;
	private TextView tvOldpw;
	private TextView tvNewpw;


	/**
	 * Filled from the OPEN_ID preference inside the worker thread just before each request, so it
	 * reflects the value stored at that moment.
	 */
	String open_id="";
	
	/**
	 * Null until the first request; loadingFace makes a new dialog per request, which is why
	 * handler checks for null before every dismiss.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;

	/**
	 * Read once in onCreate and used twice: as the value the typed old password must match, and as
	 * the old_password sent to the server.
	 */
	private String oldPassWordEncode="";//登陆密码（加密）

	/**
	 * Written by the worker thread and read by handler only after that thread's message arrives,
	 * so the stored value is the digest that was actually sent.
	 */
	String  newPasswordEncode="";//加密后的密码
	String newPassword="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_password);	
		// API 24 and up read the default preference file, older versions the "userInfo" file; the
		// later reads and the save in handler only see values held in the file chosen here.
		if (Build.VERSION.SDK_INT>=24){ //7.0
			sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
		}else {
			sharedPreferences = getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
		}

		tvPhone=(TextView)findViewById(R.id.mod_password_et_name);
		tvOldpw=(TextView)findViewById(R.id.mod_password_et_oldpw);
		tvNewpw=(TextView)findViewById(R.id.mod_password_et_newpw);

		oldPassWordEncode = sharedPreferences.getString("PASSWORD_ENCODE", "");
		btMod=(Button)findViewById(R.id.mod_password_bt_ok);
		btMod.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btMod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldpw = tvOldpw.getText().toString();
				String newpw = tvNewpw.getText().toString();
				// Example: an old password "12345" (5 chars) fails the first inner check and shows
				// the length toast; a 17-character new password passes it and fails the second.
				if(oldpw.length() < 6 || oldpw.length() > 16 || newpw.length() < 6 || newpw.length() > 16)
				{
					if (tvOldpw.length() < 6 || tvOldpw.length() > 16) {
						Toast.makeText(ModPasswordActivity.this, "密码应该为6位到16位的字符", Toast.LENGTH_LONG).show();
						return;
					}
					if (tvNewpw.length() < 6 || tvNewpw.length() > 16) {
						Toast.makeText(ModPasswordActivity.this, "密码应该为6位到16位的字符", Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(ModPasswordActivity.this, "输入的用户名或者密码格式不对，请重新输入！", Toast.LENGTH_LONG).show();
					return;
				}  if (oldpw.length() > 0 && newpw.length() > 0) {
					//判断历史密码是与已经保存的一样
					if (("sha1$dae47$" + EncoderTools.encode("sha1", "dae47" + oldpw)).equals(oldPassWordEncode))
					{
						// Reached only when the recomputed digest equals the saved one, so a wrong
						// old password is rejected with a toast and never sent to the server.
						modPassWord();//调用网络获取数据，判断是否能够修改密码
					} else {
						Toast.makeText(ModPasswordActivity.this, "旧密码输入不正确！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		btBack=(Button)findViewById(R.id.mod_password_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModPasswordActivity.this.finish();
			}
		});
		
	}
	
	
	
	//模态窗口-------------------------------------------------------
	
	//模态-加载网络
	private void loadingFace(String message)
	{
		progressDialog = new ProgressDialog(ModPasswordActivity.this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	
	//修改密码网络请求-----------------------------------------------
	private void modPassWord()
	{
		loadingFace("获取数据中...");
	// 开启一个新线程，在新线程里执行耗时的方法
		new Thread(new Runnable() {//new Runnable(){}会实现Runnable接口
				public void run() {
					open_id = sharedPreferences.getString("OPEN_ID", "");
					newPassword=tvNewpw.getText().toString();
					// Same prefix-plus-SHA-1 form as the check in the click handler, so a later
					// password change can compare against the value saved after success.
					newPasswordEncode="sha1$dae47$"+EncoderTools.encode("sha1", "dae47"+newPassword);

					final Message message = handler.obtainMessage();
					String result = "";

					// Form body for the POST; both password values are digests, and is_encrypt=1
					// is sent with them.
					String postData = "open_id=" + open_id + "&old_password=" + oldPassWordEncode
							+ "&new_password=" + newPasswordEncode+"&is_encrypt=1";

					String pwUrl = BasicString.newUrl + "scqcp/api/v2/user/change_password";//新版修改密码
					// On any exception result stays "", yet the message below is still sent, so
					// handler always runs and can dismiss the dialog.
					try {
						InputStream is = NetTool.getInputStreamByPost(pwUrl, postData, "UTF-8");
						byte[] data = NetTool.readStream(is);
						result = new String(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					message.what = 1;
					message.obj = result;
					message.sendToTarget();
				}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Checked before any JSON parsing; a matching body only shows the shared error text
			// and closes the dialog.
			if (msg.obj.toString().equals(BasicString.wrong_sign_string)) {//判断签名是否错误
				Toast.makeText(ModPasswordActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				switch (msg.what) {
					case 1:
						String result = msg.obj.toString();
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(result.toString());
							// status comes back as a string and is parsed to an int; a non-numeric
							// value throws and lands in the catch below.
							int status = Integer.parseInt(jsonObj.getString("status"));
							String msgString = jsonObj.getString("msg");
							if (status == 1) {

								SharedPreferences.Editor editor = sharedPreferences.edit();
								// Drops the PASSWORD entry and replaces the digest; commit writes
								// synchronously so the new value is saved before this screen
								// finishes.
								editor.remove("PASSWORD");//登陆密码
								editor.putString("PASSWORD_ENCODE", newPasswordEncode);//登陆密码（加密）
								editor.commit();

								//判断是否需要登录----------------------------
								Intent intent = new Intent(ModPasswordActivity.this,
										FindActivity.class);
								// CLEAR_TOP brings an existing FindActivity forward and closes
								// screens above it; isNeedLogin tells it a fresh login is
								// required.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("isNeedLogin", true);
								startActivity(intent);
								ModPasswordActivity.this.finish();
							} else {
								Toast.makeText(ModPasswordActivity.this, msgString, Toast.LENGTH_LONG).show();
							}
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
						break;
				}
			}
		};
	};

	
//友盟统计页面-------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause under the same page name, so each
		// visible period is counted once.
		MobclickAgent.onPageStart("ModpasswordActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("ModpasswordActivity"); // 保证 onPageEnd 在 onPause 之前调用
		 MobclickAgent.onPause(this);
	}

	
}
