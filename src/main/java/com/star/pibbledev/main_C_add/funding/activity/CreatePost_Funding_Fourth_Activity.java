/*
 * Final step of creating a funding or charity post: the user picks individual or team funding,
 * with a team name and logo required for team mode, and the post button starts a chain of server
 * requests. A team choice first uploads the team, then every path refreshes the access token,
 * fetches a post UUID and one media UUID per file, uploads the files one at a time (videos
 * re-encoded with FFmpeg first) and finally puts the posting. One shared requestType field tells
 * the succeeded and failed callbacks which step a response belongs to. Progress and errors are
 * written to Constants.g_progressValue and Constants.g_postError rather than shown here.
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
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.main_A_home.utility.FileManager;
import com.star.pibbledev.main_D_profile.edit.Profile_Edit_PhotoPicker_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.TeamModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePost_Funding_Fourth_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener {
    /**
     * Keys for requestType, compared only by the switch in succeeded and the check in failed.
     */
    private final static String REQUEST_PUT_POSTING = "request_put_posting";
    private final static String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private final static String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private final static String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private final static String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private final static String REQUEST_UPLOAD_CHARITY_TEAM = "request_upload_charity_team";

    ImageButton img_back;

    TextView txt_title, txt_post;
    LinearLayout linear_post, linear_individual, linear_team, linear_teamName;
    CheckBox check_team, check_individual;
    EditText edt_team;

    /**
     * Public static so it can be written from outside this instance; onResume reads it to show the
     * logo, and an empty value blocks posting in team mode.
     */
    public static String str_teamLogo;
    ImageView img_teamLogo;

    /**
     * Counts finished uploads and is also the index of the next file to upload.
     */
    int cnt_mediaUploading;
    long videoLengthInSec;

    boolean isSelectedIndividual = false;
    boolean isSelectedTeam = false;

    /**
     * Holds the step of the chain whose response is expected next; each request method sets it
     * before sending, so a response is handled by whichever step set it last.
     */
    private String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_fourth);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_post = findViewById(R.id.txt_post);
        linear_post = findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        linear_individual = findViewById(R.id.linear_individual);
        linear_individual.setOnClickListener(this);

        linear_team = findViewById(R.id.linear_team);
        linear_team.setOnClickListener(this);
        linear_teamName = findViewById(R.id.linear_teamName);

        check_team = findViewById(R.id.check_team);
        check_team.setOnCheckedChangeListener(this);
        check_individual = findViewById(R.id.check_individual);
        check_individual.setOnCheckedChangeListener(this);

        edt_team = findViewById(R.id.edt_team);

        img_teamLogo = findViewById(R.id.img_teamLogo);
        img_teamLogo.setOnClickListener(this);

        if (Constants.g_director.equals("charity"))
            txt_title.setText(getString(R.string.post_charity));
        else
            txt_title.setText(getString(R.string.post_funding));

        // Reset on every creation so that team mode starts with no logo and the button stays
        // disabled until one is chosen.
        str_teamLogo = "";

        // A fresh TeamModel is needed because onClick writes the name and logo into it before any
        // request is sent.
        Utility.mainFeedParams.fundingModel.teamModel = new TeamModel();

        setChangeNextButton(false);

        edt_team.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean result;
                // Name and logo must both be non-empty; setChangeNextButton still enables the
                // button only when team mode is checked or the team box is off.
                result = (s.toString().length() > 0) && (str_teamLogo.length() > 0);
                setChangeNextButton(result);
            }
        });
    }

    /**
     * The flag is the caller's precondition: false always disables, while true enables directly in
     * individual mode but in team mode rechecks that both name and logo are filled.
     */
    private void setChangeNextButton(boolean result) {
        // When the team box is checked but the name or logo is missing, the button is disabled.
        if (result == true) {
            if (check_team.isChecked()) {
                if ((edt_team.getText().toString().length() > 0) && (str_teamLogo.length() > 0)) {
                    linear_post.setEnabled(true);
                    txt_post.setTextColor(getColor(R.color.colorMain));
                } else {
                    linear_post.setEnabled(false);
                    txt_post.setTextColor(getColor(R.color.light_gray));
                }
            } else {
                linear_post.setEnabled(true);
                txt_post.setTextColor(getColor(R.color.colorMain));
            }
        } else {
            linear_post.setEnabled(false);
            txt_post.setTextColor(getColor(R.color.light_gray));
        }
    }

    private void getPostUuid() {
        requestType = REQUEST_GET_POST_UUID;

        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        // The response lands in succeeded under REQUEST_GET_POST_UUID, which then asks for the
        // media UUIDs.
        ServerRequest.getSharedServerRequest().getPostUuid(this, this, access_token, BackendAPI.post_UUID);
    }

    private void getMediaUuid() {
        requestType = REQUEST_GET_MEDIA_UUID;

        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        // All requests are sent without waiting; succeeded counts the replies and starts uploading
        // only when there is one UUID per media path.
        for (int i = 0; i < Utility.mainFeedParams.mediaPaths.size(); i++) {
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, access_token, BackendAPI.media_UUID);
        }
    }

    /**
     * Uploads the file at index nMedia with the media UUID at the same index; progress starts at 0
     * for each file.
     */
    private void uploadMediaFile(int nMedia) {
        Constants.g_progressValue = 0;
        requestType = REQUEST_UPLOAD_MEDIA_FILE;

        String file_path = Utility.mainFeedParams.mediaPaths.get(nMedia);
        String fileExtension = file_path.substring(file_path.lastIndexOf("."));
        // Only these four lowercase extensions are compressed first; any other file, such as an
        // image, is uploaded as-is with progress set straight to 100.
        if (fileExtension.equals(".mp4") || fileExtension.equals(".3gp") || fileExtension.equals(".mpeg") || fileExtension.equals(".avi")) {
            executeCompressCommand(file_path, Utility.mainFeedParams.aryMediaTokens.get(nMedia));
        } else {
            Constants.g_progressValue = 100;
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, access_token, file_path, Utility.mainFeedParams.postUuid, Utility.mainFeedParams.aryMediaTokens.get(nMedia));
        }
    }

    private void putPosting() {
        requestType = REQUEST_PUT_POSTING;

        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putPosting(this, this, access_token, Utility.mainFeedParams.fundingModel.fundingType, Utility.mainFeedParams);
    }

    private void executeCompressCommand(String file_path, String media_uuid) {
        String outputName;

        // The output name has one-second resolution, and the -y flag lets FFmpeg overwrite a file
        // of the same name in the cache directory.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        outputName = timestamp + ".mp4";
        final String file_outPath = getCacheDir().getPath() + "/" + outputName;

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file_path);
            mp.prepare();
            // Compression starts from this callback because the width and height it supplies set
            // the scale and crop; the player is released there once the command has been queued.
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The target size comes back packed as width times 100000 plus height, e.g.
                    // 72001280 decodes to width 720 and height 1280.
                    int video_size = FileManager.getTargetVideoSize(width, height);
                    width = video_size / 100000;
                    height = video_size % 100000;
                    // toSeconds truncates, so a duration of 75500 ms gives 75.
                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());

                    // Scales to the target width with the height following the aspect ratio, then
                    // crops to exactly width by height; audio is copied without re-encoding.
                    String complex = String.format(Locale.KOREA, "scale=%d:-1,crop=%d:%d", width, width, height);

                    String[] command;
                    // Videos longer than 60 seconds are cut to their first 59 seconds
                    if (mp.getDuration() > 60000) {
                        command = new String[]{"-y", "-i", file_path, "-vf", complex, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", file_outPath};
                        execFFmpegBinary(command, file_outPath, media_uuid);
                    } else {
                        command = new String[]{"-y", "-i", file_path, "-vf", complex, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", file_outPath};
                        execFFmpegBinary(command, file_outPath, media_uuid);
                    }
                    mp.release();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // A failure to open or prepare the source releases the player and reports error 404
            // with the exception text; no upload is sent for this file.
            e.printStackTrace();
            mp.release();
            Constants.g_progressValue = 404;
            Constants.g_postError = e.toString();
        }
    }

    private void execFFmpegBinary(final String[] command, String file_outPath, String media_uuid) {
        // Both callbacks are set through the global Config and only write to the log.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.d("123456", message.getText());
            }
        });
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                Log.d("123456", String.format("frame: %d, time: %d",
                        newStatistics.getVideoFrameNumber(),
                        newStatistics.getTime()));
                Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
                Log.d("123456", "progress : " + newStatistics.toString());
            }
        });
        Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
        // executeAsync returns at once; this lambda runs when the encode ends, and only a
        // successful result uploads the compressed file, under the same post and media UUIDs.
        long executionId = FFmpeg.executeAsync(command, (executionId1, returnCode) -> {
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, access_token, file_outPath, Utility.mainFeedParams.postUuid, media_uuid);
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                Log.d("123456", "Async command execution cancelled by user.");
                // Cancellation and failure both stop the chain by setting progress to 404, with an
                // error message describing the return code.
                Constants.g_progressValue = 404;
                Constants.g_postError = "Video compression cancelled.";
            } else {
                Log.d("123456", String.format("Async command execution failed with returnCode=%d.", returnCode));
                Constants.g_progressValue = 404;
                Constants.g_postError = String.format("Video compression failed with returnCode=%d.", returnCode);
            }
        });
        Log.d("123456", "execFFmpegMergeVideo executionId-" + executionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logo set while this screen was away is shown here, and the button is re-evaluated when
        // a team name is also present.
        if (str_teamLogo.length() > 0) {
            Glide.with(this).load(str_teamLogo).into(img_teamLogo);
            if (edt_team.getText().toString().length() > 0)
                setChangeNextButton(true);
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
        } else if (v == linear_post) {
            // Individual takes precedence; if neither box is checked fundingAs is left unchanged,
            // though the button is disabled in that state.
            if (isSelectedIndividual)
                Utility.mainFeedParams.fundingModel.fundingAs = "individual";
            else if (isSelectedTeam)
                Utility.mainFeedParams.fundingModel.fundingAs = "team";

            // The team name is copied in either mode, while the logo is copied only when one was
            // chosen.
            Utility.mainFeedParams.fundingModel.teamModel.name = edt_team.getText().toString();
            if (str_teamLogo.length() > 0)
                Utility.mainFeedParams.fundingModel.teamModel.logo = str_teamLogo;

            // With no media paths nothing is sent and the screen stays open.
            if (Utility.mainFeedParams.mediaPaths.size() > 0) {
                showHUD();

                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                // Team mode must upload the team first so that its id is stored before the posting
                // is built; individual mode goes straight to the token refresh.
                if (isSelectedIndividual) {
                    requestType = REQUEST_REFRESH_TOKEN;
                    Utility.requestRefreshToken(this, this);
                } else if (isSelectedTeam) {
                    requestType = REQUEST_UPLOAD_CHARITY_TEAM;
                    ServerRequest.getSharedServerRequest().uploadCharityTeam(this, this, access_token, Utility.mainFeedParams);
                }
            }
        } else if (v == linear_individual) {
            check_individual.setChecked(!check_individual.isChecked());
        } else if (v == linear_team) {
            check_team.setChecked(!check_team.isChecked());
        } else if (v == img_teamLogo) {
            Intent myIntent = new Intent(CreatePost_Funding_Fourth_Activity.this, Profile_Edit_PhotoPicker_Activity.class);
            myIntent.putExtra("type", "team_logo");
            startActivity(myIntent);
            overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == check_individual) {
            if (isChecked) {
                // Unchecking the other box re-enters this method before the flags below are set,
                // so the assignments that follow it win; checking team while individual is on
                // leaves isSelectedTeam true and isSelectedIndividual false.
                check_team.setChecked(false);
                isSelectedIndividual = true;
            } else
                isSelectedIndividual = false;

            // The team-name row is hidden only when team mode was active before this change.
            if (isSelectedTeam)
                linear_teamName.setVisibility(View.GONE);
            isSelectedTeam = false;
        } else if (buttonView == check_team) {
            if (isChecked) {
                check_individual.setChecked(false);
                isSelectedTeam = true;
                linear_teamName.setVisibility(View.VISIBLE);
            } else {
                isSelectedTeam = false;
                linear_teamName.setVisibility(View.GONE);
            }
            isSelectedIndividual = false;
        }

        // The button depends on the boxes themselves, not the flags, because nested calls change
        // the flags midway.
        boolean result = check_team.isChecked() || check_individual.isChecked();
        setChangeNextButton(result);
    }

    @Override
    public void succeedGetArray(JSONArray array) {

    }

    @Override
    public void succeeded(JSONObject obj) {
        switch (requestType) {
            case REQUEST_GET_POST_UUID:
                // A new token list is made for each post so UUIDs from an earlier attempt cannot
                // be counted.
                Utility.mainFeedParams.postUuid = obj.optString("uuid");
                Utility.mainFeedParams.aryMediaTokens = new ArrayList<>();
                getMediaUuid();
                break;
            case REQUEST_GET_MEDIA_UUID:
                String media_uuid = obj.optString("uuid");
                // UUIDs are appended in the order the replies arrive; with three media paths, the
                // third reply starts the upload of file 0.
                Utility.mainFeedParams.aryMediaTokens.add(media_uuid);

                if (Utility.mainFeedParams.aryMediaTokens.size() == Utility.mainFeedParams.mediaPaths.size()) {
                    cnt_mediaUploading = 0;
                    uploadMediaFile(0);
                }
                break;
            case REQUEST_UPLOAD_MEDIA_FILE:
                // Uploads run one after another: with two files, the first reply moves the counter
                // to 1 and uploads file 1, and the second moves it to 2 and puts the posting.
                cnt_mediaUploading++;
                if (cnt_mediaUploading == Utility.mainFeedParams.mediaPaths.size()) {
                    putPosting();
                    cnt_mediaUploading = 0;
                } else {
                    uploadMediaFile(cnt_mediaUploading);
                }
                break;
            case REQUEST_PUT_POSTING:
                // 130 is written only here, once the posting itself has succeeded.
                Constants.g_progressValue = 130;
                break;
            case REQUEST_UPLOAD_CHARITY_TEAM:
                // The team id from the server is stored in the model that putPosting later sends.
                Utility.mainFeedParams.fundingModel.teamModel.id = obj.optInt("id");
                requestType = REQUEST_REFRESH_TOKEN;
                Utility.requestRefreshToken(this, this);
                break;
            case REQUEST_REFRESH_TOKEN:
                hideHUD();
                Utility.saveRefreshToken(this, obj);
                Constants.g_isPostedMedia = true;
                cnt_mediaUploading = 0;
                // The post chain is started before the dashboard opens; finishAffinity then closes
                // this screen and the earlier activities beneath it in the same task.
                getPostUuid();

                Intent intent = new Intent(CreatePost_Funding_Fourth_Activity.this, Dashboard_Activity.class);
                startActivity(intent);
                finishAffinity();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void failed(String obj, int code) {
        hideHUD();

        // Any failed step ends the chain with progress 404 and the server text as the error, but
        // only a failed team upload is passed to Utility.parseError.
        Constants.g_progressValue = 404;
        Constants.g_postError = obj;
        if (requestType.equals(REQUEST_UPLOAD_CHARITY_TEAM))
            Utility.parseError(this, obj);
    }
}
