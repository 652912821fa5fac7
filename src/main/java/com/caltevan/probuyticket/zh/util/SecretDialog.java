package com.caltevan.probuyticket.zh.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;

/**
 * The privacy agreement prompt. Agree reports true, decline reports false; both then close the
 * dialog. It cannot be dismissed any other way (Back or a touch outside), so one of the two
 * answers always comes. An empty content shows the agreement text of SecretText.
 */
public class SecretDialog extends Dialog {

    private String content = "";

    private ListenerTakeChild listener = null;

    public SecretDialog(Context context, int theme, String content) {
        super(context, theme);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_secret);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tvContent = findViewById(R.id.dialog_secret_content);
        tvContent.setText(content != null && content.length() > 0 ? content : SecretText.CONTENT);

        Button btAgree = findViewById(R.id.dialog_secret_agree);
        btAgree.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, as in ChildTipsDialog.
                if (listener != null) {
                    listener.isok(true);
                }
                SecretDialog.this.dismiss();
            }
        });
        Button btDecline = findViewById(R.id.dialog_secret_decline);
        btDecline.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.isok(false);
                }
                SecretDialog.this.dismiss();
            }
        });
    }

    public interface ListenerTakeChild {
        public void isok(Boolean blOk);
    }

    public void setListener(ListenerTakeChild listener) {
        this.listener = listener;
    }
}
