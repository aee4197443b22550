/*
 * Edits the user's first name, last name, website and description, and lets the user pick new
 * cover and avatar images in a separate picker screen. Confirming sends the text fields first, and
 * succeeded then chains the uploads: the background image if isIMGChanged_Background is set, then
 * the avatar if isIMGChanged_Avatar is set, and the screen finishes when nothing is left.
 * requestType records which request is in flight, so the shared succeeded and failed callbacks
 * know which step answered, and after a token refresh which request to send again. Image locations
 * are kept in the preferences "wall_cover" and "avatar", and leaving without saving writes the
 * values passed in by intent back into them.
 */
package com.star.pibbledev.main_D_profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditDescriptionActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Values for requestType, one for each of the three server calls this screen makes.
     */
    private static final String REQUEST_POST_UPDATE_PROFILE = "request_post_update_profile";
    private static final String REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE = "request_upload_profile_avatar_image";
    private static final String REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE = "request_upload_profile_background_image";
    ImageButton img_back, img_check;
    ImageView img_cover;
    private AvatarImageView img_avatar;
    TextView txt_userEmo;
    TextView txt_des_length;
    /**
     * Public and static, so another screen can set them while this one stays alive; isIMGChanged
     * decides whether any upload follows the text save, and the two flags below it choose which
     * images are sent.
     */
    public static boolean isIMGChanged = false;
    public static boolean isIMGChanged_Background = false, isBackgroundRemoved = false;
    public static boolean isIMGChanged_Avatar = false, isAvatarRemoved = false;
    EditText edt_firstname, edt_lastname, edt_website, edt_des;
    String profile_background, profile_img, profile_username;
    /**
     * Must be set before each request goes out, since succeeded routes the response by this value
     * alone.
     */
    String requestType = "";
    AlertView mAlertView;
    String str_description = "";
    /**
     * Field values captured when the update is sent and written to preferences only after the
     * server accepts it.
     */
    String firstname, lastname, website, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit_description);
        setLightStatusBar();
        // Each edit starts with no image picked; the picker marks the images picked in this edit.
        isIMGChanged = isIMGChanged_Background = isIMGChanged_Avatar = false;

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_check = findViewById(R.id.img_check);
        img_check.setOnClickListener(this);
        img_cover = findViewById(R.id.img_cover);
        img_cover.setOnClickListener(this);
        img_avatar = findViewById(R.id.img_avatar);
        img_avatar.setOnClickListener(this);
        txt_userEmo = findViewById(R.id.txt_userEmo);

        txt_des_length = findViewById(R.id.txt_des_length);
        txt_des_length.setText(getString(R.string.num_0_200));
        edt_firstname = findViewById(R.id.edt_firstname);
        edt_lastname = findViewById(R.id.edt_lastname);
        edt_website = findViewById(R.id.edt_website);
        edt_des = findViewById(R.id.edt_des);

        // The caller must pass both image extras, because the checks below call equals on them;
        // both the text "null" and the empty string mean there is no image.
        profile_background = getIntent().getStringExtra("profile_background");
        profile_img = getIntent().getStringExtra("profile_img");
        profile_username = getIntent().getStringExtra("profile_username");

        if (!profile_background.equals("null") && !profile_background.equals("")) {
            Glide.with(this).load(profile_background).into(img_cover);
        }

        if (!profile_img.equals("null") && !profile_img.equals("")) {
            Glide.with(this).load(profile_img).into(img_avatar);
            img_avatar.setState(2);
            txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            // With no avatar, the placeholder colour is picked by name length capped at 14, so
            // g_aryColors needs at least 15 entries; for example "anna" picks index 4, a
            // 20-character name picks 14, and a null name picks 0.
            int length = profile_username != null ? Math.min(profile_username.length(), 14) : 0;
            txt_userEmo.setVisibility(View.VISIBLE);
            img_avatar.setState(1);
            img_avatar.setAvatarBackgroundColor(getColor(Globals.g_aryColors[length]));
            txt_userEmo.setText(Utility.getUserEmoName(profile_username));
        }

        // The text "null" marks a missing description; otherwise it fills the box and the counter,
        // so a 35-character text shows "35/200".
        if (!Objects.equals(getIntent().getStringExtra("profile_description"), "null")) {
            str_description = getIntent().getStringExtra("profile_description");
            edt_des.setText(str_description);
            txt_des_length.setText(String.format(Locale.KOREA, "%d/200", str_description.length()));
        }

        // A preference stored as the text "null" leaves its field blank.
        if (!Utility.getReadPref(this).getStringValue("first_name").equals("null"))
            edt_firstname.setText(Utility.getReadPref(this).getStringValue("first_name"));

        if (!Utility.getReadPref(this).getStringValue("last_name").equals("null"))
            edt_lastname.setText(Utility.getReadPref(this).getStringValue("last_name"));

        if (!Utility.getReadPref(this).getStringValue("site_name").equals("null"))
            edt_website.setText(Utility.getReadPref(this).getStringValue("site_name"));

        // Text equal to a single space is replaced by nothing, and all other input is returned
        // unchanged, without the parent listener's digit rules; setFilters replaces the whole
        // filter array of each field.
        InputFilter[] spFilter = new InputFilter[]{new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return source;
            }
        }};
        edt_firstname.setFilters(spFilter);
        edt_lastname.setFilters(spFilter);
        edt_website.setFilters(spFilter);

        edt_des.addTextChangedListener(new DesTextWatcher());
    }

    /**
     * Refreshes the counter after every edit; it only counts characters and does not stop input
     * past 200.
     */
    private class DesTextWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            txt_des_length.setText(String.format(Locale.KOREA, "%d/200", s.toString().length()));
        }
    }

    /**
     * With no network nothing happens and no progress HUD is shown; requestType is set before the
     * token check so that the refresh response resends this same call.
     */
    private void postUpdateProfile() {
        if (Utility.isOnNetwork(this)) {
            showHUD();

            requestType = REQUEST_POST_UPDATE_PROFILE;

            if (Utility.isLifeToken(this)) {
                // Names and website are trimmed, but the description is sent exactly as typed.
                firstname = edt_firstname.getText().toString().trim();
                lastname = edt_lastname.getText().toString().trim();
                website = edt_website.getText().toString().trim();
                description = edt_des.getText().toString();
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUpdateProfile(ProfileEditDescriptionActivity.this,
                        this, access_token, description, firstname, lastname, website);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Sends the image location held in preference "wall_cover" under the field name "wall_cover";
     * it shows no HUD because it only runs from succeeded while the HUD from the text save is
     * still up.
     */
    private void uploadProfileBackgroundImage() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE;

            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                String background_url = Utility.getReadPref(this).getStringValue("wall_cover");
                ServerRequest.getSharedServerRequest().uploadProfileImage(ProfileEditDescriptionActivity.this,
                        this, access_token, background_url, "wall_cover",
                        BackendAPI.updateWallCover);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Works like the background upload but reads preference "avatar" and sends to the avatar
     * endpoint; it is always the last step in the chain.
     */
    private void uploadProfileAvatarImage() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE;

            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                String avatar = Utility.getReadPref(this).getStringValue("avatar");
                ServerRequest.getSharedServerRequest().uploadProfileImage(ProfileEditDescriptionActivity.this,
                        this, access_token, avatar, "avatar",
                        BackendAPI.updateUserAvatar);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Shows a one-option sheet; choosing it opens the picker with type "cover" or "user", which
     * tells the picker which image the pick is for.
     */
    private void profileImageDialog(String type) {
        if (mAlertView != null)
            mAlertView = null;

        mAlertView = new AlertView(this, new String[]{getString(R.string.choose_from_gallery)}, null, (alert, position) -> {
            if (position == 0) {
                Intent intent = new Intent(this, ProfileEditPhotoPickerActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                overridePendingTransition(R.anim.top_in, R.anim.top_out);
            }
        });
        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Each return hides the HUD; when g_userInfoChanged is set, the images are reloaded from
     * preferences, so a picture chosen in the picker shows here before it is uploaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideHUD();

        if (Constants.g_userInfoChanged) {
            if (!Utility.getReadPref(this).getStringValue("wall_cover").equals("")) {
                Glide.with(this).load(Utility.getReadPref(this).getStringValue("wall_cover")).into(img_cover);
            }
            if (!Utility.getReadPref(this).getStringValue("avatar").equals("")) {
                Glide.with(this).load(Utility.getReadPref(this).getStringValue("avatar")).into(img_avatar);
                // A loaded picture uses state 2 and hides the emoji text that the placeholder
                // uses.
                img_avatar.setState(2);

                txt_userEmo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Undoes the image picks by restoring the URLs the screen opened with, and clears the change
     * flags so later screens do not reload unsaved images.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Constants.g_userInfoChanged = false;
        isIMGChanged = false;
        Utility.getSavedPref(this).saveString("wall_cover", profile_background);
        Utility.getSavedPref(this).saveString("avatar", profile_img);

        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Same reset as the system back button.
        if (v == img_back) {
            Constants.g_userInfoChanged = false;
            isIMGChanged = false;
            Utility.getSavedPref(this).saveString("wall_cover", profile_background);
            Utility.getSavedPref(this).saveString("avatar", profile_img);

            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_check) {
            // Set before the request, so onResume reloads images from preferences if the screen is
            // shown again before it finishes.
            Constants.g_userInfoChanged = true;
            postUpdateProfile();
        } else if (v == img_cover) {
            profileImageDialog("cover");
        } else if(v == img_avatar) {
            profileImageDialog("user");
        }
    }

    /**
     * A failure at any step hides the HUD and keeps the screen open, and any uploads after the
     * failed step are not sent.
     */
    @Override
    public void failed(String strErr, int nErrCode) {
        hideHUD();
        Utility.parseError(this, strErr);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // While the token is still valid the response belongs to requestType; otherwise it is
        // taken as a token refresh response and the same request is sent again. For example, with
        // both images picked, the text save leads to the background upload, then the avatar
        // upload, then finish: three requests in all.
        if (Utility.isLifeToken(this)) {

            Constants.g_isChanged = true;
            switch (requestType) {
                case REQUEST_POST_UPDATE_PROFILE:
                    Utility.getSavedPref(this).saveString("first_name", firstname);
                    Utility.getSavedPref(this).saveString("last_name", lastname);
                    // Saved under keys other than the "site_name" read in onCreate.
                    Utility.getSavedPref(this).saveString("edit_profile_website", website);
                    Utility.getSavedPref(this).saveString("edit_profile_des", description);

                    if (!isIMGChanged) {
                        hideHUD();
                        finish();
                        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    } else {
                        if (isIMGChanged_Background) {
                            uploadProfileBackgroundImage();
                        } else if (isIMGChanged_Avatar) {
                            uploadProfileAvatarImage();
                        } else {
                            hideHUD();
                            finish();
                            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        }
                    }
                    break;
                case REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE:
                    try {
                        // Reads media.url from the response; if the JSON lacks it, the preference
                        // keeps its earlier value and the chain still goes on.
                        JSONObject resultData = (JSONObject) objResult.get("media");
                        String url = resultData.getString("url");
                        Utility.getSavedPref(this).saveString("wall_cover", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (isIMGChanged_Avatar) {
                        uploadProfileAvatarImage();
                    } else {
                        hideHUD();
                        finish();
                        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    }
                    break;
                case REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE:
                    try {
                        JSONObject resultData = (JSONObject) objResult.get("media");
                        String url = resultData.getString("url");
                        Utility.getSavedPref(this).saveString("avatar", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideHUD();
                    finish();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    break;
            }
        } else {
            // Stores the refreshed token, then repeats the request that had stopped for the
            // refresh.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_POST_UPDATE_PROFILE:
                    postUpdateProfile();
                    break;
                case REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE:
                    uploadProfileBackgroundImage();
                    break;
                case REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE:
                    uploadProfileAvatarImage();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }
}
