/*
 * Collects whether a funding or charity post is made by an individual or by a named team with a
 * logo, then runs the chain of server requests that publishes it. The two check boxes are kept
 * mutually exclusive and, together with the team name and the static teamLogo, decide whether Post
 * is enabled. Pressing Post copies the choice into the shared Globals.mainFeedParams; a team is
 * uploaded first, then the token is refreshed, a post uuid and one media uuid per path are
 * fetched, each media file is uploaded in turn (videos after FFmpeg compression), and the post is
 * put last. Every reply lands in succeeded or failed and is routed by the requestType field, which
 * each request method sets before sending; progress and errors go to static Constants fields.
 */
package com.star.pibbledev.main_C_add.funding.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_D_profile.edit.ProfileEditPhotoPickerActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.TeamModel;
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

public class CreatePostFundingFourthActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener {
    private static final String TAG = "pbbCreatePostFundingFourthActivity";
    /**
     * Tags stored in requestType so that succeeded and failed can tell which request a reply
     * belongs to.
     */
    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_UPLOAD_CHARITY_TEAM = "request_upload_charity_team";
    ImageButton img_back;
    LinearLayout linear_post, linear_individual, linear_team, linear_teamName;
    CheckBox check_team, check_individual;

    EditText edt_team;
    ImageView img_teamLogo;
    TextView txt_title, txt_post;

    /**
     * Static, so it outlives this instance; an empty string means no logo. onResume reads it each
     * time, including on return from the photo picker opened by img_teamLogo.
     */
    public static String teamLogo;
    /**
     * Count of media uploads finished so far, which is also the index of the next path to upload.
     */
    int cnt_mediaUploading;

    /**
     * Mirror the two check boxes; onCheckedChanged keeps at most one true, and onClick reads them
     * to set fundingAs and choose the first request.
     */
    boolean isSelectedIndividual = false, isSelectedTeam = false;

    long videoLengthInSec;

    /**
     * Tag of the request last sent; each request method must set it before sending, since the
     * reply is dispatched on it.
     */
    private String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_fourth);

        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_post = (TextView)findViewById(R.id.txt_post);

        linear_post = (LinearLayout)findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        linear_individual = (LinearLayout)findViewById(R.id.linear_individual);
        linear_individual.setOnClickListener(this);
        linear_team = (LinearLayout)findViewById(R.id.linear_team);
        linear_team.setOnClickListener(this);
        linear_teamName = (LinearLayout)findViewById(R.id.linear_teamName);

        check_team = (CheckBox) findViewById(R.id.check_team);
        check_team.setOnCheckedChangeListener(this);
        check_individual = (CheckBox) findViewById(R.id.check_individual);
        check_individual.setOnCheckedChangeListener(this);

        edt_team = (EditText)findViewById(R.id.edt_team);

        img_teamLogo = (ImageView) findViewById(R.id.img_teamLogo);
        img_teamLogo.setOnClickListener(this);

        if (Constants.g_director.equals("charity")) {
            txt_title.setText(getString(R.string.post_charity));
        } else {
            txt_title.setText(getString(R.string.post_funding));
        }

        // Must come before setChangeNextButton below, which calls teamLogo.length(); a logo left
        // from an earlier post would otherwise be reused.
        teamLogo = "";

        // Fresh model for onClick to fill with name and logo, and for succeeded to fill with the
        // server id.
        Globals.mainFeedParams.fundingModel.teamModel = new TeamModel();

        // Post stays disabled until a check box is ticked.
        setChangeNextButton(false);

        edt_team.addTextChangedListener(new TeamTextWatcher());
    }

    /**
     * With Team checked, true enables Post only when both name and logo are non-empty and
     * otherwise disables it. False always disables it.
     */
    private void setChangeNextButton(boolean status) {
        if (status) {
            if(check_team.isChecked()) {
                if(edt_team.getText().toString().length() > 0 && teamLogo.length() > 0) {
                    linear_post.setEnabled(true);
                    txt_post.setTextColor(getColor(R.color.colorMain));
                } else {
                    linear_post.setEnabled(false);
                    txt_post.setTextColor(getColor(R.color.app_text_sub3));
                }

            } else {
                linear_post.setEnabled(true);
                txt_post.setTextColor(getColor(R.color.colorMain));
            }

        } else {
            linear_post.setEnabled(false);
            txt_post.setTextColor(getColor(R.color.app_text_sub3));
        }
    }

    /**
     * Re-evaluates Post after each edit of the team name; only afterTextChanged does any work.
     */
    private class TeamTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // True only when name and logo are both present, so clearing the name disables Post.
            setChangeNextButton(s.toString().length() > 0 && teamLogo.length() > 0);
        }
    }

    /**
     * When the token is not live, a refresh is requested while requestType stays on the team
     * upload, so the reply brings control back here through succeeded. Offline, nothing is sent
     * and the chain stops.
     */
    private void uploadCharityTeam() {
        if (!Utility.isOnNetwork(this)) {return;}

        requestType = REQUEST_UPLOAD_CHARITY_TEAM;
        boolean isLifeToken = Utility.isLifeToken(this);

        if(isLifeToken){
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().uploadCharityTeam(this, this, accessToken, Globals.mainFeedParams);
        }else{
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Refreshes even when the token is still live; the reply starts the post-uuid step in
     * succeeded.
     */
    private void requestRefreshToken() {
        if (!Utility.isOnNetwork(this)) {return;}

        requestType = REQUEST_REFRESH_TOKEN;
        Utility.requestRefreshToken(this, this);
    }

    private void getPostUuid() {
        if (!Utility.isOnNetwork(this)) {return;}

        requestType = REQUEST_GET_POST_UUID;

        // Runs only after a refresh reply has been saved, so the stored access token is current.
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");

        ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.postUUID);
    }

    private void getMediaUuid() {
        if (!Utility.isOnNetwork(this)) {return;}

        requestType = REQUEST_GET_MEDIA_UUID;

        String accessToken = Utility.getReadPref(this).getStringValue("access_token");

        // All these requests share one tag; each reply appends its uuid to aryMediaTokens in
        // arrival order, so the token at index i belongs to the i-th reply. Example: three paths
        // give three requests, and the third reply starts the uploads.
        for (int i = 0 ; i < Globals.mainFeedParams.mediaPaths.size() ; i++) {
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, accessToken, BackendAPI.mediaUUID);
        }
    }

    private void uploadMediaFile(int mediaIndex) {
        if (!Utility.isOnNetwork(this)) {return;}

        Constants.g_progressValue = 0;

        requestType = REQUEST_UPLOAD_MEDIA_FILE;

        // The path and the token at the same index are sent together.
        final String mediaPath = Globals.mainFeedParams.mediaPaths.get(mediaIndex);

        if (Utils.isVideoType(mediaPath)) { //video
            executeCompressCommand(mediaPath, Globals.mainFeedParams.aryMediaTokens.get(mediaIndex));
        } else {
            // Images report 100 at once; a video's progress stays at 0 until compression and
            // upload finish.
            Constants.g_progressValue = 100;
            // image
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, accessToken, mediaPath, Globals.mainFeedParams.postUuid, Globals.mainFeedParams.aryMediaTokens.get(mediaIndex));
        }
    }

    private void putPosting() {
        if (!Utility.isOnNetwork(this)) {return;}

        // Last step of the chain, reached once every media file has been uploaded.
        requestType = REQUEST_PUT_POSTING;

        String accessToken = Utility.getReadPref(this).getStringValue("access_token");

        ServerRequest.getSharedServerRequest().putPosting(this, this, accessToken, Globals.mainFeedParams.fundingModel.fundingType, Globals.mainFeedParams);

    }

    private void executeCompressCommand(String mediaPath, String mediaToken) {
        // Output file is named by the current time to the second and placed in the app cache.
        String outPath = this.getCacheDir().getPath() + "/"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime()) + ".mp4";

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mediaPath);
            mp.prepare();
            // Compression, and so this file's upload, starts only when this listener fires with
            // the video size.
            mp.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                // Example: a getTargetVideoSize of 72000000 gives 720. The video is scaled with
                // aspect kept until both sides cover 720, then a centered 720 square is cropped.
                int compressSize = FileManager.getTargetVideoSize(width, height) / 100000;
                int durationMs = mediaPlayer.getDuration();
                // The duration is read before release, because a released player can no longer
                // report it.
                mediaPlayer.release();
                videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(durationMs);
                String scaleInfo = String.format(Locale.KOREA, "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", compressSize, compressSize, compressSize, compressSize);

                if (durationMs > Constants.MAX_VIDEO_DURATION_MILLISEC) { // longer than 1 min: trim
                    // Keeps only the first 59 seconds; -y overwrites the output, libx264 at CRF 18
                    // re-encodes the video, and the audio stream is copied unchanged.
                    String[] command = {"-y", "-i", mediaPath, "-vf", scaleInfo, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", outPath};

                    execFFmpegBinary(command, outPath, mediaToken);
                } else {
                    String[] command = {"-y", "-i", mediaPath, "-vf", scaleInfo, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", outPath};

                    execFFmpegBinary(command, outPath, mediaToken);
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // On setup failure, status 404 and the message go to the shared globals and no upload
            // is sent, so the chain stops here.
            e.printStackTrace();
            mp.release();
            Constants.g_progressValue = 404;
            Constants.g_postError = e.toString();
        }
    }

    private void execFFmpegBinary(final String[] command, final String filePath, final String mediaToken) {

        // Runs in the background; on success it uploads the compressed file at filePath rather
        // than the original path.
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));

                String accessToken = Utility.getReadPref(this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().uploadMediaFile(CreatePostFundingFourthActivity.this, CreatePostFundingFourthActivity.this, accessToken, filePath, Globals.mainFeedParams.postUuid, mediaToken);
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                // Cancellation only logs; progress and error are left unchanged.
                MLog.i(TAG + "exec" + "FFmpegBinary : Async command execution cancelled by user.");
            } else {
                MLog.e(TAG + "exec" + "FFmpegBinary : " + returnCode);
                // Any other return code marks the post as failed and stores the code as the error
                // text.
                Constants.g_progressValue = 404;
                Constants.g_postError = String.valueOf(returnCode);
                try {
                    MLog.e(TAG + "exec" + "FFmpegBinary : Finished command : ffmpeg "+ Arrays.toString(command));
                    Config.printLastCommandOutput(Log.INFO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On first start teamLogo is empty and nothing happens. A name typed before the logo was
        // picked enables Post here, because the watcher ran while the logo was still empty.
        if (teamLogo.length() > 0) {
            Glide.with(this).load(teamLogo).into(img_teamLogo);
            if (edt_team.getText().toString().length() > 0) {
                setChangeNextButton(true);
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
    public void onClick(View view) {
        // The back button and the system back key both leave with the same closing animation.
        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if(view == linear_post) {
            // With neither flag set, fundingAs keeps its old value; Post is disabled in that state
            // anyway.
            if (isSelectedIndividual) {
                Globals.mainFeedParams.fundingModel.fundingAs = "individual";
            } else if (isSelectedTeam) {
                Globals.mainFeedParams.fundingModel.fundingAs = "team";
            }
            // The name is copied even for an individual, possibly empty; the logo is copied only
            // when one was picked.
            Globals.mainFeedParams.fundingModel.teamModel.name = edt_team.getText().toString();
            if (teamLogo.length() > 0) Globals.mainFeedParams.fundingModel.teamModel.logo = teamLogo;

            // With no media paths, no request is sent. A team is created on the server before the
            // token refresh that starts the post chain.
            if (Globals.mainFeedParams.mediaPaths.size() > 0) {
                if (isSelectedIndividual) {
                    requestRefreshToken();

                } else if (isSelectedTeam) {
                    uploadCharityTeam();
                }
            }

        } else if(view == linear_individual) {
            // Toggling the box runs onCheckedChanged, which updates the flags and the Post button.
            check_individual.setChecked(!check_individual.isChecked());

        } else if(view == linear_team) {
            check_team.setChecked(!check_team.isChecked());

        } else if(view == img_teamLogo) {
            Intent intent = new Intent(this, ProfileEditPhotoPickerActivity.class);
            // Tells the picker that the photo is for the team logo.
            intent.putExtra("type", "team_logo");
            startActivity(intent);

            overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == check_individual) {
            if (b) {
                // Unticking the other box first runs this method again for it, which clears
                // isSelectedIndividual; setting the flag after that call keeps it true.
                check_team.setChecked(false);
                isSelectedIndividual = true;
            } else {
                isSelectedIndividual = false;
            }

            if (isSelectedTeam) {
                linear_teamName.setVisibility(View.GONE);
            }
            // A change to the individual box always leaves team unselected, and hides the name row
            // if team was selected.
            isSelectedTeam = false;

        } else if (compoundButton == check_team) {
            if (b) {
                // Same order as above: the nested call for the individual box resets
                // isSelectedTeam, so the flag and the name row are set only afterwards.
                check_individual.setChecked(false);
                isSelectedTeam = true;
                linear_teamName.setVisibility(View.VISIBLE);
            } else {
                isSelectedTeam = false;
                linear_teamName.setVisibility(View.GONE);
            }

            isSelectedIndividual = false;
        }

        // Ticking team still enables Post only once name and logo are present, as checked inside
        // setChangeNextButton.
        setChangeNextButton(check_team.isChecked() || check_individual.isChecked());
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // Token state is read before this reply's token, if any, is saved.
        boolean isLifeToken = Utility.isLifeToken(this);

        if (isLifeToken) {

            switch(requestType) {
                case REQUEST_REFRESH_TOKEN:
                    Utility.saveRefreshToken(this, objResult);
                    getPostUuid();
                    // The Dashboard opens and this task's activities finish right after the
                    // post-uuid request is sent; the rest of the chain runs from that request's
                    // replies.
                    startActivity(new Intent(this, DashboardActivity.class));
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

                    break;

                case REQUEST_GET_POST_UUID:
                    Globals.mainFeedParams.postUuid = objResult.optString("uuid");

                    // A fresh list, so tokens from an earlier post don't count toward the size
                    // check in the media-uuid case.
                    Globals.mainFeedParams.aryMediaTokens = new ArrayList<>();
                    getMediaUuid();

                    Constants.g_isPostedMedia = true;
                    cnt_mediaUploading = 0;

                    break;

                case REQUEST_GET_MEDIA_UUID:
                    String mediaToken = objResult.optString("uuid");
                    Globals.mainFeedParams.aryMediaTokens.add(mediaToken);

                    // Uploads start only after the last uuid arrives, one file at a time from
                    // index 0.
                    if (Globals.mainFeedParams.aryMediaTokens.size() == Globals.mainFeedParams.mediaPaths.size()) {
                        cnt_mediaUploading = 0;
                        uploadMediaFile(0);
                    }

                    break;

                case REQUEST_UPLOAD_MEDIA_FILE:
                    // Example with three paths: replies raise the count to 1 and 2, which upload
                    // indexes 1 and 2; the third makes 3 equal to 3 and puts the post.
                    cnt_mediaUploading++;
                    if (cnt_mediaUploading == Globals.mainFeedParams.mediaPaths.size()) {
                        putPosting();
                        cnt_mediaUploading = 0;

                    } else {
                        uploadMediaFile(cnt_mediaUploading);
                    }

                    break;

                case REQUEST_PUT_POSTING:
                    Constants.g_progressValue = Constants.ProgressCompleteValue;

                    break;

                case REQUEST_UPLOAD_CHARITY_TEAM:
                    // The new team's server id is stored on the model, then the refresh continues
                    // exactly as on the individual path.
                    Globals.mainFeedParams.fundingModel.teamModel.id = objResult.optInt("id");
                    requestRefreshToken();

                    break;
            }

        } else {
            // Without a live token the reply is treated as a refresh result. The team upload is
            // retried from here, and a refresh continues to the post-uuid request.
            Utility.saveRefreshToken(this, objResult);
            if (requestType.equals(REQUEST_UPLOAD_CHARITY_TEAM)) {
                uploadCharityTeam();
            } else if (requestType.equals(REQUEST_REFRESH_TOKEN)) {
                getPostUuid();
                startActivity(new Intent(this, DashboardActivity.class));
                finishAffinity();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
            }
        }
    }

    @Override
    public void failed(String error, int nStatusCode) {
        // Any failed request marks the post as failed with status 404 and the error text.
        Constants.g_progressValue = 404;
        Constants.g_postError = error;

        // Only a failed team upload is passed to Utility.parseError; other failures just leave the
        // status in the globals.
        if (requestType.equals(REQUEST_UPLOAD_CHARITY_TEAM)) {
            Utility.parseError(this, error);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }
}
