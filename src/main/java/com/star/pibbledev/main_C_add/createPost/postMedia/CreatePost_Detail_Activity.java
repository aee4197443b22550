/*
 * Collects the caption, location and tags for a new post and shows the chosen media in a
 * horizontal strip, with screen labels chosen by Constants.g_director. On "next", the commerce,
 * crowd, charity and goods modes open their own follow-up screens. The "media" and "team" modes
 * run an upload chain instead: get a post uuid, request one media uuid per path, upload each file
 * in turn, then put the posting ("team" first refreshes the token). Videos are transcoded with
 * FFmpeg before upload. The steps share the global Utility.mainFeedParams, and the single
 * requestType field tells succeeded which reply it got. Progress and errors are written to
 * Constants.g_progressValue and Constants.g_postError, because the screen opens the dashboard and
 * finishes right after the first request.
 */
package com.star.pibbledev.main_C_add.createpost.postmedia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.main_A_home.utility.FileManager;
import com.star.pibbledev.main_C_add.commerce.CreatePost_Commerce_Activity;
import com.star.pibbledev.main_C_add.createpost.location.CreatePost_Location_Activity;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.PhotoHorizontalAdapter;
import com.star.pibbledev.main_C_add.createpost.tags.CreatePost_Tag_Activity;
import com.star.pibbledev.main_C_add.funding.activity.CreatePost_Funding_First_Activity;
import com.star.pibbledev.main_C_add.goods.CreatePost_Goods_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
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

public class CreatePost_Detail_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageView img_teamLogo;
    TextView txt_title, txt_next, txt_location, txt_tag, txt_teamEmo, txt_teamName, txt_teamTitle, txt_members, txt_raise;
    ImageButton img_back;
    LinearLayout linear_next, linear_fundingTeam;
    RecyclerView recyclerview;
    EditText edt_des;

    /**
     * These keys are stored in requestType before each request, so succeeded can tell which step
     * of the chain a reply belongs to.
     */
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";
    private static final String REQUEST_GET_REFRESH_TOKEN = "request_get_refresh_token";
    /**
     * Holds the request whose reply comes next, so it must be set before that request is sent; it
     * moves forward as each step of the chain succeeds.
     */
    private String requestType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_detail);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_next = findViewById(R.id.txt_next);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        linear_fundingTeam = findViewById(R.id.linear_fundingTeam);
        linear_fundingTeam.setVisibility(View.GONE);

        recyclerview = findViewById(R.id.recyclerview);

        txt_location = findViewById(R.id.txt_location);
        txt_location.setOnClickListener(this);

        txt_tag = findViewById(R.id.txt_tag);
        txt_tag.setOnClickListener(this);

        edt_des = findViewById(R.id.edt_des);

        txt_teamEmo = findViewById(R.id.txt_teamEmo); txt_teamName = findViewById(R.id.txt_teamName); txt_teamTitle = findViewById(R.id.txt_teamTitle);
        txt_members = findViewById(R.id.txt_members); txt_raise = findViewById(R.id.txt_raise);
        img_teamLogo = findViewById(R.id.img_teamLogo);

        // The adapter gets the shared global path list, which the next lines may refill.
        PhotoHorizontalAdapter photoAdapter = new PhotoHorizontalAdapter(this, Utility.mainFeedParams.mediaPaths);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(photoAdapter);

        // When the launching intent carries a non-empty "paths" list, it replaces the global paths
        // in place with clear and addAll. When the extra is missing or empty, the paths left by
        // the previous screen are kept.
        ArrayList<String> aryPaths = getIntent().getStringArrayListExtra("paths");
        if (aryPaths != null && aryPaths.size() > 0) {
            Utility.mainFeedParams.mediaPaths.clear();
            Utility.mainFeedParams.mediaPaths.addAll(aryPaths);
        }

        // The director mode sets the title and the action label here, and onClick switches on the
        // same value to decide what "next" does.
        switch (Constants.g_director) {
            case "team":
                txt_next.setText(getString(R.string.post));
                // A team post whose post type is "funding_charity" gets the charity title; any
                // other type gets the funding title.
                if (Utility.mainFeedParams.postsModel.type.equals("funding_charity")) {
                    txt_title.setText(getString(R.string.post_charity));
                } else {
                    txt_title.setText(getString(R.string.post_funding));
                }
                linear_fundingTeam.setVisibility(View.VISIBLE);

                Utility.mainFeedParams.fundingModel.fundingAs = "team";
                String    teamName = Utility.mainFeedParams.fundingModel.teamModel.name;
                // A logo stored as the text "null" or as an empty string counts as missing. The
                // view then shows a coloured background with the name-derived text instead of a
                // loaded image.
                if (!Utility.mainFeedParams.fundingModel.teamModel.logo.equals("null") && !Utility.mainFeedParams.fundingModel.teamModel.logo.equals("")){
                    ImageLoader.getInstance().displayImage(Utility.mainFeedParams.fundingModel.teamModel.logo, img_teamLogo);
                    txt_teamEmo.setVisibility(View.GONE);
                } else {
                    txt_teamEmo.setVisibility(View.VISIBLE);
                    // The colour index is the name length capped at 14: a five-letter name picks
                    // entry 5, and a twenty-letter name picks entry 14.
                    int colorPos = Math.min(teamName.length() , 14);
                    img_teamLogo.setBackgroundColor(getColor(Utility.g_aryColors[colorPos]));
                    txt_teamEmo.setText(Utility.getUserEmoName(teamName));
                }
                txt_teamName.setText(teamName);
                txt_teamTitle.setText(Utility.mainFeedParams.fundingModel.campaignModel.title);
                // Reformats the stored timestamp from the ISO-style pattern with milliseconds and
                // a literal Z into month-day-year with dashes.
                String  startDate    = Utility.getTypeFromDate(Utility.mainFeedParams.fundingModel.startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM-dd-yyyy");
                String  stMembers    = getString(R.string.members) + " " + Utility.mainFeedParams.fundingModel.teamModel.cntMembers + " " + getString(R.string.created_at) + " " + startDate;
                // The %d conversions need raised and goal to be integral values. The output is the
                // "raised" text, the raised amount and "PIB", then the "goal" text, the goal
                // amount and "PIB", for example 1500 raised against a goal of 5000.
                String  stFunding    = String.format(Locale.KOREA, "%s %d PIB %s %d PIB", getString(R.string.raised), Utility.mainFeedParams.fundingModel.campaignModel.raised, getString(R.string.goal), Utility.mainFeedParams.fundingModel.campaignModel.goal);
                txt_members.setText(stMembers);
                txt_raise.setText(stFunding);
                break;
            case "commerce":
                txt_next.setText(getString(R.string.next)); // next
                txt_title.setText(getString(R.string.post_commerce)); // post_commerce
                break;
            case "crowd":
                txt_next.setText(getString(R.string.next)); // next
                txt_title.setText(R.string.post_funding); // post_funding
                break;
            case "charity":
                txt_next.setText(getString(R.string.next)); // next
                txt_title.setText(getString(R.string.post_charity)); // post_charity
                break;
            case "goods":
                txt_next.setText(getString(R.string.next)); // next
                txt_title.setText(R.string.post_goods); // post_goods
                break;
            case "media":
                txt_next.setText(getString(R.string.post));
                txt_title.setText(getString(R.string.post_media)); // post_media
                break;
            default:
                break;
        }
    }

    /**
     * The last step of the chain, reached once every media file has been uploaded. Team posts send
     * the post model's own type, and every other mode sends "media". Setting requestType first
     * routes the reply to the REQUEST_PUT_POSTING case.
     */
    private void createPosting() {
        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        requestType = REQUEST_PUT_POSTING;
        if (Constants.g_director.equals("team")) {
            ServerRequest.getSharedServerRequest().putPosting(this, this, access_token, Utility.mainFeedParams.postsModel.type, Utility.mainFeedParams);
        } else {
            ServerRequest.getSharedServerRequest().putPosting(this, this, access_token, "media", Utility.mainFeedParams);
        }
    }

    /**
     * Set to the probed video's duration in whole seconds, truncated: 59,800 ms gives 59.
     */
    long videoLengthInSec;

    private void executeCompressCommand(final String sourceVideoPath, final String mediaToken) {
        // The output file goes in the app cache dir and is named after the current time to the
        // second, as a 14-digit stamp followed by ".mp4".
        final String myPath           = getCacheDir().getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".mp4";

        // The player is prepared synchronously only to read the video's size and duration. The
        // transcode starts inside the size callback, so FFmpeg runs only after the player reports
        // the dimensions, and the player is released there.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sourceVideoPath);
            mediaPlayer.prepare();
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
                    // w is used both as the scale width and as the side of a square crop. With w =
                    // 720 the filter is "scale=720:-1,crop=720:720": height follows the aspect
                    // ratio, then FFmpeg's default centred crop cuts a square.
                    int w = FileManager.getTargetVideoSize(videoWidth, videoHeight)/100000;
                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
                    String scaleStr = String.format(Locale.KOREA, "scale=%d:-1,crop=%d:%d",w,w,w);

                    // videos longer than a minute are cut to their first 59 seconds
                    if (mp.getDuration() > 60*1000) {
                        // Same encode as the short branch (libx264, crf 18, ultrafast preset,
                        // audio stream copied), plus output options -ss 0 and -t 59. For example,
                        // a 90 s video comes out 59 s long.
                        final String[] command = new String[18];
                        command[0] = "-y";
                        command[1] = "-i";
                        command[2] = sourceVideoPath;
                        command[3] = "-vf";
                        command[4] = scaleStr;
                        command[5] = "-c:v";
                        command[6] = "libx264";
                        command[7] = "-crf";
                        command[8] = "18";
                        command[9] = "-preset";
                        command[10] = "ultrafast";
                        command[11] = "-c:a";
                        command[12] = "copy";
                        command[13] = "-ss";
                        command[14] = "00:00:00";
                        command[15] = "-t";
                        command[16] = "00:00:59";
                        command[17] = myPath;
                        execFFmpegBinary(command, myPath, mediaToken);
                    } else {
                        final String[] command = new String[14];
                        command[0] = "-y";
                        command[1] = "-i";
                        command[2] = sourceVideoPath;
                        command[3] = "-vf";
                        command[4] = scaleStr;
                        command[5] = "-c:v";
                        command[6] = "libx264";
                        command[7] = "-crf";
                        command[8] = "18";
                        command[9] = "-preset";
                        command[10] = "ultrafast";
                        command[11] = "-c:a";
                        command[12] = "copy";
                        command[13] = myPath;
                        execFFmpegBinary(command, myPath, mediaToken);
                    }
                    mp.release();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            Constants.g_progressValue = 404;
            Constants.g_postError = e.getMessage();
        }
    }

    /**
     * Runs the transcode in the background and, when it succeeds, uploads the transcoded file
     * rather than the source, under the same post uuid and media token. requestType is still
     * REQUEST_UPLOAD_MEDIA_FILE from uploadMedia, so that reply moves the upload loop forward.
     */
    private void execFFmpegBinary(final String[] command, final String myPath, final String mediaToken) {

        // mobile-ffmpeg's log and statistics callbacks are global, so each call replaces the ones
        // set by the previous transcode.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.d("123456", message.getText());
            }
        });

        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                Log.d("123456", String.format("frame: %d, time: %d", newStatistics.getVideoFrameNumber(), newStatistics.getTime()));
                Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
                Log.d("123456", "progress : " + newStatistics.toString());
            }
        });

        Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
        // The lambda runs when FFmpeg finishes, not on return from executeAsync, which only hands
        // back an execution id.
        final long executionId = FFmpeg.executeAsync(command, (executionId1, returnCode) -> {
            // 0 means success, 255 means cancelled
            if (returnCode == 0) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));

                final String accessToken = Utility.getReadPref(CreatePost_Detail_Activity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(CreatePost_Detail_Activity.this, CreatePost_Detail_Activity.this, accessToken, myPath, Utility.mainFeedParams.postUuid, mediaToken);
            } else if (returnCode == 255) {
                Log.d("123456", "Async command execution cancelled by user.");
                // A cancelled transcode is reported with the same 404 progress marker as other
                // failures; the message is what tells them apart.
                Constants.g_progressValue = 404;
                Constants.g_postError = "Async command execution cancelled by user.";
            } else {
                Log.d("123456", String.format("Async command execution failed with returnCode=%d.", returnCode));
                Constants.g_progressValue = 404;
                Constants.g_postError = String.format(Locale.KOREA, "Async command execution failed with returnCode=%d.", returnCode);
            }

        });

        Log.d("123456", "execFFmpegMergeVideo executionId-" + executionId);
    }

    /**
     * Index of the file being uploaded, counted up in succeeded after each upload reply until it
     * reaches the number of paths.
     */
    int uploadMediaCount;
    /**
     * Uploads the file at index count with the media token at the same index in aryMediaTokens.
     * Both lists must hold that index, which succeeded ensures by starting only once the token
     * count equals the path count.
     */
    private void uploadMedia(int count) {

        requestType = REQUEST_UPLOAD_MEDIA_FILE;
        Constants.g_progressValue = 0;
        String url = Utility.mainFeedParams.mediaPaths.get(count);
        // The type is taken from the text after the last dot, and the check is case-sensitive. A
        // path without a dot throws StringIndexOutOfBoundsException, since lastIndexOf returns -1.
        String link_extension = url.substring(url.lastIndexOf("."));

        // Only .mp4, .3gp, .mpeg and .avi go through transcoding. Any other file is treated as a
        // still image, gets the progress value 100 at once, and is uploaded as is.
        if (link_extension.equals(".mp4") || link_extension.equals(".3gp") || link_extension.equals(".mpeg") || link_extension.equals(".avi")) {
            executeCompressCommand(url, Utility.mainFeedParams.aryMediaTokens.get(count));
        } else {
            Constants.g_progressValue = 100;
            String access_token = Utility.getReadPref(CreatePost_Detail_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, access_token, url, Utility.mainFeedParams.postUuid, Utility.mainFeedParams.aryMediaTokens.get(count));
        }

    }

    /**
     * Refreshes the labels each time the screen returns from the location and tag pickers, which
     * write their results into mainFeedParams.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utility.mainFeedParams.locationModel.description.length() > 0){
            txt_location.setText(Utility.mainFeedParams.locationModel.description);
        }

        // Joins the tags with a leading '#' on each and single spaces between them: [cat, dog]
        // becomes "#cat #dog". An empty list restores the grey placeholder text.
        if (Utility.mainFeedParams.aryTags.size() > 0) {
            StringBuilder tags = new StringBuilder();
            for (int i = 0; i < Utility.mainFeedParams.aryTags.size(); i++) {
                if (i == 0) {
                    tags = new StringBuilder("#" + Utility.mainFeedParams.aryTags.get(0));
                } else {
                    tags.append(" #").append(Utility.mainFeedParams.aryTags.get(i));
                }
            }
            txt_tag.setTextColor(getColor(R.color.black));
            txt_tag.setText(tags.toString());
        } else {
            txt_tag.setTextColor(getColor(R.color.grey_a8a8a8));
            txt_tag.setText(R.string.pick_tag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /**
     * The checks are separate ifs, but a view matches at most one of them.
     */
    @Override
    public void onClick(View view) {
        if (view == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        if (view == linear_next){
            // With no media paths, "next" does nothing in any mode.
            if (Utility.mainFeedParams.mediaPaths.size() > 0) {
                // The caption is stored trimmed, but the team branch below overwrites it with the
                // untrimmed text.
                Utility.mainFeedParams.caption = edt_des.getText().toString().trim();
                switch (Constants.g_director) {
                    case "team":
                        Utility.mainFeedParams.caption = edt_des.getText().toString();
                        // This literal equals REQUEST_GET_REFRESH_TOKEN, so the refresh reply is
                        // routed to that case in succeeded.
                        requestType = "request_get_refresh_token";
                        Utility.requestRefreshToken(this, this);
                        break;
                    case "commerce":
                        Intent commerce = new Intent(CreatePost_Detail_Activity.this, CreatePost_Commerce_Activity.class);
                        startActivity(commerce);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    case "crowd":
                    case "charity":
                        Intent funding = new Intent(CreatePost_Detail_Activity.this, CreatePost_Funding_First_Activity.class);
                        startActivity(funding);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    case "goods":
                        Intent goods = new Intent(CreatePost_Detail_Activity.this, CreatePost_Goods_Activity.class);
                        startActivity(goods);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    // Starts the chain without a token refresh, then opens the dashboard and
                    // clears this task's activities at once. The later steps run from the request
                    // callbacks alone.
                    case "media":
                        requestType = REQUEST_GET_POST_UUID;
                        Constants.g_isPostedMedia = true;
                        uploadMediaCount = 0;
                        String access_token = Utility.getReadPref(CreatePost_Detail_Activity.this).getStringValue("access_token");
                        ServerRequest.getSharedServerRequest().getPostUuid(CreatePost_Detail_Activity.this, CreatePost_Detail_Activity.this, access_token, BackendAPI.post_UUID);
                        Intent dashboard = new Intent(CreatePost_Detail_Activity.this, Dashboard_Activity.class);
                        startActivity(dashboard);
                        finishAffinity();
                        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        break;
                    default:
                        break;
                }
            }
        }
        if (view == txt_location) {
            Intent location = new Intent(CreatePost_Detail_Activity.this, CreatePost_Location_Activity.class);
            startActivity(location);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        if (view == txt_tag){
            Intent tag = new Intent(CreatePost_Detail_Activity.this, CreatePost_Tag_Activity.class);
            startActivity(tag);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * Dispatches each server reply by requestType, and every case that sends a further request
     * sets the next type first. Order: refresh token (team only), then post uuid, then media
     * uuids, then file uploads, then the posting.
     */
    @Override
    public void succeeded(JSONObject jsonObject) {
        String mediaToken;
        switch (requestType){
            // After saving the refreshed token, this does the same as the media branch of onClick:
            // request the post uuid and leave for the dashboard.
            case REQUEST_GET_REFRESH_TOKEN:
                Utility.saveRefreshToken(this, jsonObject);
                requestType = REQUEST_GET_POST_UUID;
                Constants.g_isPostedMedia = true;
                uploadMediaCount = 0;
                String access_token = Utility.getReadPref(CreatePost_Detail_Activity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostUuid(CreatePost_Detail_Activity.this, CreatePost_Detail_Activity.this, access_token, BackendAPI.post_UUID);
                Intent dashboard = new Intent(CreatePost_Detail_Activity.this, Dashboard_Activity.class);
                startActivity(dashboard);
                finishAffinity();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                break;
            case REQUEST_GET_POST_UUID:
                Utility.mainFeedParams.postUuid = jsonObject.optString("uuid");
                // The token list is rebuilt for each post so that tokens from an earlier post are
                // never counted.
                Utility.mainFeedParams.aryMediaTokens = new ArrayList<>();
                requestType = REQUEST_GET_MEDIA_UUID;
                String accessToken = Utility.getReadPref(CreatePost_Detail_Activity.this).getStringValue("access_token");
                // Sends one media-uuid request per path, all before any reply arrives. Each reply
                // comes back through the REQUEST_GET_MEDIA_UUID case.
                for (int i = 0; i < Utility.mainFeedParams.mediaPaths.size(); i++) {
                    ServerRequest.getSharedServerRequest().getPostUuid(CreatePost_Detail_Activity.this, CreatePost_Detail_Activity.this, accessToken, BackendAPI.media_UUID);
                }
                break;
            case REQUEST_GET_MEDIA_UUID:
                mediaToken = jsonObject.optString("uuid");
                // Tokens are appended as replies arrive. With three paths, the third reply brings
                // the count to three and starts the upload at index 0.
                Utility.mainFeedParams.aryMediaTokens.add(mediaToken);
                if (Utility.mainFeedParams.aryMediaTokens.size() == Utility.mainFeedParams.mediaPaths.size()) {
                    uploadMediaCount = 0;
                    uploadMedia(0);
                }
                break;
            case REQUEST_UPLOAD_MEDIA_FILE:
                // Each finished upload moves to the next index. With three files, replies one and
                // two upload indexes 1 and 2, and reply three makes the count equal 3, which puts
                // the posting.
                uploadMediaCount++;
                if (uploadMediaCount == Utility.mainFeedParams.mediaPaths.size()) {
                    createPosting();
                    uploadMediaCount = 0;
                } else {
                    uploadMedia(uploadMediaCount);
                }
                break;
            case REQUEST_PUT_POSTING:
                // 130 is the progress value published once the posting request succeeds.
                Constants.g_progressValue = 130;
                break;
            default:
                break;
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
    }

    /**
     * Any failed request in the chain publishes 404 and the server message. No further request is
     * sent, so the chain stops there.
     */
    @Override
    public void failed(String errorMsg, int code) {
        Constants.g_progressValue = 404;
        Constants.g_postError = errorMsg;
    }
}
