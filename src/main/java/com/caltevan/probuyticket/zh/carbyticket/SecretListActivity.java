/*
 * Shows a fixed title and agreement text taken from SecretText on a screen whose only control is a
 * back button, and reports the page to the MobclickAgent analytics while it is visible.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.util.SecretText;
import com.umeng.analytics.MobclickAgent;

/**
 * The privacy agreement as a page, opened from NoticeListActivity without extras. The text is
 * SecretText.CONTENT, the one copy the agreement dialog shows as well.
 */
public class SecretListActivity extends Activity {

	private Button btBack;
	private TextView tvTitle, tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_list);
		initView();
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.secret_list_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.backOnTouchListener);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both texts are set once here from constants, with no network call or stored preference,
		// so the page looks the same offline.
		tvTitle = (TextView) findViewById(R.id.secret_list_tv_title);
		tvTitle.setText(SecretText.TITLE);
		tvContent = (TextView) findViewById(R.id.secret_list_tv_text);
		tvContent.setText(SecretText.CONTENT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one passed to onPageEnd in onPause, so the two calls bracket
		// each visit.
		MobclickAgent.onPageStart("SecretListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SecretListActivity");
		MobclickAgent.onPause(this);
	}
}
