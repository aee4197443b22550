/*
 * Lists the teams a funding post can be made for, filters them by campaign title as the user
 * types, and, once a team is picked, uploads the post's media and publishes the post. Team pages
 * arrive through the RequestListener callbacks and are appended to aryTeams, with matching ones
 * mirrored into arySearchTeams, which the adapter displays. Posting is a chain driven by
 * succeeded: refresh token, post UUID, one media UUID per media path, uploads one at a time
 * (videos compressed with FFmpeg first), then putPosting. A single requestType field tells
 * succeeded and failed which request answered, and progress or errors are reported through
 * Constants.g_progressValue and Constants.g_postError.
 */
package com.star.pibbledev.main_C_add.funding.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePostFundingTeamListAdapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostFundingFirstSelectTeamActivity extends BaseActivity implements View.OnClickListener, RequestListener, CreatePostFundingTeamListAdapter.TeamListClickListener {

    private static final String TAG = "pbbCreatePostFundingFirstSelectTeamActivity";
    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_GET_FUNDING_TEAM_LIST = "request_get_funding_team_list";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";

    ImageButton img_back, img_cancel;
    TextView txt_title, txt_post;
    EditText edt_search;
    LinearLayout linear_post;
    RecyclerView recyclerview;
    /**
     * Every team loaded so far, across all pages and unfiltered; searches rebuild arySearchTeams
     * from this list.
     */
    ArrayList<TeamModel> aryTeams = new ArrayList<>();
    /**
     * The teams in aryTeams whose campaign title contains the search text, or all of them when the
     * text is empty; this is the list the adapter displays.
     */
    ArrayList<TeamModel> arySearchTeams = new ArrayList<>();
    CreatePostFundingTeamListAdapter fundingTeamListAdapter;
    ImageLoader imageLoader;
    /**
     * Set just before each request and read by succeeded and failed to interpret the result; only
     * one value is held, so a response is handled as whichever request type was set last.
     */
    String requestType;
    /**
     * Type of the selected team, sent by putPosting.
     */
    String fundingType;
    /**
     * mPage is the last requested page, reused when a team-list request is retried after a token
     * refresh; cnt_mediaUploading counts finished uploads and is also the index of the next file
     * to upload.
     */
    int mPage, cnt_mediaUploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_first_selectteam);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_post = findViewById(R.id.txt_post);
        edt_search = findViewById(R.id.edt_search);
        linear_post =findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        recyclerview = findViewById(R.id.recyclerview);

        // Selecting a team writes into this new TeamModel, so fundingModel must already exist, as
        // set up by the first funding screen.
        Globals.mainFeedParams.fundingModel.teamModel = new TeamModel();
        Globals.mainFeedParams.fundingModel.fundingAs = "team";
        if(Constants.g_director.equals("charity"))
            txt_title.setText(getString(R.string.post_charity));
        else
            txt_title.setText(getString(R.string.post_funding));

        imageLoader = ImageLoader.getInstance();

        setChangeNextButton(false);

        // The request goes out before the adapter exists; parseFundingTeamList checks the adapter
        // for null before notifying it.
        getFundingTeamList(1);

        edt_search.addTextChangedListener(new SearchTextWatcher());

        fundingTeamListAdapter = new CreatePostFundingTeamListAdapter(this, arySearchTeams);
        fundingTeamListAdapter.setClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(fundingTeamListAdapter);
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
    }

    private void setChangeNextButton(boolean isNext) {
        if (isNext) {
            linear_post.setEnabled(true);
            txt_post.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_post.setEnabled(false);
            txt_post.setTextColor(getColor(R.color.light_gray));
        }
    }



    // for get team list
    private void getFundingTeamList(int page) {
        // Does nothing when offline. When the token has expired, a refresh is requested instead;
        // requestType already names the team list, so the refresh response in succeeded retries
        // this request with mPage.
        if (Utility.isOnNetwork(CreatePostFundingFirstSelectTeamActivity.this)) {
            mPage = page;
            requestType = REQUEST_GET_FUNDING_TEAM_LIST;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getFundingTeamList(CreatePostFundingFirstSelectTeamActivity.this,
                        CreatePostFundingFirstSelectTeamActivity.this, accessToken, Constants.g_director, page);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private void getPostUuid() {
        if (Utility.isOnNetwork(CreatePostFundingFirstSelectTeamActivity.this)) {
            // The response lands in the REQUEST_GET_POST_UUID case of succeeded, which starts the
            // media UUID requests.
            requestType = REQUEST_GET_POST_UUID;
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostUuid(CreatePostFundingFirstSelectTeamActivity.this,
                    CreatePostFundingFirstSelectTeamActivity.this, accessToken, BackendAPI.postUUID);
        }
    }

    private void getMediaUuid() {
        if (Utility.isOnNetwork(CreatePostFundingFirstSelectTeamActivity.this)) {
            requestType = REQUEST_GET_MEDIA_UUID;
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // One request per media path is sent at once, all under the same requestType. Each
            // response appends its UUID, so token i comes from the i-th response to arrive, and
            // uploads start only once the token count reaches the number of paths.
            for (int i = 0; i < Globals.mainFeedParams.mediaPaths.size(); i++) {
                ServerRequest.getSharedServerRequest().getPostUuid(CreatePostFundingFirstSelectTeamActivity.this,
                        CreatePostFundingFirstSelectTeamActivity.this, accessToken, BackendAPI.mediaUUID);
            }
        }
    }

    private void uploadMediaFile(int index) {
        if (Utility.isOnNetwork(CreatePostFundingFirstSelectTeamActivity.this)) {
            requestType = REQUEST_UPLOAD_MEDIA_FILE;
            // Progress is reset for each file; images are set to 100 before their upload is sent,
            // while videos keep 0 here.
            Constants.g_progressValue = 0;
            String mediaPath = Globals.mainFeedParams.mediaPaths.get(index);
            if (Utils.isVideoType(mediaPath)) {
                // Videos are compressed first; the upload is then sent from execFFmpegBinary's
                // callback with the compressed file and the same token.
                executeCompressCommand(mediaPath, Globals.mainFeedParams.aryMediaTokens.get(index));
            } else {
                Constants.g_progressValue = 100;
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(CreatePostFundingFirstSelectTeamActivity.this,
                        CreatePostFundingFirstSelectTeamActivity.this, accessToken, mediaPath, Globals.mainFeedParams.postUuid,
                        Globals.mainFeedParams.aryMediaTokens.get(index));
            }
        }
    }

    /**
     * Duration of the last video measured in executeCompressCommand, in whole seconds.
     */
    long videoLengthInSec;
    private void executeCompressCommand(String mediaPath, String media_uuid) {
        // The output goes to the cache directory and is named yyyyMMddHHmmss.mp4 from the current
        // time.
        String cacheDir = getCacheDir().getPath() + "/";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        String date = sdf.format(Calendar.getInstance().getTime());
        String videoPath = cacheDir + date + ".mp4";
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mediaPath);
            mp.prepare();
            // Compression starts only when the player reports a video size, because the target
            // size is computed from the width and height. The player is released inside the
            // listener after FFmpeg has been started asynchronously.
            mp.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                // The result of FileManager.getTargetVideoSize is divided by 100000, and the
                // quotient is used as the side of the output square in the filter below.
                int targetSize = FileManager.getTargetVideoSize(width, height) / 100000;
                videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration());
                // The video is scaled, with the aspect ratio kept, until both sides cover
                // targetSize, then cropped to a targetSize square.
                String resizeVal = String.format(Locale.KOREA, "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", targetSize, targetSize, targetSize, targetSize);
                // Videos longer than Constants.MAX_VIDEO_DURATION_MILLISEC are also cut to their
                // first 59 seconds with -ss and -t; shorter ones are re-encoded whole. Both
                // commands re-encode the video with libx264 at CRF 18, copy the audio unchanged,
                // and use -y to overwrite an existing output file.
                if (mediaPlayer.getDuration() > Constants.MAX_VIDEO_DURATION_MILLISEC) {
                    String[] compressCmd = {"-y", "-i", mediaPath, "-vf", resizeVal, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", videoPath};
                    execFFmpegBinary(compressCmd, videoPath, media_uuid);
                } else {
                    String[] compressCmd = {"-y", "-i", mediaPath, "-vf", resizeVal, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", videoPath};
                    execFFmpegBinary(compressCmd, videoPath, media_uuid);
                }
                mediaPlayer.release();
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mp.release();
            Constants.g_progressValue = 404;
            Constants.g_postError = e.toString();
        }
    }

    /**
     * A return code of 0 uploads the compressed file. 255 is logged as a cancel. Anything else
     * is logged and published as a posting error.
     */
    private void execFFmpegBinary(final String[] command, final String videoPath, final String media_uuid) {
        // executeAsync returns at once, and the callback runs when FFmpeg ends.
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));
                // The upload's response continues the chain in succeeded's
                // REQUEST_UPLOAD_MEDIA_FILE case, the same as for an image upload.
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(CreatePostFundingFirstSelectTeamActivity.this,
                        CreatePostFundingFirstSelectTeamActivity.this, accessToken, videoPath, Globals.mainFeedParams.postUuid,
                        media_uuid);
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                // A cancel is only logged; no upload and no error value follow.
                MLog.i(TAG + "execFFmpegBinary : Async command execution cancelled by user.");
            } else {
                MLog.e(TAG + "execFFmpegBinary : " + returnCode);
                Constants.g_progressValue = 404;
                Constants.g_postError = String.valueOf(returnCode);
                try {
                    MLog.e(TAG + "execFFmpegBinary : Finished command : ffmpeg " + Arrays.toString(command));
                    Config.printLastCommandOutput(Log.INFO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void putPosting() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_PUT_POSTING;
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // The whole of Globals.mainFeedParams is passed, including the post UUID and media
            // tokens collected by the earlier steps.
            ServerRequest.getSharedServerRequest().putPosting(CreatePostFundingFirstSelectTeamActivity.this,
                    CreatePostFundingFirstSelectTeamActivity.this, accessToken, fundingType, Globals.mainFeedParams);
        }
    }



    @Override
    public void succeeded(JSONObject objResult) {
        // When the token has expired, the result is treated as a refresh-token response. A
        // team-list request is retried afterwards, and a posting refresh starts the post chain.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_FUNDING_TEAM_LIST:
                    parseFundingTeamList(objResult);
                    break;

                case REQUEST_REFRESH_TOKEN:
                    Utility.saveRefreshToken(CreatePostFundingFirstSelectTeamActivity.this, objResult);
                    // getPostUuid changes requestType before the screen closes, and from then on
                    // progress is reported through Constants.g_progressValue rather than this
                    // screen.
                    getPostUuid();
                    startActivity(new Intent(CreatePostFundingFirstSelectTeamActivity.this, DashboardActivity.class));
                    // The dashboard is opened right after the chain starts, and finishAffinity
                    // closes this screen and the ones below it in the task.
                    finishAffinity();
                    overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
                    break;

                case REQUEST_GET_POST_UUID:
                    Globals.mainFeedParams.postUuid = objResult.optString("uuid");
                    // The token list must be new before getMediaUuid runs, because the responses
                    // append to it and the completion check compares its size with the number of
                    // media paths.
                    Globals.mainFeedParams.aryMediaTokens = new ArrayList<>();
                    getMediaUuid();
                    Constants.g_isPostedMedia = true;
                    cnt_mediaUploading = 0;
                    break;

                case REQUEST_GET_MEDIA_UUID:
                    String media_uuid = objResult.optString("uuid");
                    Globals.mainFeedParams.aryMediaTokens.add(media_uuid);
                    // Example: with 3 media paths, the first two responses only append; the third
                    // makes the sizes equal and starts uploading index 0.
                    if (Globals.mainFeedParams.aryMediaTokens.size() == Globals.mainFeedParams.mediaPaths.size()) {
                        cnt_mediaUploading = 0;
                        uploadMediaFile(0);
                    }
                    break;

                case REQUEST_UPLOAD_MEDIA_FILE:
                    // Uploads run one at a time. With 3 files, the first two responses move
                    // cnt_mediaUploading to 1 and 2 and upload those indexes; the third makes it
                    // 3, which sends the post and resets the counter.
                    cnt_mediaUploading++;
                    if (cnt_mediaUploading == Globals.mainFeedParams.mediaPaths.size()) {
                        putPosting();
                        cnt_mediaUploading = 0;
                    } else {
                        uploadMediaFile(cnt_mediaUploading);
                    }
                    break;

                case REQUEST_PUT_POSTING:
                    // Setting the completion value marks the end of the whole chain.
                    Constants.g_progressValue = Constants.ProgressCompleteValue;
                    break;
            }
        } else {
            Utility.saveRefreshToken(CreatePostFundingFirstSelectTeamActivity.this, objResult);
            if (REQUEST_GET_FUNDING_TEAM_LIST.equals(requestType)) {
                getFundingTeamList(mPage);
            } else if (REQUEST_REFRESH_TOKEN.equals(requestType)) {
                getPostUuid();
                startActivity(new Intent(CreatePostFundingFirstSelectTeamActivity.this, DashboardActivity.class));
                finishAffinity();
                overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String errType, int errCode) {
        // Team-list errors are shown through Utility.parseError; any other failure, including the
        // refresh that starts posting, is published as code 404 with its error text.
        if (requestType.equals(REQUEST_GET_FUNDING_TEAM_LIST)) {
            Utility.parseError(this, errType);
        } else {
            Constants.g_progressValue = 404;
            Constants.g_postError = errType;
        }
    }

    private void parseFundingTeamList(JSONObject objResult) {
        if (objResult == null) return;
        // Only rows added after startIndex are notified, so earlier pages keep their views.
        // Example: with 10 rows shown and a page of 5 teams of which 3 match, the adapter gets
        // notifyItemRangeInserted(10, 3).
        int startIndex = arySearchTeams.size();
        JSONArray jsonArray = objResult.optJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject comAry = (JSONObject) jsonArray.get(i);
                    if (comAry != null) {
                        final TeamModel tModel = new TeamModel();
                        tModel.id = comAry.optInt("id");
                        tModel.name = comAry.optString("name");
                        tModel.type = comAry.optString("type");
                        tModel.createdAt = comAry.optString("created_at");
                        tModel.logo = comAry.optString("logo");
                        // The logo is fetched at 50 dp square before it is displayed; the listener
                        // only passes the result on to its superclass.
                        imageLoader.loadImage(tModel.logo, new ImageSize(Utility.dpToPx(50.0F), Utility.dpToPx(50.0F)), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                        tModel.cntMembers = comAry.optInt("members_count");

                        // The campaign object is optional; without it, the title, raised and goal
                        // fields keep their TeamModel values.
                        JSONObject jsonCampaign = comAry.optJSONObject("campaign");
                        if (jsonCampaign != null) {
                            tModel.title = jsonCampaign.optString("title");
                            tModel.raised = jsonCampaign.optInt("raised");
                            tModel.goal = jsonCampaign.optInt("goal");
                        }

                        // Every team goes into aryTeams, but only teams that match the current
                        // search text are shown, using the same case-sensitive title test as
                        // SearchTextWatcher.
                        aryTeams.add(tModel);
                        String str = edt_search.getText().toString();
                        if (str.length() == 0) {
                            arySearchTeams.add(tModel);
                        } else if (tModel.title.contains(str)) {
                            arySearchTeams.add(tModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //notify list rendering data.
            if (fundingTeamListAdapter != null)
                fundingTeamListAdapter.notifyItemRangeInserted(startIndex, arySearchTeams.size() - startIndex);
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Any tap enables Post, and choosing again overwrites the earlier choice.
        setChangeNextButton(true);
        // the adapter shows the filtered list, so the position refers to it
        TeamModel teamModel = arySearchTeams.get(position);
        //assign team information
        Globals.mainFeedParams.fundingModel.teamModel.id = teamModel.id;
        fundingType = teamModel.type;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == linear_post) {
            // Posting needs at least one media path. The refresh-token response in succeeded then
            // starts the post UUID request.
            if (Globals.mainFeedParams.mediaPaths.size() > 0) {
                requestType = REQUEST_REFRESH_TOKEN;
                Utility.requestRefreshToken(this, CreatePostFundingFirstSelectTeamActivity.this);
            }
        } else if (view == img_cancel) { // clear
            Utility.dismissKeyboard(CreatePostFundingFirstSelectTeamActivity.this);
            // The full list is restored and the rows in the restored range are refreshed in place.
            edt_search.setText("");
            arySearchTeams.clear();
            arySearchTeams.addAll(aryTeams);
            fundingTeamListAdapter.notifyItemRangeChanged(0, arySearchTeams.size());
        }
    }


    /**
     * More pages are requested as the user scrolls. Each page that arrives is appended through
     * parseFundingTeamList, so the filtered results grow with it.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getFundingTeamList(page + 1);
        }
    }


    /**
     * Rebuilds the filtered list from aryTeams after every edit, by removing every shown row and
     * then inserting the new matches at position 0.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            // The old size is kept before clearing so the adapter is told how many rows went away.
            // Example: with 8 rows shown and 2 titles containing the text, the adapter gets
            // notifyItemRangeRemoved(0, 8) and then notifyItemRangeInserted(0, 2).
            int arrLen = arySearchTeams.size();
            arySearchTeams.clear();
            if (fundingTeamListAdapter != null)
                fundingTeamListAdapter.notifyItemRangeRemoved(0, arrLen);

            arrLen = 0;
            if (str.length() == 0) {
                arySearchTeams.addAll(aryTeams);
                arrLen = arySearchTeams.size();
            } else {
                for (int i = 0; i < aryTeams.size(); i++) {
                    TeamModel tModel = aryTeams.get(i);
                    // Matching is a case-sensitive substring test on the campaign title.
                    if (tModel.title.contains(str)) {
                        arySearchTeams.add(tModel);
                        arrLen++;
                    }
                }
            }

            if (fundingTeamListAdapter != null)
                fundingTeamListAdapter.notifyItemRangeInserted(0, arrLen);
        }
    }
}
