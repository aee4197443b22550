/*
 * Loads the signed-in user's profile from the server and shows the name, email, avatar or colored
 * initials, phone number and login type. The details panel stays hidden until a response is
 * parsed. A profile fetch starts in onCreate and again in onResume. Both the fetch and the token
 * refresh report back through the same succeeded and failed callbacks, which check whether the
 * token is still valid to tell a profile reply from a refresh reply. Taps on the rows open the
 * change-name, phone-verification and change-password screens.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.Auth_VerifyPhone_Activity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Account_UserInfo_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String REQUEST_GET_PROFILE = "request_get_profile";

    ImageButton img_back;
    LinearLayout linear_userInfo;
    RelativeLayout relative_name, relative_phone, relative_change_password;

    TextView txt_userEmo, txt_username1, txt_email, txt_username2, txt_phoneNumber;
    AvatarImageView img_user;
    ImageView img_sns;
    EditText edt_username;

    /**
     * Records which request is pending. succeeded parses the response only when this matches
     * REQUEST_GET_PROFILE.
     */
    private String requestType;
    /**
     * Set by parseProfile. It decides whether a phone tap asks for confirmation before changing
     * the number or goes straight to adding one.
     */
    boolean isPhoneNumber = false;

    /**
     * Filled from the profile response and passed to the change-password screen. It stays null
     * until a profile has been parsed.
     */
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_userinfo);

        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_userInfo = (LinearLayout) findViewById(R.id.linear_userInfo);


        relative_name = (RelativeLayout) findViewById(R.id.relative_name);
        relative_name.setOnClickListener(this);

        relative_phone = (RelativeLayout) findViewById(R.id.relative_phone);
        relative_phone.setOnClickListener(this);

        relative_change_password = (RelativeLayout) findViewById(R.id.relative_change_password);
        relative_change_password.setOnClickListener(this);



        txt_userEmo = (TextView) findViewById(R.id.txt_userEmo);
        txt_username1 = (TextView) findViewById(R.id.txt_username1);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_username2 = (TextView) findViewById(R.id.txt_username2);
        txt_phoneNumber = (TextView) findViewById(R.id.txt_phoneNumber);

        img_user = (AvatarImageView) findViewById(R.id.img_user);
        img_sns = (ImageView) findViewById(R.id.img_sns);
        edt_username = (EditText) findViewById(R.id.edt_username);

        // Hides the details panel until parseProfile has data to fill it.
        linear_userInfo.setVisibility(View.GONE);
        getProfile();
    }

    /**
     * If the access token is still valid, the profile is requested with it. Otherwise a token
     * refresh is requested instead, and succeeded saves the new token and calls this method again.
     */
    public void getProfile() {

        requestType = REQUEST_GET_PROFILE;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfile(this, this, token);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    public void parseProfile(JSONObject response){
        try {
            // Each getString call throws if its key is missing. The catch then skips the rest, so
            // the panel stays hidden.
            JSONObject obj = new JSONObject(response.toString());

            String userName = obj.getString("username");
            String avatar = obj.getString("avatar");
            String sns_type = obj.getString("sns_type");
            String phone = obj.getString("phone");

            email = obj.getString("email");

            //emo
            String userEmo = "";

            // text
            txt_username1.setText(userName);
            txt_username2.setText(userName);
            txt_email.setText(email);


            // image or emoji
            if (!avatar.equals("null") && !avatar.equals("")) {
                // Both the text "null" and an empty string count as no avatar and lead to the
                // initials badge.
                Glide.with(this).load(obj.getString("avatar")).into(img_user);

                img_user.setState(2);

                txt_userEmo.setVisibility(View.GONE);

            } else {
                // Uses the same capped index as the muted-users list, so one name maps to the same
                // color on both screens. For example, a 20-character name uses color 14.
                int index = Math.min(obj.getString("username").length(), 14);
                userEmo = Utility.getUserEmoName(obj.getString("username"));

                txt_userEmo.setVisibility(View.VISIBLE);
                img_user.setState(1);

                img_user.setAvatarBackgroundColor(getColor(Utility.g_aryColors[index]));

                txt_userEmo.setVisibility(View.VISIBLE);
                txt_userEmo.setText(userEmo);

            }

            // The literal text "null" means no phone is stored. Only in the other case is the
            // country object read.
            if (phone.equals("null")) {
                isPhoneNumber = false;
                txt_phoneNumber.setText(getString(R.string.add_phonenumber));
                txt_phoneNumber.setTextColor(getColor(R.color.pink_swan));
            } else {
                isPhoneNumber = true;

                JSONObject countryJson = obj.getJSONObject("country");
                String code = countryJson.getString("phonecode");
                // Prefixes the country code with a plus sign and a space. For example, code "44"
                // and phone "7700900" display as "+44 7700900".
                txt_phoneNumber.setText(String.format("+%s %s", code, phone));
            }

            //img_sns
            switch (sns_type) {
                // Any other login type leaves the icon unchanged.
                case "email":
                    img_sns.setImageResource(R.drawable.icon_social_email);
                    break;
                case "kakaotalk":
                    img_sns.setImageResource(R.drawable.icon_social_kakaotalk);
                    break;
                case "facebook":
                    img_sns.setImageResource(R.drawable.icon_social_facebook);
                    break;
            }


            // The panel is shown only after every field above has been read without an exception.
            linear_userInfo.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. Each return to this screen, such as coming back
        // from a screen opened here, hides the panel and fetches the profile again.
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

            Intent intent = new Intent(this, Setting_Account_UserInfo_ChangeName_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == relative_phone) {

            // With a number already stored, the user must confirm first and then verify by email
            // before the number can change.
            if (isPhoneNumber) {

                String message = getString(R.string.change_phonenum_message);
                AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null, message, getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {

                    @Override
                    public void onClickButton(int whichButton) {

                        // Only button index 1 opens the email PIN screen. Every button, including
                        // that one, dismisses the dialog.
                        if (whichButton == 1) {

                            Intent intent = new Intent(Setting_Account_UserInfo_Activity.this, Setting_Account_UserInfo_verify_PinCode_Activity.class);
                            intent.putExtra("activity_type", "email");
                            // The email is read from the on-screen text, which parseProfile filled
                            // from the same response as the email field.
                            intent.putExtra("email", txt_email.getText().toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                        }

                        dismiss();
                    }
                };

                if(dialog.getWindow() != null){
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                dialog.setCancelable(true);

            } else {
                // Without a stored number, the phone verification screen opens directly in its
                // check-verify mode.
                Intent intent = new Intent(this, Auth_VerifyPhone_Activity.class);
                intent.putExtra("activity_type", "type_check_phone_verify");
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

            }
        } else if (v == relative_change_password){
            Intent intent = new Intent(this, Setting_Account_UserInfo_ChangePassword_Activity.class);
            intent.putExtra("email", email);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * A valid token means this response is the profile reply. Otherwise it is treated as the
     * refresh reply, and its token is saved before the profile is requested again.
     */
    @Override
    public void succeeded(JSONObject response) {
        if(Utility.isLifeToken(this)){
            if (REQUEST_GET_PROFILE.equals(requestType)) {
                parseProfile(response);
            }
        }else {
            Utility.saveRefreshToken(this, response);
            getProfile();
        }
    }

    @Override
    public void failed(String response, int error) {
        // Failures while the token is valid go to the shared error parser. Otherwise the failed
        // request was the refresh, and the network-offline handling runs.
        if(Utility.isLifeToken(this)){
            Utility.parseError(this, response);
        }else {
            Utility.isNetworkOffline(this);
        }
    }

    /**
     * Array responses are not used on this screen, so they are ignored.
     */
    @Override
    public void succeedGetArray(JSONArray response) {
    }
}
