/*
 * Lets the user pick a team for a funding or charity post from a paged, searchable server list,
 * then runs the posting chain. The chain refreshes the token, gets a post UUID, gets one media
 * UUID per media path, uploads each file in turn (video files are first re-encoded with FFmpeg),
 * and finally puts the post. Every server call reports back through succeeded or failed, and the
 * single requestType field decides how a response is handled, so each step sets it just before its
 * request. Shared static state carries the work: Utility.mainFeedParams holds the media paths,
 * tokens, post UUID and chosen team id, while Constants.g_progressValue and g_postError receive
 * progress and errors. The activity opens the dashboard and finishes itself right after asking for
 * the post UUID, so the rest of the chain runs on callbacks to this finished instance.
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
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.main_A_home.utility.FileManager;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePost_Funding_TeamList_Adapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePost_Funding_First_SelectTeam_Activity extends BaseActivity implements View.OnClickListener, RequestListener,
        CreatePost_Funding_TeamList_Adapter.TeamListClickListener {

    ImageButton img_back, img_cancel;
    TextView txt_title, txt_post;
    EditText txt_search;
    LinearLayout linear_post;
    RecyclerView recyclerview;

    /**
     * Every team loaded so far, across all pages, in arrival order; each search filters from this
     * list.
     */
    ArrayList<TeamModel> aryTeams = new ArrayList<>();
    /**
     * The filtered list given to the adapter as its backing list, so it is changed in place and
     * each change is followed by a notify call for the matching range.
     */
    ArrayList<TeamModel> arySearchTeams = new ArrayList<>();
    CreatePost_Funding_TeamList_Adapter fundingTeamListAdapter;

    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_GET_FUNDING_TEAM_LIST = "request_get_funding_team_list";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";
    private static final String REQUEST_REFRESH_TOKEN_TEAM_LIST = "request_refresh_token_team_list";
    /**
     * Page to request again once a token refresh started for the team list succeeds.
     */
    int teamListPageIndex;
    /**
     * Kind of the request most recently started; succeeded switches on it, so a response is
     * handled as whatever request set it last.
     */
    String requestType;
    /**
     * Number of files uploaded so far in the current chain, which is also the index of the next
     * file to upload.
     */
    int cnt_mediaUploading = 0;
    long videoLengthInSec;
    /**
     * Type of the selected team, sent with the final post.
     */
    String fundingType;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_first_selectteam);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_cancel = (ImageButton) findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_post = (TextView) findViewById(R.id.txt_post);
        txt_search = (EditText) findViewById(R.id.txt_search);
        linear_post = (LinearLayout) findViewById(R.id.linear_post);
        linear_post.setOnClickListener(this);
        recyclerview = findViewById(R.id.recyclerview);

        // Constants.g_director is dereferenced directly, so it must not be null here; any value
        // other than "charity" gets the funding title.
        if(Constants.g_director.equals("charity"))
            txt_title.setText(getString(R.string.post_charity));
        else
            txt_title.setText(getString(R.string.post_funding));

        imageLoader = ImageLoader.getInstance();

        // The first page is requested before the adapter exists, which is why the list code checks
        // the adapter for null before notifying it.
        getFundingTeamList(1);

        fundingTeamListAdapter = new CreatePost_Funding_TeamList_Adapter(this, arySearchTeams);
        fundingTeamListAdapter.setClickListener(this);
        RecyclerView.LayoutManager mLayoutManager11 = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager11);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(fundingTeamListAdapter);
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Asks the server for the page after the one the listener reports, e.g. page 1
                // requests page 2.
                getFundingTeamList(page + 1);
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                // The old range is removed and the new one inserted so the adapter's count follows
                // the filtered size, e.g. 8 rows shown and 3 matches give remove(0, 8) then
                // insert(0, 3).
                int oldItemSize = arySearchTeams.size();
                arySearchTeams.clear();
                if(fundingTeamListAdapter != null)
                    fundingTeamListAdapter.notifyItemRangeRemoved(0, oldItemSize);
                int cntNewItem = 0;
                // An empty search shows every loaded team; otherwise titles are matched with a
                // case-sensitive substring test, so "Run" does not match "run club".
                if(search.length() == 0) {
                    arySearchTeams.addAll(aryTeams);
                    cntNewItem = arySearchTeams.size();
                }
                else
                {
                    for(int i = 0; i < aryTeams.size(); i++)
                    {
                        TeamModel model = aryTeams.get(i);
                        if(model.title.contains(search))
                        {
                            arySearchTeams.add(model);
                            cntNewItem ++;
                        }
                    }
                }
                if(fundingTeamListAdapter != null)
                    fundingTeamListAdapter.notifyItemRangeInserted(0, cntNewItem);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


        // Resets the selection that later steps read: a fresh team model and fundingAs set to
        // "team".
        Utility.mainFeedParams.fundingModel.teamModel = new TeamModel();
        Utility.mainFeedParams.fundingModel.fundingAs = "team";
        // The post button stays disabled until a team is tapped in onItemClick.
        setChangeNextButton(false);
    }

    /**
     * True enables the post action and colors it with the main color; false disables it and grays
     * it out.
     */
    private void setChangeNextButton(boolean isImage)
    {
        if(isImage) {
            linear_post.setEnabled(true);
            txt_post.setTextColor(getColor(R.color.colorMain));
        }
        else {
            linear_post.setEnabled(false);
            txt_post.setTextColor(getColor(R.color.light_gray));
        }
    }

    private void getFundingTeamList(int pageIndex) {
        requestType = REQUEST_GET_FUNDING_TEAM_LIST;
        // With an expired token, this refreshes the token first and fetches the list once the new
        // token is saved.
        if(Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getFundingTeamList(this, this, access_token, Constants.g_director, pageIndex);
        }
        else {
            // The page is kept so the REQUEST_REFRESH_TOKEN_TEAM_LIST case in succeeded can repeat
            // this call after saving the token.
            teamListPageIndex = pageIndex;
            requestType = REQUEST_REFRESH_TOKEN_TEAM_LIST;
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * First server step of posting; its uuid response becomes mainFeedParams.postUuid and starts
     * getMediaUuid.
     */
    private void getPostUuid() {
        requestType = REQUEST_GET_POST_UUID;
        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getPostUuid(this, this, access_token, BackendAPI.post_UUID);
    }

    private void getMediaUuid() {
        requestType = REQUEST_GET_MEDIA_UUID;
        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        // Sends one request per media path, all under the same request type; each response appends
        // its uuid to aryMediaTokens in the order responses arrive, and uploads start once the
        // count matches mediaPaths.
        for(int i = 0; i < Utility.mainFeedParams.mediaPaths.size(); i ++)
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, access_token, BackendAPI.media_UUID);
    }

    /**
     * Uploads the file at index with the media token of the same index; video files are compressed
     * first and uploaded from the FFmpeg callback, and other files are uploaded at once.
     */
    private void uploadMediaFile(int index) {
        requestType = REQUEST_UPLOAD_MEDIA_FILE;

        Constants.g_progressValue = 0;
        String path = Utility.mainFeedParams.mediaPaths.get(index);
        // The extension is everything from the last dot, so the path must contain a dot or
        // substring(-1) throws; the comparison is case-sensitive, so ".MP4" is uploaded without
        // compression.
        String extension = path.substring(path.lastIndexOf("."));

        if(extension.equals(".mp4") || extension.equals(".3gp") || extension.equals(".mpeg") || extension.equals(".avi"))
        {
            executeCompressCommand(path, Utility.mainFeedParams.aryMediaTokens.get(index));
        }
        else
        {
            // Non-video files skip compression, so progress is set straight to 100 before the
            // upload.
            Constants.g_progressValue = 100;
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, access_token, path, Utility.mainFeedParams.postUuid,
                    Utility.mainFeedParams.aryMediaTokens.get(index));
        }
    }

    private void putPosting()
    {
        requestType = REQUEST_PUT_POSTING;
        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        // fundingType comes from the team picked in onItemClick; the rest of the post's content is
        // read from mainFeedParams.
        ServerRequest.getSharedServerRequest().putPosting(this, this, access_token, fundingType, Utility.mainFeedParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {

        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if(view == linear_post) {
            // With no media paths nothing happens, so a post needs at least one file; the token is
            // refreshed first, and the chain continues in succeeded.
            if(Utility.mainFeedParams.mediaPaths.size() > 0)
            {
                requestType = REQUEST_REFRESH_TOKEN;
                Utility.requestRefreshToken(this, this);
            }
        }
        else if(view == img_cancel)
        {
            Utility.dismissKeyboard(this);
            // Setting empty text runs afterTextChanged, which already refills the list; the next
            // lines refill it with all loaded teams once more and mark that range changed.
            txt_search.setText("");
            arySearchTeams.clear();
            arySearchTeams.addAll(aryTeams);
            fundingTeamListAdapter.notifyItemRangeChanged(0, arySearchTeams.size());
        }
    }

    @Override
    public void succeeded(JSONObject response) {

        switch (requestType) {
            case REQUEST_GET_FUNDING_TEAM_LIST:
                parseFundingTeamList(response);
                break;
            case REQUEST_GET_POST_UUID:
                // A new token list is made for this post, so tokens from an earlier chain are
                // dropped.
                Utility.mainFeedParams.postUuid =  response.optString("uuid");
                Utility.mainFeedParams.aryMediaTokens = new ArrayList<>();
                getMediaUuid();
                break;
            case REQUEST_GET_MEDIA_UUID:
                String a_uuid = response.optString("uuid");
                Utility.mainFeedParams.aryMediaTokens.add(a_uuid);
                // Uploads start only when every media request has answered, e.g. with 3 paths the
                // third uuid starts uploadMediaFile(0).
                if(Utility.mainFeedParams.aryMediaTokens.size() == Utility.mainFeedParams.mediaPaths.size())
                {
                    cnt_mediaUploading = 0;
                    uploadMediaFile(0);
                }
               break;
            case REQUEST_REFRESH_TOKEN:
                // After saving the new token, the post UUID is requested and the dashboard opened
                // at once; finishAffinity closes this activity and those below it in the task,
                // while the chain keeps running through callbacks to this instance and reports via
                // g_isPostedMedia and g_progressValue.
                Utility.saveRefreshToken(this, response);
                Constants.g_isPostedMedia = true;
                cnt_mediaUploading = 0;
                getPostUuid();
                startActivity(new Intent(this, Dashboard_Activity.class));
                finishAffinity();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                break;
            case REQUEST_UPLOAD_MEDIA_FILE:
                // Example with 3 files: the first success makes the count 1 and uploads index 1,
                // the second makes it 2 and uploads index 2, and the third reaches 3 and puts the
                // post.
                cnt_mediaUploading ++;
                if(cnt_mediaUploading == Utility.mainFeedParams.mediaPaths.size())
                {
                    putPosting();
                    cnt_mediaUploading = 0;
                }
                else
                    uploadMediaFile(cnt_mediaUploading);
                break;
            case REQUEST_PUT_POSTING:
                // Final success is reported only through this shared progress value.
                Constants.g_progressValue = 130;
                break;
            case REQUEST_REFRESH_TOKEN_TEAM_LIST:
                Utility.saveRefreshToken(this, response);
                getFundingTeamList(teamListPageIndex);
                break;
        }
    }

    @Override
    public void failed(String error_message, int errorCode) {
        // Every failure, including a failed team-list request or FFmpeg run, writes the same
        // progress value and message; no further request is sent, so the chain stops there.
        Constants.g_progressValue = 404;
        Constants.g_postError = error_message;
    }

    @Override
    public void onItemClick(View view, int position) {
        setChangeNextButton(true);
        // the adapter shows the filtered list, so the position refers to it
        TeamModel model = arySearchTeams.get(position);
        Utility.mainFeedParams.fundingModel.teamModel.id = model.id;
        // fundingType is set by the same tap that enables the post button, so putPosting gets a
        // value once a team has been chosen.
        fundingType = model.type;
    }

    private void parseFundingTeamList(JSONObject response)
    {
        if(response == null)
            return;

        // New rows are appended after the rows already shown, so the insert range begins at the
        // old size.
        int oldItemCount = arySearchTeams.size();
        JSONArray teamArray = response.optJSONArray("items");
        if(teamArray != null && teamArray.length() > 0) {
            int lastIndex = 0;
            for (int i = 0; i < teamArray.length(); i++) {
                try {
                    JSONObject jobj = (JSONObject) teamArray.get(i);

                    if(jobj == null)
                        continue;

                    final TeamModel team = new TeamModel();
                    team.id = jobj.optInt("id");
                    team.name = jobj.optString("name");
                    team.type = jobj.optString("type");
                    team.createdAt = jobj.optString("created_at");
                    team.logo = jobj.optString("logo");

                    // Starts loading the logo at 50 dp square; the listener only calls the default
                    // handler and keeps no bitmap, so nothing is stored on the team here.
                    imageLoader.loadImage(team.logo, new ImageSize(Utility.dpToPx(50), Utility.dpToPx(50)), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
                    team.cntMembers = jobj.optInt("members_count");
                    // Campaign data is optional; without it, title, raised and goal stay as a new
                    // TeamModel leaves them.
                    JSONObject campObject = jobj.optJSONObject("campaign");
                    if(campObject != null)
                    {
                        team.title = campObject.optString("title");
                        team.raised = campObject.optInt("raised");
                        team.goal = campObject.optInt("goal");
                    }
                    aryTeams.add(team);

                    // Each new team also joins the shown list if it passes the current search,
                    // using the same case-sensitive title match as the text watcher.
                    String search = txt_search.getText().toString();
                    if(search.length() == 0)
                        arySearchTeams.add(team);
                    else
                    {
                        if(team.title.contains(search))
                            arySearchTeams.add(team);
                    }
                    lastIndex = i;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Example: with 10 rows shown and 4 new matching teams, notifyItemRangeInserted(10, 4)
            // adds rows 10 to 13; an empty or missing items array notifies nothing.
            if(fundingTeamListAdapter != null)
                fundingTeamListAdapter.notifyItemRangeInserted(oldItemCount, arySearchTeams.size() - oldItemCount);
        }
    }

    /**
     * Array responses are not handled by this screen.
     */
    @Override
    public void succeedGetArray(JSONArray responseArray) {

    }

    /**
     * Re-encodes a video into a time-named .mp4 in the cache directory and hands the result to
     * execFFmpegBinary, which uploads it with mediaToken.
     */
    private void executeCompressCommand(String inputPath, String mediaToken){
        String newPath = getCacheDir().getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".mp4";
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(inputPath);
            // prepare runs synchronously; the encode starts only from the size-changed callback,
            // which supplies the width and height.
            mp.prepare();
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // target size is packed as width * 100000 + height
                    int videoSize = FileManager.getTargetVideoSize(width, height);
                    // Unpacking example: 72001280 gives width 72001280 / 100000 = 720 and height
                    // 72001280 - 72000000 = 1280.
                    int ori_width = videoSize / 100000;
                    int ori_height = videoSize - ori_width * 100000;
                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
                    // The filter scales to the target width while keeping the aspect ratio, then
                    // crops to exactly width by height.
                    String filterStr = String.format(Locale.KOREA, "scale=%d:-1,crop=%d:%d",
                            ori_width, ori_width, ori_height);
                    int Da_time = (int)mp.getDuration();

                    // Videos longer than 60000 ms are cut to their first 59 seconds, and shorter
                    // ones are re-encoded whole; both re-encode video with libx264 at CRF 18, copy
                    // audio unchanged and overwrite newPath because of -y.
                    if(Da_time > 60000) {
                        final String[] complexCommand = {"-y", "-i", inputPath, "-vf" , filterStr, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", newPath};
                        execFFmpegBinary(complexCommand, newPath, mediaToken);
                    }
                    else {
                        final String[] complexCommand = {"-y", "-i", inputPath, "-vf" , filterStr, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", newPath};
                        execFFmpegBinary(complexCommand, newPath, mediaToken);
                    }
                    // The player is released once the command is dispatched, and the encode runs
                    // on its own.
                    mp.release();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // On a setup error the player is released and the failure is reported with code 0, so
            // this file is never uploaded.
            mp.release();
            failed(e.toString(), 0);
        }
    }

    private void execFFmpegBinary(final String[] command, final String filePath, final String mediaToken) {

        // Both callbacks are set on the library-wide Config, so each call replaces those of the
        // previous call; they only write to the log.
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
                        newStatistics.getVideoFrameNumber(), newStatistics.getTime()));

                Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
                Log.d("123456", "progress : " + newStatistics.toString());
            }
        });

        Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));

        // executeAsync returns at once, and the lambda runs when FFmpeg ends; its upload response
        // reaches succeeded as REQUEST_UPLOAD_MEDIA_FILE, which uploadMediaFile set before
        // compression began.
        long executionId = FFmpeg.executeAsync(command, (executionId1, returnCode) -> {
            // Only return code 0 uploads the compressed file, in place of the original path. 255
            // means the run was cancelled; it and any other code are reported as a failure, and
            // the upload chain does not continue.
            if (returnCode == 0) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));

                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, access_token, filePath, Utility.mainFeedParams.postUuid, mediaToken);
            } else if (returnCode == 255) {
                Log.d("123456", "Async command execution cancelled by user.");
                failed("Async command execution cancelled by user.", returnCode);
            } else {
                Log.d("123456", String.format("Async command execution failed with returnCode=%d.", returnCode));
                failed(String.format("Async command execution failed with returnCode=%d.", returnCode), returnCode);
            }
        });

        // The execution id is only logged, not stored.
        Log.d("123456", "execFFmpegMergeVideo executionId-"+executionId);
    }
}
