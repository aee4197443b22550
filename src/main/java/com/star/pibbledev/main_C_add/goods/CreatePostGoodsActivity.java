/*
 * Builds a goods post from a form and then drives a chain of server calls that upload the chosen
 * media and publish the post. Next is enabled only when the title is non-empty, the price is
 * non-zero and the confirm box is checked. Pressing it with at least one media path copies the
 * form into the shared Globals.mainFeedParams and refreshes the access token. The token reply
 * requests a post UUID and leaves for the dashboard at once. The later replies still arrive in
 * succeeded(), in this order: post UUID, then one media UUID per file, then sequential uploads
 * with video compressed by FFmpeg first, and finally the post itself. Because every request shares
 * this one listener, requestType has to be set before each request is sent. Progress and errors go
 * only to the global Constants fields.
 */
package com.star.pibbledev.main_C_add.goods;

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

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePostGoodsActivity extends BaseActivity implements View.OnClickListener, RequestListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "pbbCreatePostGoodsActivity";
    /**
     * Tells succeeded() which reply it is handling. It is overwritten on each new request, so
     * replies are assumed to match the most recent request type.
     */
    private String requestType;
    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_PUT_POSTING  = "request_put_posting";

    ImageButton img_back;
    LinearLayout linear_next;

    TextView txt_title, txt_next;

    EditText edt_title, edt_price, edt_site, edt_description;

    /**
     * Counts the uploads that have finished, and also serves as the index of the next file to
     * upload.
     */
    int cnt_mediaUploading;

    CheckBox check_new;
    CheckBox check_used;
    CheckBox checkbox;
    /**
     * The three conditions for enabling Next. All start false, so Next starts disabled.
     */
    boolean isPrice, isTitle, isCheckedBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_goods);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_next = findViewById(R.id.txt_next);

        edt_title = findViewById(R.id.edt_title);
        edt_price = findViewById(R.id.edt_price);
        edt_site = findViewById(R.id.edt_site);
        edt_description = findViewById(R.id.edt_description);

        check_new = findViewById(R.id.check_new); check_new.setOnCheckedChangeListener(this);
        check_used = findViewById(R.id.check_used); check_used.setOnCheckedChangeListener(this);
        checkbox = findViewById(R.id.checkbox); checkbox.setOnCheckedChangeListener(this);

        // A new model for each visit, so values from an earlier post never carry over.
        Globals.mainFeedParams.goodsModel = new GoodsModel();

        setChangeNextButton();
        // Checking this box fires onCheckedChanged. isNew is then set to 1 explicitly, so "new" is
        // the default whatever the listener did.
        check_new.setChecked(true);
        Globals.mainFeedParams.goodsModel.isNew = 1;

        edt_title.addTextChangedListener(new TitleTextWatcher());
        edt_price.addTextChangedListener(new PriceTextWatcher());
    }



    /**
     * Offline, this does nothing and reports nothing, so the chain stops silently.
     */
    private void getPostUuid(){
        if(Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_POST_UUID;

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.postUUID);
        }
    }

    private void getMediaUuid(){
        if(Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_MEDIA_UUID;

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            // Sends one media UUID request per media path. The replies are collected in
            // succeeded() in the order they arrive.
            for(int i=0; i<Globals.mainFeedParams.mediaPaths.size(); i++)
                ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.mediaUUID);
        }
    }

    /**
     * Pairs the file at idx with the token at the same index in aryMediaTokens. Videos are
     * compressed first and uploaded from the FFmpeg callback; anything else is uploaded directly,
     * with progress set to 100 straight away.
     */
    private void uploadMediaFile(int idx){
        if(Utility.isOnNetwork(this)) {
            Constants.g_progressValue = 0;
            requestType = REQUEST_UPLOAD_MEDIA_FILE;

            String mediaPath = Globals.mainFeedParams.mediaPaths.get(idx);

            if(Utils.isVideoType(mediaPath)){
                executeCompressCommand(mediaPath, Globals.mainFeedParams.aryMediaTokens.get(idx));
            }else{
                Constants.g_progressValue = 100;
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, accessToken, mediaPath, Globals.mainFeedParams.postUuid, Globals.mainFeedParams.aryMediaTokens.get(idx));
            }
        }
    }

    long videoLengthInSec;
    private void executeCompressCommand(String inputPath, String media_uuid) {
        String iubcamVideosPath = getCacheDir().getPath();
        // The output name comes from the current time to the second, and "-y" lets FFmpeg
        // overwrite a file that already has that name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime()) + ".mp4";
        String outputPath = iubcamVideosPath + "/" + fileName;

        // The player is prepared only to learn the video's size and duration; the encode starts
        // inside the size-changed callback.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(inputPath);
            mp.prepare();
            mp.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                int targetVideoSize = FileManager.getTargetVideoSize(width, height)/100000;
                videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration());

                // Scales, keeping the aspect ratio, until both sides cover the target, then crops a
                // centred square; a target of 720 gives a 720 x 720 video.
                String vframeSrc = String.format(Locale.KOREA,"scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", targetVideoSize, targetVideoSize, targetVideoSize, targetVideoSize);

                // videos longer than a minute are cut to their first 59 seconds
                if(mediaPlayer.getDuration()>Constants.MAX_VIDEO_DURATION_MILLISEC){
                    // Re-encodes video with libx264 at CRF 18 on the fastest preset, while "-c:a
                    // copy" passes the audio through without re-encoding.
                    String[] command = new String[]{"-y", "-i", inputPath, "-vf", vframeSrc, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", outputPath};
                    execFFmpegBinary(command, outputPath, media_uuid);
                }else{
                    String[] command = new String[]{"-y", "-i", inputPath, "-vf", vframeSrc, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", outputPath};
                    execFFmpegBinary(command, outputPath, media_uuid);
                }
                // Safe to release here because executeAsync has already taken the command and does
                // not need the player.
                mediaPlayer.release();
            });

        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mp.release();
            // A video that cannot be opened is reported as a failure with code 0, and nothing is
            // uploaded for it.
            failed(e.toString(), 0);
        }
    }

    private void execFFmpegBinary(final String[] command, String filePath, String media_uuid) {
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            // Only a successful encode uploads; a cancelled or failed encode reports through
            // failed() instead.
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                if(Utility.isOnNetwork(this)) {
                    String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                    // Uploads the compressed file from the cache directory rather than the
                    // original path.
                    ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, accessToken, filePath, Globals.mainFeedParams.postUuid, media_uuid);
                }
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                MLog.i(TAG + "execFFmpegBinary : " +"Async command execution cancelled by user.");
                failed("Async command execution cancelled by user.", returnCode);
            } else {
                MLog.e(TAG + "execFFmpegBinary : " +returnCode);

                try {
                    MLog.e(TAG + "execFFmpegBinary : " + "Finished command : ffmpeg " + Arrays.toString(command));
                    Config.printLastCommandOutput(Log.INFO);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed("execFFmpegBinary : " + returnCode, returnCode);
            }
        });
    }

    private void putPosting(){
        if(Utility.isOnNetwork(this)) {
            requestType = REQUEST_PUT_POSTING;

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            // Sends the whole shared mainFeedParams under the "goods" type, including the UUIDs
            // and the goods model gathered earlier.
            ServerRequest.getSharedServerRequest().putPosting(this, this, accessToken, "goods", Globals.mainFeedParams);
        }
    }

    private void setChangeNextButton(){
        if (isCheckedBox && isTitle && isPrice) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two condition boxes act as a radio pair driven by isNew. Unchecking the active box
        // re-checks it because isNew does not change. Checking "used" while isNew is 1 sets isNew
        // to 0 and flips both boxes. The nested setChecked calls re-enter this method but change
        // nothing further.
        if(buttonView == check_new){
            if(isChecked && Globals.mainFeedParams.goodsModel.isNew ==0) Globals.mainFeedParams.goodsModel.isNew =1;
            if(Globals.mainFeedParams.goodsModel.isNew ==1){
                check_new.setChecked(true);
                check_used.setChecked(false);
            }
        }else if(buttonView == check_used){
            if(isChecked && Globals.mainFeedParams.goodsModel.isNew ==1) Globals.mainFeedParams.goodsModel.isNew =0;
            if(Globals.mainFeedParams.goodsModel.isNew ==0){
                check_new.setChecked(false);
                check_used.setChecked(true);
            }
        }else if(buttonView == checkbox){
            isCheckedBox = isChecked;

            setChangeNextButton();
        }
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; this override adds the exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }else if(v == linear_next){

            // Pressing Next does nothing unless at least one media path has been chosen.
            if(Globals.mainFeedParams.mediaPaths.size()>0){

                Globals.mainFeedParams.goodsModel.title = edt_title.getText().toString();
                Globals.mainFeedParams.goodsModel.price = edt_price.getText().toString();
                Globals.mainFeedParams.goodsModel.site = edt_site.getText().toString();
                Globals.mainFeedParams.goodsModel.description = edt_description.getText().toString();

                // The token is refreshed first so that every request in the chain uses a current
                // access token.
                requestType = REQUEST_REFRESH_TOKEN;
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private class TitleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isTitle = s.toString().length() > 0;

            setChangeNextButton();
        }
    }

    private class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The price must be non-empty and must not parse to zero.
            isPrice = s.toString().length() > 0 && Utils.tryParseDouble0(s.toString())!=0;

            setChangeNextButton();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        switch (requestType) {
            case REQUEST_REFRESH_TOKEN:
                Utility.saveRefreshToken(this, objResult);

                // The chain is started and the dashboard opens right away, so finishAffinity
                // closes this screen while later replies still come back here. Their outcome is
                // visible only through the Constants globals.
                getPostUuid();

                Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                startActivity(dashboardIntent);
                finishAffinity();

                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                break;
            case REQUEST_GET_POST_UUID:
                Globals.mainFeedParams.postUuid = objResult.optString("uuid");
                // A new token list, so the count check for the media UUID step starts from zero.
                Globals.mainFeedParams.aryMediaTokens = new ArrayList<>();

                getMediaUuid();

                Constants.g_isPostedMedia = true;
                cnt_mediaUploading = 0;

                break;
            case REQUEST_GET_MEDIA_UUID:
                String mediaToken = objResult.optString("uuid");
                Globals.mainFeedParams.aryMediaTokens.add(mediaToken);

                // Uploading waits until there is one token per media path, then starts at index 0.
                if(Globals.mainFeedParams.aryMediaTokens.size()==Globals.mainFeedParams.mediaPaths.size()){
                    cnt_mediaUploading = 0;
                    uploadMediaFile(0);
                }
                break;
            case REQUEST_UPLOAD_MEDIA_FILE:
                // The uploads run one at a time. With three files, the replies move the count to
                // 1, 2 and 3: the first two replies start uploads 1 and 2, and the third reply
                // sends the post.
                cnt_mediaUploading ++;

                if(cnt_mediaUploading == Globals.mainFeedParams.mediaPaths.size()){
                    putPosting();

                    cnt_mediaUploading = 0;
                }else{
                    uploadMediaFile(cnt_mediaUploading);
                }
                break;

            case REQUEST_PUT_POSTING:
                // Marks the shared progress as complete once the post itself has been accepted.
                Constants.g_progressValue = Constants.ProgressCompleteValue;
                break;

        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String error, int code) {
        // Failures go only to the shared globals: the progress value is overwritten with 404 and
        // the message is stored for display elsewhere.
        Constants.g_progressValue = 404;
        Constants.g_postError = error;
    }
}
