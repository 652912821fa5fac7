/*
 * Shows a given text in a scrollable dialog with a close button. The constructor stores the text
 * and onCreate puts it on screen.
 */
package com.caltevan.probuyticket.zh.define;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;

/**
 * Shows a notice text (the shift's tips) with a close button.
 */
public class TipsDialog extends Dialog {

    private String content = "";

    public TipsDialog(Context context, int theme, String content) {
        super(context, theme);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_tips);

        TextView tvContent = findViewById(R.id.dialog_tips_content);
        // A null content is shown as an empty text.
        tvContent.setText(content == null ? "" : content);
        // Without a movement method, text longer than the view would be cut off. With it, the text
        // can be scrolled by dragging inside the view.
        tvContent.setMovementMethod(new ScrollingMovementMethod());

        Button btClose = findViewById(R.id.dialog_tips_close);
        btClose.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the close button is the only way this code closes the dialog.
                TipsDialog.this.dismiss();
            }
        });
    }
}
