/*
 * Lets the user edit their username and send it to the server. The field is prefilled from saved
 * preferences, and NameTextWatcher enables the Done button only while the text has at least six
 * characters. Done sends the update request. succeeded then saves the new name locally and shows
 * the server's message, or, after a token refresh, sends the request again.
 */
package com.star.pibbledev.main_E_more.setting.E_account.userInfo;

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
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAccountUserInfoChangeNameActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    LinearLayout linear_done;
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
        // Done starts disabled and grey; the watcher is attached after the name is prefilled, so
        // only an edit can enable it.
        linear_done.setEnabled(false);
        txt_done.setTextColor(getColor(R.color.grey_808080));
        edt_username = findViewById(R.id.edt_username);
        edt_username.setText(Utility.getReadPref(this).getStringValue("username"));
        edt_username.setSelection(edt_username.length());
        edt_username.addTextChangedListener(new NameTextWatcher());
    }

    private class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Every change rechecks the length: "sam" (3) keeps Done grey and disabled, while
            // "samuel" (6) enables it in the main color, and deleting back below six disables it
            // again.
            int len = charSequence.toString().length();
            if (len >= 6) {
                linear_done.setEnabled(true);
                txt_done.setTextColor(getColor(R.color.colorMain));
            } else {
                linear_done.setEnabled(false);
                txt_done.setTextColor(getColor(R.color.grey_808080));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Does nothing when offline. An expired token leads to a refresh request whose reply reaches
     * succeeded, which saves the token and calls this method again; the name is read from the
     * field at send time.
     */
    private void updateNickName() {
        if (Utility.isOnNetwork(this)) {
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().patchUpdateUsername(this, this, token, edt_username.getText().toString());
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }

    }

    @Override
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

    @Override
    public void succeeded(JSONObject objResult) {

        // Token liveness when the reply arrives separates the update reply from a refresh reply.
        if (Utility.isLifeToken(this)) {

            // The saved name is read from the field at reply time; it is the value this screen
            // prefills next time.
            Utility.getSavedPref(this).saveString("username", edt_username.getText().toString());

            // optString gives an empty string when the reply has no message.
            final String message = objResult.optString("message");

            AlertVerticalDialog alertDialog = new AlertVerticalDialog(this, null, message, null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int nPosition) {
                    dismiss();
                    finish();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                }
            };
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertDialog.show();
            // Not cancelable, so the screen closes only through the OK button, which dismisses the
            // dialog and finishes the activity.
            alertDialog.setCancelable(false);

        } else {
            Utility.saveRefreshToken(this, objResult);
            updateNickName();
        }
    }

    @Override
    public void failed(String strError, int nCodeError) {
        Utility.parseError(SettingAccountUserInfoChangeNameActivity.this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }
}
