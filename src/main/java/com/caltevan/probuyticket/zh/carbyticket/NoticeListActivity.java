/*
 * Shows a menu of notice entries and opens the matching screen for each. The date from the "year",
 * "month", "day" and "week" extras is kept and handed on only when the favourites entry opens
 * FavoritActivity. The notice and secret entries open their screens with no extras, and the back
 * button closes this screen. Analytics sessions are opened and closed with the resume and pause
 * callbacks.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.umeng.analytics.MobclickAgent;

public class NoticeListActivity extends Activity{

	private Button btBack;
	private TextView buyNotice , buyFavorit,secretNotice, payTip;
	/**
	 * Held exactly as received from the launching intent; a key the caller did not set is null
	 * here and is passed on as null.
	 */
	private String yearStr , monthStr , dayStr , weekStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		Intent intent = getIntent();
		yearStr = intent.getStringExtra("year");
		monthStr = intent.getStringExtra("month");
		dayStr = intent.getStringExtra("day");
		weekStr = intent.getStringExtra("week");

		// Views are wired only after setContentView, because findViewById looks them up in that
		// layout.
		initView();
	}


	private void initView() {
		btBack = (Button ) findViewById(R.id.notice_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new BtBackListener());

		buyFavorit=(TextView ) findViewById(R.id.buy_favorit);
		buyFavorit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(NoticeListActivity.this, FavoritActivity.class);
				// Forwards the same four date keys this screen received, so FavoritActivity sees
				// the caller's date unchanged.
				intent.putExtra("year",yearStr);
				intent.putExtra("month",monthStr);
				intent.putExtra("day",dayStr);
				intent.putExtra("week",weekStr);
				startActivity(intent);
			}
		});

		buyNotice = (TextView ) findViewById(R.id.buy_notice);
		buyNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(NoticeListActivity.this, NoticeActivity.class);
				startActivity(intent);
			}
		});

		secretNotice = (TextView ) findViewById(R.id.secret_notice);
		secretNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(NoticeListActivity.this, SecretListActivity.class);
				startActivity(intent);
			}
		});
	}


	private class BtBackListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			NoticeListActivity.this.finish();
		}
	}

	/**
	 * Each onResume here is paired with onPause below, so the analytics library gets matching
	 * session start and end calls.
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
