/*
 * Builds one swipeable reply row from a CommentReplyModel and turns its taps into listener calls.
 * The constructor inflates the row layout into this view, shows an avatar image or a colored
 * fallback with an emoji name, and renders the body as the author name followed by the text. The
 * name is bold, and each #word and @word is made clickable through getSpans and the two span
 * helpers. Ownership and the model's enabled flag decide whether the row can be swiped open to
 * edit or delete. Global flags in Constants are read to hide editing and written before a delete
 * is reported.
 */
package com.star.pibbledev.main_A_home.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.R;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.main_A_home.comments.span.CallOutSpan;
import com.star.pibbledev.main_A_home.comments.span.HashtagSpan;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CommentReplyModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row for one reply under a comment. It is built fully in the constructor and reports clicks to a
 * ReplyListener.
 */
public class ReplyComment_LinearLayout extends LinearLayout implements View.OnClickListener {
    SwipeRevealLayout swipe_layout;
    View linear_edit, linear_delete;
    Context mContext;
    LinearLayout linear_adapter;
    ImageView img_user;
    TextView txt_username, txt_date, txt_body, txt_upvoteAmount;
    Button btn_reply;
    ImageButton img_upvote;
    CommentReplyModel mReplyModel;
    ReplyListener mReplyCommentListener;
    /**
     * Position of the parent comment in its list and of this reply under it; both are passed back
     * unchanged in listener calls.
     */
    int mCommentPosition, mReplyPosition;
    /**
     * Snapshot of the model's isSelected taken at construction; later taps read this snapshot, not
     * the model.
     */
    boolean mIsSelected;
    /**
     * Reply id supplied by the caller rather than read from the model, and sent with deleteReply.
     */
    ImageLoader mImageLoader; int mReplyId;

    /**
     * Leaves the model, listener and every child view unset; only the full constructor below
     * inflates and fills the row.
     */
    public ReplyComment_LinearLayout(Context context)
    {
        super(context);
    }

    public ReplyComment_LinearLayout(Context context, CommentReplyModel replyModel,
                                     ReplyListener replyListener, ImageLoader imageLoader,
                                     int commentPosition, int replyPosition, int replyId)
    {
        super(context);
        mReplyModel = replyModel;
        mReplyCommentListener = replyListener;
        mContext = context;
        mIsSelected = mReplyModel.isSelected;
        mImageLoader = imageLoader;
        mCommentPosition = commentPosition;
        mReplyId = replyId; mReplyPosition = replyPosition;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as children of this row, which is why
        // the plain findViewById calls on this find the swipe views.
        View view = inflater.inflate(R.layout.item_list_comment_reply, this, true);

        swipe_layout = (SwipeRevealLayout) findViewById(R.id.swipe_layout);
        linear_edit = findViewById(R.id.linear_edit);
        linear_edit.setOnClickListener(this);
        linear_delete = findViewById(R.id.linear_delete);
        linear_delete.setOnClickListener(this);

        linear_adapter = (LinearLayout) view.findViewById(R.id.linear_adapter);
        linear_adapter.setOnClickListener(this);
        img_user = (ImageView) view.findViewById(R.id.img_user);
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_body = (TextView) view.findViewById(R.id.txt_body);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        txt_upvoteAmount = (TextView) view.findViewById(R.id.txt_upvoteAmount);
        btn_reply = (Button) view.findViewById(R.id.btn_reply);
        btn_reply.setOnClickListener(this);
        img_upvote = (ImageButton) view.findViewById(R.id.img_upvote);
        img_upvote.setOnClickListener(this);

        // The edit action is hidden while Constants.isCommentFromHelp is set; delete stays
        // available either way.
        if (!Constants.isCommentFromHelp) {linear_edit.setVisibility(View.VISIBLE);}
        else {linear_edit.setVisibility(View.GONE);}

        // The literal string "null" marks a missing avatar; then the image gets a background color
        // chosen by avatarTemp, which must be a valid index into Globals.g_aryColors, and the
        // emoji form of the username is shown as text.
        if (!mReplyModel.user.avatar.equals("null")) {
            mImageLoader.displayImage(mReplyModel.user.avatar, img_user,
                    new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            txt_username.setVisibility(View.GONE);
        } else {
            img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[mReplyModel.user.avatarTemp]));
            txt_username.setText(Utility.getUserEmoName(mReplyModel.user.username));
            txt_username.setVisibility(View.VISIBLE);
        }

        String my_name = Utility.getReadPref(mContext).getStringValue("username");
        // Dragging is locked unless the reply's author matches the username stored in preferences,
        // so only one's own replies can be swiped open to edit or delete.
        swipe_layout.setLockDrag(!mReplyModel.user.username.equals(my_name));

        // The author name is prefixed to the body so one span pass styles both. Example: username
        // "kim" and body "hi #cat @lee" give "kim hi #cat @lee"; the bold span covers 0 to 3, the
        // first whitespace-delimited token, the hashtag span 7 to 11 and the mention span 12 to
        // 16.
        String bodyComment = String.format("%s %s", mReplyModel.user.username, mReplyModel.body);
        String[] tempRichedString = bodyComment.split("\\s");
        SpannableString spanStr = new SpannableString(bodyComment);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, tempRichedString[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ArrayList<int[]> hashtagSpans= getSpans(bodyComment, '#');
        ArrayList<int[]> callOutSpans = getSpans(bodyComment, '@');
        setSpanComment(spanStr, hashtagSpans);
        setSpanUname(spanStr, callOutSpans);
        txt_body.setText(spanStr, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        txt_body.setMovementMethod(LinkMovementMethod.getInstance());

        txt_date.setText(Utility.getTimeAgo(mReplyModel.createdAt));

        // A selected reply tints its reply button with the author's fallback color, otherwise
        // light gray.
        if (mIsSelected) {
            btn_reply.setTextColor(mContext.getColor(Globals.g_aryColors[mReplyModel.user.avatarTemp]));
        } else {
            btn_reply.setTextColor(mContext.getColor(R.color.light_gray));
        }

        // Runs after the ownership check, so a disabled reply locks dragging even for its own
        // author, besides disabling reply and upvote.
        if (mReplyModel.isEnabled)
        {
            btn_reply.setEnabled(true);
            img_upvote.setEnabled(true);
        }
        else
        {
            btn_reply.setEnabled(false);
            img_upvote.setEnabled(false);
            swipe_layout.setLockDrag(true);
        }

        if (mReplyModel.isUpvote) {
            img_upvote.setImageResource(R.drawable.icon_upvote_green_comment);
        } else {
            img_upvote.setImageResource(R.drawable.icon_upvote_gray_comment);
        }

        // The count line appears only for a positive count, formatted as the R.string.brushed
        // text, a space and the number, so 3 becomes that text followed by " 3".
        if (mReplyModel.upVoteAmount > 0) {
            txt_upvoteAmount.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.brushed), mReplyModel.upVoteAmount));
            txt_upvoteAmount.setVisibility(View.VISIBLE);
        } else {
            txt_upvoteAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a start-inclusive, end-exclusive index pair for each run of symbol followed by one
     * or more word characters, in text order, or an empty list if none. The symbol is matched
     * anywhere, so "a#b" yields the pair for "#b", while a "#" followed by a space yields nothing.
     */
    public ArrayList<int[]> getSpans(String str, char symbol)
    {
        ArrayList<int[]> spans = new ArrayList<>();

        Pattern pattern = Pattern.compile(symbol + "\\w+");
        Matcher matcher = pattern.matcher(str);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * Attaches a HashtagSpan to each range; the ranges come from the same string that backs text,
     * so every index is within bounds.
     */
    private void setSpanComment(SpannableString text, ArrayList<int[]> lstSpan)
    {
        for (int i = 0; i < lstSpan.size(); i++)
        {
            int[] temp = lstSpan.get(i);
            int start = temp[0];
            int end = temp[1];
            ClickableSpan clickableSpan = new HashtagSpan(mContext);
            text.setSpan(clickableSpan, start, end, 0);
        }
    }

    /**
     * Same as setSpanComment but attaches a CallOutSpan to each @ range.
     */
    private void setSpanUname(SpannableString text, ArrayList<int[]> lstSpan)
    {
        for (int i = 0; i < lstSpan.size(); i++)
        {
            int[] temp = lstSpan.get(i);
            int start = temp[0];
            int end = temp[1];
            ClickableSpan clickableSpan = new CallOutSpan(mContext);
            text.setSpan(clickableSpan, start, end, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares identity against the views wired up in the constructor; any other view
        // is ignored.
        if (view == btn_reply)
        {
            // The new value negates the snapshot, not the current model field, and only the model
            // changes; the button color updates only when a row is built again. The comment
            // position, not the reply position, goes to the listener.
            mReplyModel.isSelected = !mIsSelected;
            mReplyCommentListener.onResult(mReplyModel, mCommentPosition);
        }
        else if (view == img_upvote)
        {
            mReplyCommentListener.onUpvote(mReplyModel, mCommentPosition);
        }
        else if (view == linear_adapter)
        {
            // Sends the author's name and id, without any position.
            mReplyCommentListener.onClickReplyUserAdapter(mReplyModel.user.username, mReplyModel.user.id);
        }
        else if (view == linear_edit)
        {
            // Edit only closes the revealed panel; no listener call is made here.
            if (swipe_layout.isOpened()){swipe_layout.close(true);}
        }
        else if (view == linear_delete)
        {
            if (swipe_layout.isOpened()){swipe_layout.close(true);}
            // Cleared before deleteReply is called, so the flag is already false when the listener
            // runs.
            Constants.isDeletedOwnComment = false;
            mReplyCommentListener.deleteReply(mCommentPosition, mReplyPosition, mReplyId);
        }
    }
}
