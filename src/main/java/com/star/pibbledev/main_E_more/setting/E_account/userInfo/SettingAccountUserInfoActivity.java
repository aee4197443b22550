/*
 * Shows the signed-in user's account details and sends edits to the name and phone screens. Each
 * resume hides the info panel and asks the server for the profile. The reply arrives in succeeded,
 * which either fills the panel through parseProfile or, when the access token had expired, stores
 * the refreshed token and asks again. parseProfile records in isPhoneNumber whether a phone number
 * exists, and onClick reads that flag to choose between a confirmation dialog and the phone
 * verification screen. The panel becomes visible only after a profile is parsed without a JSON
 * error.
 */
package com.star.pibbledev.main_E_more.setting.E_account.userInfo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.services.verify.VerifyPhoneActivity;
import com.star.pibbledev.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountUserInfoActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = "pbbSettingAccountUserInfoActivity";

    ImageButton img_back;
    LinearLayout linear_userInfo;
    RelativeLayout relative_name;
    RelativeLayout relative_phone;
    TextView txt_userEmo, txt_username1, txt_email, txt_username2, txt_phoneNumber;
    AvatarImageView img_user;
    EditText edt_username;

    String email;
    /**
     * Set by parseProfile and read by onClick to decide whether tapping the phone row offers to
     * change an existing number or starts verification of a new one; stays false until a profile
     * with a phone has been parsed.
     */
    boolean isPhoneNumber = false;
    /**
     * Original text colors of the phone label, captured in onCreate before any change, so
     * parseProfile can restore them after showing the pink placeholder; parseProfile runs on every
     * resume, so the label can switch between both states.
     */
    ColorStateList phoneNumberColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_userinfo);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_userInfo = findViewById(R.id.linear_userInfo);

        relative_name = findViewById(R.id.relative_name);
        relative_name.setOnClickListener(this);
        relative_phone = findViewById(R.id.relative_phone);
        relative_phone.setOnClickListener(this);

        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username1 = findViewById(R.id.txt_username1);
        txt_email = findViewById(R.id.txt_email);
        txt_username2 = findViewById(R.id.txt_username2);
        txt_phoneNumber = findViewById(R.id.txt_phoneNumber);
        phoneNumberColor = txt_phoneNumber.getTextColors();

        img_user = findViewById(R.id.img_user);

        edt_username = findViewById(R.id.edt_username);
    }

    /**
     * Offline, nothing is sent and the panel stays hidden. With a live token the profile is
     * requested; otherwise a token refresh is requested with this activity as listener, and
     * succeeded calls this method again once the new token is saved.
     */
    public void getProfile() {
        if (Utility.isOnNetwork(this)) {
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getProfile(this, this, token);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * A null result is logged and ignored. getString throws JSONException when username, avatar,
     * sns_type, phone or email is absent, which skips every later step, including showing the
     * panel.
     */
    public void parseProfile(JSONObject objResult) {

        if (objResult == null) {
            MLog.e(TAG + ", parseProfile : objResult is null. just return!");
            return;
        }

        try {
            JSONObject object = new JSONObject(objResult.toString());
            final String username = object.getString("username");
            final String avatar = object.getString("avatar");
            final String sns_type = object.getString("sns_type");
            final String phone = object.getString("phone");
            email = object.getString("email");

            txt_username1.setText(username);
            txt_username2.setText(username);
            txt_email.setText(email);

            // An avatar of the text "null" (what getString yields for a JSON null) or an empty
            // string means no image, so a colored circle with text derived from the name is shown
            // instead.
            if (avatar.equals("null") || avatar.equals("")) {
                // The username length, capped at 14, picks the background color: "alexander" gives
                // index 9, and any name of 14 or more characters gives index 14.
                int len = Math.min(object.getString("username").length(), 14);
                txt_userEmo.setVisibility(View.VISIBLE);
                img_user.setState(1);
                img_user.setAvatarBackgroundColor(getColor(Globals.g_aryColors[len]));
                txt_userEmo.setVisibility(View.VISIBLE);
                txt_userEmo.setText(Utility.getUserEmoName(username));
            } else {
                Glide.with(this).load(object.getString("avatar")).into(img_user);
                img_user.setState(2);
                txt_userEmo.setVisibility(View.GONE);
            }

            // Only the text "null" counts as no phone and shows the pink prompt. Any other value
            // needs a country object with phonecode, or getJSONObject throws and the panel stays
            // hidden; phonecode 82 and phone 1012345678 display as "+82 1012345678".
            if (phone.equals("null")) {
                isPhoneNumber = false;
                txt_phoneNumber.setText(getString(R.string.add_phonenumber));
                txt_phoneNumber.setTextColor(getColor(R.color.pink_swan));
            } else {
                isPhoneNumber = true;
                JSONObject jsonCountry = object.getJSONObject("country");
                String phonecode = jsonCountry.getString("phonecode");

                txt_phoneNumber.setText(String.format("+%s %s", phonecode, phone));
                txt_phoneNumber.setTextColor(phoneNumberColor);
            }

            // The switch below puts the sign-in provider's icon at the end of the email line; any
            // value not listed, including "email", gets the default email icon.
            MLog.h(TAG + "parseProfile , snsType=" + sns_type);

            //KAKAO, FACEBOOK, GOOGLE, APPLE, EMAIL
            switch (sns_type) {
                case "kakaotalk":
                    txt_email.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.size_icon_social_kakaotalk), null);
                    break;
                case "facebook":
                    txt_email.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.size_icon_social_facebook), null);
                    break;
                case "google":
                    txt_email.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.size_icon_social_google), null);
                    break;
                case "apple":
                    txt_email.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.size_icon_social_apple), null);
                    break;
                default:
                    txt_email.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.size_icon_social_email), null);
                    break;
            }

            // Revealed only after every field above is set, so a failed parse leaves the panel as
            // onResume hid it.
            linear_userInfo.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden on every resume so that old values are not shown while the profile, which the
        // name or phone screens may have changed, is loaded again.
        linear_userInfo.setVisibility(View.GONE);
        getProfile();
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
        } else if (v == relative_name) {
            Intent intent = new Intent(SettingAccountUserInfoActivity.this, SettingAccountUserInfoChangeNameActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_phone) {
            // With a number on file, the user must first confirm the change; without one, phone
            // verification starts directly.
            if (isPhoneNumber) {
                AlertHorizontalDialog alertPinCodeDialog = new AlertHorizontalDialog(this, null, getString(R.string.change_phonenum_message), getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int nPosition) {
                        // Position 1 is the OK button; it opens the pin code screen in email mode
                        // with the address currently shown in txt_email. Either button dismisses
                        // the dialog.
                        if (nPosition == 1 /*OK*/) {
                            Intent intent = new Intent(SettingAccountUserInfoActivity.this, SettingAccountUserInfoVerifyPinCodeActivity.class);
                            intent.putExtra("activity_type", "email");
                            intent.putExtra("email", txt_email.getText().toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        }
                        dismiss();
                    }
                };
                // Clears the window background so only the dialog's own layout is drawn; getWindow
                // can return null, hence the check.
                if (alertPinCodeDialog.getWindow() != null) {
                    alertPinCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                alertPinCodeDialog.show();
                alertPinCodeDialog.setCancelable(true);
            } else {
                Intent intent = new Intent(SettingAccountUserInfoActivity.this, VerifyPhoneActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // One callback receives both profile replies and token-refresh replies; token liveness at
        // the time the reply arrives tells them apart.
        if (Utility.isLifeToken(this)) {
            parseProfile(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);
            getProfile();
        }
    }

    @Override
    public void failed(String strError, int nCodeError) {
        // Only the error text is passed on; the numeric code is not used.
        Utility.parseError(SettingAccountUserInfoActivity.this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
}
