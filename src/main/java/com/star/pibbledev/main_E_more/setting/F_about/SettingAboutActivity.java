/*
 * Settings "About" screen that shows the app version along with the build's version code. It opens
 * the terms, privacy policy and community guide pages in WebViewActivity, and a long press on the
 * version row calls Utility.showDevMode. The back button and back press both finish the screen
 * with the reverse slide animation.
 */
package com.star.pibbledev.main_E_more.setting.F_about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.WebViewActivity;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    RelativeLayout relative_version, relative_terms, relative_policy, relative_guide;
    ImageButton img_back;

    TextView txt_appVersion;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_about);

        setLightStatusBar();

        // relative_version
        relative_version = (RelativeLayout) findViewById(R.id.relative_version);
        relative_version.setOnLongClickListener(this);

        // relative_terms
        relative_terms = (RelativeLayout) findViewById(R.id.relative_terms);
        relative_terms.setOnClickListener(this);

        // relative_policy
        relative_policy = (RelativeLayout) findViewById(R.id.relative_policy);
        relative_policy.setOnClickListener(this);

        // relative_guide
        relative_guide = (RelativeLayout) findViewById(R.id.relative_guide);
        relative_guide.setOnClickListener(this);

        // img_back
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // txt_appVersion
        txt_appVersion = (TextView) findViewById(R.id.txt_appVersion);
        // Joins the version name and code, so "2.1" with code 45 displays as "2.1(45)".
        txt_appVersion.setText(Constants.APP_VERSION(this) + "(" + Globals.programVersionCode + ")");

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the reverse of the trans_in/trans_out animation that pages opened from here use.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {

        if (v == img_back) {

            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        }else
        if (v == relative_terms){

            // Each page row passes the page address as "site_url" and its heading as "title"; the
            // three branches differ only in these two values.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("site_url", "https://socialapp.example/guide/terms_condition.html");
            intent.putExtra("title", getString(R.string.terms_of_use));

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        }else
        if (v == relative_policy){

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("site_url", "https://socialapp.example/guide/privacy_policy.html");
            intent.putExtra("title", getString(R.string.private_policy));

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        }else
        if (v == relative_guide){

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("site_url", "https://socialapp.example/guide/community_guide.html");
            intent.putExtra("title", getString(R.string.community_guide));

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        }

    }

    @Override
    public boolean onLongClick(View v) {

        // The version row has only a long-press listener, so a plain tap on it does nothing.
        if (v == relative_version) {
            Utility.showDevMode(this);
        }

        // Returns false, so the long press is reported as not consumed.
        return false;
    }
}
