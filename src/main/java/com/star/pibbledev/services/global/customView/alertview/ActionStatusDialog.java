package com.star.pibbledev.services.global.customView.alertview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.star.pibbledev.R;

/**
 * Small status box ("Muted", "Reported", ...) with no buttons. Callers show it and dismiss it
 * themselves after a delay.
 */
public class ActionStatusDialog extends Dialog {
    String mMessage;

    public ActionStatusDialog(Context context, String message) {
        super(context);
        this.mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_status);

        TextView txt_action_status = (TextView) findViewById(R.id.txt_action_status);
        txt_action_status.setText(mMessage);
    }
}
