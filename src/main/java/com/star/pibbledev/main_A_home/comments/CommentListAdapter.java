/*
 * Builds the rows of a comment list for an AdapterView, one comment per row, with a nested
 * RecyclerView of that comment's replies driven by ReplyAdapter. Each bind fills the avatar or a
 * colored placeholder, a text with the capitalized author name in bold followed by the body with
 * styled #tags and @mentions, the upvote icon and count, and the reply button's color and enabled
 * state. The swipe that reveals the delete icon is unlocked only for comments whose author matches
 * the username saved in preferences, and only while the comment is enabled. Taps on delete,
 * avatar, reply and upvote go to CommentListener with the row's position. The ReplyListener is
 * handed on to every ReplyAdapter.
 */
package com.star.pibbledev.main_A_home.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.span.CallOutSpan;
import com.star.pibbledev.main_A_home.comments.span.HashtagSpan;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CommentsModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The comment list is held by reference, so changes made by the host or by the reply toggle in the
 * click handler show up the next time a row is bound.
 */
public class CommentListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<CommentsModel> mAryComments;
    CommentListener mCommentListener;
    ReplyListener mReplyListener;
    ImageLoader mImageLoader;

    /**
     * One helper is shared by all rows and keyed by comment id. It remembers each row's swipe
     * state and lets only one row be open at a time.
     */
    ViewBinderHelper binderHelper;
    /**
     * This field is overwritten on every bind, so it points to the reply adapter of the most
     * recently bound row; each row's RecyclerView keeps its own instance.
     */
    ReplyAdapter replyAdapter;

    public CommentListAdapter(Context context, ArrayList<CommentsModel> ary, CommentListener commentsListener, ReplyListener replyListener,
                              ImageLoader loader) {
        mContext = context;
        mAryComments = ary;
        mCommentListener = commentsListener;
        mReplyListener = replyListener;
        mImageLoader = loader;
        binderHelper = new ViewBinderHelper();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mAryComments.size() == 0) {
            return 0;
        } else {
            return mAryComments.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mAryComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when comments are inserted or removed above
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookups happen only once per row view. Recycled views reuse the
        // holder stored in their tag and are fully rebound by initView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_comment, parent, false);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initView(holder, position);
        return convertView;
    }

    /**
     * Binds the comment at the given position to the row views.
     */
    private void initView(final ViewHolder viewHolder, final int position) {
        CommentsModel comment = mAryComments.get(position);
        // recycled rows must act on the comment they currently show
        viewHolder.mPosition = position;
        // Binding by comment id rather than by position makes a recycled row restore the swipe
        // state of the comment it now shows, not the one it showed before.
        binderHelper.bind(viewHolder.swipe_layout, String.valueOf(comment.id));
        binderHelper.setOpenOnlyOne(true);

        String username = Utility.getReadPref(mContext).getStringValue("username");
        // Dragging, which reveals the delete icon, is unlocked only when the comment's author
        // equals the username stored in preferences.
        viewHolder.swipe_layout.setLockDrag(!comment.userModel.username.equals(username));
        // set avatar
        if (!comment.userModel.avatar.equals("null")) {
            viewHolder.txt_userEmo.setVisibility(View.INVISIBLE);
            mImageLoader.displayImage(comment.userModel.avatar, viewHolder.img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
        } else {
            viewHolder.txt_userEmo.setVisibility(View.VISIBLE);
            viewHolder.img_user.setImageDrawable(null);
            viewHolder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[comment.userModel.avatarTemp]));
            viewHolder.txt_userEmo.setText(Utility.getUserEmoName(comment.userModel.username));
        }
        // set isUpVoted
        if (comment.isUpVoted) {
            viewHolder.img_upvote.setImageResource(R.drawable.icon_upvote_green_comment);
        } else {
            viewHolder.img_upvote.setImageResource(R.drawable.icon_upvote_gray_comment);
        }
        // set upvote amount
        if (comment.upVoteAmount > 0) {
            // For example, 3 upvotes show the brushed string followed by " 3". A count of zero or
            // less hides the label.
            viewHolder.txt_upvoteAmount.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.brushed), comment.upVoteAmount));
            viewHolder.txt_upvoteAmount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_upvoteAmount.setVisibility(View.GONE);
        }
        // text color
        if (comment.isSelected) {
            viewHolder.btn_reply.setTextColor(mContext.getColor(Globals.g_aryColors[comment.userModel.avatarTemp]));
        } else {
            viewHolder.btn_reply.setTextColor(mContext.getColor(R.color.light_gray));
        }
        // ui enabled
        if (comment.isEnabled) {
            viewHolder.btn_reply.setEnabled(true);
            viewHolder.img_upvote.setEnabled(true);
        } else {
            viewHolder.btn_reply.setEnabled(false);
            viewHolder.img_upvote.setEnabled(false);
            viewHolder.swipe_layout.setLockDrag(true);
        }
        // set comment
        String comment_username = comment.userModel.username;
        String comment_body = comment.body;
        // capitalize user name
        String capitalizedUserName = comment_username.substring(0, 1).toUpperCase() + comment_username.substring(1);
        String body = capitalizedUserName + " " + comment_body;
        // Only the first whitespace-separated word is made bold, so the bold range ends at the
        // first space after the name.
        String[] ary_words = body.split("\\s");
        SpannableString sp_comment = new SpannableString(body);
        // set bolder username
        sp_comment.setSpan(new StyleSpan(Typeface.BOLD), 0, ary_words[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // hashtag and call out spans
        ArrayList<int[]> spansComment = getSpans(body, '#');
        ArrayList<int[]> spansUname = getSpans(body, '@');
        setSpanComment(sp_comment, spansComment);
        setSpanUname(sp_comment, spansUname);

        viewHolder.txt_comment.setText(sp_comment, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets the TextView pass taps on to any clickable spans in the text.
        viewHolder.txt_comment.setMovementMethod(LinkMovementMethod.getInstance());

        viewHolder.txt_date.setText(Utility.getTimeAgo(comment.createdAt));

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        // A new adapter is built on every bind and given this comment's own reply list and row
        // position, so reply callbacks report which comment they belong to.
        replyAdapter = new ReplyAdapter(mContext, comment.replyAry, mReplyListener, position, mImageLoader);
        viewHolder.recyclerView.setLayoutManager(manager);
        viewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen reply rows ready for reuse before they fall back to the shared
        // pool.
        viewHolder.recyclerView.setItemViewCacheSize(20);
        viewHolder.recyclerView.setDrawingCacheEnabled(true);
        viewHolder.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        viewHolder.recyclerView.setAdapter(replyAdapter);
    }

    /**
     * Collects [start, end) index pairs for every match of the prefix followed by one or more word
     * characters. Since \w stops at punctuation, "#tag!" yields only "#tag". The list is empty
     * when nothing matches.
     */
    private ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);
        // Check all occurrences

        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    // put the hashtag color
    private void setSpanComment(SpannableString commentsContent, ArrayList<int[]> spans) {
        for (int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int start = span[0];
            int end = span[1];
            commentsContent.setSpan(new HashtagSpan(mContext), start, end, 0);
        }
    }

    // put the call out color
    private void setSpanUname(SpannableString commentsUname, ArrayList<int[]> spans) {
        for (int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int start = span[0];
            int end = span[1];
            commentsUname.setSpan(new CallOutSpan(mContext), start, end, 0);
        }
    }


    /**
     * Holds one row's views and handles its four tap targets. initView resets mPosition on every
     * bind, so clicks act on the comment the row currently shows.
     */
    private class ViewHolder implements View.OnClickListener {
        SwipeRevealLayout swipe_layout;
        ImageView img_delete;
        // comment view
        ImageView img_user;
        TextView txt_userEmo;
        TextView txt_comment;
        TextView txt_date;
        TextView txt_upvoteAmount;
        Button btn_reply;
        ImageButton img_upvote;
        RecyclerView recyclerView;

        int mPosition;

        ViewHolder(View view, int position) {
            mPosition = position;
            swipe_layout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            img_delete = (ImageView) view.findViewById(R.id.img_delete);
            img_delete.setOnClickListener(this);

            img_user = (ImageView) view.findViewById(R.id.img_user);
            img_user.setOnClickListener(this);
            txt_userEmo = (TextView) view.findViewById(R.id.txt_userEmo);
            txt_comment = (TextView) view.findViewById(R.id.txt_comment);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_upvoteAmount = (TextView)view.findViewById(R.id.txt_upvoteAmount);
            btn_reply = (Button) view.findViewById(R.id.btn_reply);
            btn_reply.setOnClickListener(this);
            img_upvote = (ImageButton) view.findViewById(R.id.img_upvote);
            img_upvote.setOnClickListener(this);

            recyclerView = view.findViewById(R.id.recyclerView);
        }

        @Override
        public void onClick(View view) {
            // The revealed row is closed with animation before the deletion is reported, so the
            // view is not left open when it is reused.
            if (view == img_delete) {
                if (swipe_layout.isOpened())
                    swipe_layout.close(true);
                mCommentListener.deleteComment(mPosition);

            } else if (view == img_user) {
                mCommentListener.onClickUserAdapter(mPosition);

            } else if (view == btn_reply) {
                // Selection is toggled on the shared model before the callback, so the listener
                // already sees the new state.
                mAryComments.get(mPosition).isSelected = !mAryComments.get(mPosition).isSelected;
                mCommentListener.onResult(mAryComments.get(mPosition), mPosition);

            } else if (view == img_upvote) {
                // The model is passed unchanged. The icon and count follow isUpVoted and
                // upVoteAmount at the next bind.
                mCommentListener.onUpvote(mAryComments.get(mPosition), mPosition);
            }
        }
    }
}
