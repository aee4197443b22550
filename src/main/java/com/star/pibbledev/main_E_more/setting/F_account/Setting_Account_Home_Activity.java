/*
 * Shows the account settings hub. Three rows open the user info, language and muted accounts
 * screens with the forward animation, and each leaves this screen on the stack. The unsubscribe
 * row only shows a message dialog. The back button and the back key both close the screen with the
 * reverse animation. A single onClick handles every view and picks the action by comparing the
 * clicked view with the fields set in initView.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;

public class Setting_Account_Home_Activity extends BaseActivity implements View.OnClickListener{
    ImageButton img_back;
    /**
     * These are assigned in initView and compared by reference in onClick, so each must be set
     * before a click arrives or its branch never matches.
     */
    RelativeLayout relative_userinfo, relative_language, relative_mutedAccounts;
    LinearLayout linear_unsubscribe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_home);
        setLightStatusBar();
        initView();
    }

    /**
     * Each view found here is given this activity as its listener; a view left without
     * setOnClickListener would never reach onClick.
     */
    void initView() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        relative_userinfo = findViewById(R.id.relative_userinfo);
        relative_userinfo.setOnClickListener(this);
        relative_language = findViewById(R.id.relative_language);
        relative_language.setOnClickListener(this);
        relative_mutedAccounts = findViewById(R.id.relative_mutedAccounts);
        relative_mutedAccounts.setOnClickListener(this);
        linear_unsubscribe = findViewById(R.id.linear_unsubscribe);
        linear_unsubscribe.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Set after finish so that the system back key closes with the same animation as img_back.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (view == relative_userinfo) {
            // Each navigation branch starts the target screen without finishing this one, so
            // pressing back there returns to this hub.
            Intent intent = new Intent(Setting_Account_Home_Activity.this, Setting_Account_UserInfo_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (view == relative_language) {
            Intent intent = new Intent(Setting_Account_Home_Activity.this, Setting_Account_ChangeLanguage_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (view == relative_mutedAccounts) {
            Intent intent = new Intent(Setting_Account_Home_Activity.this, Setting_Account_MutedUsers_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (view == linear_unsubscribe) {
            // The first button label is null and only OK is given, and onClickButton ignores
            // which, so the dialog changes no state and only shows the message.
            AlertVerticalDialog dialog = new AlertVerticalDialog(this,getString(R.string.oh_snap), getString(R.string.notifications_unsubscribe),
                        null, getString(R.string.ok), R.color.colorMain, R.color.colorMain){
                @Override
                public void onClickButton(int which) {
                    dismiss();
                }
            };
            // getWindow can return null, so the transparent background is only set when a window
            // exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }
}
