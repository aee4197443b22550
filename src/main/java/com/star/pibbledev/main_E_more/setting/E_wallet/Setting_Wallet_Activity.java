/*
 * Shows the wallet settings screen, with the saved "currency" preference as text and a row that
 * opens the currency picker screen. The text is read again in onResume, so a value changed while
 * the picker was open shows on return. The back button and the system back key both close the
 * screen with the same closing animation pair.
 */
package com.star.pibbledev.main_E_more.setting.E_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;

/**
 * The activity is its own click listener, and onClick tells the two clickable views apart by
 * reference.
 */
public class Setting_Wallet_Activity extends BaseActivity implements View.OnClickListener{
    ImageButton img_back;
    RelativeLayout relative_currency;
    TextView txt_currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wallet);
        setLightStatusBar();
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it, making setOnClickListener throw.
     */
    void initView() {

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        relative_currency = findViewById(R.id.relative_currency);
        relative_currency.setOnClickListener(this);
        txt_currency = findViewById(R.id.txt_currency);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading here and not in onCreate refreshes the label each time the screen comes back to
        // the front, for example after returning from the currency picker.
        txt_currency.setText(Utility.getReadPref(this).getStringValue("currency"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so that the exit uses trans_finish_out/trans_finish_in, the same
        // pair the back button uses in onClick.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if(view == relative_currency) {
            // Opening uses the forward pair trans_in/trans_out, the opposite of the closing pair,
            // and this screen stays on the stack so back returns here.
            Intent intent = new Intent(Setting_Wallet_Activity.this, Setting_Wallet_Currency_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
