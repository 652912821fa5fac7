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

	private CheckBox rb1,rb2,rb3;
	private String type = "id_card";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idtype);
		// The type extra must be present. A value other than the three known ones leaves every box
		// unchecked.
		type = this.getIntent().getStringExtra("type");
		rb1 = (CheckBox) findViewById(R.id.idtype_rb1);
		rb2 = (CheckBox) findViewById(R.id.idtype_rb2);
		rb3 = (CheckBox) findViewById(R.id.idtype_rb3);

		if (type.equals("id_card")) {
			rb1.setChecked(true);
		} else {
			// passport checks rb3 and military_card checks rb2, which is not the order of the
			// boxes.
			if (type.equals("passport")) {
				rb3.setChecked(true);
			} else if (type.equals("military_card")) {
				rb2.setChecked(true);
			}
		}

		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rb1.setChecked(true);
				rb2.setChecked(false);
				rb3.setChecked(false);
				// Every choice returns the launching intent with result code 4 and the idType
				// extra.
				Intent intent = getIntent();
				intent.putExtra("idType", "id_card");
				setResult(4, intent);
				IdTypeActivity.this.finish();
			}
		});

		rb2.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				Intent intent = getIntent();
				intent.putExtra("idType", "military_card");
				setResult(4, intent);
				IdTypeActivity.this.finish();
			}
		});

		rb3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(true);

				Intent intent = getIntent();
				intent.putExtra("idType", "passport");
				setResult(4, intent);
				IdTypeActivity.this.finish();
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home returns the original type unchanged. Returning true also consumes every
		// other key.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = getIntent();
			intent.putExtra("idType", type);
			setResult(4, intent);
			finish();
		}
		return true;
	}
}
