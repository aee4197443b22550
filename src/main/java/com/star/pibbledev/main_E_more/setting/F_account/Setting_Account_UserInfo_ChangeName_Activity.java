/*
 * Lets the user change their username: the field is prefilled from saved preferences, and Done
 * becomes active only once the edited text is at least 6 characters. Tapping Done sends the name
 * to the server with the stored access token, or asks for a token refresh first when the token is
 * no longer live. Both kinds of response come back to the same succeeded and failed callbacks,
 * which check whether the token is live to tell them apart. After a successful update, the name is
 * saved locally and a dialog closes the screen.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_Account_UserInfo_ChangeName_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    LinearLayout linear_done;
    ImageButton img_back;

    TextView txt_done;
    EditText edt_username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_userinfo_changename);
        setLightStatusBar();

        linear_done = findViewById(R.id.linear_done);
        linear_done.setOnClickListener(this);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_done = findViewById(R.id.txt_done);

        // Done starts disabled and grey, and only the text watcher changes that.
        linear_done.setEnabled(false);
        txt_done.setTextColor(getColor(R.color.grey_808080));

        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_username.setSelection(edt_username.length());

        // The name is set before the watcher is attached, so the prefilled value does not enable
        // Done; the user has to edit the field first.
        edt_username.setText(Utility.getReadPref(Setting_Account_UserInfo_ChangeName_Activity.this).getStringValue("username"));
        edt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-checks the whole text: "abcde" (5) keeps Done disabled and grey,
                // while "abcdef" (6) enables it and colours it with the main colour.
                if (s.toString().length() >= 6) {  // Username long enough
                    linear_done.setEnabled(true);
                    txt_done.setTextColor(getColor(R.color.colorMain));

                } else {    // Not enabled
                    linear_done.setEnabled(false);
                    txt_done.setTextColor(getColor(R.color.grey_808080));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == linear_done) {
            updateNickName();
        }
    }

    /**
     *  to update user`s username
     */
    private void updateNickName() {
        // If the token has expired, the refresh request uses this activity as its listener, so its
        // reply arrives in succeeded, which retries this method.
        if (Utility.isLifeToken(Setting_Account_UserInfo_ChangeName_Activity.this)) {
            String token = Utility.getReadPref(Setting_Account_UserInfo_ChangeName_Activity.this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().patchUpdateUsername(this, this, token, edt_username.getText().toString());
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    public void succeeded(JSONObject output) {
        // A live token here means the reply is to the username update; otherwise the reply is
        // treated as the refresh response.
        if (Utility.isLifeToken(Setting_Account_UserInfo_ChangeName_Activity.this)) {

            // The edited name is stored under the same "username" key that onCreate reads, so the
            // screen opens with the new name next time.
            Utility.getSavedPref(Setting_Account_UserInfo_ChangeName_Activity.this).saveString("username", edt_username.getText().toString());

            String message = output.optString("message");
            // The dialog shows the server's message with a single OK button; tapping it dismisses
            // the dialog and finishes this screen with the closing animation.
            AlertVerticalDialog alertDialog = new AlertVerticalDialog(this, null, message, null, getString(R.string.ok), R.color.colorMain,R.color.colorMain) {
                @Override
                public void onClickButton(int getIndex) {
                    dismiss();
                    finish();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                }
            };
            if (alertDialog.getWindow() != null) {
                // A transparent window background means only the dialog's own layout is drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            alertDialog.show();
            // Back presses and outside touches cannot dismiss the dialog, so leaving the screen
            // goes through the OK button.
            alertDialog.setCancelable(false);

        } else {
            // The refreshed token is saved before the update is repeated, so the retry reads the
            // new access token from preferences.
            Utility.saveRefreshToken(Setting_Account_UserInfo_ChangeName_Activity.this, output);
            updateNickName();
        }
    }

    @Override
    public void succeedGetArray(JSONArray output) {

    }

    @Override
    public void failed(String output, int status_code) {
        // With a live token the failure is a server error and is parsed for display; otherwise it
        // is reported as being offline.
        if (Utility.isLifeToken(Setting_Account_UserInfo_ChangeName_Activity.this)) {
            Utility.parseError(this, output);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
