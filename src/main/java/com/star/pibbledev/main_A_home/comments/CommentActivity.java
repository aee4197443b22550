/*
 * Shows a post's comment thread under a header built from intent extras: the post's author, text
 * and age, plus the viewer's avatar beside the input. It loads comments from the server and lets
 * the user add a comment, reply to a comment or reply, delete, upvote and open profiles. Each
 * request stores its kind in requestType before calling ServerRequest, and succeeded branches on
 * that field. When the token has expired, succeeded saves the refresh result and repeats the same
 * request. The list adapter calls back through the CommentListener and ReplyListener methods,
 * which share mPosition, selectedSendComment and replyMention with the send path.
 */
package com.star.pibbledev.main_A_home.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, network listener and adapter callback, so every server
 * answer and every row action comes back into this one object.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, RequestListener, ReplyListener, CommentListener{

    /**
     * These tags are written to requestType just before a request goes out, so succeeded can tell
     * which answer arrived and which call to repeat after a token refresh.
     */
    public static final String REQUEST_GET_COMMENT = "request_get_comment";
    public static final String REQUEST_GET_COMMENT_FROM_ID = "request_get_comment_from_id";
    public static final String REQUEST_POST_COMMENT_REPLY = "request_post_comment_reply";
    public static final String REQUEST_PUT_COMMENT = "request_put_comment";

    ImageButton img_back, img_sendComment;
    EditText edt_comment;
    ListView listview_comment;
    PullRefreshLayout pullRefreshLayout;
    ImageView img_user, img_own_user;
    TextView txt_emoName, txt_userEmo, txt_ownContent, txt_created;

    ImageLoader imageLoader;
    /**
     * postId defaults to 0 and promotionId to -1 when the extras are missing; both are sent with
     * requests, impressions and upvotes.
     */
    int postId;
    int promotionId;
    /**
     * Starts as the comment count passed by the caller and is sent as the page size. It grows when
     * the server reports a larger total or a new comment is posted.
     */
    private int cntComment;

    CommentListAdapter commentListAdapter;
    /**
     * Id of the comment a reply will be attached to; 0 means the next send posts a new top-level
     * comment.
     */
    int selectedSendComment = 0;
    private String requestType;
    /**
     * Row index used to refresh one comment after returning from the upvote screen, and the row
     * that ListViewListener scrolls to when the list shrinks.
     */
    int mPosition;
    private String replyMention = "";

    /**
     * Backing list handed to the adapter by reference, so edits here show up after
     * notifyDataSetChanged.
     */
    ArrayList<CommentsModel> aryComments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainfeed_post_comment);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_sendComment = findViewById(R.id.img_sendComment);
        img_sendComment.setOnClickListener(this);
        img_own_user = findViewById(R.id.img_own_user);
        img_user = findViewById(R.id.img_user);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_ownContent = findViewById(R.id.txt_ownContent);
        txt_created = findViewById(R.id.txt_created);
        txt_emoName = findViewById(R.id.txt_emoName);
        pullRefreshLayout = findViewById(R.id.pullRefreshLayout);
        listview_comment = findViewById(R.id.listview_comment);
        edt_comment = findViewById(R.id.edt_comment);

        // Post identity and the expected comment count come from the launching intent; 0 is the
        // fallback for both.
        postId = getIntent().getIntExtra("post_id", 0);
        promotionId = getIntent().getIntExtra("promotion_id", -1);
        cntComment = getIntent().getIntExtra("post_comment_count", 0);

        // Initialises the shared ImageLoader with the default configuration before any avatar is
        // displayed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        imageLoader = ImageLoader.getInstance();

        String me_avatar = Utility.getReadPref(this).getStringValue("avatar");
        String me_username = Utility.getReadPref(this).getStringValue("username");
        // The stored avatar is the literal string "null" when the user has none, and that selects
        // a coloured tile with initials instead of an image.
        if (!me_avatar.equals("null")){
            imageLoader.displayImage(me_avatar, img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            txt_emoName.setVisibility(View.GONE);
        } else {
            // The username length picks the colour and is capped at 14; for example, a 5-character
            // name uses index 5 and a 20-character name uses index 14.
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[Math.min(me_username.length(), 14)]));
            txt_emoName.setVisibility(View.VISIBLE);
            txt_emoName.setText(Utility.getUserEmoName(me_username));
        }

        // Colour index for the post author's tile when that author has no avatar image.
        int userAvatarTemp = getIntent().getIntExtra("post_userAvatarTemp", 0);
        String postDescription = getIntent().getStringExtra("post_description");
        String userAvatar = getIntent().getStringExtra("post_userAvatar");
        String username = getIntent().getStringExtra("post_username");
        String created_at = getIntent().getStringExtra("post_Created");
        // Turns the creation time from the intent into a relative "time ago" string for the
        // header.
        created_at = Utility.getTimeAgo(created_at);
        boolean keyboard_status = getIntent().getBooleanExtra("keyboard_status", false);
        // Callers can open the screen ready for typing by passing keyboard_status as true.
        if (keyboard_status){
            edt_comment.requestFocus();
        }

        // Objects.equals tolerates a missing extra; only the exact string "null" selects the
        // colour-and-initials fallback.
        if (!Objects.equals(userAvatar, "null")){
            imageLoader.displayImage(userAvatar, img_own_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            txt_userEmo.setVisibility(View.GONE);
        } else {
            img_own_user.setBackgroundColor(getColor(Globals.g_aryColors[userAvatarTemp]));
            txt_userEmo.setVisibility(View.VISIBLE);
            txt_userEmo.setText(Utility.getUserEmoName(username));
        }
        // The header text is the author's name run through Utility.getUpperCaseString, a space,
        // then the description; it is left unset when no username was passed.
        if (username != null){
            String postText = Utility.getUpperCaseString(username) + " " + postDescription;
            txt_ownContent.setText(postText);
        }
        txt_created.setText(created_at);

        edt_comment.addTextChangedListener(new CommentTextWatcher());
        // The activity is passed as both listener arguments, so adapter row actions land in the
        // callbacks below.
        commentListAdapter = new CommentListAdapter(this, aryComments, this,  this, imageLoader);
        listview_comment.setAdapter(commentListAdapter);
        // Keeps the chosen row visible when the list's height shrinks, for example when the soft
        // keyboard opens.
        listview_comment.addOnLayoutChangeListener(new ListViewListener());

//+++++++++++++++++++++++++++++++++++++++++++++++ Pull to Refresh Listener ++++++++++++++++++++++++++++++++++++++++++++++++
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        pullRefreshLayout.setColor(Color.LTGRAY);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshListener());

        // The first load. Its answer may trigger a second load with a larger page size; see
        // succeeded.
        getComments();   // Get Post Comments;
    }

//++++++++++++++++++++++++++++++++++++++++++++++ API Call Functions +++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private void getComments(){
        // Nothing happens when offline; no error is shown and the pull-to-refresh indicator is
        // left as it is.
        if (Utility.isOnNetwork(this)){
            // Set before the token check so that, if a refresh is needed, succeeded knows to call
            // getComments again.
            requestType = REQUEST_GET_COMMENT;
            if (Utility.isLifeToken(this)){
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getComments(this, this, token, String.valueOf(postId), String.valueOf(cntComment));
            } else Utility.requestRefreshToken(this, this);
        }
    }

    private void getCommentFromId(){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_GET_COMMENT_FROM_ID;
            if (Utility.isLifeToken(this)){
                String token = Utility.getReadPref(this).getStringValue("access_token");
                // Re-reads the comment in row mPosition by its id; used after the upvote screen
                // closes.
                ServerRequest.getSharedServerRequest().getCommentFromId(this, this, token, postId, aryComments.get(mPosition).id);
            } else Utility.requestRefreshToken(this, this);
        }
    }

    private void putComment(){
        if (Utility.isOnNetwork(this)){
            // Records the index the new comment will take. For example, with 5 rows mPosition
            // becomes 5, which is where addComment appends the comment.
            mPosition = commentListAdapter.getCount();
            requestType = REQUEST_PUT_COMMENT;
            if (Utility.isLifeToken(this)){
                String token = Utility.getReadPref(this).getStringValue("access_token");
                // The trimmed input text is the comment body.
                ServerRequest.getSharedServerRequest().putCommentPost(this, this, token, postId, edt_comment.getText().toString().trim());
            } else Utility.requestRefreshToken(this, this);
        }
    }

    private void postCommentReply(){
        if(Utility.isOnNetwork(this)){
            requestType = REQUEST_POST_COMMENT_REPLY;
            if (Utility.isLifeToken(this)){
                String token = Utility.getReadPref(this).getStringValue("access_token");
                // The body includes the "@name " mention typed into the field, and
                // selectedSendComment names the parent comment.
                ServerRequest.getSharedServerRequest().postCommentReply(this, this, token, postId, selectedSendComment, edt_comment.getText().toString().trim());
            } else Utility.requestRefreshToken(this, this);
        }
    }

//+++++++++++++++++++++++++++++++++++++++++++++++ Utility Functions ++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private void parseAllComments(JSONObject objResult){
        if (objResult == null) return;
        try {
            JSONArray array_items = objResult.optJSONArray("items");
            if (array_items == null) return;
            for (int i = 0; i < array_items.length(); i++){
                JSONObject obj_item = (JSONObject)array_items.get(i);
                JSONObject obj_user = (JSONObject)obj_item.get("user");
                // Comments whose author carries interaction_status with is_muted true are dropped.
                // Items without interaction_status are kept.
                if (obj_user.has("interaction_status")){
                    JSONObject obj_status = (JSONObject)obj_user.get("interaction_status");
                    boolean is_muted = obj_status.optBoolean("is_muted");
                    if (!is_muted){
                        CommentsModel commentsModel = ParseUtility.commentsModel(obj_item);
                        aryComments.add(commentsModel);
                    }
                } else {
                    CommentsModel commentsModel = ParseUtility.commentsModel(obj_item);
                    aryComments.add(commentsModel);
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        if(commentListAdapter != null){
            commentListAdapter.notifyDataSetChanged();
            // Posted to the list so the jump to the last row runs after the adapter has laid out
            // the new rows.
            listview_comment.post(() -> listview_comment.setSelection(commentListAdapter.getCount() - 1));
        }
    }

    private void parseCommentInfo(JSONObject objResult){
        if (objResult == null) return;
        // Updates the id, upvote flag and amount on the existing row in place and re-enables it,
        // keeping the comment's other fields and its replies.
        CommentsModel commentsModel = aryComments.get(mPosition);
        commentsModel.id = objResult.optInt("id");
        commentsModel.isUpVoted = objResult.optBoolean("up_voted");
        commentsModel.upVoteAmount = objResult.optInt("up_votes_amount");
        commentsModel.isEnabled = true;
        aryComments.set(mPosition, commentsModel);
        commentListAdapter.notifyDataSetChanged();
    }

    private void addComment(JSONObject objResult){
        // Builds the row from the server's response, so the new comment gets its server id.
        CommentsModel commentsModel = ParseUtility.commentsModel(objResult);
        aryComments.add(commentsModel);
        if (commentListAdapter != null){
            commentListAdapter.notifyDataSetChanged();
            listview_comment.post(() -> listview_comment.setSelection(commentListAdapter.getCount() - 1));
        }
        img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
        // Clearing the field fires CommentTextWatcher, which disables the send button until new
        // text is typed.
        edt_comment.setText("");
    }

    private void addReply(int commentId, String reply){
        // The reply row is built from the locally typed text, not from the server response.
        CommentReplyModel commentReplyModel = ParseUtility.replyModel(this, reply);
        int position = -1;
        // Keeps the last row whose id matches; if no row matches, no reply is added, but the input
        // is still reset.
        for (int j = 0; j < aryComments.size(); j++){
            if (aryComments.get(j).id == commentId){
                position = j;
            }
        }
        if (position != -1){
            CommentsModel commentsModel = aryComments.get(position);
            // Clears the highlight on the parent comment and all its replies, so no row stays
            // selected after the send.
            commentsModel.isSelected = false;
            for (int i = 0; i < commentsModel.replyAry.size(); i++){
                CommentReplyModel commentReplyModel1 = commentsModel.replyAry.get(i);
                commentReplyModel1.isSelected = false;
            }
            commentsModel.replyAry.add(commentReplyModel);
            aryComments.set(position, commentsModel);
        }
        if (commentListAdapter != null){
            commentListAdapter.notifyDataSetChanged();
        }
        img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
        edt_comment.setText("");
        // Back to 0, so the next send posts a top-level comment unless a row is selected again.
        selectedSendComment = 0;
    }

    private class PullRefreshListener implements PullRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            // Reloads the whole thread; the REQUEST_GET_COMMENT branch clears the list before
            // parsing, so rows are not duplicated.
            getComments();
        }
    }

    private class ListViewListener implements View.OnLayoutChangeListener{
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A smaller bottom means the list lost height. The 100 ms delay lets the resize settle
            // before scrolling to mPosition.
            if (bottom < oldBottom){
                listview_comment.postDelayed(() -> listview_comment.setSelection(mPosition), 100);
            }
        }
    }

    private class CommentTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is enabled exactly when the field has text, counting spaces before
            // trimming.
            if (s.length() > 0){
                img_sendComment.setImageResource(R.drawable.icon_comment_send_green);
                img_sendComment.setEnabled(true);
            } else {
                img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                img_sendComment.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    }
//+++++++++++++++++++++++++++++++++++++++++++++++ APP Life Cycle ++++++++++++++++++++++++++++++++++++++++
    @Override
    protected void onResume() {
        super.onResume();
        // The global flag is set when a screen is closed, including by this activity's back paths.
        // When it is set, the row last recorded in mPosition, usually by onUpvote, is fetched
        // again.
        if (Constants.g_isChanged){
            getCommentFromId();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        // Tells the screen that resumes next that comments may have changed.
        Constants.g_isChanged = true;
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

//++++++++++++++++++++++++++++++++++++++++++++++ Button Onclick Action Listener +++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void onClick(View view) {
        if (view == img_back){
            Utility.dismissKeyboard(this);
            Constants.g_isChanged = true;
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == img_sendComment){
            // Disabled right away to block double sends; it is re-enabled only by
            // CommentTextWatcher when the text changes.
            img_sendComment.setEnabled(false);
            // An impression tagged "comment" is saved for this post and promotion before the
            // request goes out.
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postId, promotionId, 0, "comment"));
            // With no selected row, a non-blank comment is posted. With a selected row, the reply
            // is sent only if it differs from the bare mention; for example, "@bob" alone is not
            // sent.
            if(selectedSendComment == 0){
                if(!edt_comment.getText().toString().trim().equals("")){
                    putComment();
                }
            }
            else {
                if(!edt_comment.getText().toString().trim().equals(replyMention.trim())){
                    postCommentReply();
                }
            }
        }
    }

//++++++++++++++++++++++++++++++++++++++++++++++ Interface CallBack Functions +++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means this answer belongs to the request named by requestType. Otherwise
        // the answer is treated as a token refresh, and that request is made again.
        if (Utility.isLifeToken(this)){
            assert requestType != null;
            switch (requestType){
                case REQUEST_GET_COMMENT:
                    // Cleared before parsing so repeated loads and refreshes replace the list
                    // rather than extend it.
                    aryComments.clear();
                    JSONObject obj_pagination = objResult.optJSONObject("pagination");
                    if (obj_pagination == null) return;
                    int cnt_total = obj_pagination.optInt("total");
                    // Comments are parsed only once the reported total is no larger than
                    // cntComment; a larger total is asked for again as the page size.
                    if (cnt_total > cntComment){
                        // For example, if the intent said 10 and the server reports 25, cntComment
                        // becomes 25 and a second request asks for 25. Its total of 25 is not
                        // larger, so it gets parsed.
                        cntComment = cnt_total;
                        getComments();
                    } else {
                        parseAllComments(objResult);
                        pullRefreshLayout.setRefreshing(false);
                        // Emptying the tag means later answers, such as delete results, match no
                        // case.
                        requestType = "";
                    }
                    break;
                case REQUEST_GET_COMMENT_FROM_ID:
                    parseCommentInfo(objResult);
                    break;
                case REQUEST_PUT_COMMENT:
                    // Keeps the page size in step with the new comment, so a later refresh still
                    // asks for every comment.
                    cntComment ++;
                    addComment(objResult);
                    break;
                case REQUEST_POST_COMMENT_REPLY:
                    // The field still holds the sent text here, because only addReply clears it.
                    addReply(selectedSendComment, edt_comment.getText().toString().trim());
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            assert requestType != null;
            switch (requestType){
                case REQUEST_GET_COMMENT:
                    getComments();
                    break;
                case REQUEST_GET_COMMENT_FROM_ID:
                    getCommentFromId();
                    break;
                case REQUEST_POST_COMMENT_REPLY:
                    postCommentReply();
                    break;
                case REQUEST_PUT_COMMENT:
                    putComment();
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int error_code) {
        // Stops the refresh spinner and shows the server error; requestType is kept.
        pullRefreshLayout.setRefreshing(false);
        Utility.parseError(this, strError);
    }

    @Override
    public void onResult(CommentsModel commentsModel, int position) {
        mPosition = position;
        for (int i = 0; i < aryComments.size(); i++){
            CommentsModel commentsModel1 = aryComments.get(i);
            for (int j = 0; j < commentsModel1.replyAry.size(); j++){
                CommentReplyModel commentReplyModel1 = commentsModel1.replyAry.get(j);
                commentReplyModel1.isSelected = false;
                commentsModel1.replyAry.set(j, commentReplyModel1);
            }
            if (commentsModel.id == commentsModel1.id){
                aryComments.set(i, commentsModel);
            } else {
                commentsModel1.isSelected = false;
                aryComments.set(i, commentsModel1);
            }
        }
        if (commentListAdapter != null){
            commentListAdapter.notifyDataSetChanged();
        }
        if (commentsModel.isSelected){
            // Selecting a comment prefills "@username " with the cursor at the end, opens the
            // keyboard and aims the next send at that comment's id.
            replyMention = String.format("@%s ", commentsModel.userModel.username);
            edt_comment.setText(replyMention);
            int pos = edt_comment.length();
            Selection.setSelection(edt_comment.getText(), pos);
            edt_comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            selectedSendComment = commentsModel.id;
        } else{
            // Deselecting empties the input, hides the keyboard and returns to top-level posting.
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedSendComment = 0;
        }
    }

    @Override
    public void onUpvote(CommentsModel commentsModel, int position) {
        // Remembered so onResume can re-fetch this row once the upvote screen closes and the
        // global flag is set.
        mPosition = position;
        Intent nextIntent = new Intent(this, UpvoteSetAmountPostActivity.class);
        nextIntent.putExtra("comment_id", commentsModel.id);
        nextIntent.putExtra("post_id", postId);
        nextIntent.putExtra("promotion_id", promotionId);
        nextIntent.putExtra("target", "comment_upvote");
        startActivity(nextIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUserAdapter(int position) {
        // Opens the profile of the row's author using the name and id from the comment model.
        Intent nextIntent = new Intent(this, ProfileFirstActivity.class);
        nextIntent.putExtra("username", aryComments.get(position).userModel.username);
        nextIntent.putExtra("userid", aryComments.get(position).userModel.id);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void deleteComment(int commentPosition) {
        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(this, null, getString(R.string.delete_comment), getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                if (index == 1){
                    if (Utility.isLifeToken(CommentActivity.this)){
                        // Cleared so that the answers to the deletes below match no case in succeeded.
                        requestType = "";
                        int comment_id = aryComments.get(commentPosition).id;
                        if (aryComments.get(commentPosition).replyAry.size() > 0){
                            // Walk backwards since deleteReply removes the entry from the list
                            for (int i = aryComments.get(commentPosition).replyAry.size() - 1; i >= 0; i--){
                                // Set before each reply delete so deleteReply removes it at once,
                                // without its own dialog, and then resets the flag.
                                Constants.isDeletedOwnComment = true;
                                CommentReplyModel commentReplyModel = aryComments.get(commentPosition).replyAry.get(i);
                                deleteReply(commentPosition, i, commentReplyModel.id);
                            }
                        }
                        String token = Utility.getReadPref(CommentActivity.this).getStringValue("access_token");
                        // The comment delete is sent and the row is removed locally straight away,
                        // without waiting for the server's answer.
                        ServerRequest.getSharedServerRequest().deleteComment(CommentActivity.this, CommentActivity.this, token, postId, comment_id);
                        aryComments.remove(commentPosition);
                        if (commentListAdapter != null){
                            commentListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Utility.requestRefreshToken(CommentActivity.this, CommentActivity.this);
                        requestType = "";
                    }
                }
                dismiss();
            }
        };
        // A transparent window background lets the dialog's own layout define its shape.
        if (alertHorizontalDialog.getWindow() != null) alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertHorizontalDialog.show();
        alertHorizontalDialog.setCancelable(true);
    }

    @Override
    public void onResult(CommentReplyModel replyModel, int position) {
        mPosition = position;
        int position_self = 0;
        for (int i = 0; i < aryComments.size(); i++){
            CommentsModel commentsModel = aryComments.get(i);
            commentsModel.isSelected = false;
            for (int j = 0; j < commentsModel.replyAry.size(); j++){
                CommentReplyModel commentReplyModel = commentsModel.replyAry.get(j);
                if (commentReplyModel.id == replyModel.id){
                    commentsModel.replyAry.set(j, replyModel);
                    aryComments.set(i, commentsModel);
                    position_self = i;
                } else {
                    commentReplyModel.isSelected = false;
                    commentsModel.replyAry.set(j, commentReplyModel);
                    aryComments.set(i, commentsModel);
                }
            }
        }
        if (commentListAdapter != null){
            commentListAdapter.notifyDataSetChanged();
        }

        if (replyModel.isSelected){
            replyMention = String.format("@%s ", replyModel.user.username);
            edt_comment.setText(replyMention);
            int pos = edt_comment.length();
            Selection.setSelection(edt_comment.getText(), pos);
            edt_comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            // Replies are posted to the parent comment, so the target is the parent's id, not the
            // reply's.
            selectedSendComment = aryComments.get(position_self).id;
        } else{
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedSendComment = 0;
        }
    }

    @Override
    public void onUpvote(CommentReplyModel replyModel, int position) {
        // Opens the same upvote screen as for comments, passing the reply's id as comment_id.
        mPosition = position;
        Intent nextIntent = new Intent(this, UpvoteSetAmountPostActivity.class);
        nextIntent.putExtra("comment_id", replyModel.id);
        nextIntent.putExtra("post_id", postId);
        nextIntent.putExtra("promotion_id", promotionId);
        nextIntent.putExtra("target", "comment_upvote");
        startActivity(nextIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickReplyUserAdapter(String username, int userid) {
        Intent nextIntent = new Intent(this, ProfileFirstActivity.class);
        nextIntent.putExtra("username", username);
        nextIntent.putExtra("userid", userid);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void pickComment(int commentPosition) {

    }

    @Override
    public void deleteReply(int commentPosition, int replyPosition, int replyId) {
        if (Constants.isDeletedOwnComment){
            Constants.isDeletedOwnComment = false;
            if (Utility.isLifeToken(this)){
                CommentReplyModel commentReplyModel = new CommentReplyModel();
                commentReplyModel.id = replyPosition;
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deleteComment(CommentActivity.this, CommentActivity.this, token, postId, replyId);
                // Removes by position, so later reply indexes shift down; deleteComment walks the
                // replies from the end for this reason.
                aryComments.get(commentPosition).replyAry.remove(replyPosition);
                if (commentListAdapter != null){
                    commentListAdapter.notifyDataSetChanged();
                }
            } else {
                Utility.requestRefreshToken(this, this);
                requestType = "";
            }
        } else {
            AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(this, null, getString(R.string.delete_comment), getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int index) {
                    if (index == 1){
                        // Clears requestType before deleting so the server's answer to the delete
                        // is not mistaken for another request.
                        if (Utility.isLifeToken(CommentActivity.this)){
                            requestType = "";
                            CommentReplyModel commentReplyModel = new CommentReplyModel();
                            commentReplyModel.id = replyPosition;
                            String token = Utility.getReadPref(CommentActivity.this).getStringValue("access_token");
                            ServerRequest.getSharedServerRequest().deleteComment(CommentActivity.this, CommentActivity.this, token, postId, replyId);
                            // The reply is removed from its parent's list as soon as the request
                            // is sent.
                            aryComments.get(commentPosition).replyAry.remove(replyPosition);
                            if (commentListAdapter != null){
                                commentListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Utility.requestRefreshToken(CommentActivity.this, CommentActivity.this);
                            requestType = "";
                        }
                    }
                    dismiss();
                }
            };
            if (alertHorizontalDialog.getWindow() != null) alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertHorizontalDialog.show();
            alertHorizontalDialog.setCancelable(true);
        }

    }
}
