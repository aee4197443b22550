/*
 * Lets the user write the description for a new post, review the selected media and set its tags
 * and place, then either opens the next creation screen or uploads the post. The server chain runs
 * through callbacks to succeeded: refresh the token, get a post uuid, get one media uuid per file,
 * upload the files one after another, and finally put the post. Plain text posts skip the media
 * steps. The activity reads and writes shared static state in Constants and Globals.mainFeedParams
 * (director, data type, media paths, tokens, caption). Progress and errors go out through
 * Constants.g_progressValue and Constants.g_postError.
 */
package com.star.pibbledev.main_C_add.createPost.postMedia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.fragment.ChatTagbotFragment;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_C_add.commerce.CreatePostCommerceActivity;
import com.star.pibbledev.main_C_add.createPost.location.CreatePostLocationActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.PhotoHorizontalAdapter;
import com.star.pibbledev.main_C_add.createPost.tags.CreatePostTagActivity;
import com.star.pibbledev.main_C_add.funding.activity.CreatePostFundingFirstActivity;
import com.star.pibbledev.main_C_add.goods.CreatePostGoodsActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.services.global.Utility;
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

public class CreatePostDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener , RequestListener {


    /**
     * Request tags. Each request method stores one in requestType before sending, and succeeded
     * switches on it. Every server call reports back to this same listener, so the tag is the only
     * way to tell the replies apart.
     */
    private static final String REQUEST_GET_POST_UUID     = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID    = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";
    private static final String REQUEST_REFRESH_TOKEN      = "request_refresh_token";
    private static final String REQUEST_GET_REFRESH_TOKEN      = "request_get_refresh_token";
    private static final String TAG = "pbbCreatePostDetailActivity";
    /**
     * Holds one tag at a time and is overwritten by each new request. Parallel media uuid requests
     * all share the same tag, and it only changes once every one of their replies has arrived.
     */
    private String requestType;
    /**
     * Counts the files uploaded so far in the current post. Because uploads run one at a time, it
     * is also the index of the next file to upload.
     */
    int uploadMediaCount;
    /**
     * Set from the player's duration in the video size callback, truncated to whole seconds, e.g.
     * 61500 ms becomes 61.
     */
    long videoLengthInSec;

    ImageButton img_back;
    TextView txt_title;
    TextView txt_next; LinearLayout linear_next;
    RecyclerView recyclerview;
    LinearLayout linear_fundingTeam;
    TextView txt_location; TextView txt_tag;
    LinearLayout linear_created;
    ImageView img_created;
    TextView txt_descount;  EditText  edt_des;

    TextView txt_teamEmo;
    TextView txt_teamName;
    TextView txt_teamTitle;
    TextView txt_members; TextView txt_raise;
    ImageView img_teamLogo;


    LinearLayout linear_tagchat;
    LinearLayout llTagFrHolder;
    ChatTagbotFragment frTag;

    /**
     * Static, so the pixel heights are computed once from dp on first creation and reused by later
     * instances. The description box shrinks to the minimum while the tag chat is open and grows
     * to the maximum while it is being edited.
     */
    static int minEditContentHeight = 0;
    static int maxEditContentHeight = 0;

    /**
     * Handles messages posted to this handler. One message opens the tag picker. Another appends
     * its String payload to the description; payloads that are null or not a String are ignored.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.FUNC_AIBOT_SELECT_TAG: {
                    openCreateTag();
                    break;
                }
                case Constants.FUNC_AIBOT_APPEND_TO_COMMENT: {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strTextMsg = (String) msg.obj;
                        appendComment(strTextMsg);
                    }
                    break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_detail);
        setLightStatusBar();


        // A value of zero means not yet computed; later instances skip the conversion.
        if(minEditContentHeight <= 0){
            minEditContentHeight = Utils.dipToPixel(16.0f, this);
        }
        if(maxEditContentHeight <= 0){
            maxEditContentHeight = Utils.dipToPixel(120.0f, this);
        }
        MLog.h("pbbCreatePostDetailActivity, minEditContentHeight(30dp)=" + minEditContentHeight + ", maxEditContentHeight(300dp)=" + maxEditContentHeight);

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
        linear_created = findViewById(R.id.linear_created);
        img_created = findViewById(R.id.img_created);
        txt_descount = findViewById(R.id.txt_descount);
        edt_des = findViewById(R.id.edt_des);
        edt_des.setOnTouchListener(this);
        edt_des.addTextChangedListener(new ContentsTextWatcher());

        txt_teamEmo = findViewById(R.id.txt_teamEmo);
        txt_teamName = findViewById(R.id.txt_teamName);
        txt_teamTitle = findViewById(R.id.txt_teamTitle);
        txt_members = findViewById(R.id.txt_members);
        txt_raise = findViewById(R.id.txt_raise);
        img_teamLogo = findViewById(R.id.img_teamLogo);

        // Text-only post types have no media strip, so the horizontal photo list is hidden. Every
        // other type shows the shared media path list.
        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT")
                || (Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL"))
        ){
            recyclerview.setVisibility(View.GONE);
        }
        else{
            PhotoHorizontalAdapter photoAdapter = new PhotoHorizontalAdapter(this, Globals.mainFeedParams.mediaPaths);
            recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerview.setAdapter(photoAdapter);
            recyclerview.setVisibility(View.VISIBLE);

        }
        // Paths passed in the intent replace the shared list's contents in place with clear and
        // addAll. The list object handed to the adapter above stays the same one.
        ArrayList<String> firstPhotoPaths= getIntent().getStringArrayListExtra("paths");
        if((firstPhotoPaths != null) && firstPhotoPaths.size() > 0 ) {
            Globals.mainFeedParams.mediaPaths.clear();
            Globals.mainFeedParams.mediaPaths.addAll(firstPhotoPaths);
        }

        MLog.h("pbbCreatePostDetailActivity, onCreate : g_director=" + Constants.g_director + ", g_directorSub=" + Constants.g_directorSub + ", g_datatype=" + Constants.g_datatype);
        // The title and the action button depend on the director. Directors that lead to another
        // creation step show "next". Plain media posts and team posts publish from here and show
        // "post".
        switch (Constants.g_director) {
            case "media":
                switch (Utils.guardNull(Constants.g_directorSub)) {
                    case "commerce":
                        txt_next.setText(getString(R.string.next));
                        txt_title.setText(getString(R.string.post_post));
                        break;
                    default:
                        txt_next.setText(getString(R.string.post));
                        txt_title.setText(getString(R.string.post_post));
                        break;
                }
                break;
            case "commerce":
                txt_next.setText(getString(R.string.next));
                txt_title.setText(getString(R.string.post_commerce));
                break;
            case "goods":
                txt_next.setText(getString(R.string.next));
                txt_title.setText(R.string.post_goods);
                break;
            case "crowd":
                txt_next.setText(getString(R.string.next));
                txt_title.setText(R.string.post_funding);
                break;
            case "charity":
                txt_next.setText(getString(R.string.next));
                txt_title.setText(getString(R.string.post_charity));
                break;

            case "team":
                txt_next.setText(getString(R.string.post));
                // Team posts take their title from the existing post model's type and show the
                // funding team card filled from Globals.mainFeedParams.fundingModel.
                if(Globals.mainFeedParams.postsModel.type.equals("funding_charity")) {
                    txt_title.setText(getString(R.string.post_charity));
                }
                else {
                    txt_title.setText(getString(R.string.post_funding));
                }
                linear_fundingTeam.setVisibility(View.VISIBLE);
                Globals.mainFeedParams.fundingModel.fundingAs = "team";
                String sTeamName = Globals.mainFeedParams.fundingModel.teamModel.name;
                // A logo string of "null" or "" means there is no logo. A coloured placeholder
                // with an emoji-style name is then shown instead.
                if( (!Globals.mainFeedParams.fundingModel.teamModel.logo.equals("null")) && (!Globals.mainFeedParams.fundingModel.teamModel.logo.equals("")) ){
                    ImageLoader.getInstance().displayImage(Globals.mainFeedParams.fundingModel.teamModel.logo, img_teamLogo);
                    txt_teamEmo.setVisibility(View.GONE);
                }
                else {
                    txt_teamEmo.setVisibility(View.VISIBLE);
                    // Caps the colour index at 14. For example, "Alpha" uses colour 5, while every
                    // name of 14 characters or more shares colour 14.
                    int nIndex = Math.min(sTeamName.length(), 14);
                    img_teamLogo.setBackgroundColor(getColor(Globals.g_aryColors[nIndex]));
                    txt_teamEmo.setText(Utility.getUserEmoName(sTeamName));
                }
                txt_teamName.setText(sTeamName);
                txt_teamTitle.setText(Globals.mainFeedParams.fundingModel.campaignModel.title);
                //MM-dd-yyyy
                String date = Utility.getTypeFromDate(Globals.mainFeedParams.fundingModel.startDate,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                       "MM-dd-yyyy");
                // Builds the members line from resource labels, the member count and the start
                // date converted from an ISO timestamp to MM-dd-yyyy, e.g.
                // "2021-03-05T10:00:00.000Z" becomes "03-05-2021".
                String members = getString(R.string.members) + " " + Globals.mainFeedParams.fundingModel.teamModel.cntMembers + " " + getString(R.string.created_at) + " " + date;
                // Produces "<raised label> 500 PIB <goal label> 1000 PIB" for raised 500 and goal
                // 1000.
                String raise = String.format(Locale.KOREA, "%s %d PIB %s %d PIB", getString(R.string.raised), Globals.mainFeedParams.fundingModel.campaignModel.raised, getString(R.string.goal), Globals.mainFeedParams.fundingModel.campaignModel.goal);
                txt_members.setText(members);
                txt_raise.setText(raise);
                break;
        }
        linear_tagchat = findViewById(R.id.linear_tagchat);
        linear_tagchat.setOnClickListener(this);
        llTagFrHolder = findViewById(R.id.llTagFrHolder);
        // The tag chat fragment receives the same extras this activity was started with, and it is
        // placed into llTagFrHolder.
        frTag = new ChatTagbotFragment();
        Bundle bunFrTag = getIntent().getExtras();
        frTag.setArguments(bunFrTag);
        frTag.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.llTagFrHolder, frTag).commit();

        // When a post is being made from a URL, its image is shown in a preview, and any prepared
        // message prefills the description.
        if (!Utils.isEmpty(Constants.g_postWithDataUrl)){
            linear_created.setVisibility(View.VISIBLE);
            Glide.with(this).load(Constants.g_postWithDataUrl).into(img_created);
        }
        else linear_created.setVisibility(View.GONE);

        if (!Utils.isEmpty(Constants.g_postWithDataMessage)){
            edt_des.setText(Constants.g_postWithDataMessage);
        }

        // Text-only posts open with the description editor expanded and the tag chat hidden.
        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT")) {
            openEditDescription();
        }

        displayTagChat(false);
        refreshPostTypeButtons();
    }

    /**
     * Greys out the action button when posting is not yet allowed. A URL post needs both a URL and
     * at least one prepared uuid, and a text post needs non-empty description text. All other
     * types keep the main colour.
     */
    void refreshPostTypeButtons() {
        if (txt_next == null) {
            return;
        }
        int strColor = getColor(R.color.colorMain);
        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")
                && (   Utils.isEmpty(Constants.g_postWithDataUrl)
                        || Constants.g_aryPostWithDataUUID == null
                        || Constants.g_aryPostWithDataUUID.size() <= 0
                )) {
            strColor = getColor(R.color.app_text_sub3);
        }
        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT") && (edt_des != null)
                && Utils.isEmpty(edt_des.getText().toString())) {
            strColor = getColor(R.color.app_text_sub3);
        }

        // Sets the colour only when it differs, so repeated calls from the text watcher do not
        // trigger redraws for no change.
        if (strColor != txt_next.getCurrentTextColor()) {
            txt_next.setTextColor(strColor);
        }
    }

    /**
     * Shows the character count against the maximum, e.g. "12 / 500" if the maximum were 500. The
     * count is shown in the sub1 colour when above zero and sub3 when zero.
     */
    void refreshDescCount() {
        if (txt_descount == null || edt_des == null) {
            return;
        }
        int strLen = Utils.guardNull(edt_des.getText().toString()).length();
        txt_descount.setText(strLen + " / " + Constants.MAX_POST_DESCRIPTION_COUNT);
        txt_descount.setTextColor(getColor((strLen > 0) ? R.color.app_text_sub1 : R.color.app_text_sub3));
    }

    /**
     * When the tag chat is shown, the description shrinks to its minimum height and the fragment's
     * message field gets focus. When the chat is hidden and the description is focused, the
     * description grows to its maximum height. Otherwise the height is left as it is.
     */
    void displayTagChat(boolean bIsDescriptionFocused) {
        if (llTagFrHolder != null) {
            llTagFrHolder.setVisibility(Constants.gShowTagChat ? View.VISIBLE : View.GONE);
        }
        if (Constants.gShowTagChat) {
            if ((edt_des != null) && (minEditContentHeight > 0)) {
                edt_des.setHeight(minEditContentHeight);
            }
            if (frTag != null) {
                frTag.setFocusEditMessage();
            }
        } else if (bIsDescriptionFocused) {
            if ((edt_des != null) && (maxEditContentHeight > 0)) {
                edt_des.setHeight(maxEditContentHeight);
            }
        }
    }

    /**
     * Flips the shared flag. The description is treated as focused only when the chat has just
     * been hidden on a text-only post.
     */
    void toggleTagChat() {
        Constants.gShowTagChat = !Constants.gShowTagChat;
        displayTagChat(!Constants.gShowTagChat
                        && Utils.guardNull(Constants.g_datatype).equals("DT_TEXT")
        );
    }

    void openCreateTag() {
        Intent intent = new Intent(CreatePostDetailActivity.this, CreatePostTagActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    // Appends the given text to the description and opens the description editor
    void appendComment(String strTextMsg) {
        if (Utils.isEmpty(strTextMsg)) {
            return;
        }
        if (edt_des != null) {
            // Empty or blank text becomes "tag\n" when "tag" is appended, while "Hi" becomes
            // "Hi\n\ntag\n". The existing text is trimmed first, so trailing blank lines do not
            // pile up.
            String strText = Utils.tryTrim(edt_des.getText().toString());
            if (Utils.isEmpty(strText)) {
                strText = strTextMsg + "\n";
            } else {
                strText += "\n\n" + strTextMsg + "\n";
            }
            edt_des.setText(strText);

            openEditDescription();
        }
    }

    /**
     * Hiding the tag chat before calling displayTagChat makes that call take the focused branch
     * and expand the description.
     */
    void openEditDescription() {
        Constants.gShowTagChat = false;
        displayTagChat(true);
    }

    /**
     * Starts the upload chain. It resets the upload counter and marks the post as in progress.
     * Nothing is sent when there is no network.
     */
    private void getPostUuid() {
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_GET_POST_UUID;
            Constants.g_isPostedMedia = true;
            uploadMediaCount = 0;

            String mToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getPostUuid(this, this, mToken, BackendAPI.postUUID);
        }
    }

    /**
     * Sends one uuid request per media path, all at once. Each reply appends a token, and the
     * uploads start only when the token count equals the path count.
     */
    private void getMediaUuid() {
        if (Globals.mainFeedParams.mediaPaths == null || Globals.mainFeedParams.mediaPaths.size() <= 0){
            MLog.e("pbbCreatePostDetailActivity, getMediaUuid : mediaPaths is null. just return");
            return;
        }

        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_MEDIA_UUID;

            String mToken = Utility.getReadPref(this).getStringValue("access_token");

            for (int nIndex = 0; nIndex < Globals.mainFeedParams.mediaPaths.size(); nIndex++){
                ServerRequest.getSharedServerRequest().getPostUuid(this, this, mToken, BackendAPI.mediaUUID);
            }
        }
    }

    /**
     * Uploads the file at index using the token at the same index. Both lists must be at least
     * index+1 long, or it only logs and returns.
     */
    private void uploadMedia(int index) {
        if (Globals.mainFeedParams.mediaPaths == null || Globals.mainFeedParams.aryMediaTokens == null) {
            MLog.e("pbbCreatePostDetailActivity, uploadMedia : mediaPaths or aryMediaTokens is null. just return");
            return;
        }
        if(index >= Globals.mainFeedParams.mediaPaths.size()) {
            MLog.e("pbbCreatePostDetailActivity, uploadMedia : index >= size error! index=" + index +  ", Globals.mainFeedParams.mediaPaths.size()=" + Globals.mainFeedParams.mediaPaths.size());
            return;
        }
        if(index >= Globals.mainFeedParams.aryMediaTokens.size()) {
            MLog.e("pbbCreatePostDetailActivity, uploadMedia : index >= size error! index=" + index +  ", Globals.mainFeedParams.aryMediaTokens.size()=" + Globals.mainFeedParams.aryMediaTokens.size());
            return;
        }

        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_UPLOAD_MEDIA_FILE;

            // Progress is reset for each file. Photos jump straight to 100 because they are sent
            // as they are, while videos go through compression first and send the compressed copy.
            Constants.g_progressValue = 0;

            String mediaPath = Utils.guardNull(Globals.mainFeedParams.mediaPaths.get(index));
            if (Utils.isVideoType(mediaPath)) {
                executeCompressCommand(mediaPath, Globals.mainFeedParams.aryMediaTokens.get(index));
            }
            else {
                Constants.g_progressValue = 100;

                String mToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, mToken, mediaPath, Globals.mainFeedParams.postUuid, Globals.mainFeedParams.aryMediaTokens.get(index));
            }
        }
    }

    /**
     * Team posts are put with the type of the existing post model, and no request is sent if that
     * model is null. Every other director is put with type "media".
     */
    private void putPosting(){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_PUT_POSTING;

            String mToken = Utility.getReadPref(this).getStringValue("access_token");

            if (Constants.g_director.equals("team")){

                if (Globals.mainFeedParams.postsModel != null) {
                    ServerRequest.getSharedServerRequest().putPosting(this, this, mToken, Globals.mainFeedParams.postsModel.type, Globals.mainFeedParams);
                }
            }
            else{
                ServerRequest.getSharedServerRequest().putPosting(this, this, mToken, "media", Globals.mainFeedParams);
            }
        }
    }

    private void executeCompressCommand(final String videoPath, final String media_uuid) {
        MLog.h("pbbCreatePostDetailActivity, executeCompressCommand : videoPath=" + videoPath + ", media_uuid=" + media_uuid);

        // The output file name in the cache dir is a timestamp to the second. "-y" makes ffmpeg
        // overwrite a file that already has that name.
        String newPath = getCacheDir().getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime()) + ".mp4";
        MLog.h("pbbCreatePostDetailActivity, executeCompressCommand : newPath=" + newPath);

        // Create a basic MediaPlayer object
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The player is prepared synchronously. Compression and upload are started only from the
        // size callback, so nothing is sent until the player reports a size.
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();

            // Use OnVideoSizeChangedListener to get video size
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The quotient is used as the side of a square: scale, keeping the aspect ratio,
                    // until both sides cover it, then crop a centered square of that side.
                    String newSize = FileManager.getTargetVideoSize(width, height)/100000+"";
                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
                    // If the quotient were 720, the filter would be
                    // "scale=720:720:force_original_aspect_ratio=increase,crop=720:720". Video is
                    // re-encoded with libx264 at crf 18, and audio is copied unchanged.
                    String crop_control = String.format(Locale.KOREA, "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", Integer.parseInt(newSize),Integer.parseInt(newSize),Integer.parseInt(newSize),Integer.parseInt(newSize));
                    // Videos longer than the maximum are cut to the first 59 seconds with -ss and
                    // -t. Shorter ones keep their full length.
                    if (mp.getDuration() > Constants.MAX_VIDEO_DURATION_MILLISEC) execFFmpegBinary(new String[]{"-y", "-i", videoPath,"-vf",crop_control, "-c:v","libx264","-crf","18","-preset","ultrafast", "-c:a", "copy","-ss", "00:00:00", "-t", "00:00:59", newPath},newPath,media_uuid);
                    else execFFmpegBinary(new String[]{"-y", "-i", videoPath, "-vf",crop_control, "-c:v","libx264","-crf","18","-preset","ultrafast", "-c:a", "copy", newPath},newPath,media_uuid);
                    mp.release();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // Setup errors release the player and report a failure with code 0, which sets the
            // shared progress to the error value.
            e.printStackTrace();
            mediaPlayer.release();
            failed(e.getMessage(), 0);
        }
    }

    private void execFFmpegBinary(final String[] command, final String filePath, final String media_uuid) {
        MLog.h("pbbCreatePostDetailActivity, execFFmpegBinary : filePath=" + filePath + ", media_uuid=" + media_uuid);

        // On success the compressed file is uploaded instead of the original. Its upload response
        // then drives the next step in succeeded. Cancel only logs; an error marks the post failed.
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            MLog.h("pbbCreatePostDetailActivity, execFFmpegBinary. returncode(정상 0)=" + returnCode);
            if (returnCode == Config.RETURN_CODE_SUCCESS) {//RETURN_CODE_SUCCESS==0
                MLog.h("pbbCreatePostDetailActivity, uploadMedia execFFmpegBinary 4");
                // The access token is read again here because the command finishes asynchronously,
                // after the earlier read.
                String  mToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, mToken, filePath, Globals.mainFeedParams.postUuid, media_uuid);
            }
            else if (returnCode == Config.RETURN_CODE_CANCEL){
                MLog.i("pbbCreatePostDetailActivity" + "exec" + "FFmpegBinary : Async command execution cancelled by user.");
            }
            else {
                MLog.e("pbbCreatePostDetailActivity" + "exec" + "FFmpegBinary : " + returnCode);
                failed("FFmpeg : " + returnCode, returnCode);

                try {
                    MLog.e("pbbCreatePostDetailActivity" + "exec" + "FFmpegBinary : Finished command : ffmpeg " + Arrays.toString(command));
                    // Dumps ffmpeg's last output to the log. Errors from the dump itself are
                    // caught so the failure path always finishes.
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
        // Refreshes the tag and place labels when returning from the tag or place screen.
        txt_tag.setText(Utility.getSelectedTag());
        // The place label changes only when a description is set, so the label is not blanked when
        // no place is chosen.
        if (!Utils.isEmpty(Globals.mainFeedParams.locationModel.description)) txt_location.setText(Globals.mainFeedParams.locationModel.description);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the same closing animation as the back button in the header.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        openEditDescription();
        // Returning false lets the EditText still handle the touch, so the cursor and keyboard
        // work while the box expands.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (view == linear_next){
            // Validation comes first. A URL post needs a URL and prepared uuids, and a text post
            // needs a non-blank caption, which is stored trimmed.
            if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")
                    && (   Utils.isEmpty(Constants.g_postWithDataUrl)
                    || Constants.g_aryPostWithDataUUID == null
                    || Constants.g_aryPostWithDataUUID.size() <= 0
                    )) {
                PibbleApplication.showToast(getString(R.string.msg_empty_imageurl));
                return;
            }
            Globals.mainFeedParams.imgUrl = Constants.g_postWithDataUrl;
            String strCaption = Utils.tryTrim(edt_des.getText().toString());
            if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT")&&(Utils.isEmpty(strCaption))) {
                PibbleApplication.showToast(getString(R.string.msg_enter_contents));
                return;
            }
            Globals.mainFeedParams.caption =  strCaption;

            MLog.h("pbbCreatePostDetailActivity, linear_next(post) touch : Constants.g_datatype=" + Constants.g_datatype + ", Globals.mainFeedParams.caption=" + Globals.mainFeedParams.caption);
            switch (Constants.g_director) {
                case "commerce":
                    // The commerce, goods and funding directors move on to their own screens only
                    // when media is present. Without media the tap does nothing.
                    if(Globals.mainFeedParams.mediaPaths != null &&  Globals.mainFeedParams.mediaPaths.size() > 0 ) {
                        Intent intent = new Intent(CreatePostDetailActivity.this, CreatePostCommerceActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                    break;
                case "media":
                    switch (Utils.guardNull(Constants.g_directorSub)) {
                        case "commerce":
                            Intent intent = new Intent(CreatePostDetailActivity.this, CreatePostCommerceActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                       default:
                            // Plain media posts of the photo, video or mixed type need at least
                            // one media path. Once that passes, the chain starts with a token
                            // refresh, and its reply is handled by succeeded.
                            if (   ((Utils.guardNull(Constants.g_datatype).equals("DT_PHOTO")) || (Utils.guardNull(Constants.g_datatype).equals("DT_VIDEO")) || (Utils.guardNull(Constants.g_datatype).equals("DT_MEDIA")))
                                   && (Globals.mainFeedParams.mediaPaths == null || Globals.mainFeedParams.mediaPaths.size() <= 0)
                            ) {
                                PibbleApplication.showToast(getString(R.string.msg_empty_media));
                                return;
                            }

                            requestType = REQUEST_REFRESH_TOKEN;
                            Utility.requestRefreshToken(this, this);
                            break;
                    }
                    break;
                case "goods":
                    if(Globals.mainFeedParams.mediaPaths != null &&  Globals.mainFeedParams.mediaPaths.size() > 0 ) {
                        Intent intentGoods = new Intent(CreatePostDetailActivity.this, CreatePostGoodsActivity.class);
                        startActivity(intentGoods);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                    break;
                case "crowd":
                case "charity":
                    if(Globals.mainFeedParams.mediaPaths != null &&  Globals.mainFeedParams.mediaPaths.size() > 0 ) {
                        Intent intentFunding = new Intent(CreatePostDetailActivity.this, CreatePostFundingFirstActivity.class);
                        startActivity(intentFunding);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                    break;

                case "team":
                    if(Globals.mainFeedParams.mediaPaths != null &&  Globals.mainFeedParams.mediaPaths.size() > 0 ) {
                        // Team posts store the untrimmed text as the caption, overwriting the
                        // trimmed value set above, and then start the same refresh chain.
                        Globals.mainFeedParams.caption = edt_des.getText().toString();
                        requestType = REQUEST_REFRESH_TOKEN;
                        Utility.requestRefreshToken(this, this);
                    }
                    break;
            }
        }
        else if (view == txt_location){
            Intent intent = new Intent(CreatePostDetailActivity.this, CreatePostLocationActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (view == txt_tag){
            openCreateTag();
        }
        else if (view == linear_tagchat) {
            toggleTagChat();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h("pbbCreatePostDetailActivity, succeeded... requestType=" + requestType);
        // If isLifeToken returns false, the reply is saved as a refresh token, and the refresh
        // request is sent again only when a refresh was the pending request.
        if (Utility.isLifeToken(this)){
            switch (requestType){
                case REQUEST_GET_POST_UUID:
                    // A new post uuid starts a fresh token list. URL posts take a shallow copy of
                    // the prepared uuids, so later changes to the shared list do not affect it.
                    Globals.mainFeedParams.postUuid = objResult.optString("uuid");
                    Globals.mainFeedParams.aryMediaTokens = new ArrayList<>();
                    if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXT") || Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")) {
                        if (Utils.guardNull(Constants.g_datatype).equals("DT_TEXTWITHURL")
                                &&(Constants.g_aryPostWithDataUUID != null)) {
                            Globals.mainFeedParams.aryMediaTokens = (ArrayList<String>) (Constants.g_aryPostWithDataUUID.clone());
                        }
                        putPosting();
                    } else {
                        getMediaUuid();
                    }
                    break;

                case REQUEST_REFRESH_TOKEN:
                    Utility.saveRefreshToken(this, objResult);
                    // The chain is started and the app immediately returns to the dashboard,
                    // clearing this task's activities. The remaining replies still arrive here and
                    // report progress through Constants.g_progressValue.
                    getPostUuid();
                    Intent intent = new Intent(CreatePostDetailActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    break;

                case REQUEST_GET_MEDIA_UUID:
                    if (Globals.mainFeedParams.aryMediaTokens != null && Globals.mainFeedParams.mediaPaths != null) {
                        String uuid = objResult.optString("uuid");
                        // Tokens are appended in the order replies arrive and are paired with
                        // paths by index. With 3 paths, the upload of file 0 starts on the third
                        // reply.
                        Globals.mainFeedParams.aryMediaTokens.add(uuid);

                        if (Globals.mainFeedParams.aryMediaTokens.size() == Globals.mainFeedParams.mediaPaths.size()) {
                            uploadMediaCount = 0;
                            uploadMedia(0);
                        }
                    }
                    break;

                case REQUEST_UPLOAD_MEDIA_FILE:
                    // Uploads run one at a time. With 2 files, the first reply raises the count to
                    // 1 and uploads index 1, and the second reaches 2 and puts the post, then the
                    // counter is reset.
                    uploadMediaCount++;

                    if (Globals.mainFeedParams.mediaPaths != null && uploadMediaCount == Globals.mainFeedParams.mediaPaths.size()){
                        putPosting();
                        uploadMediaCount = 0;
                    }
                    else {
                        uploadMedia(uploadMediaCount);
                    }
                    break;

                case REQUEST_PUT_POSTING:
                    // Putting the post is the last step, so progress is set to the complete value.
                    Constants.g_progressValue = Constants.ProgressCompleteValue;
                    break;
            }
        }
        else{
            Utility.saveRefreshToken(this, objResult);
            if (REQUEST_REFRESH_TOKEN.equals(requestType)){
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h("pbbCreatePostDetailActivity, failed : strError=" + strError + ", errorCode=" + errorCode);
        // The error marker goes into the same shared progress field that successful steps use,
        // alongside the error text.
        Constants.g_progressValue = 404; //Error
        Constants.g_postError = strError;
    }


    /**
     * After each edit, recomputes the action button colour and the character count, so both follow
     * the text, including text set through setText.
     */
    private class ContentsTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshPostTypeButtons();
            refreshDescCount();
        }
    }

}
