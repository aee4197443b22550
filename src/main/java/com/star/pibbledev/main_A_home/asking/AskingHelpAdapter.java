/*
 * Binds a list of comment models to swipeable rows in a BaseAdapter. Each row shows an avatar, the
 * comment text with the author's name in bold, upvote state, a reward badge and a nested
 * RecyclerView of replies. getView inflates a row or reuses one, keeps its ViewHolder in the view
 * tag, and has initView fill every widget from the model at that position. Clicks go through
 * ViewHolder.onClick to the CommentListener with the holder's current position, and each reply
 * list gets its own ReplyAdapter wired to the ReplyListener. The comment list is held by
 * reference, so the reply toggle writes into the same models the caller passed in.
 */
package com.star.pibbledev.main_A_home.asking;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.star.pibbledev.main_A_home.comments.CommentListener;
import com.star.pibbledev.main_A_home.comments.ReplyAdapter;
import com.star.pibbledev.main_A_home.comments.ReplyListener;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CommentsModel;

import java.util.ArrayList;
import java.util.Locale;

public class AskingHelpAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference, not copied; getCount, getItem and the click handler all read this same
     * list, so changes the caller makes show up on the next bind.
     */
    ArrayList<CommentsModel> mAryComments ;
    LayoutInflater inflater;
    /**
     * Overwritten on every initView call, so it only points at the adapter of the most recently
     * bound row; each row's RecyclerView keeps its own instance.
     */
    ReplyAdapter replyAdapter;
    /**
     * Keeps swipe open or closed state keyed by comment id, so a recycled row shows the state of
     * the comment it now displays.
     */
    ViewBinderHelper binderHelper;
    ReplyListener mReplyListener;
    CommentListener mCommentListener;
    ImageLoader mImageLoader;
    /**
     * When true, rows written by other users can be swiped to reveal the pick action.
     */
    boolean mIsCreator;
    /**
     * The same reward value is written into the badge of every row; only picked comments make the
     * badge visible.
     */
    int mReward;

    AskingHelpAdapter(Context context, ArrayList<CommentsModel> aryComments, ReplyListener replyListener, CommentListener commentListener, ImageLoader imageLoader, boolean isCreator, int reward)
    {
        mContext = context;
        mAryComments = aryComments;
        mReplyListener = replyListener;
        mCommentListener = commentListener;
        mImageLoader = imageLoader;
        mIsCreator = isCreator;
        mReward = reward;

        binderHelper = new ViewBinderHelper();

        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows; otherwise there is one row per comment.
        if (mAryComments.size() == 0)
            return 0;

        return mAryComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAryComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // A new row slot is inflated without attaching it, since the list attaches it. The holder
        // is stored in the tag so later reuse skips the view lookups.
        if (view == null) {

            view = inflater.inflate(R.layout.item_list_asking_help, parent, false);
            holder = new ViewHolder(view, position);
            view.setTag(holder) ;
        }
        else {
            holder = (ViewHolder) view.getTag();
            // recycled views must act on the row they currently show
            holder.mPosition = position;
        }

        initView(holder, position);

        return view;
    }

    private void initView(final ViewHolder viewHolder, int position)
    {
        CommentsModel commentsModel = mAryComments.get(position);

        // Swipe state is keyed by comment id, and setOpenOnlyOne closes any other open row when
        // this one opens.
        binderHelper.bind(viewHolder.swipe_layout, String.valueOf(commentsModel.id));
        binderHelper.setOpenOnlyOne(true);

        // The logged-in user's name is read from preferences on every bind and compared with the
        // comment's author to choose the swipe action.
        String userName = Utility.getReadPref(mContext).getStringValue("username");

        // For the user's own comment, the swipe reveals delete and pick is hidden.
        if (commentsModel.userModel.username.equals(userName))
        {
            viewHolder.swipe_layout.setLockDrag(false);
            viewHolder.txt_pick.setVisibility(View.GONE);
            viewHolder.img_delete.setVisibility(View.VISIBLE);
        }
        else
        {
            // if comment is not posted by user, user can pick the comment when user is creator
            if (mIsCreator) {
                viewHolder.img_delete.setVisibility(View.GONE);
                viewHolder.txt_pick.setVisibility(View.VISIBLE);
                viewHolder.swipe_layout.setLockDrag(false);
            } else {
                // When the user is neither the author nor the creator, dragging is locked so no
                // action can be revealed.
                viewHolder.swipe_layout.setLockDrag(true);
            }
        }


        // load avatar
        if (commentsModel.userModel.avatar.equals("null") == false) {
            viewHolder.txt_userEmo.setVisibility(View.INVISIBLE);
            mImageLoader.displayImage(commentsModel.userModel.avatar, viewHolder.img_user,
                    new ImageSize(Utility.dpToPx(30),Utility.dpToPx(30)));
        }
        else
        {
            viewHolder.txt_userEmo.setVisibility(View.VISIBLE);
            viewHolder.img_user.setImageDrawable(null);
            viewHolder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[commentsModel.userModel.avatarTemp]));
            String strEmo = Utility.getUserEmoName(commentsModel.userModel.username);
            viewHolder.txt_userEmo.setText(strEmo);
        }


        // upvote image
        if (commentsModel.isUpVoted) {
            viewHolder.img_upvote.setImageResource(R.drawable.icon_upvote_green_comment);
        } else {
            viewHolder.img_upvote.setImageResource(R.drawable.icon_upvote_gray_comment);
        }

        // upvote value
        if (commentsModel.upVoteAmount > 0) {
            // For example, 3 upvotes show the brushed string followed by " 3". A count of zero or
            // less hides the label.
            viewHolder.txt_upvoteAmount.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.brushed), commentsModel.upVoteAmount));
            viewHolder.txt_upvoteAmount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_upvoteAmount.setVisibility(View.GONE);
        }

        // reply button
        if (commentsModel.isSelected) {
            // A selected comment tints the reply button with the author's avatar colour.
            viewHolder.btn_reply.setTextColor(mContext.getColor(Globals.g_aryColors[commentsModel.userModel.avatarTemp]));
        } else {
            viewHolder.btn_reply.setTextColor(mContext.getColor(R.color.light_gray));
        }

        // A disabled comment also locks dragging, which overrides whatever the ownership branch
        // above set.
        if (commentsModel.isEnabled) {
            viewHolder.btn_reply.setEnabled(true);
            viewHolder.img_upvote.setEnabled(true);
        } else {
            viewHolder.btn_reply.setEnabled(false);
            viewHolder.img_upvote.setEnabled(false);
            viewHolder.swipe_layout.setLockDrag(true);
        }

        // The first letter of the name is uppercased, so the username must not be empty. For
        // example, "alice" with body "hi there" gives "Alice hi there". Splitting on whitespace
        // makes strTemp[0] "Alice", so the bold span covers characters 0 to 5, which is the name
        // up to its first whitespace.
        String capitalizedUserName = commentsModel.userModel.username.substring(0,1).toUpperCase() + commentsModel.userModel.username.substring(1);
        String temStr = capitalizedUserName + " " + commentsModel.body;
        String [] strTemp = temStr.split("\\s");
        Spannable spanText = new SpannableString(temStr);
        spanText.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, strTemp[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.txt_comment.setText(spanText, TextView.BufferType.SPANNABLE);
        viewHolder.txt_date.setText(Utility.getTimeAgo(commentsModel.createdAt));

        if (commentsModel.isPicked) {
            viewHolder.txt_reward.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_reward.setVisibility(View.GONE);
        }
        // The text is always set, and only its visibility depends on isPicked.
        viewHolder.txt_reward.setText(String.valueOf(mReward));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        // A fresh ReplyAdapter and layout manager are built on every bind. The comment's position
        // is passed so reply callbacks can name their parent comment.
        replyAdapter = new ReplyAdapter(mContext, commentsModel.replyAry, mReplyListener, position, mImageLoader);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
        viewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Up to 20 off-screen reply views are kept cached per nested list.
        viewHolder.recyclerView.setItemViewCacheSize(20);
        viewHolder.recyclerView.setDrawingCacheEnabled(true);
        viewHolder.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        viewHolder.recyclerView.setAdapter(replyAdapter);
    }


    /**
     * Holds a row's views and handles their clicks; mPosition is what every callback reports.
     */
    private class ViewHolder implements View.OnClickListener {

        int mPosition;
        SwipeRevealLayout swipe_layout;
        TextView txt_pick;
        TextView txt_userEmo;
        TextView txt_comment;
        TextView txt_date;
        TextView txt_upvoteAmount;
        TextView txt_reward;
        ImageView img_delete;
        ImageView img_user;
        Button btn_reply;
        ImageButton img_upvote;
        RecyclerView recyclerView;

        ViewHolder(View view, int position)
        {
            mPosition = position;

            swipe_layout = view.findViewById(R.id.swipe_layout);

            txt_pick = view.findViewById(R.id.txt_pick);
            // Listeners are set once, when the holder is created. The holder serves five views,
            // and onClick tells them apart by identity.
            txt_pick.setOnClickListener(this);
            txt_userEmo = view.findViewById(R.id.txt_userEmo);
            txt_comment = view.findViewById(R.id.txt_comment);
            txt_date = view.findViewById(R.id.txt_date);
            txt_upvoteAmount = view.findViewById(R.id.txt_upvoteAmount);
            txt_reward = view.findViewById(R.id.txt_reward);
            img_delete = view.findViewById(R.id.img_delete);
            img_delete.setOnClickListener(this);
            img_user = view.findViewById(R.id.img_user);
            img_user.setOnClickListener(this);
            btn_reply = view.findViewById(R.id.btn_reply);
            btn_reply.setOnClickListener(this);
            img_upvote = view.findViewById(R.id.img_upvote);
            img_upvote.setOnClickListener(this);
            recyclerView = view.findViewById(R.id.recyclerView);
        }

        @Override
        public void onClick(View view) {
            if (view == txt_pick) {
                // The open swipe is closed with animation before the listener is told, so the
                // revealed action does not stay showing.
                if (swipe_layout.isOpened()) swipe_layout.close(true);
                mCommentListener.pickComment(mPosition);
            } else if (view == img_delete) {
                if (swipe_layout.isOpened()) swipe_layout.close(true);
                mCommentListener.deleteComment(mPosition);
            } else if (view == img_user) {
                mCommentListener.onClickUserAdapter(mPosition);
            } else if (view == btn_reply) {
                // Selection is flipped in the shared model before the listener is notified. The
                // new reply tint appears when the row is next bound.
                mAryComments.get(mPosition).isSelected = !mAryComments.get(mPosition).isSelected;
                mCommentListener.onResult(mAryComments.get(mPosition), mPosition);
            } else if (view == img_upvote) {
                mCommentListener.onUpvote(mAryComments.get(mPosition), mPosition);
            }
        }
    }
}
