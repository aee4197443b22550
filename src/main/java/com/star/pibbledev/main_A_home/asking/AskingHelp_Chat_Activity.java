/*
 * Shows one help request and its answers as a chat screen, and lets the user post answers and
 * replies, pick, delete and upvote them, and open author profiles. onCreate fetches the request;
 * parsing it builds the header and adapter, then fetches answers page 1, and scrolling to the top
 * fetches later pages. Every server call uses this activity as listener: each request method sets
 * requestType before sending, and succeeded() branches on it, so only the latest request's kind is
 * remembered. Adapter callbacks store the tapped row in mPosition, which later responses and
 * onResume use to update that row in aryComments.
 */
package com.star.pibbledev.main_A_home.asking;

import android.content.Context;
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
import android.view.MotionEvent;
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
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.Comment_Listener;
import com.star.pibbledev.main_A_home.comments.ReplyComment_Listener;
import com.star.pibbledev.main_A_home.upvote.Upvote_SetAmountPost_Activity;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.AskingHelpModel;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskingHelp_Chat_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Comment_Listener, ReplyComment_Listener {
    /**
     * Kind of the last request sent; succeeded() and its token-refresh resend branch on it. Each
     * request method overwrites it, so a response that arrives after a newer request was sent is
     * handled as the newer kind.
     */
    private String requestType;
    /**
     * Help request id from the launching intent's "id" extra (0 if absent), sent with every
     * request here.
     */
    private int helpId;
    private AskingHelp_Adapter askingHelpAdapter;
    /**
     * Tags stored in requestType to tell responses apart.
     */
    private final static String REQUEST_GET_ASKING_HELP = "request_get_asking_help";
    private static final String REQUEST_GET_ANSWERS = "request_get_answers";
    private static final String REQUEST_POST_ANSWER = "request_post_answer";
    /**
     * Set by pull-to-refresh so the next answers response replaces the rows instead of adding to
     * them; cleared on that response or on any failure.
     */
    private boolean isRefreshing = false;
    /**
     * Answers page to fetch next; reset to 1 on refresh and raised by one each time the top of the
     * list is reached with more pages pending.
     */
    private int     currentPage;
    private AskingHelpModel askingHelpModel;
    private static final String REQUEST_POST_ANSWER_REPLY = "request_post_answer_reply";
    private static final String REQUEST_POST_PICK_ANSWER = "request_post_pick_answer";
    private static final String REQUEST_DELETE_ANSWER = "request_delete_answer";
    /**
     * Id of the answer the next send replies under; 0 means the next send posts a top-level
     * answer.
     */
    private int selectedReply;
    /**
     * Row index in aryComments that post, pick and reload responses update and that the keyboard
     * scroll returns to; set by adapter callbacks and after the list changes.
     */
    private int mPosition;
    /**
     * True when the last page came back full, so reaching the top of the list fetches the next
     * one; cleared before each fetch so repeated scroll events send only one request.
     */
    private boolean isLoadMore;
    private static final String REQUEST_GET_ANSWER_FROM_ID = "request_get_answer_from_id";
    /**
     * Rows behind the adapter. Each fetched page goes above the rows already there, and locally
     * posted answers are added at the end.
     */
    private final ArrayList<CommentsModel> aryComments = new ArrayList<>();
    // The text and answer id that the last post, pick or delete sent, to send again after a token
    // refresh (the text box is cleared as soon as a post is sent).
    private String sentText = "";
    private int sentId;

    ListView       listview;
    EditText       edt_comment;
    TextView txt_userEmo, txt_emoName;
    ImageButton    img_cancel, img_sendComment;
    PullRefreshLayout pullRefreshLayout;
    ImageView img_own_user, img_user;
    TextView txt_own_content, txt_created;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askinghelp_chat);
        setLightStatusBar();
        dismissTouch(findViewById(R.id.listview));
        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        img_sendComment = findViewById(R.id.img_sendComment);
        img_sendComment.setOnClickListener(this);
        img_own_user = findViewById(R.id.img_own_user);
        img_user     = findViewById(R.id.img_user);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_own_content = findViewById(R.id.txt_own_content);
        txt_created = findViewById(R.id.txt_created);
        txt_emoName = findViewById(R.id.txt_emoName);
        pullRefreshLayout = findViewById(R.id.pullRefreshLayout);
        listview = findViewById(R.id.listview);
        edt_comment = findViewById(R.id.edt_comment);
        imageLoader = ImageLoader.getInstance();

        helpId = getIntent().getIntExtra("id", 0);
        currentPage = 1;

        // Signed-in user's avatar and name from preferences, for the img_user avatar.
        String imageUrl = Utility.getReadPref(AskingHelp_Chat_Activity.this).getStringValue("avatar");
        String username = Utility.getReadPref(AskingHelp_Chat_Activity.this).getStringValue("username");

        // The stored avatar is the text "null" when the user has none; a coloured box with the emo
        // name from the username is shown instead.
        if (!imageUrl.equals("null")) {
            imageLoader.displayImage(imageUrl, img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            txt_emoName.setVisibility(View.GONE);
        }else{
            // Colour index grows with username length, capped at 14: "alice" picks index 5, a
            // 20-character name picks 14.
            int avatarIndex = Math.min(username.length(), 14);
            txt_emoName.setVisibility(View.VISIBLE);
            img_user.setBackgroundColor(getColor(Utility.g_aryColors[avatarIndex]));
            txt_emoName.setText(Utility.getUserEmoName(username));
        }

        listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                // When the list's bottom edge moves up, as when the soft keyboard opens and the
                // list shrinks, the list is scrolled back to row mPosition after a 100 ms delay.
                if(b < oldb)
                    listview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listview.setSelection(mPosition);
                        }
                    }, 100);
            }
        });
        edt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button is enabled only while the box holds text, so an empty answer
                // cannot be sent.
                if (charSequence.length() > 0){
                    img_sendComment.setImageResource(R.drawable.icon_comment_send_blue);
                    img_sendComment.setEnabled(true);
                }else{
                    img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                    img_sendComment.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        pullRefreshLayout.setColor(Color.LTGRAY);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1; isRefreshing makes the response clear the
                // old rows first.
                isRefreshing = true;
                currentPage = 1;
                getAnswers(currentPage);
            }
        });
        // Only the help request is fetched here; its response builds the view and then fetches the
        // first answers page.
        getAskingHelp();
    }

    /**
     * Touching the view hides the keyboard; returning false lets the touch still reach the list
     * for scrolling and taps.
     */
    public void dismissTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utility.dismissKeyboard(AskingHelp_Chat_Activity.this);
                return false;
            }
        });
    }

    /**
     * Needs askingHelpModel, so it runs only once the request is parsed. It creates the adapter
     * over aryComments; parseAswers and addAnswer skip their adapter refresh until it exists.
     */
    private void initView(){
        if (askingHelpModel != null) {
            boolean isMine = false;
            String username = Utility.getReadPref(AskingHelp_Chat_Activity.this).getStringValue("username");
            // isMine is true when the request's author matches the signed-in username; it and the
            // reward are passed to the adapter.
            if (askingHelpModel.userModel.username.equals(username))
                isMine = true;

            askingHelpAdapter = new AskingHelp_Adapter(AskingHelp_Chat_Activity.this,
                    aryComments,
                    this,
                    this,
                    imageLoader,
                    isMine,askingHelpModel.reward);
            listview.setAdapter(askingHelpAdapter);

            //First Comments View
            if (!askingHelpModel.userModel.avatar.equals("null")) {
                // Author avatar, or, when the avatar is "null", a colour chosen by avatarTemp with
                // the emo name from the author's username.
                imageLoader.displayImage(askingHelpModel.userModel.avatar, img_own_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
                txt_userEmo.setVisibility(View.GONE);
            }else{
                img_own_user.setBackgroundColor(getColor(Utility.g_aryColors[askingHelpModel.userModel.avatarTemp]));
                txt_userEmo.setVisibility(View.VISIBLE);
                txt_userEmo.setText(Utility.getUserEmoName(askingHelpModel.userModel.username));
            }

            // Author name in upper case, a space, then the description; the bold spans below cover
            // the first username-length characters, which is the name.
            final String content = Utility.getUpperCaseString(askingHelpModel.userModel.username) + " " + askingHelpModel.description;
            txt_own_content.setText(content);
            txt_created.setText(Utility.getTimeAgo(askingHelpModel.createdAt));

            txt_own_content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the shortening runs once, on
                            // the first layout pass, when line counts are known.
                            txt_own_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Longer than two lines: the text is cut at the end of the second
                            // line, its last three characters are dropped and "..." added. If the
                            // second line ends at character 80, characters 0 to 76 are kept,
                            // followed by "...".
                            if (txt_own_content.getLineCount() > 2) {
                                int lineEndIndex = txt_own_content.getLayout().getLineEnd(1);
                                String text = txt_own_content.getText().subSequence(0, lineEndIndex-3) + "...";

                                Spannable spannable = new SpannableString(text);
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, askingHelpModel.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txt_own_content.setText(spannable, TextView.BufferType.SPANNABLE);

                            } else {
                                Spannable spannable = new SpannableString(content);
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, askingHelpModel.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txt_own_content.setText(spannable, TextView.BufferType.SPANNABLE);
                            }
                        }
                    });
        }
    }

    private void getAskingHelp() {
        requestType = REQUEST_GET_ASKING_HELP;
        // With no live token, a token refresh is requested instead; succeeded() sends this
        // request once the new token is saved.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAskingHelp(this, this, accessToken, helpId);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Fetches one page of answers; succeeded() passes a response with "pagination" to parseAswers.
     */
    private void getAnswers(int currentPage){
        requestType = REQUEST_GET_ANSWERS;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAnswers(this, this, accessToken, helpId, currentPage);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Reloads the answer at row mPosition by its id; parseAnswerFromId puts the response back into
     * that row.
     */
    private void getAnswerFromId(int mPosition){
        CommentsModel commentsModel = aryComments.get(mPosition);
        int answerId = commentsModel.id;
        requestType = REQUEST_GET_ANSWER_FROM_ID;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAnswerFromId(this, this, accessToken, answerId);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sends the box text as a new answer and adds a local row at the end right away, without
     * waiting for the server; the response fills in that row's id and votes. The local row is
     * added whether the post or a token refresh goes out, and the resend in succeeded() adds none.
     */
    private void postAnswer(){
        requestType = REQUEST_POST_ANSWER;
        sentText = edt_comment.getText().toString();
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postAnswer(this, this, accessToken, helpId, edt_comment.getText().toString());
        } else {
            Utility.requestRefreshToken(this, this);
        }
        addAnswer(edt_comment.getText().toString());
    }

    /**
     * Same as postAnswer for a reply under answer selectedReply: the reply shows locally under
     * that answer at once, and sentId keeps the target because onClick resets selectedReply after
     * this returns.
     */
    private void postAnswerReply(){
        requestType = REQUEST_POST_ANSWER_REPLY;
        sentText = edt_comment.getText().toString();
        sentId = selectedReply;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postAnswerReply(this, this, accessToken, helpId, selectedReply, edt_comment.getText().toString());
        } else {
            Utility.requestRefreshToken(this, this);
        }
        addReply(selectedReply, edt_comment.getText().toString());
    }

    /**
     * Asks the server to pick answer id; succeeded() then flags row mPosition, which pickComment
     * recorded.
     */
    private void postPickAnswer(int id){
        requestType = REQUEST_POST_PICK_ANSWER;
        sentId = id;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postPickAnswer(this, this, accessToken, helpId, id);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Deletes an answer or a reply by id on the server; callers remove the row from the list
     * themselves.
     */
    private void deleteAnswer(int answerId){
        requestType = REQUEST_DELETE_ANSWER;
        sentId = answerId;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().deleteAnswer(this, this, accessToken, helpId, answerId);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Missing fields fall back to the optX defaults (0, false, empty text). initView must run
     * before getAnswers so the adapter exists when the first page arrives.
     */
    private void parseAskingHelp(JSONObject jsonObject){
        askingHelpModel = new AskingHelpModel();
        askingHelpModel.id = jsonObject.optInt("id");
        askingHelpModel.description = jsonObject.optString("description");
        askingHelpModel.isClosed    = jsonObject.optBoolean("closed");
        askingHelpModel.createdAt   = jsonObject.optString("created_at");
        askingHelpModel.reward      = jsonObject.optInt("reward");

        JSONObject object = jsonObject.optJSONObject("user");
        if (object != null){
            askingHelpModel.userModel = ParseUtility.userModel(object);
        }
        initView();
        getAnswers(currentPage);

        // The scroll listener is attached only once the request is loaded. isLoadMore is cleared
        // before the fetch so further scroll events at the top do not request the same page again.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && isLoadMore == true){
                    isLoadMore = false;
                    currentPage = currentPage + 1;
                    getAnswers(currentPage);
                }
            }
        });
    }

    /**
     * Fills rows from the page's "items"; a response without that array leaves rows and scroll
     * untouched.
     */
    private void parseAswers(JSONObject jsonObject){
        isLoadMore = false;
        try {
            JSONArray jsonArr = jsonObject.optJSONArray("items");
            if (jsonArr == null) return;
            // Each item is inserted at index 0, so a page [A, B, C] ends up as C, B, A above the
            // rows already loaded.
            for (int i = 0; i < jsonArr.length(); i++){
                JSONObject dumObject = (JSONObject) jsonArr.get(i);
                JSONObject userObject = (JSONObject) dumObject.get("user");
                // Answers whose author has interaction_status.is_muted true are skipped; authors
                // with no interaction_status are kept.
                if (userObject.has("interaction_status")) {
                    JSONObject interObject = (JSONObject) userObject.get("interaction_status");
                    boolean isMuted = interObject.optBoolean("is_muted");
                    if (!isMuted) {
                        CommentsModel commentsModel = ParseUtility.commentsModel(dumObject);
                        aryComments.add(0, commentsModel);
                    }
                }else{
                    CommentsModel commentsModel = ParseUtility.commentsModel(dumObject);
                    aryComments.add(0, commentsModel);
                }
            }
            // A full page of 15 means more may exist. The count includes skipped muted answers, so
            // a page with muted items still counts as full.
            if (jsonArr.length() == 15) isLoadMore = true;

            if (askingHelpAdapter != null) {
                askingHelpAdapter.notifyDataSetChanged();
                // mPosition moves to the last row. The jump to the bottom happens only when no
                // more pages are pending; after a full page the list is not jumped.
                mPosition = askingHelpAdapter.getCount() - 1;
                if (isLoadMore == false) {
                    listview.post(new Runnable() {
                        public void run() {
                            listview.setSelection(askingHelpAdapter.getCount() - 1);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Response to a posted answer: copies the server id and vote state into row mPosition, the
     * local row addAnswer made and pointed at, and enables it.
     */
    private void parseAnswerInfo(JSONObject jsonObject){
        CommentsModel commentsModel = aryComments.get(mPosition);
        commentsModel.id = jsonObject.optInt("id");
        commentsModel.isUpVoted = jsonObject.optBoolean("up_voted");
        commentsModel.upVoteAmount = jsonObject.optInt("up_votes_amount");
        commentsModel.isEnabled = true;
        aryComments.set(mPosition, commentsModel);
        askingHelpAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the row with the reloaded answer, then points mPosition back at the last row.
     */
    private void parseAnswerFromId(JSONObject jsonObject){
        CommentsModel commentsModel = ParseUtility.commentsModel(jsonObject);
        aryComments.set(mPosition, commentsModel);
        askingHelpAdapter.notifyDataSetChanged();
        mPosition = aryComments.size() - 1;
    }

    /**
     * Local row built from the text alone; before initView has made the adapter it is only added
     * to the list.
     */
    private void addAnswer(String content){
        CommentsModel commentsModel = ParseUtility.commentsModel(this, content);
        aryComments.add(commentsModel);
        if (askingHelpAdapter != null) {
            askingHelpAdapter.notifyDataSetChanged();
            mPosition = askingHelpAdapter.getCount() - 1;
            listview.post(new Runnable() {
                public void run() {
                    listview.setSelection(askingHelpAdapter.getCount() - 1);
                }
            });
        }
    }

    /**
     * Finds the answer with this id; with duplicate ids the last match wins, as the loop does not
     * stop. That answer and its replies are deselected and the local reply appended. If no answer
     * matches, nothing is added but the adapter is still refreshed.
     */
    private void addReply(int id, String content){
        CommentReplyModel commentReplyModel = ParseUtility.replyModel(this, content);
        int mResult = -1;
        for (int i = 0; i < aryComments.size(); i++){
            CommentsModel model = aryComments.get(i);
            if (model.id == id){
                mResult = i;
            }
        }
        if (mResult != -1) {
            CommentsModel model = aryComments.get(mResult);
            model.isSelected = false;
            for (int i = 0; i < model.replyAry.size(); i++){
                CommentReplyModel model1 = model.replyAry.get(i);
                    model1.isSelected = false;
            }
            model.replyAry.add(commentReplyModel);
            aryComments.set(mResult, model);
        }
        if (askingHelpAdapter != null)
            askingHelpAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A change flag shared through Constants; when set, the answer at mPosition, such as the
        // row onUpvote recorded before opening the upvote screen, is reloaded and the flag
        // cleared.
        if (Constants.g_isChanged){
            getAnswerFromId(mPosition);
            Constants.g_isChanged = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        // Raises the shared change flag on leaving, the same flag onResume here reads and clears.
        Constants.g_isChanged = true;
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel){
            Utility.dismissKeyboard(this);
            Constants.g_isChanged = true;
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }else if (view == img_sendComment){
            // The button is disabled before sending to block a second tap; the box is cleared only
            // after the post method has read its text.
            img_sendComment.setEnabled(false);
            // selectedReply 0 posts a top-level answer; otherwise a reply goes under that answer
            // and the target is reset to 0.
            if (selectedReply == 0)
                postAnswer();
            else {
                postAnswerReply();
                selectedReply = 0;
            }
            img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
            edt_comment.setText("");
        }
    }

    @Override
    public void succeeded(JSONObject jsonObject) {
        // A request sent without a live token got the token refresh instead: the new token is
        // saved and the request is sent again (a post without a second local row).
        if (!Utility.isLifeToken(this)) {
            Utility.saveRefreshToken(this, jsonObject);
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            switch (requestType) {
                case REQUEST_GET_ASKING_HELP:
                    getAskingHelp();
                    break;
                case REQUEST_GET_ANSWERS:
                    getAnswers(currentPage);
                    break;
                case REQUEST_GET_ANSWER_FROM_ID:
                    getAnswerFromId(mPosition);
                    break;
                case REQUEST_POST_ANSWER:
                    // Posts are resent straight through ServerRequest with the saved text and id,
                    // since postAnswer and postAnswerReply would read the now empty box.
                    ServerRequest.getSharedServerRequest().postAnswer(this, this, accessToken, helpId, sentText);
                    break;
                case REQUEST_POST_ANSWER_REPLY:
                    ServerRequest.getSharedServerRequest().postAnswerReply(this, this, accessToken, helpId, sentId, sentText);
                    break;
                case REQUEST_POST_PICK_ANSWER:
                    // Pick and delete add no local rows, so their own methods resend them with the
                    // saved id.
                    postPickAnswer(sentId);
                    break;
                case REQUEST_DELETE_ANSWER:
                    deleteAnswer(sentId);
                    break;
            }
            return;
        }
        switch (requestType){
            case REQUEST_GET_ASKING_HELP:
                if (jsonObject != null)
                    parseAskingHelp(jsonObject);
                break;
            case REQUEST_GET_ANSWER_FROM_ID:
                if (jsonObject != null)
                    parseAnswerFromId(jsonObject);
                break;

            case REQUEST_GET_ANSWERS:
                // After a pull-to-refresh the old rows are cleared before the new first page goes
                // in.
                if (isRefreshing) {
                    isRefreshing = false;
                    aryComments.clear();
                }
                JSONObject jsonObject1 = jsonObject.optJSONObject("pagination");
                // Only a response with "pagination" is treated as a page; the spinner then stops
                // and requestType is cleared so later responses do not match this case.
                if (jsonObject1 != null) {
                    parseAswers(jsonObject);
                    pullRefreshLayout.setRefreshing(false);
                    requestType = "";
                }
                break;

            case REQUEST_POST_ANSWER:
                // A page of answers that was still loading when the answer was sent is parsed as
                // a page, so it is not taken for the post reply.
                if (jsonObject != null && jsonObject.optJSONObject("pagination") != null) {
                    parseAswers(jsonObject);
                    pullRefreshLayout.setRefreshing(false);
                } else if (jsonObject != null)
                    parseAnswerInfo(jsonObject);
                break;
            case REQUEST_POST_PICK_ANSWER:{
                    // Flags row mPosition, the one pickComment recorded, as picked.
                    CommentsModel commentsModel = aryComments.get(mPosition);
                    commentsModel.isPicked = true;
                    aryComments.set(mPosition, commentsModel);
                    askingHelpAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public void failed(String error, int code) {
        // Any failure ends the refresh state and stops the spinner; Utility.parseError reports the
        // error.
        isRefreshing = false;
        pullRefreshLayout.setRefreshing(false);
        Utility.parseError(this, error);
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void onResult(CommentsModel model, int mPosition) {
        // Answer row tapped, with model carrying its new selection state. All replies are
        // deselected, the matching answer is replaced by model and every other answer is
        // deselected. When selected, the box is prefilled with "@name " and the keyboard shown:
        // for "bob" the text is "@bob " with the cursor at 5. Deselecting clears the box and the
        // reply target.
        this.mPosition = mPosition;
        for (int i = 0; i < aryComments.size(); i++){
            CommentsModel model1 = aryComments.get(i);
            for (int j = 0; j < model1.replyAry.size(); j++){
                CommentReplyModel model2 = model1.replyAry.get(j);
                model2.isSelected = false;
                model1.replyAry.set(j, model2);
            }
            if (model.id == model1.id) {
                aryComments.set(i, model);
            } else {
                model1.isSelected = false;
                aryComments.set(i, model1);
            }
        }
        if (askingHelpAdapter != null)
            askingHelpAdapter.notifyDataSetChanged();

        if (model.isSelected){
            edt_comment.setText(String.format("@%s ", model.userModel.username));
            int pos = edt_comment.length();
            Editable etext = edt_comment.getText();
            Selection.setSelection(etext, pos);
            edt_comment.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            selectedReply = model.id;
        }else{
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedReply = 0;
        }
    }

    @Override
    public void onUpvote(CommentsModel model, int mPosition) {
        // Saves the row so onResume can reload it, then opens the upvote screen with the answer
        // id, help id and target.
        this.mPosition = mPosition;
        Intent intent = new Intent(this, Upvote_SetAmountPost_Activity.class);
        intent.putExtra("answer_id", model.id);
        intent.putExtra("help_id", helpId);
        intent.putExtra("target", "answer_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUserAdapter(int mPosition) {
        Intent intent = new Intent(this, Profile_First_Activity.class);
        // Opens the profile of the author of the answer at that row.
        intent.putExtra("username", aryComments.get(mPosition).userModel.username);
        intent.putExtra("userid", aryComments.get(mPosition).userModel.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void pickComment(int mPosition) {
        // Records the row so the pick response flags it.
        this.mPosition = mPosition;
        CommentsModel commentsModel = aryComments.get(mPosition);
        postPickAnswer(commentsModel.id);
    }

    @Override
    public void deleteComment(int mPosition) {
        CommentsModel commentsModel = aryComments.get(mPosition);
        // Picked answers are not deleted. The row is removed right after the request is sent,
        // without waiting for the response.
        if (commentsModel.isPicked == false) {
            deleteAnswer(commentsModel.id);
            aryComments.remove(mPosition);
            askingHelpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(CommentReplyModel model, int mPosition) {
        // Reply row tapped: every answer is deselected, the matching reply replaced by model and
        // other replies deselected. mResult holds the index of the answer containing the reply (0
        // if none matches); that answer's id becomes the reply target, so replying to a reply
        // posts under its parent answer, prefilled with the reply author's name.
        this.mPosition = mPosition;
        int mResult=0;
        for (int i = 0; i < aryComments.size(); i++){
            CommentsModel model1 = aryComments.get(i);
            model1.isSelected = false;
            for (int j = 0; j < model1.replyAry.size(); j++){
                CommentReplyModel model2 = model1.replyAry.get(j);
                if (model2.id == model.id) {
                    model1.replyAry.set(j, model);
                    aryComments.set(i, model1);
                    mResult = i;
                }else {
                    model2.isSelected = false;
                    model1.replyAry.set(j, model2);
                    aryComments.set(i, model1);
                }
            }
        }
        if (askingHelpAdapter != null)
            askingHelpAdapter.notifyDataSetChanged();

        if (model.isSelected){
            edt_comment.setText(String.format("@%s ", model.user.username));
            int pos = edt_comment.length();
            Editable etext = edt_comment.getText();
            Selection.setSelection(etext, pos);
            edt_comment.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edt_comment, InputMethodManager.SHOW_IMPLICIT);
            selectedReply = aryComments.get(mResult).id;
        }else{
            edt_comment.setText("");
            edt_comment.clearFocus();
            Utility.dismissKeyboard(this);
            selectedReply = 0;
        }
    }

    @Override
    public void onUpvote(CommentReplyModel model, int mPosition) {
        this.mPosition = mPosition;
        Intent intent = new Intent(this, Upvote_SetAmountPost_Activity.class);
        // The reply's id is sent as "answer_id", so the upvote screen handles it as an answer.
        intent.putExtra("answer_id", model.id);
        intent.putExtra("help_id", helpId);
        intent.putExtra("target", "answer_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickReplyUserAdapter(String username, int userId) {
        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", username);
        intent.putExtra("userid", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void deleteReply(int mPosition, int replyPosition, int replyId) {
        // Deletes the reply through the answer delete call with the reply's id and removes it from
        // its answer locally at once.
        CommentsModel commentsModel = aryComments.get(mPosition);
        CommentReplyModel commentReplyModel = commentsModel.replyAry.get(replyPosition);
        deleteAnswer(commentReplyModel.id);

        aryComments.get(mPosition).replyAry.remove(replyPosition);
        askingHelpAdapter.notifyDataSetChanged();
    }
}
