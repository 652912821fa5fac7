/*
 * Shows the pay_tip image in the pay tip layout, with a back button that only finishes the
 * activity. It holds no state and reads nothing from its intent.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.caltevan.probuyticket.R;

public class PicActivity  extends Activity {
	Button btBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_tip);

		ImageView icon = (ImageView) findViewById(R.id.pay_tip_icon);
		icon.setImageResource(R.mipmap.pay_tip);

		btBack=(Button) findViewById(R.id.choose_pay_bt_back);
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
