/*
 * Lets the user edit their first and last name, website and description, and change the cover and
 * avatar images, then saves everything through the shared ServerRequest. onCreate fills the views
 * from intent extras and stored preferences. Tapping the check button posts the text fields. Each
 * success in succeeded then starts the next request (cover upload, then avatar upload) according
 * to the public static change flags, and the screen finishes at the end. Cancelling writes the
 * original image values back into the "wall_cover" and "avatar" preferences.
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
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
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

public class Profile_Edit_Description_Activity extends BaseActivity implements View.OnClickListener, RequestListener {
    ImageButton img_back, img_check;
    ImageView img_cover;

    private AvatarImageView img_avatar;
    TextView txt_userEmo, txt_des_length;

    EditText edt_firstname, edt_lastname, edt_website, edt_des;

    String str_description = "";
    String firstname, lastname, website, description;
    String profile_username;

    /**
     * Public static, so any class can set these flags; the upload chain in succeeded reads
     * isIMGChanged, isIMGChanged_Background and isIMGChanged_Avatar to decide which uploads follow
     * the profile update.
     */
    public static boolean isIMGChanged = false;
    public static boolean isBackgroundRemoved = false;
    public static boolean isAvatarRemoved = false;
    public static boolean isIMGChanged_Avatar = false;
    public static boolean isIMGChanged_Background = false;
    /**
     * Image values passed in by the intent; both back paths write them back to the preferences, so
     * image choices are dropped when the user cancels.
     */
    String profile_background, profile_img;

    /**
     * One listener handles every response, so requestType holds one of these keys to tell
     * succeeded which request just finished.
     */
    private static final String REQUEST_POST_UPDATE_PROFILE = "request_post_update_profile";
    private static final String REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE = "requeest_upload_profile_background_image";
    private static final String REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE = "requeest_upload_profile_avatar_image";
    String requestType = "";

    AlertView mAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit_description);
        setLightStatusBar();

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

        profile_background = getIntent().getStringExtra("profile_background");
        profile_img = getIntent().getStringExtra("profile_img");

        profile_username = getIntent().getStringExtra("profile_username");


        // A literal "null" string and an empty string both mean there is no cover; otherwise Glide
        // loads the URL or path into the cover view.
        if (!profile_background.equals("null") && !profile_background.equals("")) {
            Glide.with(this).load(profile_background).into(img_cover);
        }

        if (!profile_img.equals("null") && !profile_img.equals("")) {
            Glide.with(this).load(profile_img).into(img_avatar);
            // state 2: show the loaded image
            img_avatar.setState(2);
            txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            int id;
            if (profile_username != null) {
                // Picks the placeholder colour by username length, capped at 14; for example
                // "alex" gives index 4, a 20-character name gives 14, and a null username gives 0.
                id = Math.min(profile_username.length(), 14);
            } else {
                id = 0;
            }
            txt_userEmo.setVisibility(View.VISIBLE);
            // state 1: show the colored placeholder
            img_avatar.setState(1);
            img_avatar.setAvatarBackgroundColor(getColor(Utility.g_aryColors[id]));
            txt_userEmo.setText(Utility.getUserEmoName(profile_username));

        }

        // Objects.equals tolerates a null extra; the description is shown unless it is the literal
        // "null", and the counter starts at its length.
        if (!Objects.equals(getIntent().getStringExtra("profile_description"), "null")) {

            str_description = getIntent().getStringExtra("profile_description");
            edt_des.setText(str_description);
            txt_des_length.setText(String.format(Locale.KOREA, "%d/200", str_description.length()));
        }

        // Stored names and website use the literal "null" to mean unset, so those fields stay
        // empty in that case.
        if (!Utility.getReadPref(this).getStringValue("first_name").equals("null")) {
            edt_firstname.setText(Utility.getReadPref(this).getStringValue("first_name"));

        }

        if (!Utility.getReadPref(this).getStringValue("last_name").equals("null")) {
            edt_lastname.setText(Utility.getReadPref(this).getStringValue("last_name"));

        }

        if (!Utility.getReadPref(this).getStringValue("site_name").equals("null")) {
            edt_website.setText(Utility.getReadPref(this).getStringValue("site_name"));
        }

        // Drops a typed single space, passes everything else through
        DigitsKeyListener keyListener = new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is compared, so pasting "a b" passes unchanged; only a
                // chunk that is exactly one space is removed.
                if (source.equals(" ")) {
                    return "";
                }
                return source;
            }
        };

        // setFilters replaces any filters the field already had, so only this space filter
        // applies; one instance is shared by all three fields.
        edt_firstname.setFilters(new InputFilter[]{keyListener});
        edt_lastname.setFilters(new InputFilter[]{keyListener});
        edt_website.setFilters(new InputFilter[]{keyListener});

        edt_des.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the whole text after every edit; 37 characters shows "37/200". The
                // counter only displays the length and does not cut the text.
                txt_des_length.setText(String.format(Locale.KOREA, "%d/200", editable.toString().length()));
            }
        });

    }

    /**
     * requestType must be set before the call so succeeded takes the profile branch. The field
     * values are copied into members so succeeded can save them to preferences after the server
     * accepts them.
     */
    private void postUpdateProfile() {
        requestType = REQUEST_POST_UPDATE_PROFILE;

        firstname = edt_firstname.getText().toString();
        lastname = edt_lastname.getText().toString();
        website = edt_website.getText().toString();
        description = edt_des.getText().toString();

        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postUpdateProfile(this, this, access_token, description, firstname, lastname, website);
    }

    /**
     * Uploads whatever the "wall_cover" preference holds, under the form field name "wall_cover",
     * to the cover endpoint.
     */
    private void uploadProfileBackgroundImage() {
        requestType = REQUEST_UPLOAD_PROFILE_BACKGROUND_IMAGE;

        String token = Utility.getReadPref(this).getStringValue("access_token");
        String wall_cover = Utility.getReadPref(this).getStringValue("wall_cover");
        ServerRequest.getSharedServerRequest().uploadProfileImage(this, this, token, wall_cover, "wall_cover", BackendAPI.update_wall_cover);

    }

    /**
     * Uploads the "avatar" preference value under field name "avatar" to the avatar endpoint; the
     * response is handled in the avatar branch of succeeded.
     */
    private void uploadProfileAvatarImage() {
        requestType = REQUEST_UPLOAD_PROFILE_AVATAR_IMAGE;

        String token = Utility.getReadPref(this).getStringValue("access_token");
        String avatar = Utility.getReadPref(this).getStringValue("avatar");

        ServerRequest.getSharedServerRequest().uploadProfileImage(this, this, token, avatar, "avatar", BackendAPI.update_user_avatar);
    }

    /**
     * Shows an action sheet with one item plus Cancel. Position 0 opens the photo picker with
     * "cover" or "user" as its type; any earlier dialog reference is replaced.
     */
    private void profileImageDialog(String imageType) {
        if (mAlertView != null) {
            mAlertView = null;
        }

        mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.choose_from_gallery)}, null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(Profile_Edit_Description_Activity.this, Profile_Edit_PhotoPicker_Activity.class);
                    intent.putExtra("type", imageType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.top_in, R.anim.top_out);
                }

            }
        });
        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    @Override
    public void succeedGetArray(JSONArray resArray) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any progress HUD left showing when this screen comes back to the front.
        hideHUD();
        // When the flag is set, the images are reloaded from the preferences, so values stored
        // there while this screen was hidden show up. Empty values leave the current images alone.
        if (Constants.g_userInfoChanged) {
            if (!Utility.getReadPref(this).getStringValue("wall_cover").equals("")) {
                Glide.with(this).load(Utility.getReadPref(this).getStringValue("wall_cover")).into(img_cover);
            }

            if (!Utility.getReadPref(this).getStringValue("avatar").equals("")) {
                Glide.with(this).load(Utility.getReadPref(this).getStringValue("avatar")).into(img_avatar);
                img_avatar.setState(2);
                txt_userEmo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does the same as the back button: it clears the change flags and restores the original image
     * preferences before finishing.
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
    public void onClick(View view) {
        if (view == img_back) {
            Constants.g_userInfoChanged = false;
            isIMGChanged = false;
            Utility.getSavedPref(this).saveString("wall_cover", profile_background);
            Utility.getSavedPref(this).saveString("avatar", profile_img);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == img_check) {
            // The HUD stays up until succeeded reaches a finish or failed hides it.
            showHUD();
            if (Utility.isLifeToken(this)) {
                Constants.g_userInfoChanged = true;
                postUpdateProfile();
            } else {
                // If the token is expired, it is refreshed with this activity as the listener. The
                // refresh response then arrives in succeeded's else branch, which saves the new
                // token and posts the update.
                Utility.requestRefreshToken(this, this);
            }
        } else if (view == img_cover) {
            profileImageDialog("cover");
        } else if (view == img_avatar) {
            profileImageDialog("user");
        }
    }

    /**
     * A dead token at this point means resObj is a token refresh response rather than a reply to
     * one of this screen's requests.
     */
    @Override
    public void succeeded(JSONObject resObj) {
        if (Utility.isLifeToken(Profile_Edit_Description_Activity.this)) {
            Constants.g_isChanged = true;

            switch (requestType) {
                case REQUEST_POST_UPDATE_PROFILE:

                    Utility.getSavedPref(this).saveString("first_name", this.firstname);
                    Utility.getSavedPref(this).saveString("last_name", this.lastname);
                    Utility.getSavedPref(this).saveString("edit_profile_website", this.website);
                    Utility.getSavedPref(this).saveString("edit_profile_des", this.description);

                    // Runs the chain profile, then cover (if flagged), then avatar (if flagged),
                    // then finish. With both image flags set, succeeded runs three times and
                    // requestType changes on each call.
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
                        hideHUD();

                        // The server's media.url replaces the stored cover value. A JSON error is
                        // only logged, and the chain still goes on.
                        JSONObject updateResponse = (JSONObject) resObj.get("media");
                        String url = updateResponse.getString("url");
                        Utility.getSavedPref(this).saveString("wall_cover", url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The cover branch goes on to the avatar upload when it is flagged; otherwise
                    // it finishes here.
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
                        // Stores the uploaded avatar URL from media.url. The avatar upload is
                        // always last in the chain, so the screen finishes whether or not parsing
                        // worked.
                        JSONObject updateResponse = (JSONObject) resObj.get("media");
                        String url = updateResponse.getString("url");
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
            // Stores the refreshed token from this response, then sends the profile update that
            // the expired token held back.
            Utility.saveRefreshToken(this, resObj);
            postUpdateProfile();
        }
    }

    @Override
    public void failed(String errMsg, int statusCode) {
        hideHUD();
        // With a live token the error text is shown through parseError; otherwise isNetworkOffline
        // is called instead.
        if (Utility.isLifeToken(Profile_Edit_Description_Activity.this)) {
            Utility.parseError(Profile_Edit_Description_Activity.this, errMsg);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
