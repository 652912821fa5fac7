package com.caltevan.probuyticket.zh.define;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.caltevan.probuyticket.R;

public class TicketTypeActivity extends Activity {

	private CheckBox rb1, rb2;
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_type);
		type = this.getIntent().getStringExtra("type");
		rb1 = (CheckBox) findViewById(R.id.tickettype_rb1);
		rb2 = (CheckBox) findViewById(R.id.tickettype_rb2);

		// The type extra must be present. Any value longer than one character checks rb1;
		// otherwise rb2 is checked.
		if (type.length() > 1 ) {
			rb1.setChecked(true);
		} else {
			rb2.setChecked(true);
		}

		// rb1 returns "0" and rb2 returns "1", both with result code 2.
		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rb1.setChecked(true);
				rb2.setChecked(false);
				Intent intent = getIntent();
				intent.putExtra("idType", "0");
				setResult(2, intent);
				TicketTypeActivity.this.finish();
			}
		});

		rb2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(true);
				Intent intent = getIntent();
				intent.putExtra("idType", "1");
				setResult(2, intent);
				TicketTypeActivity.this.finish();
			}
		});

	}

	/**
	 * A touch that no view consumes closes the screen without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
