/*
 * Shows the wallet settings screen, where the only setting is the currency. The stored "currency"
 * preference is copied into a label on every resume, and tapping the currency row opens the
 * currency picker. Because the label is filled in onResume and not in onCreate, coming back from
 * the picker after a change shows the new code with no extra wiring.
 */
package com.star.pibbledev.main_E_more.setting.D_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;

public class SettingWalletActivity extends BaseActivity
        implements View.OnClickListener {

    ImageButton img_back;

    RelativeLayout relative_currency;
    TextView txt_currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wallet);
        setLightStatusBar();

        // These views must be looked up here in onCreate, because onResume, which runs after it,
        // writes into txt_currency.
        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);

        relative_currency = findViewById(R.id.relative_currency); relative_currency.setOnClickListener(this);
        txt_currency = findViewById(R.id.txt_currency);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the saved currency
        txt_currency.setText(Utility.getReadPref(this).getStringValue("currency"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same exit animation pair as the back arrow in onClick, so both ways out look
        // alike.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (v == relative_currency) {
            startActivity(new Intent(this, SettingWalletCurrencyActivity.class));
            // Forward navigation uses trans_in/trans_out; the exit paths use the finish pair.
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
