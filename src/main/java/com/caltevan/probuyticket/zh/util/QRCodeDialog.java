/*
 * Shows a QR code built from content in a dialog, with a close icon, an OK button relabelled
 * "支付成功" and a cancel button relabelled "查看帮助". OK reports true through the ListenerTakeChild
 * without closing, cancel reports false and closes, and tapping the code saves its bitmap through
 * ImageUtil. Content "oneButton" hides the cancel button. setListener has to run before either
 * button is pressed.
 */
package com.caltevan.probuyticket.zh.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;

public class QRCodeDialog extends Dialog {

    Bitmap bitmap;
    private String content = "";
    private ListenerTakeChild listener = null;
    private Activity context;

    public QRCodeDialog(Activity context, int theme, String content) {
        super(context, theme);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qr_code_dialog);
        ImageView qrCode = findViewById(R.id.dialog_qr_icon);
        ImageView qrClose = findViewById(R.id.dialog_close);
        qrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeDialog.this.dismiss();
            }
        });
        // The size is 400 dp square, converted to pixels by Dip; createQRCodeBitmap runs before
        // the emptiness check, and the result is put on the image only when content is not empty.
        bitmap = QRCodeUtil.createQRCodeBitmap(content, Dip.dip2px(context, 400.0F), Dip.dip2px(context, 400.0F), "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE);
        if (!TextUtil.isEmptyString(content))
            qrCode.setImageBitmap(bitmap);
        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped when createQRCodeBitmap produced no bitmap.
                if (bitmap != null)
                    ImageUtil.saveBitmap(context, bitmap);
            }
        });

        Button btOk = findViewById(R.id.dialog_button_ok);
        btOk.setText("支付成功");
        btOk.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        Button btCancel = findViewById(R.id.dialog_button_cancel);
        btCancel.setText("查看帮助");
        btCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: the dialog stays open after a reported success, so the listener
                // decides whether to close it.
                listener.isok(true);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.isok(false);
                QRCodeDialog.this.dismiss();
            }
        });

        // Runs after the labels and listeners are set, so for this content only the cancel
        // button's visibility changes.
        if(content.equals("oneButton"))
        {
            btCancel.setVisibility(View.GONE);
            btOk.setText("支付成功");
        }
    }

    /**
     * Declared separately from ChildTipsDialog's interface of the same name, so a receiver has to
     * implement this type to be passed in.
     */
    public interface ListenerTakeChild {
        public void isok(Boolean blOk);
    }

    public void setListener(ListenerTakeChild listener) {
        this.listener = listener;
    }
}
