/*
 * Account settings hub. Four rows each open their own sub-screen: user info, language, switching
 * accounts and muted users. Each opens with the forward slide animation, and this screen stays in
 * the back stack beneath it. The unsubscribe row starts nothing; it only shows a one-button notice
 * dialog. The back arrow and the system back key both close the screen with the reverse animation.
 * Every click, whatever the view, is routed through the single onClick, which picks the action by
 * comparing the clicked view with the fields stored in onCreate.
 */
package com.star.pibbledev.main_E_more.setting.E_account;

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
import com.star.pibbledev.main_E_more.setting.E_account.language.SettingAccountLanguageActivity;
import com.star.pibbledev.main_E_more.setting.E_account.mutedUser.SettingAccountMutedUsersActivity;
import com.star.pibbledev.main_E_more.setting.E_account.switchingAccount.SettingSwitchingAccountActivity;
import com.star.pibbledev.main_E_more.setting.E_account.userInfo.SettingAccountUserInfoActivity;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;

public class SettingAccountHomeActivity extends BaseActivity
        implements View.OnClickListener {

    ImageButton img_back;

    RelativeLayout relative_userinfo;
    RelativeLayout relative_language;
    RelativeLayout relative_switchingAccounts;
    RelativeLayout relative_mutedAccounts;
    LinearLayout linear_unsubscribe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_home);
        setLightStatusBar();

        // Each view is stored in a field and wired to this activity. onClick matches by reference
        // against these fields, so a view added to the layout but not stored and wired here would
        // do nothing.
        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);

        relative_userinfo = findViewById(R.id.relative_userinfo); relative_userinfo.setOnClickListener(this);
        relative_language = findViewById(R.id.relative_language); relative_language.setOnClickListener(this);
        relative_switchingAccounts = findViewById(R.id.relative_switchingAccounts); relative_switchingAccounts.setOnClickListener(this);
        relative_mutedAccounts = findViewById(R.id.relative_mutedAccounts); relative_mutedAccounts.setOnClickListener(this);
        linear_unsubscribe = findViewById(R.id.linear_unsubscribe); linear_unsubscribe.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Matches the animation pair used by the back arrow branch in onClick.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Reference comparison against the stored fields. A view not listed in any branch falls
        // through and is ignored.
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }

        else if (v == relative_userinfo) {
            // The sub-screens are started without finishing this one, so backing out of any of
            // them returns here.
            startActivity(new Intent(this, SettingAccountUserInfoActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == relative_language) {
            startActivity(new Intent(this, SettingAccountLanguageActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == relative_mutedAccounts) {
            startActivity(new Intent(this, SettingAccountMutedUsersActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == relative_switchingAccounts) {
            startActivity(new Intent(this, SettingSwitchingAccountActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }

        else if (v == linear_unsubscribe) {
            // A notice only. onClickButton dismisses on any button, so no unsubscribe request is
            // made from this screen.
            AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(this,
                    getString(R.string.oh_snap),
                    getString(R.string.notifications_unsubscribe),
                    null,
                    getString(R.string.ok),
                    R.color.colorMain,
                    R.color.colorMain) {
                @Override
                public void onClickButton(int whichBtn) {
                    this.dismiss();
                }
            };

            // getWindow can return null, so it is checked before use. A transparent window
            // background means only the dialog's own layout is drawn, without the default window
            // frame behind it.
            if (alertVerticalDialog.getWindow() != null) {
                alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertVerticalDialog.show();
        }
    }
}
