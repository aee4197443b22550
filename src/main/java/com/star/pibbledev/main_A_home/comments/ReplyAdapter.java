/*
 * Lays out the replies of one comment inside that comment's row. Each reply shows an avatar or a
 * colored placeholder, the author's name in bold followed by the body with styled hashtags and
 * mentions, the upvote state and count, and a reply button that takes the author's palette color
 * while selected. Swiping to delete is unlocked only for replies by the username stored in
 * preferences, and only while the reply is enabled. Taps go to ReplyListener with the parent
 * comment's position, which is fixed at construction, and the reply's adapter position, which is
 * read at tap time.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.span.CallOutSpan;
import com.star.pibbledev.main_A_home.comments.span.HashtagSpan;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CommentReplyModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ViewHolder> {
    Context mContext;
    LayoutInflater inflater;
    ArrayList<CommentReplyModel> mAryReply;
    ReplyListener mReplyListener;
    ImageLoader mImageLoader;
    /**
     * Position of the parent comment in the outer list. It is passed with every callback so the
     * host can find the comment a reply belongs to.
     */
    int mCommentPosition;

    public ReplyAdapter(Context context, ArrayList<CommentReplyModel> ary, ReplyListener listener, int position,
                        ImageLoader imageLoader) {
        mContext = context;
        mAryReply = ary;
        mReplyListener = listener;
        mCommentPosition = position;
        mImageLoader = imageLoader;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mAryReply.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_comment_reply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentReplyModel replyModel = mAryReply.get(position);
        // An avatar equal to the literal text "null" means there is no picture. In that case
        // cancelDisplayTask stops a load started for the row's earlier reply from later
        // overwriting the placeholder. avatarTemp must be a valid index into g_aryColors.
        if (!replyModel.user.avatar.equals("null")) {
            mImageLoader.displayImage(replyModel.user.avatar, holder.img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            holder.txt_username.setVisibility(View.GONE);
        } else {
            mImageLoader.cancelDisplayTask(holder.img_user);
            holder.img_user.setImageDrawable(null);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[replyModel.user.avatarTemp]));
            holder.txt_username.setText(Utility.getUserEmoName(replyModel.user.username));
            holder.txt_username.setVisibility(View.VISIBLE);
        }
        String username = Utility.getReadPref(mContext).getStringValue("username");
        // Only the reply's own author, as stored in preferences, can swipe to reveal delete.
        holder.swipe_layout.setLockDrag(!replyModel.user.username.equals(username));

        String reply_username = replyModel.user.username;
        String reply_body = replyModel.body;
        // The name is used as stored, not capitalized. Example: "bob thanks #tip" bolds 0 to 3 and
        // gets a hashtag span from 11 to 15.
        String body = reply_username + " " + reply_body;
        String[] ary_reply_words = body.split("\\s");
        SpannableString sp_reply_body = new SpannableString(body);
        sp_reply_body.setSpan(new StyleSpan(Typeface.BOLD), 0, ary_reply_words[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ArrayList<int[]> spansComment = getSpans(body, '#');
        ArrayList<int[]> spansUname = getSpans(body, '@');
        setSpanComment(sp_reply_body, spansComment);
        setSpanUname(sp_reply_body, spansUname);
        holder.txt_body.setText(sp_reply_body, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets taps reach any clickable spans in the body.
        holder.txt_body.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txt_date.setText(Utility.getTimeAgo(replyModel.createdAt));

        if (replyModel.isSelected) {
            holder.btn_reply.setTextColor(mContext.getColor(Globals.g_aryColors[replyModel.user.avatarTemp]));
        } else {
            holder.btn_reply.setTextColor(mContext.getColor(R.color.light_gray));
        }
        // This runs after the ownership check, so a disabled reply stays locked even for its
        // author.
        if (replyModel.isEnabled) {
            holder.btn_reply.setEnabled(true);
            holder.img_upvote.setEnabled(true);
        } else {
            holder.btn_reply.setEnabled(false);
            holder.img_upvote.setEnabled(false);
            holder.swipe_layout.setLockDrag(true);
        }
        if (replyModel.isUpvote) {
            holder.img_upvote.setImageResource(R.drawable.icon_upvote_green_comment);
        } else {
            holder.img_upvote.setImageResource(R.drawable.icon_upvote_gray_comment);
        }

        // A count of zero or less hides the label. For example, 2 shows the brushed string
        // followed by " 2".
        if (replyModel.upVoteAmount > 0) {
            holder.txt_upvoteAmount.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.brushed),
                    replyModel.upVoteAmount));
            holder.txt_upvoteAmount.setVisibility(View.VISIBLE);
        } else {
            holder.txt_upvoteAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Returns [start, end) pairs for the prefix followed by one or more word characters, using the
     * same rule as in the comment list. The list is empty when nothing matches.
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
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

    // put the hash tag color accordingly
    private void setSpanComment(SpannableString commentsContent, ArrayList<int[]> spans) {
        for (int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int start = span[0];
            int end = span[1];
            commentsContent.setSpan(new HashtagSpan(mContext), start, end, 0);
        }
    }

    // put the call out color accordingly
    private void setSpanUname(SpannableString commentsUname, ArrayList<int[]> spans) {
        for (int i = 0; i < spans.size(); i++) {
            int[] span = spans.get(i);
            int start = span[0];
            int end = span[1];
            commentsUname.setSpan(new CallOutSpan(mContext), start, end, 0);
        }
    }

    /**
     * Reads the reply's position at tap time rather than storing it, so it follows insertions and
     * removals in the reply list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeRevealLayout swipe_layout;
        ImageView img_delete;
        ImageView img_user;
        FrameLayout frame_avatar;
        TextView txt_username;
        TextView txt_body;
        TextView txt_date;
        TextView txt_upvoteAmount;
        Button btn_reply;
        ImageButton img_upvote;

        ViewHolder(View view) {
            super(view);
            swipe_layout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            img_delete = (ImageView) view.findViewById(R.id.img_delete);
            img_delete.setOnClickListener(this);
            img_user = (ImageView) view.findViewById(R.id.img_user);
            frame_avatar = (FrameLayout) view.findViewById(R.id.frame_avatar);
            frame_avatar.setOnClickListener(this);
            txt_username = (TextView) view.findViewById(R.id.txt_username);
            txt_body = (TextView) view.findViewById(R.id.txt_body);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_upvoteAmount = (TextView) view.findViewById(R.id.txt_upvoteAmount);
            btn_reply = (Button) view.findViewById(R.id.btn_reply);
            btn_reply.setOnClickListener(this);
            img_upvote = (ImageButton) view.findViewById(R.id.img_upvote);
            img_upvote.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // delete
            if (view == img_delete) {
                // Closes the row, then clears the shared isDeletedOwnComment flag before
                // delegating. The listener gets the parent comment's position, the reply's
                // position and the reply id.
                if (swipe_layout.isOpened()) swipe_layout.close(true);
                Constants.isDeletedOwnComment = false;
                mReplyListener.deleteReply(mCommentPosition, getAbsoluteAdapterPosition(),
                        mAryReply.get(getAbsoluteAdapterPosition()).id);
            } else if (view == frame_avatar) {
                // The avatar frame, not the image itself, is the tap target. It reports the
                // author's name and id instead of a position.
                mReplyListener.onClickReplyUserAdapter(mAryReply.get(getAbsoluteAdapterPosition()).user.username,
                        mAryReply.get(getAbsoluteAdapterPosition()).user.id);
            } else if (view == btn_reply) {
                // Selection is toggled on the model before the callback, so the listener sees the
                // new state.
                mAryReply.get(getAbsoluteAdapterPosition()).isSelected = !mAryReply.get(getAbsoluteAdapterPosition()).isSelected;
                mReplyListener.onResult(mAryReply.get(getAbsoluteAdapterPosition()), mCommentPosition);
            } else if (view == img_upvote) {
                // The model is passed unchanged; the icon and count reflect its fields at the next
                // bind.
                mReplyListener.onUpvote(mAryReply.get(getAbsoluteAdapterPosition()), mCommentPosition);
            }
        }
    }

}
