/*
 * Shows the commerce settings screen, where two rows lead to lists of the user's own goods and
 * purchases. The back button and the system back key both close the screen with the same closing
 * animation. Each row opens SettingPostActivity with the same username "me". Only the server_url
 * and activity_type extras differ between the two rows, so those extras are what set the two
 * launches apart.
 */
package com.star.pibbledev.main_E_more.setting.C_commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.C_post.SettingPostActivity;
import com.star.pibbledev.services.network.BackendAPI;

public class Setting_Commerce_Activity extends BaseActivity implements View.OnClickListener {


    ImageButton img_back;
    RelativeLayout relative_myGoods, relative_myPurchased;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_commerce);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        relative_myGoods = findViewById(R.id.relative_myGoods);
        relative_myGoods.setOnClickListener(this);

        relative_myPurchased = findViewById(R.id.relative_myPurchased);
        relative_myPurchased.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the same closing animation as the on-screen back button, so both ways of leaving
        // look identical.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields stored in onCreate, so only these
        // three registered views are handled.
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == relative_myGoods) {
            // Everything that turns this into the goods list rides in the extras below; the
            // purchased branch builds an identical intent except for server_url and activity_type.
            Intent intent = new Intent(this, SettingPostActivity.class);
            intent.putExtra("username", "me");
            intent.putExtra("server_url", BackendAPI.myGoods);
            intent.putExtra("activity_type", "type_my_goods");

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == relative_myPurchased) {
            Intent intent = new Intent(this, SettingPostActivity.class);
            intent.putExtra("username", "me");
            intent.putExtra("server_url", BackendAPI.myPurchased);
            intent.putExtra("activity_type", "type_my_purchased");

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
