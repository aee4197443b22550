/*
 * Shows an alert dialog in the vertical layout, where the action button can be left out, and
 * leaves tap handling to a subclass through onClickButton. The constructor only stores the texts
 * and color resource ids. onCreate fills the inflated views from those fields and listens on both
 * button rows. Unlike the horizontal dialog, the first label goes to the action row, and index 0
 * means the action row.
 */
package com.star.pibbledev.services.global.customView.alertview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.R;

public abstract class AlertVerticalDialog extends Dialog implements View.OnClickListener {
    String mTitle, mMessage;
    String mButtonTitle1, mButtonTitle2;
    int mButtonColor1, mButtonColor2;
    Context mContext;

    LinearLayout linear_cancel, linear_action;
    /**
     * This view is hidden together with the action row when no first label is given.
     */
    View view_action;

    protected AlertVerticalDialog(Context context, String title, String message, String title1, String title2, int color1, int color2) {
        super(context);

        mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mButtonTitle1 = title1;
        this.mButtonTitle2 = title2;
        this.mButtonColor1 = color1;
        this.mButtonColor2 = color2;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_alertview_vertical_dialog);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        TextView txt_message = (TextView) findViewById(R.id.txt_message);
        TextView txt_button_title1 = (TextView) findViewById(R.id.txt_action);
        TextView txt_button_title2 = (TextView) findViewById(R.id.txt_cancel);
        linear_action = (LinearLayout) findViewById(R.id.linear_action);
        linear_action.setOnClickListener(this);
        linear_cancel = (LinearLayout) findViewById(R.id.linear_cancel);
        linear_cancel.setOnClickListener(this);
        view_action = findViewById(R.id.view_action);

        // As in the horizontal dialog, only a null title hides the title view.
        if(mTitle == null) txt_title.setVisibility(View.GONE);
        else txt_title.setText(mTitle);
        txt_message.setText(mMessage);
        // A null first label removes the action row and view_action and turns the message black,
        // which leaves a one-button dialog; mButtonColor1 is then never read.
        if(mButtonTitle1 == null) {
            linear_action.setVisibility(View.GONE);
            view_action.setVisibility(View.GONE);
            txt_message.setTextColor(mContext.getColor(R.color.black));
        } else {
            txt_button_title1.setText(mButtonTitle1);
            txt_button_title1.setTextColor(mContext.getColor(mButtonColor1));
        }
        // The second label and its color are always applied, so the cancel row always shows.
        txt_button_title2.setText(mButtonTitle2);
        txt_button_title2.setTextColor(mContext.getColor(mButtonColor2));
    }

    @Override
    public void onClick(View v) {
        // The action row gives 0 and the cancel row gives 1, which is the reverse of the
        // horizontal dialog, so callers that switch layouts must map which accordingly.
        if(v == linear_action) onClickButton(0);
        else if (v == linear_cancel) onClickButton(1);
    }

    public abstract void onClickButton(int which);
}
