/*
 * Builds a titleless dialog with one action button. The constructor only stores the texts and the
 * button color. onCreate inflates the layout and fills the views from those fields. A tap on the
 * button goes through onClick to the subclass's onClickButton.
 */
package com.star.pibbledev.services.global.customView.alertview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.star.pibbledev.R;

public abstract class AlertOKDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    String mTitle;
    String mMessage;
    String mButtonTitle;
    int mButtonColor;

    TextView txt_action;

    protected AlertOKDialog(Context context, String title, String message, String buttonTitle, int buttonColor) {
        super(context);
        mContext = context;
        mTitle = title;
        mMessage = message;
        mButtonTitle = buttonTitle;
        mButtonColor = buttonColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.item_alert_ok_dialog);

        TextView txt_title = findViewById(R.id.txt_title);
        TextView txt_message = findViewById(R.id.txt_message);
        txt_action = findViewById(R.id.txt_action);
        txt_action.setOnClickListener(this);

        // A null title hides the title view with GONE, so no empty gap is left above the message.
        if (mTitle == null) {
            txt_title.setVisibility(View.GONE);
        } else
            txt_title.setText(mTitle);
        txt_message.setText(mMessage);

        txt_action.setText(mButtonTitle);
        // mButtonColor is read as a color resource ID and resolved through the context, not used
        // as a raw color value.
        txt_action.setTextColor(mContext.getColor(mButtonColor));
    }

    @Override
    public void onClick(View view) {
        // Only the action button has this listener, and it always reports ID 0 because the dialog
        // has a single button.
        if(view == txt_action){
            onClickButton(0);
        }
    }

    public abstract void onClickButton(int btnID);
}
