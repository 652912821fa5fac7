/*
 * Lets the user pick an identity document type from three check boxes and returns the choice to
 * the calling activity. onCreate checks the box that matches the incoming type extra. A tap on any
 * box returns id_card, military_card or passport under idType with result code 4, then finishes.
 * Back or Home returns the incoming type unchanged. A touch that no view handles finishes without
 * setting a result.
 */
package com.caltevan.probuyticket.zh.define;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.caltevan.probuyticket.R;

public class IdTypeActivity extends Activity{

	private CheckBox cbIdCard,cbMilitaryCard,cbPassport;
	/**
	 * onCreate replaces this default with the type extra before using it, so the extra must be
	 * present or the equals call below throws.
	 */
	private String type = "id_card";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idtype);
		type = this.getIntent().getStringExtra("type");
		cbIdCard = (CheckBox) findViewById(R.id.idtype_rb1);
		cbMilitaryCard = (CheckBox) findViewById(R.id.idtype_rb2);
		cbPassport = (CheckBox) findViewById(R.id.idtype_rb3);

		if (type.equals("id_card")) {
			cbIdCard.setChecked(true);
		} else {
			// passport checks cbPassport and military_card checks cbMilitaryCard, which is not the
			// order of the boxes.
			if (type.equals("passport")) {
				cbPassport.setChecked(true);
			} else if (type.equals("military_card")) {
				cbMilitaryCard.setChecked(true);
			}
		}

		cbIdCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbIdCard.setChecked(true);
				cbMilitaryCard.setChecked(false);
				cbPassport.setChecked(false);
				// getIntent returns the intent that started this activity; the extra is added to
				// it, and that intent goes back as the result.
				Intent intent = getIntent();
				intent.putExtra("idType", "id_card");
				setResult(4, intent);
				IdTypeActivity.this.finish();
			}
		});

		cbMilitaryCard.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				cbIdCard.setChecked(false);
				cbMilitaryCard.setChecked(true);
				cbPassport.setChecked(false);
				Intent intent = getIntent();
				intent.putExtra("idType", "military_card");
				setResult(4, intent);
				IdTypeActivity.this.finish();
			}
		});

		cbPassport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbIdCard.setChecked(false);
				cbMilitaryCard.setChecked(false);
				cbPassport.setChecked(true);

				Intent intent = getIntent();
				intent.putExtra("idType", "passport");
				setResult(4, intent);
				IdTypeActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for touches that no view consumes, which closes the picker without a result.
		finish();
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back and Home set a result, and returning true consumes every key, so other keys do
		// nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = getIntent();
			// Sends back the type that came in, so leaving this way keeps the earlier choice.
			intent.putExtra("idType", type);
			setResult(4, intent);
			finish();
		}
		return true;
	}
}
