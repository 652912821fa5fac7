/*
 * Shows the child_ticket_tip layout as a dialog with OK and cancel buttons. Either button reports
 * through the ListenerTakeChild passed to setListener, true for OK and false for cancel, then
 * dismisses the dialog. The listener is called without a null check, so setListener has to run
 * before the buttons can be pressed.
 */
package com.caltevan.probuyticket.zh.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;

public class ChildTipsDialog extends Dialog {

    private TextView tvtip;

    private String content = "";
    private Context mContext = null;
    
    private ListenerTakeChild listener = null;

    public ChildTipsDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ChildTipsDialog(Context context, int theme){
        super(context, theme);
        this.mContext = context;
    }

    public ChildTipsDialog(Context context, int theme,String content){
        super(context, theme);
        this.mContext = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after setContentView, so the buttons are looked up and wired here
        // rather than in a constructor.
        this.setContentView(R.layout.child_ticket_tip);

        Button btOk = findViewById(R.id.dialog_button_ok);
        btOk.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.isok(true);
                ChildTipsDialog.this.dismiss();
            }
        });
        Button btCancel = findViewById(R.id.dialog_button_cancel);
        btCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.isok(false);
                ChildTipsDialog.this.dismiss();
            }
        });
    }

    public interface ListenerTakeChild{
        public void isok(Boolean blOk);
    }

    public void setListener(ListenerTakeChild listener){
        this.listener = listener;
    }
}
