package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase notice (购票须知), opened from NoticeListActivity without extras. It is the text
 * that get_notice serves and FindActivity caches under "scotext": the cached text shows at once,
 * and the fresh reply replaces it and refreshes the cache.
 */
public class NoticeActivity extends Activity {

	private Button btBack;
	private TextView tvNotice;
	private SharedPreferences sp;
	private ProgressDialog progressDialog = null;
	private final int GET_NOTICE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// The same preferences file FindActivity writes "scotext" to.
		if (Build.VERSION.SDK_INT >= 24) {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		} else {
			sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		initView();
		getData();
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.notice_content_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.backOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvNotice = (TextView) findViewById(R.id.notice_content_tv_text);
		tvNotice.setText(sp.getString("scotext", ""));
	}

	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void getData() {
		// With a cached notice on screen the fetch runs quietly.
		if (tvNotice.getText().length() == 0) {
			loadingFace("正在加载数据...");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String url = BasicString.newUrl + "scqcp/api/v2/system/get_notice";
				String res = new HttpData().postData("optversion=2", url, NoticeActivity.this);
				// Sent even on failure so the dialog is always closed.
				msg.what = GET_NOTICE;
				msg.obj = res;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != GET_NOTICE) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.obj.toString();
			try {
				JSONObject reply = new JSONObject(result);
				String status = reply.getString("status");
				if (status.equals("1")) {
					String notice = reply.getString("notice");
					tvNotice.setText(notice);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("scotext", notice);
					editor.commit();
				} else {
					// The cached text stays; the server's reason is shown if it gave one.
					String errorMsg = reply.optString("msg", "");
					if (errorMsg.length() > 0) {
						Toast.makeText(NoticeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(NoticeActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeActivity");
		MobclickAgent.onPause(this);
	}
}
