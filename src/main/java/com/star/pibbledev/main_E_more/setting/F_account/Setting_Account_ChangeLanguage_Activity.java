/*
 * Lists the languages in aryLanguages and, when a row is tapped, asks for confirmation in a
 * two-button dialog. Only when the dialog reports button 1 is the row's language code saved under
 * the "language" preference. MainActivity is then started in a fresh task. The activity serves
 * both as the back button listener and as the adapter's row listener, and the adapter's row
 * positions index directly into aryLanguages.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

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
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;

public class Setting_Account_ChangeLanguage_Activity extends BaseActivity implements View.OnClickListener, Setting_Account_ChangeLanguage_Adapter.languageOnClickListListener
{
    ImageButton img_back;
    RecyclerView recyclerview;
    Setting_Account_ChangeLanguage_Adapter changeLanguageAdapter;

    /**
     * Each row is {display name, code}; onClickLanguage saves column 1, so position 1 stores "en".
     */
    String[][] aryLanguages = {
            {"한국어", "ko"},
            {"English", "en"},
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_language);
        setLightStatusBar();
        initView();
    }

    void initView() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);


        // The same array goes to the adapter, so the positions it reports line up with the rows of
        // aryLanguages.
        changeLanguageAdapter = new Setting_Account_ChangeLanguage_Adapter(this, aryLanguages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // measuring itself again when they change.
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(changeLanguageAdapter);
        changeLanguageAdapter.setClickListener(this); // bind the listener
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClickLanguage(int position) { // change language or not
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this,getString(R.string.confirm), getString(R.string.change_language),
                getString(R.string.cancel), getString(R.string.change), R.color.black, R.color.colorMain){
            @Override
            public void onClickButton(int which) {
                // Only button index 1 saves the code and restarts; any other index just closes the
                // dialog.
                if(which == 1) {
                    // position comes from the enclosing method and is never reassigned, so the
                    // anonymous dialog class can capture it.
                    Utility.getSavedPref(Setting_Account_ChangeLanguage_Activity.this).saveString("language", aryLanguages[position][1]);
                    Intent intent = new Intent(Setting_Account_ChangeLanguage_Activity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the current task,
                    // including this screen and the settings screens under it, so MainActivity
                    // starts as the only one on the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.layout_scale_zoom, R.anim.layout_scale);
                }
                // Runs on both branches, so the dialog closes whichever button is pressed.
                dismiss();
            }
        };
        // getWindow can return null, so it is checked before the window background is made
        // transparent.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }
}
