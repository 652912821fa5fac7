/*
 * Lets the user choose one of two ticket types with check boxes and returns the choice to the
 * caller. onCreate checks one box from the incoming type extra. A tap on either box returns its
 * code under idType and finishes. A touch that no view handles finishes without setting a result,
 * and unlike IdTypeActivity there is no key handling.
 */
package com.caltevan.probuyticket.zh.define;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.caltevan.probuyticket.R;

public class TicketTypeActivity extends Activity {

	private CheckBox cbAdult, cbChild;
	/**
	 * onCreate replaces this default with the type extra before it is read.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_type);
		type = this.getIntent().getStringExtra("type");
		cbAdult = (CheckBox) findViewById(R.id.tickettype_rb1);
		cbChild = (CheckBox) findViewById(R.id.tickettype_rb2);

		// The type extra must be present. Any value longer than one character checks cbAdult;
		// otherwise cbChild is checked.
		if (type.length() > 1 ) {
			cbAdult.setChecked(true);
		} else {
			cbChild.setChecked(true);
		}

		// cbAdult returns "0" and cbChild returns "1", both with result code 2.
		cbAdult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbAdult.setChecked(true);
				cbChild.setChecked(false);
				// The extra is added to the intent that started this activity, and that intent
				// goes back as the result.
				Intent intent = getIntent();
				intent.putExtra("idType", "0");
				setResult(2, intent);
				TicketTypeActivity.this.finish();
			}
		});

		cbChild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbAdult.setChecked(false);
				cbChild.setChecked(true);
				Intent intent = getIntent();
				intent.putExtra("idType", "1");
				setResult(2, intent);
				TicketTypeActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for touches that no view consumes, so the picker closes without a result.
		finish();
		return true;
	}
}
