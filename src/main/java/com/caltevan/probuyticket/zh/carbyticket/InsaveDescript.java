/*
 * Shows the insurance description page: a back button that closes it, and a terms line part of
 * which is a red, tappable link to a web page.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;

public class InsaveDescript extends Activity {
    private Button btBack = null;
    TextView tvTermsLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insave_descript);
        initView();
    }

    // 初始化；
    private void initView(){
        // 后退；
        btBack = (Button)findViewById(R.id.insave_msg_bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保险条款链接;
        tvTermsLink = (TextView)findViewById(R.id.tv_zxsave_click1);
        SpannableString terms= new SpannableString("3、保险责任：详见《中国太平洋人寿保险股份有限公司乘客人身意外伤害保险条款》(点击进入)；");
        // The link span and the red colour cover the same character range, so the coloured text is
        // exactly the tappable part. Changing the sentence means moving both ranges together.
        terms.setSpan(new URLSpan("http://www.ticket-portal.example/static/pages/insurance/index.html"), 39, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setSpan(new ForegroundColorSpan(Color.RED), 39, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvTermsLink.setText(terms);
        // Without LinkMovementMethod the URLSpan is drawn, but taps on it do nothing.
        tvTermsLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
