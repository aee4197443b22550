/*
 * Shows one help request and its thread of answers and replies, and lets the user post answers,
 * reply to an answer, pick or delete an answer, or open upvote and profile screens. Loading is
 * chained: the request is fetched by the id from the launching intent, its parsed result builds
 * the adapter, and only then are pages of answers fetched. Every server call reports back to this
 * activity, and the single field requestType tells succeeded() which response arrived. When the
 * access token has expired, a token refresh is sent instead, and its result makes succeeded()
 * repeat the pending request. The list aryComments, the index mPosition and the reply target
 * selectedReply are shared by the network handlers and the adapter callbacks.
 */
package com.star.pibbledev.main_A_home.asking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.CommentListener;
import com.star.pibbledev.main_A_home.comments.ReplyListener;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.AskingHelpModel;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the network listener for every request and as the callback target for answer and
 * reply rows, so the adapter and the server responses write to the same fields.
 */
public class AskingHelpChatActivity extends BaseActivity implements View.OnClickListener, RequestListener, CommentListener, ReplyListener {
    public static final String TAG = "pbbAskingHelpChatActivity";

    ImageButton             img_cancel, img_sendComment;
    ImageView               img_own_user, img_user;
    TextView                txt_userEmo, txt_own_content, txt_created, txt_emoName;
    ListView                listview;
    PullRefreshLayout       pullRefreshLayout;

    EditText                edt_comment;

    /**
     * Read from the intent extra "id", with 0 when absent, and sent with every request on this
     * screen.
     */
    int                     helpId;
    /**
     * Page of answers last requested. It starts at 1, goes up by one on each scroll-to-top load
     * and returns to 1 on pull-to-refresh.
     */
    int                     mPage = 1;
    ImageLoader             imageLoader;
    /**
     * isLoadMore is true only after a full page of 15 answers, and it gates the scroll-triggered
     * load. isRefreshing makes the next answers response replace the list instead of adding to it.
     */
    boolean                 isGetAsking, isLoadMore, isRefreshing = false;

    /**
     * Backs the adapter. Each fetched page is inserted at the front, and posted answers are added
     * at the end, so the newest local post is the last row.
     */
    ArrayList<CommentsModel>    aryComments = new ArrayList<>();
    AskingHelpModel             askingHelpModel;
    AskingHelpAdapter           askingHelpAdapter;

    /**
     * Holds only one pending request type, so a later request overwrites it before an earlier
     * response arrives.
     */
    private String          requestType;
    private static final String REQUEST_GET_ASKING_HELP = "request_get_asking_help";
    private static final String REQUEST_GET_ANSWER_FROM_ID = "request_get_answer_from_id";
    private static final String REQUEST_GET_ANSWERS = "request_get_answers";
    private static final String REQUEST_POST_ANSWER = "request_post_answer";
    private static final String REQUEST_POST_ANSWER_REPLY = "request_post_answer_reply";
    private static final String REQUEST_POST_PICK_ANSWER = "request_post_pick_answer";
    private static final String REQUEST_DELETE_ANSWER = "request_delete_answer";

    /**
     * selectedReply is 0 when the send button should post a new answer; otherwise it holds the id
     * of the answer a reply goes to. mPosition is the row last acted on, and pick,
     * refetch-on-resume and the layout scroll all use it.
     */
    int selectedReply, mPosition;
    /**
     * Kept so a delete can be sent again after a token refresh.
     */
    private int mDeleteId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askinghelp_chat);
        setLightStatusBar();

        img_cancel = (ImageButton)findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        img_sendComment = (ImageButton)findViewById(R.id.img_sendComment);
        img_sendComment.setOnClickListener(this);
        img_own_user = (ImageView)findViewById(R.id.img_own_user);
        img_user = (ImageView)findViewById(R.id.img_user);
        txt_userEmo = (TextView)findViewById(R.id.txt_userEmo);
        txt_own_content = (TextView)findViewById(R.id.txt_own_content);
        txt_created = (TextView)findViewById(R.id.txt_created);
        txt_emoName = (TextView)findViewById(R.id.txt_emoName);
        pullRefreshLayout = (PullRefreshLayout)findViewById(R.id.pullRefreshLayout);
        listview = (ListView)findViewById(R.id.listview);

        edt_comment = (EditText)findViewById(R.id.edt_comment);
        imageLoader = ImageLoader.getInstance();

        helpId = getIntent().getIntExtra("id", 0);
        String strAvatar = Utility.getReadPref(this).getStringValue("avatar");
        String strEmo = Utility.getReadPref(this).getStringValue("username");
        // The stored preference holds the literal text "null" when the user has no avatar. In that
        // case initials and a color are shown instead of an image.
        if (!strAvatar.equals("null")){
            imageLoader.displayImage(strAvatar, img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            txt_emoName.setVisibility(View.GONE);
        } else {
            txt_emoName.setVisibility(View.VISIBLE);
            txt_emoName.setText(Utility.getUserEmoName(strEmo));
            // The color index is the username length capped at 14, so "alice" picks entry 5 and
            // any name of 14 or more characters picks entry 14. The color table therefore needs at
            // least 15 entries.
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[Math.min(strEmo.length(), 14)]));
        }

        edt_comment.addTextChangedListener(new AskingHelpChatActivity.CommentTextWatcher());
        listview.addOnLayoutChangeListener(new AskingHelpChatActivity.ListViewListener());
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        pullRefreshLayout.setColor(Color.LTGRAY);
        pullRefreshLayout.setOnRefreshListener(new AskingHelpChatActivity.PullRefreshListener());

        // The answers are not requested here; parseAskingHelp asks for them once the request
        // itself has loaded.
        getAskingHelp();
    }

    /**
     * Does nothing until askingHelpModel is set. isOwned is true when the request's author matches
     * the stored username, and it is passed to the adapter together with the reward.
     */
    private void initView(){
        if (askingHelpModel != null){
            boolean isOwned = askingHelpModel.userModel.username.equals(Utility.getReadPref(this).getStringValue("username"));
            askingHelpAdapter = new AskingHelpAdapter(this, aryComments, this, this, imageLoader, isOwned, askingHelpModel.reward);
            listview.setAdapter(askingHelpAdapter);

            if (!askingHelpModel.userModel.avatar.equals("null")){
                imageLoader.displayImage(askingHelpModel.userModel.avatar, img_own_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
                txt_userEmo.setVisibility(View.GONE);
            } else {
                // avatarTemp is used directly as an index into the shared color table.
                img_own_user.setBackgroundColor(getColor(Globals.g_aryColors[askingHelpModel.userModel.avatarTemp]));
                txt_userEmo.setVisibility(View.VISIBLE);
                txt_userEmo.setText(Utility.getUserEmoName(askingHelpModel.userModel.username));
            }

            // The text starts with the uppercased author name, which is what the bold span below
            // relies on.
            final String description = Utility.getUpperCaseString(askingHelpModel.userModel.username) + " " + askingHelpModel.description;
            txt_own_content.setText(description);
            txt_created.setText(Utility.getTimeAgo(askingHelpModel.createdAt));

            ViewTreeObserver vto = txt_own_content.getViewTreeObserver();
            // Line counts exist only after layout, so the trimming waits for the first global
            // layout of the text view.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs once; the setText calls below would
                    // otherwise trigger it again and again.
                    txt_own_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int endCount;
                    Spannable emoSpannable;

                    // Cut the text to two lines with an ellipsis, keeping the username bold
                    if (txt_own_content.getLineCount() > 2){
                        CharSequence endChar = "...";
                        // Offset just past the second line. If that line ends at character 80, the
                        // code keeps 77 characters and adds "..." so the text still ends at 80.
                        endCount = txt_own_content.getLayout().getLineEnd(1);
                        String shortDescription = txt_own_content.getText().subSequence(0, endCount - endChar.length()) + endChar.toString();

                        emoSpannable=new SpannableString(shortDescription);
                        // The bold span covers as many leading characters as the username has,
                        // since the text starts with the username.
                        emoSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, askingHelpModel.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txt_own_content.setText(emoSpannable, TextView.BufferType.SPANNABLE);
                    } else {
                        // Text of two lines or fewer is kept whole and set again only so the
                        // author name turns bold.
                        emoSpannable=new SpannableString(description);
                        emoSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, askingHelpModel.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txt_own_content.setText(emoSpannable, TextView.BufferType.SPANNABLE);
                    }
                }
            });
        }
    }

    /**
     * Each request method works the same way. Offline it does nothing at all. Otherwise it records
     * its type and sends with the stored token, or it asks for a token refresh whose result brings
     * the call back through succeeded().
     */
    private void getAskingHelp(){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_GET_ASKING_HELP;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAskingHelp(this, this, access_token, helpId);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * The page is stored before sending so the retry after a token refresh asks for the same page.
     */
    private void getAnswers(int page){
        if (Utility.isOnNetwork(this)){
            mPage = page;
            requestType = REQUEST_GET_ANSWERS;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAnswers(this, this, access_token, helpId, page);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Refetches one answer so that row can be replaced. The position must be a valid index into
     * aryComments, because its id is read at once.
     */
    private void getAnswerFromId(int position){
        if (Utility.isOnNetwork(this)){
            mPosition = position;
            requestType = REQUEST_GET_ANSWER_FROM_ID;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAnswerFromId(this, this, access_token, aryComments.get(position).id);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private void postAnswer(){
        if (Utility.isOnNetwork(this)){
            // The new answer is appended, so the current count is the index it will take.
            mPosition = aryComments.size();
            requestType = REQUEST_POST_ANSWER;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                // The text is read now, and it may include the "@name " prefix that the selection
                // callbacks put there.
                ServerRequest.getSharedServerRequest().postAnswer(this, this, access_token, helpId, edt_comment.getText().toString());
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private void postAnswerReply(){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_POST_ANSWER_REPLY;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postAnswerReply(this, this, access_token, helpId, selectedReply, edt_comment.getText().toString());
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Callers set mPosition to the row first, since a successful response marks that row as
     * picked.
     */
    private void postPickAnswer(int answerId){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_POST_PICK_ANSWER;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postPickAnswer(this, this, access_token, helpId, answerId);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Used for both answers and replies, which is why deleteReply passes a reply id here.
     */
    private void deleteAnswer(int answerId){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_DELETE_ANSWER;
            mDeleteId = answerId;
            if (Utility.isLifeToken(this)){
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deleteAnswer(this, this, access_token, helpId, answerId);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Missing fields fall back to the opt defaults of 0, an empty string or false, and userModel
     * stays unset when there is no "user" object.
     */
    private void parseAskingHelp(JSONObject jsonObject){
        if (jsonObject == null) return;

        askingHelpModel = new AskingHelpModel();
        askingHelpModel.id = jsonObject.optInt("id");
        askingHelpModel.description = jsonObject.optString("description");
        askingHelpModel.isClosed = jsonObject.optBoolean("closed");
        askingHelpModel.createdAt = jsonObject.optString("created_at");
        askingHelpModel.reward = jsonObject.optInt("reward");

        JSONObject jsonUser = jsonObject.optJSONObject("user");
        if (jsonUser != null){
            askingHelpModel.userModel = ParseUtility.userModel(jsonUser);
        }
        // The adapter is created before the answers are requested, because parseAnswers only
        // refreshes and scrolls the list when the adapter exists.
        initView();
        getAnswers(mPage);

        isGetAsking = true;

        // The load-more scroll handling is installed only after the request has loaded, so no page
        // load can start before the first one.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(absListView == null) {
                    MLog.h(TAG + ", onScroll absListView is null!");
                    return;
                }

                // Older answers are loaded when scrolled to the top
                if(firstVisibleItem == 0 && isLoadMore) {
                    // Cleared before the request so repeated scroll callbacks while at the top
                    // send only one page request; parseAnswers sets it again for a full page.
                    isLoadMore = false;
                    mPage ++;
                    getAnswers(mPage);
                }
            }
        });
    }

    private void parseAnswers(JSONObject jsonObject){
        if (jsonObject == null) return;

        // Cleared first so an empty page, a missing "items" array or a parse error all stop
        // further paging.
        isLoadMore = false;
        try {
            JSONArray aryData = jsonObject.optJSONArray("items");
            // Returns before notifying the adapter. During a refresh the list was already cleared
            // and notified in succeeded().
            if (aryData == null || aryData.length() == 0) return;

            for (int j = 0; j < aryData.length(); j++) {
                JSONObject jsonData = (JSONObject) aryData.get(j);
                // get throws when an item has no "user". The catch below then skips the rest of
                // that page and the adapter is not notified.
                JSONObject jsonUser = (JSONObject) jsonData.get("user");
                if (jsonUser.has("interaction_status")){
                    JSONObject statusObject = (JSONObject) jsonUser.get("interaction_status");
                    // Answers from users marked as muted are dropped. Answers without
                    // interaction_status are always kept.
                    if (!statusObject.optBoolean("is_muted")){
                        CommentsModel model = ParseUtility.commentsModel(jsonData);
                        // Inserting each item at index 0 reverses the page. Items a, b, c become
                        // c, b, a, placed ahead of all rows already in the list.
                        aryComments.add(0, model);
                    }
                } else {
                    CommentsModel model = ParseUtility.commentsModel(jsonData);
                    aryComments.add(0, model);
                }
            }

            // Compared with the raw array length, so muted answers that were dropped still count.
            // 15 items mean more may follow, and 14 or fewer mean this was the last page.
            if (aryData.length() == 15) {
                isLoadMore = true;
            }

            if (askingHelpAdapter != null){
                askingHelpAdapter.notifyDataSetChanged();

                // The view jumps to the last row only when there are no more pages, so a full page
                // can still be scrolled up for older answers.
                if (!isLoadMore) {
                    listview.post(() -> {
                        listview.setSelection(askingHelpAdapter.getCount() - 1);
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the row at mPosition with the fresh copy from the server.
     */
    private void parseAnswerFromId(JSONObject jsonObject){
        if (jsonObject == null) return;

        CommentsModel model = ParseUtility.commentsModel(jsonObject);
        aryComments.set(mPosition, model);
        askingHelpAdapter.notifyDataSetChanged();
        // Moves mPosition to the last row, so the next shrinking of the list scrolls there; on an
        // empty list this becomes -1.
        mPosition = aryComments.size() - 1;
    }

    /**
     * Adds the server's copy of the new answer at the end, scrolls to it, and clears the input.
     * The cleared text makes the text watcher disable the send button.
     */
    private void parsePostAnswer(JSONObject jsonObject){

        CommentsModel model = ParseUtility.commentsModel(jsonObject);
        aryComments.add(model);

        if (askingHelpAdapter != null){
            askingHelpAdapter.notifyDataSetChanged();

            listview.post(() -> {
                listview.setSelection(askingHelpAdapter.getCount() - 1);
            });
        }
        img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
        edt_comment.setText("");
    }

    private void addReply(int answerId, String strDesc){
        // The reply is built locally from the typed text and not from the server response.
        CommentReplyModel model = ParseUtility.replyModel(this, strDesc);

        int selectedIndex = -1;
        // The loop keeps the last matching index. If no answer has this id, nothing is added, but
        // the input is still cleared below.
        for (int i=0; i<aryComments.size(); i++){
            if (aryComments.get(i).id == answerId) {
                selectedIndex = i;
            }
        }
        if (selectedIndex != -1){
            CommentsModel commentModel = aryComments.get(selectedIndex);

            // Removes the highlight from the answer and all its replies so the input no longer
            // points at them.
            commentModel.isSelected = false;
            for (int i=0; i<commentModel.replyAry.size(); i++){
                CommentReplyModel replyModel = commentModel.replyAry.get(i);
                replyModel.isSelected = false;
            }

            commentModel.replyAry.add(model);
            aryComments.set(selectedIndex, commentModel);
        }

        if (askingHelpAdapter != null){
            askingHelpAdapter.notifyDataSetChanged();
        }
        img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
        edt_comment.setText("");
        // Returns the send button to posting new answers.
        selectedReply = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is a shared global that this screen sets whenever it closes. When it is set on
        // resume, the row at mPosition is refetched, for example after coming back from the upvote
        // screen, and the flag is then cleared.
        if (Constants.g_isChanged) {
            getAnswerFromId(mPosition);
            Constants.g_isChanged = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Utility.dismissKeyboard(this);
        // Sets the shared change flag so the screen underneath refreshes its own data when it
        // resumes.
        Constants.g_isChanged = true;
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {

        if (view == img_cancel){
            Utility.dismissKeyboard(this);
            // The cancel button closes the screen the same way the back key does, including
            // setting the change flag.
            Constants.g_isChanged = true;
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == img_sendComment){
            // Disabled until the text changes again or the request fails, so one tap sends only
            // once; left enabled when offline, since nothing is sent.
            img_sendComment.setEnabled(!Utility.isOnNetworkCheck(this));

            // selectedReply decides whether the text becomes a new answer or a reply to the chosen
            // answer.
            if (selectedReply == 0) {//answer
                postAnswer();
            } else {//reply
                postAnswerReply();
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A valid token means the response belongs to requestType. Otherwise the response is taken
        // as the token refresh result, and the pending request is sent again.
        if (Utility.isLifeToken(this)){
            // A delete needs no handling on success, because the row was already removed when the
            // request was sent.
            switch (requestType){
                case REQUEST_GET_ASKING_HELP:
                    parseAskingHelp(objResult);
                    break;
                case REQUEST_POST_ANSWER:
                    // A page of answers that was still loading when the answer was sent is parsed
                    // as a page, so it is not taken for the post reply.
                    if (objResult.optJSONObject("pagination") != null) {
                        parseAnswers(objResult);
                        pullRefreshLayout.setRefreshing(false);
                    } else
                        parsePostAnswer(objResult);
                    break;
                case REQUEST_GET_ANSWERS:
                    // A refresh empties the list before the new first page is parsed, so page 1
                    // replaces the old rows instead of piling onto them.
                    if (isRefreshing){
                        isRefreshing = false;
                        aryComments.clear();
                        askingHelpAdapter.notifyDataSetChanged();
                    }

                    JSONObject pagination = objResult.optJSONObject("pagination");
                    if (pagination != null){
                        parseAnswers(objResult);
                        pullRefreshLayout.setRefreshing(false);
                        // Cleared so any later response in this state matches no case and is
                        // ignored.
                        requestType = "";
                    }
                    break;
                case REQUEST_POST_ANSWER_REPLY:
                    // The typed text is read here before addReply clears the input, so this order
                    // has to stay.
                    addReply(selectedReply, edt_comment.getText().toString());
                    break;
                case REQUEST_GET_ANSWER_FROM_ID:
                    parseAnswerFromId(objResult);
                    break;
                case REQUEST_POST_PICK_ANSWER:
                    // Uses the row that pickComment stored in mPosition.
                    CommentsModel model = aryComments.get(mPosition);
                    model.isPicked = true;
                    aryComments.set(mPosition, model);
                    askingHelpAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            // The token was refreshed: repeat the pending request
            Utility.saveRefreshToken(this, objResult);
            switch (requestType){
                case REQUEST_GET_ASKING_HELP:
                    getAskingHelp();
                    break;
                case REQUEST_POST_ANSWER:
                    postAnswer();
                    break;
                case REQUEST_GET_ANSWERS:
                    getAnswers(mPage);
                    break;
                case REQUEST_POST_ANSWER_REPLY:
                    postAnswerReply();
                    break;
                case REQUEST_GET_ANSWER_FROM_ID:
                    getAnswerFromId(mPosition);
                    break;
                case REQUEST_POST_PICK_ANSWER:
                    // The retry looks up the id again from the row still stored in mPosition.
                    postPickAnswer(aryComments.get(mPosition).id);
                    break;
                case REQUEST_DELETE_ANSWER:
                    deleteAnswer(mDeleteId);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {}

    @Override
    public void failed(String strError, int errorCode) {
        // Ends any refresh spinner and re-enables send only when there is text. This is what
        // restores the button after a send that failed.
        isRefreshing = false;
        pullRefreshLayout.setRefreshing(false);
        img_sendComment.setEnabled(edt_comment.length() > 0);
        Utility.parseError(this, strError);
    }

    @Override
    public void onResult(CommentsModel commentsModel, int position) {
        mPosition = position;

        for (int i=0; i<aryComments.size(); i++){
            CommentsModel model = aryComments.get(i);

            for (int j=0; j<model.replyAry.size(); j++){
                CommentReplyModel replyModel = model.replyAry.get(j);
                replyModel.isSelected = false;
                model.replyAry.set(j, replyModel);
            }

            if (commentsModel.id == model.id){
                aryComments.set(i, commentsModel);
            } else {
                model.isSelected = false;
                aryComments.set(i, model);
            }
        }
        if (askingHelpAdapter != null) askingHelpAdapter.notifyDataSetChanged();


        if (commentsModel.isSelected){
            // For the username "bob" the input becomes "@bob ", with the cursor at position 5 and
            // the keyboard shown. That prefix is sent as part of the reply.
            edt_comment.setText(String.format("@%s ", commentsModel.userModel.username));
            int nLength = edt_comment.length();
            Selection.setSelection(edt_comment.getText(), nLength);
            edt_comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            selectedReply = commentsModel.id;
        } else {
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedReply = 0;
        }
    }

    @Override
    public void onUpvote(CommentsModel commentsModel, int position) {
        // Stored so the refetch in onResume updates this answer after the upvote screen closes.
        mPosition = position;

        Intent intent = new Intent(this, UpvoteSetAmountPostActivity.class);
        intent.putExtra("answer_id", commentsModel.id);
        intent.putExtra("help_id", helpId);
        intent.putExtra("target", "answer_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUserAdapter(int position) {
        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", aryComments.get(position).userModel.username);
        intent.putExtra("userid", aryComments.get(position).userModel.id);

        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void pickComment(int position) {
        mPosition = position;
        postPickAnswer(aryComments.get(position).id);
    }

    @Override
    public void deleteComment(int position) {
        mPosition = position;

        if (!aryComments.get(position).isPicked){
            deleteAnswer(aryComments.get(position).id);
            aryComments.remove(position);
            askingHelpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(CommentReplyModel replyModel, int position) {
        mPosition = position;
        // Index of the answer that holds the matching reply. It stays 0 when no reply matches.
        int topSelectedIndex = 0;
        for (int i=0; i<aryComments.size(); i++){
            CommentsModel commentModel = aryComments.get(i);
            commentModel.isSelected = false;

            for (int j=0; j<commentModel.replyAry.size(); j++){
                CommentReplyModel model = commentModel.replyAry.get(j);

                if (model.id == replyModel.id){
                    commentModel.replyAry.set(j, replyModel);
                    aryComments.set(i, commentModel);
                    topSelectedIndex = i;
                } else {
                    model.isSelected = false;
                    commentModel.replyAry.set(j, model);
                    aryComments.set(i, commentModel);
                }
            }
        }
        if (askingHelpAdapter != null) askingHelpAdapter.notifyDataSetChanged();


        if (replyModel.isSelected){
            edt_comment.setText(String.format("@%s ", replyModel.user.username));
            int nLength = edt_comment.length();
            Selection.setSelection(edt_comment.getText(), nLength);
            edt_comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            // A reply to a reply is sent to the parent answer. The text is prefixed with the reply
            // author's name, while selectedReply takes the id of the answer that holds the reply.
            selectedReply = aryComments.get(topSelectedIndex).id;
        } else {
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedReply = 0;
        }
    }

    @Override
    public void onUpvote(CommentReplyModel replyModel, int position) {
        // Sends the reply's id as "answer_id" so the same upvote screen handles replies too.
        mPosition = position;

        Intent intent = new Intent(this, UpvoteSetAmountPostActivity.class);
        intent.putExtra("answer_id", replyModel.id);
        intent.putExtra("help_id", helpId);
        intent.putExtra("target", "answer_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickReplyUserAdapter(String strName, int userId) {
        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", strName);
        intent.putExtra("userid", userId);

        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void deleteReply(int commentPosition, int position, int replyId) {
        deleteAnswer(aryComments.get(commentPosition).replyAry.get(position).id);
        aryComments.get(commentPosition).replyAry.remove(position);
        askingHelpAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the send button enabled and green only while the input has text. Any edit after a send
     * also re-enables the button that onClick disabled.
     */
    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0){
                img_sendComment.setImageResource(R.drawable.icon_comment_send_green);
                img_sendComment.setEnabled(true);
            } else {
                img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                img_sendComment.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class ListViewListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs only when the list's bottom edge moves up. The scroll to mPosition is delayed
            // by 100 ms so it happens after the new layout and keeps that row in view.
            if (bottom < oldBottom) {
                listview.postDelayed(() ->
                        listview.setSelection(mPosition), 100);
            }
        }
    }

    private class PullRefreshListener implements PullRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Sets the flag before sending, so the first-page response clears the old rows in
            // succeeded() instead of adding duplicates.
            isRefreshing = true;
            mPage = 1;
            getAnswers(1);
        }
    }
}
