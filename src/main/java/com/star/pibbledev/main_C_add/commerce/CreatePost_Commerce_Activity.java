/*
 * Collects a digital-goods sale post (title, whole-number price, accepted terms and five licence
 * switches) and then runs the upload chain that publishes it. Every edit and the terms toggle call
 * changeStateNextButton, which enables Post only when all three checks hold. Switch values, title
 * and price go into the shared Utility.mainFeedParams.commerceModel. Tapping Post refreshes the
 * token, opens the dashboard, and then chains requests through succeeded(): post uuid, one media
 * uuid per file, each upload in turn, and finally putPosting. Progress and errors are reported
 * through the Constants globals.
 */
package com.star.pibbledev.main_C_add.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePost_Commerce_Activity extends BaseActivity implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener {
    /**
     * Names the step whose reply succeeded() handles next. Each request sets it just before it is
     * sent, so a reply is read as belonging to the most recent step.
     */
    private String requestType = "";
    // True while a token refresh reply is awaited, so that reply is told apart from other replies.
    private boolean awaitingRefresh = false;

    /**
     * These keys are only compared inside succeeded(), so only their distinctness matters, not
     * their text.
     */
    private static final String REQUEST_GET_REFRESH_TOKEN = "refresh_get_refresh_token";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_COMMERCE_MEDIA_FILE = "request_upload_commerce_media_file";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";


    // ui
    ImageView img_term;
    LinearLayout linear_post;
    TextView txt_post;
    EditText edt_title;
    EditText edt_price;
    ImageButton img_back;

    SwitchButton switch_downloadable;
    SwitchButton switch_commercial;
    SwitchButton switch_royalty;    // Loyalty
    SwitchButton switch_editorial;
    SwitchButton switch_exclusive;

    // data
    boolean isChecked = false;
    /**
     * isValid is set by the price watcher and hasTitle by the title watcher; together with
     * isChecked they decide whether Post is enabled.
     */
    boolean isValid = false;
    boolean hasTitle;

    /**
     * Stays 0 until levelListener gets the profile reply, and the price limits read it on every
     * price edit.
     */
    int mUserLevel; // user level

    /**
     * Counts finished uploads and doubles as the index of the next file to upload, so it must be
     * reset to 0 before a chain starts.
     */
    int cnt_mediaUploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_commerce);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        linear_post = findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        txt_post = findViewById(R.id.txt_post);

        edt_title = findViewById(R.id.edt_title);
        edt_price = findViewById(R.id.edt_price);

        switch_downloadable = findViewById(R.id.switch_downloadable);
        switch_downloadable.setOnCheckedChangeListener(this);
        switch_commercial = findViewById(R.id.switch_commercial);
        switch_commercial.setOnCheckedChangeListener(this);
        switch_royalty = findViewById(R.id.switch_royalty);
        switch_royalty.setOnCheckedChangeListener(this);
        switch_editorial = findViewById(R.id.switch_editorial);
        switch_editorial.setOnCheckedChangeListener(this);
        switch_exclusive = findViewById(R.id.switch_exclusive);
        switch_exclusive.setOnCheckedChangeListener(this);

        img_term = findViewById(R.id.img_term);
        img_term.setOnClickListener(this);

        // init state of view
        linear_post.setEnabled(false);
        txt_post.setTextColor(getColor(R.color.light_gray));
        img_term.setTag("0");

        changeStateNextButton();

        // set toggle state
        Utility.mainFeedParams.commerceModel.isCommercial = true;
        Utility.mainFeedParams.commerceModel.isLoyaltyFree = true;
        Utility.mainFeedParams.commerceModel.isEditorialUse = true;
        Utility.mainFeedParams.commerceModel.isExclusive = false;
        Utility.mainFeedParams.commerceModel.isDownloadable = false;
        edt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    double price = Double.parseDouble(editable.toString());

                    // upper price limit depends on the user level
                    if (price == 0 || price != Math.floor(price)) {
                        isValid = false;
                    } else if (mUserLevel >= 1 && mUserLevel <= 5) {
                        if (price < 10000)
                            isValid = true;
                        else
                            isValid = false;
                    } else if (mUserLevel > 5 && mUserLevel <= 10) {
                        if (price < 50000)
                            isValid = true;
                        else
                            isValid = false;
                    } else if (mUserLevel > 10) {
                        if (price < 100000)
                            isValid = true;
                        else
                            isValid = false;
                    }

                } else {
                    isValid = false;
                }
                changeStateNextButton();
            }
        });

        edt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasTitle = editable.toString().length() > 0;
                changeStateNextButton();
            }
        });

        // Runs after the watchers are attached; price edits made before the reply use level 0.
        getUserLevel();

    }

    private void getUserLevel() {
        // When the token has expired, a refresh is requested first, and levelListener calls this
        // method again with its reply.
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfile(levelListener, this, access_token);

        } else {
            Utility.requestRefreshToken(this, levelListener);
        }
    }

    // Answers the profile request apart from requestType, so that Post tapped before the profile
    // reply arrives keeps its own refresh reply in succeeded().
    private final RequestListener levelListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject object) {
            // The token state tells the two reply kinds apart. With a live token the reply is the
            // profile; otherwise it is the refresh payload, which is saved before retrying.
            if (Utility.isLifeToken(CreatePost_Commerce_Activity.this)) {
                if (object != null) {
                    mUserLevel = object.optInt("level");
                }
            } else {
                Utility.saveRefreshToken(CreatePost_Commerce_Activity.this, object);
                getUserLevel();
            }
        }

        @Override
        public void succeedGetArray(JSONArray array) {
        }

        @Override
        public void failed(String message, int failedStatus) {
            // Profile failures share the activity's error reporting, so they also set the failure
            // progress value and message.
            CreatePost_Commerce_Activity.this.failed(message, failedStatus);
        }
    };

    /**
     * Last link of the chain, reached only after every media file has been uploaded; its reply
     * sets the progress value shown in succeeded().
     */
    private void putPosting() {
        requestType = REQUEST_PUT_POSTING;
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putPosting(this, this, accessToken, "digital_goods", Utility.mainFeedParams);
    }

    // when change input value
    private void changeStateNextButton() {
        // All three conditions are required. Clearing the title, unticking the terms or entering
        // an invalid price disables Post again.
        if (isChecked && isValid && hasTitle) {
            linear_post.setEnabled(true);
            txt_post.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_post.setEnabled(false);
            txt_post.setTextColor(getColor(R.color.light_gray));
        }
    }

    // switch button listener
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The switch that changed is matched by identity, and only its own model field is updated.
        if (view == switch_downloadable)
            Utility.mainFeedParams.commerceModel.isDownloadable = isChecked;
        else if (view == switch_commercial)
            Utility.mainFeedParams.commerceModel.isCommercial = isChecked;
        else if (view == switch_royalty)
            Utility.mainFeedParams.commerceModel.isLoyaltyFree = isChecked;
        else if (view == switch_editorial)
            Utility.mainFeedParams.commerceModel.isEditorialUse = isChecked;
        else if (view == switch_exclusive) {
            Utility.mainFeedParams.commerceModel.isExclusive = isChecked;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish and sets the same exit animation used by the back button.
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    //OnclickListener
    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == img_term) {
            // change status of term - checking
            if (img_term.getTag().equals("0")) {
                img_term.setTag("1");
                img_term.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_check_term_checked));
                isChecked = true;
            } else {
                img_term.setTag("0");
                img_term.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_check_term_unchecked));
                isChecked = false;
            }

            // change state of next button
            changeStateNextButton();
        } else if (view == linear_post) {

            String title = edt_title.getText().toString();
            String price = edt_price.getText().toString();

            // set data
            Utility.mainFeedParams.commerceModel.name = title.trim();
            Utility.mainFeedParams.commerceModel.price = Integer.parseInt(price.trim());
            Utility.mainFeedParams.categoryId = 1;

            // post
            if (Utility.mainFeedParams.mediaPaths.size() > 0) {
                showHUD();
                requestType = REQUEST_GET_REFRESH_TOKEN;
                // Set together with requestType so the next reply is read as a refresh payload
                // rather than a step reply.
                awaitingRefresh = true;
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    // upload medias
    private void uploadMedia(int index) {
        // Reset at the start of each upload; the later assignments overwrite it depending on the
        // branch taken.
        Constants.g_progressValue = 0;

        requestType = REQUEST_UPLOAD_COMMERCE_MEDIA_FILE;
        // Each index must exist in both path lists. When their sizes differ, no upload is sent and
        // the chain stops here with the same progress value failed() uses.
        if (Utility.mainFeedParams.mediaPaths.size() != Utility.mainFeedParams.aryOriginalPaths.size()) {
            Constants.g_progressValue = 404;
            return;
        }
        // path of media file
        String mediaPath = Utility.mainFeedParams.mediaPaths.get(index);
        String originalPath = Utility.mainFeedParams.aryOriginalPaths.get(index);
        Constants.g_progressValue = 100;

        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        // The media uuid is taken from aryMediaTokens at the same index as the file, so tokens and
        // files are paired by position.
        ServerRequest.getSharedServerRequest().uploadCommerceMediaFile(this, this, accessToken, mediaPath, originalPath, Utility.mainFeedParams.postUuid, Utility.mainFeedParams.aryMediaTokens.get(index));
    }

    @Override
    public void succeeded(JSONObject object) {
        // Each response is routed by whether a token refresh is awaited. If none is, the reply belongs
        // to requestType; otherwise the reply is taken as a refresh-token payload, saved, and the
        // pending step is retried or resumed.
        if (!awaitingRefresh) {
            // Example with three files: the post uuid reply sends three media uuid requests; the
            // third uuid reply starts uploadMedia(0); upload replies 1 and 2 start indexes 1 and
            // 2; the third upload reply calls putPosting.
            switch (requestType) {
                case REQUEST_GET_POST_UUID:
                    String uuid = object.optString("uuid");
                    Utility.mainFeedParams.postUuid = uuid;
                    // A new list is created for each post, so the size check in the media uuid
                    // case counts only this post's tokens.
                    Utility.mainFeedParams.aryMediaTokens = new ArrayList<>();

                    requestType = REQUEST_GET_MEDIA_UUID;
                    String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                    // Every media uuid request goes out before any reply arrives. Tokens are
                    // appended in reply order, and that order decides which token goes with which
                    // file.
                    for (int i = 0; i < Utility.mainFeedParams.mediaPaths.size(); i++)
                        ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.media_UUID);
                    break;
                case REQUEST_GET_MEDIA_UUID:
                    String mediauuid = object.optString("uuid");
                    Utility.mainFeedParams.aryMediaTokens.add(mediauuid);
                    // Uploads start only once there is a token for every file, because uploadMedia
                    // reads the token at its index.
                    if (Utility.mainFeedParams.aryMediaTokens.size() == Utility.mainFeedParams.mediaPaths.size()) {
                        cnt_mediaUploading = 0;
                        uploadMedia(0);
                    }
                    break;

                case REQUEST_UPLOAD_COMMERCE_MEDIA_FILE:
                    cnt_mediaUploading++;
                    if (cnt_mediaUploading == Utility.mainFeedParams.mediaPaths.size()) {
                        putPosting();
                        // The counter is reset after the final upload so that a later chain starts
                        // from index 0.
                        cnt_mediaUploading = 0;
                    } else {
                        uploadMedia(cnt_mediaUploading);
                    }
                    break;
                case REQUEST_PUT_POSTING:
                    Constants.g_progressValue = 130;
                    break;
            }
        } else {
            // Refresh-payload path: the HUD shown by onClick is hidden and the flag is cleared
            // before the step resumes, so later replies take the first branch.
            hideHUD();
            awaitingRefresh = false;
            Utility.saveRefreshToken(this, object);
            switch (requestType) {
                case REQUEST_GET_REFRESH_TOKEN:
                    // Set before leaving this screen, so the global already shows that a post is
                    // in progress when the dashboard opens.
                    Constants.g_isPostedMedia = true;

                    // request the post uuid, the upload continues in the background
                    requestType = REQUEST_GET_POST_UUID;
                    cnt_mediaUploading = 0;
                    String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.post_UUID);

                    // go to dashboard
                    Intent intent = new Intent(this, Dashboard_Activity.class);
                    startActivity(intent);
                    // finishAffinity closes this activity and the ones below it in the task,
                    // leaving the dashboard as the visible screen while the chain runs.
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray array) {
        // No step here expects an array reply; one is only logged.
        Log.e("xxx", array.toString());

    }

    @Override
    public void failed(String message, int failedStatus) {
        // Shared by both listeners. It records the message and the failure progress value in
        // globals, and neither requestType nor the counter is changed.
        hideHUD();
        Constants.g_progressValue = 404;
        Constants.g_postError = message;
    }

}
