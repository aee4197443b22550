/*
 * Collects a title, price, sale mode and license flags for a commerce post, then publishes it
 * through a chain of server requests. Switches and text watchers write into the shared
 * Globals.mainFeedParams.commerceModel and into the isCheckedBox, isValid and hasTitle flags,
 * which changeStateNextButton turns into the Post button's state. The price limit depends on the
 * user level that levelListener fetches. Tapping Post stores the name and price and refreshes the
 * token; that reply opens the dashboard and starts the chain: a post UUID, one media UUID per
 * path, one upload per media (videos compressed by FFmpeg first), and finally putPosting. Each
 * step sets requestType before sending, because succeeded() routes every reply by it, and progress
 * or failure is written to shared Constants fields.
 */
package com.star.pibbledev.main_C_add.commerce;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two check-listener interfaces are implemented, so onCheckedChanged is overloaded: the
 * SwitchButton form handles the five license switches and the CompoundButton form handles the
 * agreement checkbox.
 */
public class CreatePostCommerceActivity extends BaseActivity implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "pbbCreatePostCommerceActivity";
    /**
     * Tags for the step whose reply succeeded() expects next; requestType holds one of them at a
     * time.
     */
    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_UPLOAD_COMMERCE_MEDIA_FILE = "request_upload_commerce_media_file";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    ImageButton img_back;
    LinearLayout linear_post;
    TextView txt_post, txt_post_guide;
    LinearLayout linear_commerce_option;
    TextView txtNoSale, txtForSale;
    EditText edt_title, edt_price;

    SwitchButton switch_downloadable, switch_commercial, switch_royalty, switch_editorial, switch_exclusive;
    CheckBox checkbox;
    /**
     * isCheckedBox, isValid and hasTitle are the three conditions a for-sale post needs; isValid
     * is written only by the price checks and hasTitle only by TitleTextWatcher.
     */
    boolean isCheckedBox = false;
    boolean isValid = false;
    /**
     * Only while this is true are the commerce options shown and Post gated by the three
     * conditions above.
     */
    boolean isForSale = false;
    boolean hasTitle;
    /**
     * Stays 0 until levelListener reads the profile, and at 0 no price tier applies.
     */
    int mUserLevel;
    /**
     * Shared by every request this activity sends with itself as listener, so it must be set
     * before each send; replies are dispatched on its value at the moment they arrive.
     */
    private String requestType;
    long videoLengthInSec;
    /**
     * Counts finished uploads and doubles as the index of the next media to upload; getPostUuid
     * resets it at the start of each chain.
     */
    int uploadMediaCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_commerce);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_post = (LinearLayout) findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        linear_post.setEnabled(true);

        linear_commerce_option = (LinearLayout) findViewById(R.id.linear_commerce_option);
        linear_commerce_option.setVisibility(View.GONE);

        txt_post = (TextView) findViewById(R.id.txt_post);
        txt_post_guide = (TextView) findViewById(R.id.txt_post_guide);

        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_price = (EditText) findViewById(R.id.edt_price);

        switch_downloadable = (SwitchButton) findViewById(R.id.switch_downloadable);
        switch_downloadable.setOnCheckedChangeListener(this);
        switch_commercial = (SwitchButton) findViewById(R.id.switch_commercial);
        switch_commercial.setOnCheckedChangeListener(this);
        switch_royalty = (SwitchButton) findViewById(R.id.switch_royalty);
        switch_royalty.setOnCheckedChangeListener(this);
        switch_editorial = (SwitchButton) findViewById(R.id.switch_editorial);
        switch_editorial.setOnCheckedChangeListener(this);
        switch_exclusive = (SwitchButton) findViewById(R.id.switch_exclusive);
        switch_exclusive.setOnCheckedChangeListener(this);

        checkbox = (CheckBox) findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(this);

        txtNoSale = (TextView) findViewById(R.id.txtNoSale);
        txtNoSale.setOnClickListener(this);

        txtForSale = (TextView) findViewById(R.id.txtForSale);
        txtForSale.setOnClickListener(this);

        // Starts in no-sale mode, so the commerce options are hidden and Post is usable from the
        // start.
        isForSale = false;
        refreshPostTypeButtons();

        // Seeds the license flags in the shared model, because the switches write to it only from
        // their change events.
        Globals.mainFeedParams.commerceModel.isCommercial = true;
        Globals.mainFeedParams.commerceModel.isLoyaltyFree = true;  // default yes.
        Globals.mainFeedParams.commerceModel.isEditorialUse = true; // default yes.
        Globals.mainFeedParams.commerceModel.isExclusive = false;   // default no.
        Globals.mainFeedParams.commerceModel.isDownloadable = false;

        edt_price.addTextChangedListener(new PriceTextWatcher());
        edt_title.addTextChangedListener(new TitleTextWatcher());

        // Runs after the watchers are attached so the Post colour matches the starting mode; the
        // user level is requested last.
        changeStateNextButton();
        getUserLevel();
    }

    /**
     * Swaps the highlight between the two sale-mode buttons and shows either the guide text or the
     * commerce options, then recomputes the Post state because the mode changes which conditions
     * apply.
     */
    void refreshPostTypeButtons() {
        if (isForSale) {
            txt_post_guide.setVisibility(View.GONE);
            linear_commerce_option.setVisibility(View.VISIBLE);
            txtNoSale.setBackground(getDrawable(R.drawable.linear_square_appback_20_appbacksub1_1));
            txtNoSale.setTextColor(getColor(R.color.app_text_sub3));
            txtForSale.setBackground(getDrawable(R.drawable.linear_square_appback_20_colormain_1));
            txtForSale.setTextColor(getColor(R.color.colorMain));
        } else {
            txt_post_guide.setVisibility(View.VISIBLE);
            linear_commerce_option.setVisibility(View.GONE);
            txtNoSale.setBackground(getDrawable(R.drawable.linear_square_appback_20_colormain_1));
            txtNoSale.setTextColor(getColor(R.color.colorMain));
            txtForSale.setBackground(getDrawable(R.drawable.linear_square_appback_20_appbacksub1_1));
            txtForSale.setTextColor(getColor(R.color.app_text_sub3));
        }
        changeStateNextButton();
    }

    /**
     * Colours Post and returns whether posting may go ahead. For sale, all three flags must be
     * true; for example, a title and a valid price with the box unticked give the grey colour and
     * false. Not for sale it returns true, so title and price are not required then.
     */
    private boolean changeStateNextButton() {
        if (isForSale) {
            if (isCheckedBox && isValid && hasTitle) {
                txt_post.setTextColor(getColor(R.color.colorMain));
                return true;
            } else {
                txt_post.setTextColor(getColor(R.color.app_text_sub3));
                return false;
            }
        }
        txt_post.setTextColor(getColor(R.color.colorMain));
        return true;
    }

    /**
     * Fetches the profile, which levelListener reads the user level from. It does nothing when
     * offline.
     */
    private void getUserLevel() {
        MLog.h("pbbCreatePostCommerceActivity, getUserLevel...");

        if (Utility.isOnNetwork(this)) {
            if (Utility.isLifeToken(this)) {
                MLog.h("pbbCreatePostCommerceActivity, getUserLevel 1");

                String strToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getProfile(levelListener, this, strToken);
            } else {
                MLog.h("pbbCreatePostCommerceActivity, getUserLevel 2");

                Utility.requestRefreshToken(this, levelListener);
            }
        }
    }

    /**
     * Answers the profile request apart from requestType, so that Post tapped before the profile
     * reply arrives keeps its own refresh reply in succeeded(). Without a live token the reply is
     * the refreshed token, and the profile is asked for again.
     */
    private final RequestListener levelListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if (Utility.isLifeToken(CreatePostCommerceActivity.this)) {
                if (objResult != null) {
                    mUserLevel = objResult.optInt("level");
                    // A fresh watcher suffices here because afterTextChanged keeps no state of its
                    // own and writes only the activity's fields.
                    new PriceTextWatcher().afterTextChanged(edt_price.getText());
                    MLog.h("pbbCreatePostCommerceActivity, user level=level");
                }
            } else {
                Utility.saveRefreshToken(CreatePostCommerceActivity.this, objResult);
                getUserLevel();
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String message, int nErrorCode) {
            // Profile errors are recorded the same way as posting errors, in the shared progress
            // fields.
            CreatePostCommerceActivity.this.failed(message, nErrorCode);
        }
    };

    /**
     * First step after the token refresh. It marks Constants.g_isPostedMedia and zeroes
     * uploadMediaCount so counting in succeeded() starts fresh; offline, nothing is sent and the
     * chain does not start.
     */
    private void getPostUuid() {
        MLog.h("pbbCreatePostCommerceActivity, getPostUuid...");

        if (Utility.isOnNetwork(this)) {
            MLog.h("pbbCreatePostCommerceActivity, getPostUuid 1");

            requestType = REQUEST_GET_POST_UUID;
            Constants.g_isPostedMedia = true;
            uploadMediaCount = 0;

            String strToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, strToken, BackendAPI.postUUID);
        }
    }

    /**
     * Sends one media-UUID request per entry in mediaPaths, all under the same requestType;
     * succeeded() appends each reply to aryMediaTokens. With no paths it returns before sending,
     * so putPosting is never reached.
     */
    private void getMediaUuid() {
        MLog.h("pbbCreatePostCommerceActivity, getMediaUuid...");

        if (Globals.mainFeedParams.mediaPaths == null || Globals.mainFeedParams.mediaPaths.size() <= 0) {
            MLog.e("pbbCreatePostCommerceActivity, getMediaUuid : mediaPaths is null. just return");
            return;
        }

        if (Utility.isOnNetwork(this)) {
            MLog.h("pbbCreatePostCommerceActivity, getMediaUuid 1");

            requestType = REQUEST_GET_MEDIA_UUID;

            String strToken = Utility.getReadPref(this).getStringValue("access_token");
            for (int i = 0; i < Globals.mainFeedParams.mediaPaths.size(); i++)
                ServerRequest.getSharedServerRequest().getPostUuid(this, this, strToken, BackendAPI.mediaUUID);
        }
    }

    /**
     * Uploads the media at index, pairing mediaPaths[index] with aryMediaTokens[index]. A null
     * list or an index past either list ends the call with only a log line, and then no reply
     * arrives to continue the chain.
     */
    private void uploadMedia(int index) {
        MLog.h("pbbCreatePostCommerceActivity, uploadMedia...");

        if (Globals.mainFeedParams.mediaPaths == null || Globals.mainFeedParams.aryMediaTokens == null) {
            MLog.e("pbbCreatePostCommerceActivity, uploadMedia : mediaPaths or aryMediaTokens or aryOriginalPaths is null. just return");
            return;
        }

        if (index >= Globals.mainFeedParams.mediaPaths.size()) {
            MLog.e("pbbCreatePostCommerceActivity, uploadMedia : index >= size error! index=" + index + ", Globals.mainFeedParams.mediaPaths.size()=" + Globals.mainFeedParams.mediaPaths.size());
            return;
        }
        if (index >= Globals.mainFeedParams.aryMediaTokens.size()) {
            MLog.e("pbbCreatePostCommerceActivity, uploadMedia : index >= size error! index=" + index + ", Globals.mainFeedParams.aryMediaTokens.size()=" + Globals.mainFeedParams.aryMediaTokens.size());
            return;
        }

        if (Utility.isOnNetwork(this)) {
            MLog.h("pbbCreatePostCommerceActivity, uploadMedia 1");

            requestType = REQUEST_UPLOAD_COMMERCE_MEDIA_FILE;

            // Progress is reset for each media before it is sent.
            Constants.g_progressValue = 0;

            String path = Utils.guardNull(Globals.mainFeedParams.mediaPaths.get(index));
            String originPath = "";
            // The original path is sent only when aryOriginalPaths lines up one to one with
            // mediaPaths; with 2 originals for 3 media, every upload gets an empty originPath.
            if (Globals.mainFeedParams.aryOriginalPaths != null && (Globals.mainFeedParams.aryOriginalPaths.size() == Globals.mainFeedParams.mediaPaths.size())) {
                originPath = Utils.guardNull(Globals.mainFeedParams.aryOriginalPaths.get(index));
                MLog.h("pbbCreatePostCommerceActivity, originalPath=" + originPath);
            }
            MLog.h("pbbCreatePostCommerceActivity, Globals.mainFeedParams.aryOriginalPaths.size()=" + (Globals.mainFeedParams.aryOriginalPaths == null ? 0 : Globals.mainFeedParams.aryOriginalPaths.size()) + ", Globals.mainFeedParams.mediaPaths.size()=" + (Globals.mainFeedParams.mediaPaths == null ? 0 : Globals.mainFeedParams.mediaPaths.size()));


            if (Utils.isVideoType(path)) {
                MLog.h("pbbCreatePostCommerceActivity, uploadMedia 2");

                executeCompressCommand(path, originPath, Globals.mainFeedParams.aryMediaTokens.get(index));
            } else {
                MLog.h("pbbCreatePostCommerceActivity, uploadMedia 3");

                // Non-video files need no processing, so progress jumps straight to 100 before the
                // upload is sent.
                Constants.g_progressValue = 100;
                String strToken = Utility.getReadPref(CreatePostCommerceActivity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadCommerceMediaFile(CreatePostCommerceActivity.this, this, strToken, path, originPath, Globals.mainFeedParams.postUuid, Globals.mainFeedParams.aryMediaTokens.get(index));
            }
        }
    }

    /**
     * Last step: sends the collected Globals.mainFeedParams as a digital_goods posting, and its
     * reply marks progress complete in succeeded().
     */
    private void putPosting() {
        MLog.h("pbbCreatePostCommerceActivity, putPosting...");

        if (Utility.isOnNetwork(this)) {
            MLog.h("pbbCreatePostCommerceActivity, putPosting 1");

            requestType = REQUEST_PUT_POSTING;
            String strToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().putPosting(this, this, strToken, "digital_goods", Globals.mainFeedParams);
        }
    }

    /**
     * Compresses videoPath into a new mp4 in the cache directory and then uploads it under
     * media_uuid. Errors while opening the file are printed and reported as a failure, and no
     * upload follows.
     */
    private void executeCompressCommand(String videoPath, String originalVideoPath, String media_uuid) {
        MLog.h("pbbCreatePostCommerceActivity, executeCompressCommand : videoPath=" + videoPath + ", media_uuid=" + media_uuid);
        // The output name is the cache directory plus the current time to the second; the -y flag
        // in both commands lets FFmpeg overwrite a file already at that path.
        String newPath = this.getCacheDir().getPath() + '/' + new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime()) + ".mp4";
        MLog.h("pbbCreatePostCommerceActivity, executeCompressCommand : newPath=" + newPath);

        // The player only reads the video's size and duration. It is released inside the callback
        // after FFmpeg has been started, or in the catch when opening fails.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(videoPath);
            mp.prepare();
            mp.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                int videoScale = FileManager.getTargetVideoSize(width, height) / 100000;

                videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration());

                // Scales, keeping the aspect ratio, until both sides cover videoScale, then crops a
                // centred square. With videoScale 720 this gives a 720 x 720 video.
                String scaleVideoCommand = String.format(Locale.KOREA, "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", videoScale, videoScale, videoScale, videoScale);

                // videos longer than a minute are cut to their first 59 seconds
                if (mediaPlayer.getDuration() > Constants.MAX_VIDEO_DURATION_MILLISEC) {
                    // Video is re-encoded with libx264 at CRF 18 using the ultrafast preset, while
                    // audio is copied unchanged.
                    execFFmpegBinary(new String[]{"-y", "-i", videoPath, "-vf", scaleVideoCommand, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", newPath}, newPath, originalVideoPath, media_uuid);
                } else {
                    execFFmpegBinary(new String[]{"-y", "-i", videoPath, "-vf", scaleVideoCommand, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", newPath}, newPath, originalVideoPath, media_uuid);
                }
                mediaPlayer.release();
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mp.release();
            failed(e.getMessage(), 0);
        }
    }

    /**
     * Runs the command asynchronously and, on success, uploads the compressed file at filePath
     * under media_uuid. The upload reply is routed correctly because uploadMedia set requestType
     * before compression began.
     */
    private void execFFmpegBinary(final String[] command, final String filePath, final String originalFilePath, final String media_uuid) {
        MLog.h("pbbCreatePostCommerceActivity, execFFmpegBinary : filePath=" + filePath + ", media_uuid=" + media_uuid);
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            MLog.h("pbbCreatePostCommerceActivity, execFFmpegBinary. returncode(정상 0)=" + returnCode);

            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                MLog.h("pbbCreatePostCommerceActivity, uploadMedia execFFmpegBinary 4");
                String strToken = Utility.getReadPref(CreatePostCommerceActivity.this).getStringValue("access_token");
                // Inside the lambda, this refers to the enclosing activity, so the activity is the
                // upload listener.
                ServerRequest.getSharedServerRequest().uploadCommerceMediaFile(CreatePostCommerceActivity.this, this, strToken, filePath, originalFilePath, Globals.mainFeedParams.postUuid, media_uuid);
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                // On cancel or error nothing is uploaded and failed() is called, so the chain
                // stops here.
                MLog.i("pbbCreatePostCommerceActivityexecFFmpegBinary : Async command execution cancelled by user.");
                failed("Video compression cancelled", returnCode);
            } else {
                MLog.e("pbbCreatePostCommerceActivityexecFFmpegBinary : " + returnCode);

                // The FFmpeg log print is wrapped so that an exception there cannot skip the
                // failed() call below.
                try {
                    MLog.e("pbbCreatePostCommerceActivityexecFFmpegBinary : Finished command : ffmpeg " + Arrays.toString(command));
                    Config.printLastCommandOutput(Log.INFO);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                failed("Video compression failed: " + returnCode, returnCode);
            }
        });
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (view == switch_downloadable)
            Globals.mainFeedParams.commerceModel.isDownloadable = isChecked;
        else if (view == switch_commercial)
            Globals.mainFeedParams.commerceModel.isCommercial = isChecked;
        else if (view == switch_royalty)
            Globals.mainFeedParams.commerceModel.isLoyaltyFree = isChecked;
        else if (view == switch_editorial)
            Globals.mainFeedParams.commerceModel.isEditorialUse = isChecked;
        else if (view == switch_exclusive)
            Globals.mainFeedParams.commerceModel.isExclusive = isChecked;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkbox) {
            isCheckedBox = isChecked;
            changeStateNextButton();
        }
    }

    /**
     * Recomputes hasTitle after every edit, so Post reflects the current text.
     */
    private class TitleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace alone does not count as a title, as onClick stores the title trimmed.
            hasTitle = s.toString().trim().length() > 0;
            changeStateNextButton();
        }
    }

    /**
     * Sets isValid from the price text and the user level, then recomputes the Post state. An
     * empty field or a negative number is invalid; otherwise the price must be strictly below the
     * limit for the level's tier: 1 to 5, 6 to 10, or above 10. At level 7, for example, the price
     * is checked against COMMERCE_MAX_PRICE_6_10, and a price equal to that limit is invalid.
     */
    private class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                double price = Utils.tryParseDouble0(s.toString());

                if (price < 0) {
                    isValid = false;
                } else {
                    // For a level of 0 or below, isValid keeps its old value. A level that arrives
                    // after typing is applied when the profile reply is handled.
                    if (mUserLevel >= 1 && mUserLevel <= 5) {
                        isValid = price < Constants.COMMERCE_MAX_PRICE_1_5;
                    } else if (mUserLevel > 5 && mUserLevel <= 10) {
                        isValid = price < Constants.COMMERCE_MAX_PRICE_6_10;
                    } else if (mUserLevel > 10) {
                        isValid = price < Constants.COMMERCE_MAX_PRICE_11_MORE;
                    }
                }
            } else {
                isValid = false;
            }

            changeStateNextButton();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows super so the screen closes with the same animation that the back button
        // uses.
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_post) {
            // When Post is refused, which only happens in for-sale mode, a single toast names the
            // first missing condition, checked in the order title, price, agreement.
            if (!changeStateNextButton()) {
                if (!hasTitle)
                    PibbleApplication.showToast(getString(R.string.msg_enter_title), Toast.LENGTH_SHORT);
                else if (!isValid)
                    PibbleApplication.showToast(getString(R.string.msg_enter_price), Toast.LENGTH_SHORT);
                else
                    PibbleApplication.showToast(getString(R.string.msg_agree_comment), Toast.LENGTH_SHORT);
                return;
            }

            String title = Utils.guardNull(edt_title.getText().toString().trim());
            // An empty price becomes "0" before it is parsed; so does any price when not for sale.
            String price = !isForSale || Utils.isEmpty(edt_price.getText().toString()) ? "0" : edt_price.getText().toString();

            Globals.mainFeedParams.commerceModel.name = title.trim();
            // The watcher parses the price as a double, but the stored price goes through
            // tryParseInt0.
            Globals.mainFeedParams.commerceModel.price = Utils.tryParseInt0(price.trim());

            Globals.mainFeedParams.categoryId = 1;

            // The chain always begins with a token refresh, whatever the token's state;
            // succeeded() recognises this reply by REQUEST_REFRESH_TOKEN even when isLifeToken is
            // false.
            requestType = REQUEST_REFRESH_TOKEN;
            Utility.requestRefreshToken(this, this);
        } else if (v == txtNoSale) {
            isForSale = false;
            refreshPostTypeButtons();
        } else if (v == txtForSale) {
            isForSale = true;
            refreshPostTypeButtons();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With a live token, or when a refresh was sent, replies are routed by requestType.
        // Otherwise the reply is treated as a refreshed token.
        if (Utility.isLifeToken(this) || REQUEST_REFRESH_TOKEN.equals(requestType)) {
            switch (requestType) {
                case REQUEST_REFRESH_TOKEN:
                    // getPostUuid sets requestType before the screen hands over to the dashboard,
                    // so the rest of the chain still reaches this instance's succeeded() and
                    // failed() after finishAffinity; progress is then reported only through
                    // Constants fields.
                    Utility.saveRefreshToken(this, objResult);

                    // Request a get posting uuid
                    getPostUuid();

                    Intent intent = new Intent(this, DashboardActivity.class);
                    startActivity(intent);
                    // finishAffinity closes this screen and the activities beneath it in the task,
                    // leaving the dashboard on top while uploads continue.
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    break;
                case REQUEST_GET_POST_UUID:
                    Globals.mainFeedParams.postUuid = objResult.optString("uuid");
                    // Each new post UUID starts with an empty token list, which the media-UUID
                    // replies fill.
                    Globals.mainFeedParams.aryMediaTokens = new ArrayList<>();
                    // Text posts have no media to upload and go straight to putPosting; a text
                    // post with a URL takes a clone of the UUIDs in g_aryPostWithDataUUID as its
                    // media tokens.
                    if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT") || Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")) {

                        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")) {
                            if (Constants.g_aryPostWithDataUUID != null)
                                Globals.mainFeedParams.aryMediaTokens = (ArrayList<String>) Constants.g_aryPostWithDataUUID.clone();
                        }
                        putPosting();
                    } else {
                        getMediaUuid();
                    }
                    break;
                case REQUEST_GET_MEDIA_UUID:
                    // Replies that arrive without both lists in place are dropped.
                    if (Globals.mainFeedParams.aryMediaTokens == null || Globals.mainFeedParams.mediaPaths == null)
                        break;

                    String token = objResult.optString("uuid");
                    Globals.mainFeedParams.aryMediaTokens.add(token);

                    // Uploads start only when the last token arrives: with 3 paths, the third
                    // reply makes the size 3 and calls uploadMedia(0). Tokens are paired with
                    // paths in the order the replies arrive.
                    if (Globals.mainFeedParams.aryMediaTokens.size() == Globals.mainFeedParams.mediaPaths.size()) {
                        uploadMediaCount = 0;
                        uploadMedia(0);
                    }
                    break;
                case REQUEST_UPLOAD_COMMERCE_MEDIA_FILE:
                    // Uploads run one at a time, and the count is the next index. With 2 media,
                    // the first reply gives 1 and uploads index 1; the second gives 2, which
                    // equals the size, so putPosting runs and the count goes back to 0.
                    uploadMediaCount++;
                    if (Globals.mainFeedParams.mediaPaths != null && uploadMediaCount == Globals.mainFeedParams.mediaPaths.size()) {
                        putPosting();
                        uploadMediaCount = 0;
                    } else
                        uploadMedia(uploadMediaCount);
                    break;
                case REQUEST_PUT_POSTING:
                    // Marks the post done in the shared progress and clears the posting state held
                    // in Constants.
                    Constants.g_progressValue = Constants.ProgressCompleteValue;
                    Constants.resetPostVariables();
                    break;
            }
        } else {
            // After a refresh, nothing here is sent again: the user level has its own listener.
            Utility.saveRefreshToken(this, objResult);
        }
    }

    @Override
    public void failed(String message, int nErrorCode) {
        Constants.g_progressValue = 404;
        Constants.g_postError = message;
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }
}
