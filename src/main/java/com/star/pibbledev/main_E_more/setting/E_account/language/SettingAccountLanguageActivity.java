/*
 * Language chooser. It lists two fixed languages, and tapping one opens a confirm dialog. Pressing
 * the change button stores the chosen code under the "language" preference and relaunches
 * MainActivity as the root of a fresh task. Any other button only closes the dialog and leaves the
 * preference unchanged.
 */
package com.star.pibbledev.main_E_more.setting.E_account.language;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.MainActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;

public class SettingAccountLanguageActivity
        extends BaseActivity
        implements View.OnClickListener, SettingAccountLanguageAdapter.languageOnClickListListener {

    ImageButton img_back;
    RecyclerView recyclerview;
    SettingAccountLanguageAdapter changeLanguageAdapter;

    /**
     * Entries are {display name, code}, the reverse of the currency array's order. Index 1 is what
     * gets saved; for example, position 0 saves "ko".
     */
    String[][] aryLanguages = {{"한국어", "ko"}, {"English", "en"}};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_language);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);

        changeLanguageAdapter = new SettingAccountLanguageAdapter(this, aryLanguages);
        // The listener is set before the adapter is attached, so rows can report taps from their
        // first bind.
        changeLanguageAdapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(changeLanguageAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {

        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }


    @Override
    public void onClickLanguage(int position) {
        // position is captured by the anonymous dialog and read only when a button is pressed.
        AlertHorizontalDialog changeLanguageDialog = new AlertHorizontalDialog(
                this,
                getString(R.string.confirm),
                getString(R.string.change_language),
                getString(R.string.cancel),
                getString(R.string.change),
                R.color.colorMain,
                R.color.colorMain) {
            @Override
            public void onClickButton(int whichBtn) {
                // Button index 1 is treated as the change button. Any other index, such as cancel,
                // skips the save and the restart.
                if (whichBtn == 1) { //change
                    Utility.getSavedPref(SettingAccountLanguageActivity.this).saveString("language", aryLanguages[position][1]);

                    Intent i = new Intent(SettingAccountLanguageActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes this activity and everything below
                    // it from the task. Pressing back from the new MainActivity therefore does not
                    // return to settings.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SettingAccountLanguageActivity.this.startActivity(i);

                    // Called right after startActivity, so the zoom pair replaces the default
                    // animation for that launch.
                    SettingAccountLanguageActivity.this.overridePendingTransition(R.anim.layout_scale_zoom, R.anim.layout_scale);
                }
                // Runs for every button, so the dialog closes whether or not the language was
                // changed.
                this.dismiss();
            }
        };

        // getWindow can return null, so it is checked before use. A transparent background leaves
        // only the dialog's own layout visible.
        if (changeLanguageDialog.getWindow() != null) {
            changeLanguageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        changeLanguageDialog.show();
    }
}
