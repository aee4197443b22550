/*
 * Binds each post in a shared list to one feed row. A row shows the author header, prize badges,
 * goods, funding, digital-goods and promotion panels, and a swipeable strip of images and videos.
 * Below that come the caption with a "more" link, tags, up to four comments with their replies,
 * and a comment input. User actions are not carried out here: each click goes to the
 * Home_MainFeed_Listener with the row's bind-time position. Adapter-wide state links separate
 * binds. mVideoViews gathers the videos of every bound row so a swipe can mute them, the upvote
 * fields carry the pre-click count into the next bind for an animation, and mAryComments remembers
 * which rows have revealed their comment input. Handlers delayed by four seconds read the global
 * scroll state in Constants to reveal that input and to record impressions.
 */
package com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.ablanco.zoomy.DoubleTapListener;
import com.ablanco.zoomy.LongPressListener;
import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.Home_MainFeed_Listener;
import com.star.pibbledev.main_A_home.utility.videoview.CustomVideoView;
import com.star.pibbledev.main_A_home.utility.videoview.VideoView;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.videozoomy.VideoDoubleTapListener;
import com.star.pibbledev.services.global.customview.videozoomy.VideoLongPressListener;
import com.star.pibbledev.services.global.customview.videozoomy.VideoTapListener;
import com.star.pibbledev.services.global.customview.videozoomy.VideoZoomy;
import com.star.pibbledev.services.global.doubleclick.DoubleClick;
import com.star.pibbledev.services.global.doubleclick.DoubleClickListener;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostsList_Adapter extends RecyclerView.Adapter<PostsList_Adapter.ViewHolder> {
    Context mContext;
    private LayoutInflater mInflater;
    ArrayList<PostsModel> mAryPosts;
    /**
     * One flag per position: 0 means the comment input of that row has not been revealed yet, 1
     * means it has. onBindViewHolder calls get(position) on every bind, so this list must be at
     * least as long as mAryPosts.
     */
    ArrayList<Integer> mAryComments;
    Home_MainFeed_Listener mMainFeedListener;
    ImageLoader mImageLoader;
    /**
     * When true, the next bind shows the whole caption without a "more" link and sets this back to
     * false, so it affects a single bind only.
     */
    boolean isClickedMore = false;
    boolean mIsProfilePage = false;
    boolean mIsPromotionPage = false;
    /**
     * The count of the upvoted post just before a single-click upvote. The next bind of
     * upvotedPosition animates from this value to the new amount.
     */
    private int previousUpvoteValue = 0;
    /**
     * While isSendActionRequest is true, binds keep the media counter text and scroll position as
     * they are; this class only ever sets it to false, in the delayed comment-input reveal.
     * isUpvoteChanged is set by a single-click upvote and cleared by the first bind of
     * upvotedPosition that follows.
     */
    private boolean isSendActionRequest = false,isUpvoteChanged = false;
    /**
     * -1 until an upvote click stores the clicked row's position here.
     */
    private int upvotedPosition = -1;
    /**
     * Every VideoView created by any bound row. Each bind first removes the holder's earlier
     * videos from this list, so recycled rows don't leave detached videos behind. A swipe that
     * lands on an image page mutes every playing video in this list, across all rows.
     */
    ArrayList<VideoView> mVideoViews = new ArrayList<>();
    // data is passed into the constructor
    public PostsList_Adapter(Context context, ArrayList<PostsModel> aryPosts,
                             ArrayList<Integer> aryComments, Home_MainFeed_Listener mediaListener,ImageLoader imageLoader
            , boolean isPromotionPage, boolean isProfilePage) {
        // The caller's lists are stored as references, not copied, so the adapter shows whatever
        // the caller has put in them at the time of the next notify call.
        mContext = context;mAryPosts = aryPosts;mAryComments = aryComments;mMainFeedListener = mediaListener;
        mImageLoader = imageLoader;mIsPromotionPage = isPromotionPage;mIsProfilePage = isProfilePage;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        View view = mInflater.inflate(R.layout.item_list_posts, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PostsModel postModel = mAryPosts.get(position);
        // A post counts as the user's own when its author's username matches the "username"
        // preference. useId is checked separately to block follow, upvote and double-tap actions
        // on the user's own posts.
        final boolean isOwnPost = postModel.userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));
        final int useId = Utility.getReadPref(mContext).getIntValue("id");

        // A recycled holder still holds the previous post's media pages, videos and comment views.
        // Later steps only add views, so they are cleared first; otherwise children would be
        // duplicated and mVideoViews would keep growing.
        mVideoViews.removeAll(holder.videoViews);
        holder.videoViews.clear();
        holder.linear_scroll.removeAllViews();
        holder.linear_itemComment.removeAllViews();
        // The comment input stays hidden until the delayed reveal runs or mAryComments shows it
        // was already revealed for this position.
        holder.linear_comment.setVisibility(View.GONE);
        holder.txt_promotionStatue.setVisibility(View.GONE);

        /* current user's avatar next to the comment input */
        String avatar = Utility.getReadPref(mContext).getStringValue("avatar");String username = Utility.getReadPref(mContext).getStringValue("username");
        // The text "null" in preferences means the user has no avatar. In that case a colored
        // background with text from getUserEmoName replaces the image.
        if (!avatar.equals("null")){
            Glide.with(mContext).load(avatar).into(holder.img_commentUser);
            holder.txt_CommentUserEmo.setVisibility(View.INVISIBLE);
        } else {
            // The color index is the username length, capped at 14. For example, "amy" picks index
            // 3 and a 20-character name picks index 14.
            int indexColor = Math.min(username.length(), 14);
            holder.txt_CommentUserEmo.setVisibility(View.VISIBLE);
            holder.img_commentUser.setImageDrawable(null);
            holder.img_commentUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[indexColor]));
            holder.txt_CommentUserEmo.setText(Utility.getUserEmoName(username));
        }

        // A positive author prize swaps in the gold diamond and shows the formatted amount.
        // INVISIBLE, unlike GONE, keeps the label's space so the header does not shift.
        if (postModel.userModel.prizeAmount > 0){
            holder.img_diamond.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond_gold));
            holder.txt_userPrizeAmount.setVisibility(View.VISIBLE);
            holder.txt_userPrizeAmount.setText(StringFormatter.formatDouble(postModel.userModel.prizeAmount, "#,###,###.#"));
        } else {
            holder.img_diamond.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond));
            holder.txt_userPrizeAmount.setVisibility(View.INVISIBLE);
        }

        /* display post prize amount */
        if (postModel.prize > 0){
            holder.linear_postPrizeAmount.setVisibility(View.VISIBLE);
            // Converted by Utility.getConvertedValue from the prize's string form; INVISIBLE in
            // the other branch keeps the slot's space.
            holder.txt_postPrizeAmount.setText(Utility.getConvertedValue(String.valueOf(postModel.prize), false));
        } else {
            holder.linear_postPrizeAmount.setVisibility(View.INVISIBLE);
        }

        /* when click more action item */
        holder.img_moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFeedListener.onClickMoreAction(position);
            }
        });

        /* display goods, digitals, charity*/
        if (postModel.type.equals("goods") && postModel.goodsModel != null){
            holder.linear_goods.setVisibility(View.VISIBLE);
            String price = StringFormatter.formatDouble(Double.parseDouble(postModel.goodsModel.price), "#,###,###.#");
            holder.txt_goodsPrice.setText(String.format("%s %s",price,mContext.getString(R.string.pib)));
            // "free" hides the purchase label. "booked" and "sold" set its text; for any other
            // status the label stays visible and its text is not set here.
            if (postModel.goodsModel.status.equals("free")){
                holder.txt_goodsPurchase.setVisibility(View.GONE);
            } else {
                holder.txt_goodsPurchase.setVisibility(View.VISIBLE);
                if (postModel.goodsModel.status.equals("booked")){
                    holder.txt_goodsPurchase.setText(mContext.getString(R.string.booked));
                } else if (postModel.goodsModel.status.equals("sold")){
                    holder.txt_goodsPurchase.setText(mContext.getString(R.string.sold_out));
                }
            }
            // An isNew of 0 means used goods; any other value shows the "new" label.
            if (postModel.goodsModel.isNew == 0){
                holder.txt_goodsType.setText(mContext.getString(R.string.used_goods));
            } else {
                holder.txt_goodsType.setText(mContext.getString(R.string.new_lower));
            }
            // Zero sales hides the label. Otherwise it reads as the count plus the "sales" string,
            // e.g. "3 sales".
            if (postModel.sales == 0){
                holder.txt_goodsSales.setVisibility(View.GONE);
            } else {
                holder.txt_goodsSales.setVisibility(View.VISIBLE);
                holder.txt_goodsSales.setText(String.format(Locale.KOREA, "%d %s", postModel.sales, mContext.getString(R.string.sales)));
            }
            holder.linear_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainFeedListener.OnClickGoods(position);
                }
            });
        } else {
            holder.linear_goods.setVisibility(View.GONE);
        }
        /* display charity view */
        if (postModel.fundingModel != null){
            holder.linear_charity.setVisibility(View.VISIBLE);
            holder.txt_title.setText(postModel.fundingModel.campaignModel.title);
            int daysLeft = Utility.getDates(Utility.getCurrentDate(), postModel.fundingModel.endDate).size();
            holder.txt_leftDate.setText(String.format(Locale.KOREA, "%d %s", daysLeft,mContext.getString(R.string.days_left)));
            // Picks the action label by funding type. For any other type the label is not changed
            // in this bind.
            switch (postModel.type){
                case "funding_charity":
                    holder.txt_fundingActionType.setText(mContext.getString(R.string.donate_upper));
                    break;
                case "funding_reward_crowd":
                    holder.txt_fundingActionType.setText(mContext.getString(R.string.pledge));
                    break;
                case "funding_crowd":
                    holder.txt_fundingActionType.setText(mContext.getString(R.string.contribute_upper));
                    break;
            }

            holder.relative_showCharity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainFeedListener.onClickFunding(position);
                }
            });
        } else {
            holder.linear_charity.setVisibility(View.GONE);
        }

        // Digital goods have three looks. On "success" the price and sales show for everyone.
        // Other users never see an unfinished item. The owner sees either "failed" with an error
        // text or "waiting".
        if (postModel.type.equals("digital_goods") && postModel.commerceModel != null){
            holder.linear_digitalGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status is read at click time, so only a successful item forwards the
                    // click, together with whether the user owns it.
                    if (postModel.commerceModel.status.equals("success")) {
                        mMainFeedListener.OnClickDigitalGoods(position,isOwnPost);
                    }
                }
            });
            holder.linear_digitalGoods.setVisibility(View.VISIBLE);
            holder.txt_commercePrice.setText(String.format(Locale.KOREA,"%d %s", postModel.commerceModel.price, mContext.getString(R.string.pib)));
            //wait,in-progress,success,failed
            if (postModel.commerceModel.status.equals("success")){
                // Layout params are replaced, not edited, because a recycled holder may still hold
                // the end-aligned params of the waiting state. Here the status sits just before
                // txt_commerceValue.
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.START_OF, R.id.txt_commerceValue);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.txt_commerceSales.setText(String.format(Locale.KOREA,"%d %s", postModel.sales, mContext.getString(R.string.sales)));
                holder.txt_commerceStatus.setLayoutParams(layoutParams);
                holder.txt_commerceStatus.setText(mContext.getString(R.string.pib_reward));
                holder.txt_commerceValue.setVisibility(View.VISIBLE);
                holder.txt_commercePrice.setVisibility(View.VISIBLE);
                holder.txt_commerceSales.setVisibility(View.VISIBLE);
                holder.linear_commerceError.setVisibility(View.GONE);
            } else if (!isOwnPost){
                holder.linear_digitalGoods.setVisibility(View.GONE);
            } else {
                holder.txt_commerceValue.setVisibility(View.GONE);
                holder.txt_commercePrice.setVisibility(View.GONE);
                holder.txt_commerceSales.setVisibility(View.GONE);
                if (postModel.commerceModel.status.equals("failed")){
                    holder.txt_commerceStatus.setText(mContext.getString(R.string.failed));
                    holder.linear_commerceError.setVisibility(View.VISIBLE);
                    // The error text is only set when Utility returns a non-null message for the
                    // code. For an unknown code the view keeps any earlier text.
                    if (Utility.digitalGoodsError(mContext,postModel.commerceModel.errorCode) != null)
                        holder.txt_commerceError.setText(Utility.digitalGoodsError(mContext,postModel.commerceModel.errorCode));
                } else if (postModel.commerceModel.status.equals("wait")
                        || postModel.commerceModel.status.equals("in-progress")){

                    // In the waiting state the value and price views are GONE, so the status is
                    // anchored to the parent's end instead of to txt_commerceValue.
                    RelativeLayout.LayoutParams layoutParams2 =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.txt_commerceStatus.setLayoutParams(layoutParams2);
                    holder.txt_commerceStatus.setText(mContext.getString(R.string.waiting));
                    holder.linear_commerceError.setVisibility(View.GONE);
                }
            }
        } else {
            holder.linear_digitalGoods.setVisibility(View.GONE);
        }

        /* display promotion layout*/
        if (mIsPromotionPage) {
            if (postModel.promotionModel != null && postModel.promotionModel.budget > 0) {
                holder.linear_promotionCreate.setVisibility(View.GONE);
                holder.relative_promotion.setVisibility(View.VISIBLE);
                if (postModel.promotionModel.destination.equals("site")) {
                    holder.txt_promotion.setText(postModel.promotionModel.actionButton);
                } else {
                    holder.txt_promotion.setText(R.string.visit_your_profile);
                }
                if (postModel.promotionModel.isClosed) {
                    holder.txt_promotionStatue.setVisibility(View.VISIBLE);
                    holder.txt_promotionStatue.setText(R.string.promotion_closed);
                    holder.relative_promotion.setBackgroundColor(mContext.getColor(R.color.black));
                } else if (postModel.promotionModel.isPaused) {
                    holder.txt_promotionStatue.setVisibility(View.VISIBLE);
                    holder.txt_promotionStatue.setText(mContext.getString(R.string.paused));
                    holder.relative_promotion.setBackgroundColor(mContext.getColor(R.color.grey_a8a8a8));
                } else {
                    holder.txt_promotionStatue.setVisibility(View.GONE);
                    // Active promotions cycle through four colors by position: rows 0 to 5 use
                    // indices 0, 1, 2, 3, 0, 1.
                    holder.relative_promotion.setBackgroundColor(mContext.getColor(Utility.g_promotionColors[position % 4]));
                }
                holder.relative_promotion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMainFeedListener.onClickPromotionDetail(position);
                    }
                });
            } else {
                // Without a funded promotion, only the owner sees the promote button. Its
                // background also cycles by position % 4.
                holder.relative_promotion.setVisibility(View.GONE);
                holder.linear_promotionCreate.setVisibility(View.GONE);
                if (isOwnPost){
                    holder.linear_promotionCreate.setVisibility(View.VISIBLE);
                    int backIndex = position%4;
                    holder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Utility.g_promoteButtonBackground[backIndex]));
                    holder.btn_promote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMainFeedListener.onClickCreatePromotion(position);
                        }
                    });
                }
            }
        } else {
            // A promotion counts only when its budget is positive; a budget of 0 is treated the
            // same as no promotion.
            if (postModel.promotionModel != null && postModel.promotionModel.budget > 0) {
                if (postModel.promotionModel.isPaused || postModel.promotionModel.isClosed) {
                    holder.linear_promotionCreate.setVisibility(View.GONE);
                    holder.relative_promotion.setVisibility(View.GONE);
                } else {
                    holder.linear_promotionCreate.setVisibility(View.GONE);
                    holder.relative_promotion.setVisibility(View.VISIBLE);
                    if (postModel.promotionModel.destination.equals("site")) {
                        holder.txt_promotion.setText(postModel.promotionModel.actionButton);
                    } else {
                        holder.txt_promotion.setText(R.string.visit_your_profile);
                    }
                    holder.txt_promotionStatue.setVisibility(View.GONE);
                    // The feed cycles with position % 3, so only the first three entries of
                    // g_promotionColors appear here: rows 3 and 4 reuse indices 0 and 1.
                    holder.relative_promotion.setBackgroundColor(mContext.getColor(Utility.g_promotionColors[position % 3]));
                    holder.relative_promotion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMainFeedListener.onClickPromotionDetail(position);
                        }
                    });
                }
            } else {
                holder.relative_promotion.setVisibility(View.GONE);
                holder.linear_promotionCreate.setVisibility(View.GONE);

                if (isOwnPost) {
                    holder.linear_promotionCreate.setVisibility(View.VISIBLE);
                    int backIndex = position % 4;
                    // On a profile page every promote button uses background index 3, whatever the
                    // row position.
                    if (mIsProfilePage) {
                        holder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Utility.g_promoteButtonBackground[3]));
                    } else {
                        holder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Utility.g_promoteButtonBackground[backIndex]));
                    }
                    holder.btn_promote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMainFeedListener.onClickCreatePromotion(position);
                        }
                    });

                    holder.txt_viewEngage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Casts mContext to AppCompatActivity to get its fragment manager, so
                            // the adapter must be built with an activity context. Any other
                            // context throws ClassCastException on click.
                            Utility.showPromotionEngageDetailDialog(mContext,postModel,((AppCompatActivity) mContext).getSupportFragmentManager());
                        }
                    });
                }
            }
        }

        /* check user is follower */
        if (postModel.userModel.interactionStatusModel != null){
            holder.linear_follow.setVisibility(View.VISIBLE);
            if (postModel.userModel.id != useId) {
                if (postModel.userModel.interactionStatusModel.isFollowing) {
                    holder.txt_follow.setText(mContext.getString(R.string.following));
                    holder.txt_follow.setTextColor(mContext.getColor(R.color.black));
                } else {
                    holder.txt_follow.setText(mContext.getString(R.string.follow));
                    holder.txt_follow.setTextColor(mContext.getColor(R.color.colorMain));
                }
            } else {
                holder.txt_follow.setText(mContext.getString(R.string.follow));
                holder.txt_follow.setTextColor(mContext.getColor(R.color.colorMain));
            }
        } else {
            holder.linear_follow.setVisibility(View.INVISIBLE);
        }
        holder.linear_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postModel.userModel.id != useId)
                mMainFeedListener.onClickFollow(position);
            }
        });

        /* when click profile avatar */
        if (!postModel.userModel.avatar.equals("null")) {
            mImageLoader.displayImage(postModel.userModel.avatar,holder.img_user);
            holder.txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            holder.txt_userEmo.setVisibility(View.VISIBLE);
            holder.img_user.setImageDrawable(null);
            holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[postModel.userModel.avatarTemp]));
            holder.txt_userEmo.setText(Utility.getUserEmoName(postModel.userModel.username));
        }

        holder.img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFeedListener.onClickUserAvatar(position);
            }
        });

        /* set level, name to profile view */
        String levelString = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s",postModel.userModel.level, postModel.userModel.available_PRB, postModel.userModel.available_PGB);
        holder.txt_level.setText(levelString);
        holder.txt_username.setText(Utility.getUpperCaseString(postModel.userModel.username));

        /* view all comment */
        holder.img_allComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFeedListener.onClickViewAllComment(position, true);
            }
        });
        holder.linear_viewAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainFeedListener.onClickViewAllComment(position, false);
            }
        });
        /* click send comment event  */
        holder.img_sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                if (!holder.edt_comment.getText().toString().trim().equals(""))
                    mMainFeedListener.onClickSendComment(holder.edt_comment.getText().toString().trim(),position);
                holder.edt_comment.setText("");holder.edt_comment.clearFocus();
            }
        });
        holder.edt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button enables on any character, spaces included. Whitespace-only text then
                // reaches the click handler, which drops it after trimming.
                if (charSequence.length() > 0){
                    holder.img_sendComment.setImageResource(R.drawable.icon_comment_send_blue);
                    holder.img_sendComment.setEnabled(true);
                } else {
                    holder.img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                    holder.img_sendComment.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The current favorite state goes to the listener, which decides the new state. The icon
        // only changes on a later bind.
        if (postModel.isClickedFavorite){
            holder.img_favorite.setImageResource(R.drawable.icon_star_selected);
        } else {
            holder.img_favorite.setImageResource(R.drawable.icon_star);
        }
        holder.img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFeedListener.onClickFavorite(postModel.isClickedFavorite,position);
            }
        });

        if (postModel.isUpVoted){
            holder.img_votes.setImageResource(R.drawable.icon_upvote_green);
        } else {
            holder.img_votes.setImageResource(R.drawable.icon_upvote_black);
        }
        // DoubleClick tells single taps from double taps. A single tap on another user's post
        // upvotes it and saves the old count and the position, so the bind that follows can
        // animate the change. A double tap opens the upvoters popup.
        holder.linear_upvote.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (postModel.userModel.id != useId) {
                    Utility.scaleView(holder.img_votes,0.9f,1f,300);
                    mMainFeedListener.onClickUpVote(position);
                    isUpvoteChanged = true;previousUpvoteValue = postModel.upVoteAmount;
                    upvotedPosition = position;
                }
            }
            @Override
            public void onDoubleClick(View v) {
                if (postModel.userModel.id != useId)
                    mMainFeedListener.onClickUpvoteUserPopUp(String.valueOf(position));
            }
        }));
        // A long press opens the same popup as a double tap, but here the user's own posts are not
        // excluded.
        holder.linear_upvote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mMainFeedListener.onClickUpvoteUserPopUp(String.valueOf(position));
                return true;
            }
        });
        String votesText = String.format(Locale.KOREA, "%d %s", postModel.upVoteAmount,mContext.getString(R.string.brushed));
        // isUpvoteChanged and previousUpvoteValue are adapter-wide fields. The first bind of the
        // upvoted row after a single-click upvote consumes them and clears the flag.
        if (isUpvoteChanged && upvotedPosition == position) {
            // Example: saving 12 before the click and binding with 13 counts 12 to 13 over 1000
            // ms. The animation shows bare numbers without the "brushed" label. If the amount did
            // not change, the text is not set in this bind at all.
            if (previousUpvoteValue != postModel.upVoteAmount) {
                ValueAnimator animator = ValueAnimator.ofInt(previousUpvoteValue, postModel.upVoteAmount);
                animator.setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.txt_votes.setText(animation.getAnimatedValue().toString());
                    }
                });
                animator.start();
            }
            isUpvoteChanged = false;
        } else {
            holder.txt_votes.setText(votesText);
        }

        // The help bubble is gray while the request is open and yellow once it is closed. The
        // reward goes through the same conversion as the post prize.
        if (postModel.askingHelpModel != null){
            holder.linear_helpReward.setVisibility(View.VISIBLE);
            if (!postModel.askingHelpModel.isClosed){
                holder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_gray));
            } else {
                holder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_yellow));
            }
            holder.txt_helpReward.setText(Utility.getConvertedValue(String.valueOf(postModel.askingHelpModel.reward),false));
        } else {
            holder.linear_helpReward.setVisibility(View.GONE);
        }
        // Wired on every bind, even when the bubble is hidden.
        holder.linear_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainFeedListener.onClickAskingHelp(position);
            }
        });

        /* load media */
        if (postModel.aryMedia != null && postModel.aryMedia.size() != 0){
            holder.scrollViewImage.setOnTouchListener(new View.OnTouchListener() {
                int down_scrollX,up_scrollX,count_pos;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Only the first MOVE of a gesture records the starting scroll offset.
                        // count_pos then blocks later MOVEs until the finger lifts.
                        if (count_pos == 0) {
                            down_scrollX = holder.scrollViewImage.getScrollX();
                            count_pos++;
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        up_scrollX = holder.scrollViewImage.getScrollX();
                        count_pos = 0;
                        int mScrollWidth = holder.scrollViewImage.getMeasuredWidth();
                        // The nearest page is found by rounding, then moved one page the way the
                        // user dragged. Example: width 1000, a drag from 0 to 300 gives
                        // (500+300)/1000 = 0, then 1, so the strip animates to 1000. A release
                        // with no net drag snaps to the nearest page.
                        int scrollIndex = (mScrollWidth / 2 + up_scrollX) / mScrollWidth;
                        if (up_scrollX - down_scrollX > 0) {
                            scrollIndex++;
                        } else if (up_scrollX - down_scrollX < 0) {
                            scrollIndex--;
                        }
                        int newScrollX = mScrollWidth * scrollIndex;
                        ObjectAnimator animator = ObjectAnimator.ofInt(holder.scrollViewImage, "scrollX", newScrollX);
                        animator.setDuration(350);
                        animator.start();

                        // The index can step one past either end. Here -1 maps to the first page
                        // and size maps to the last, e.g. with 3 media an index of 3 shows "3/3".
                        int position = 0;
                        if (scrollIndex == -1) {
                            position = 0;
                        } else if (scrollIndex == postModel.aryMedia.size()) {
                            position = scrollIndex - 1;
                        } else {
                            position = scrollIndex;
                        }
                        holder.txt_media.setText(String.format(Locale.KOREA, "%d/%d", (position + 1), postModel.aryMedia.size()));

                        // Landing on an image page mutes all playing videos in mVideoViews, those
                        // of other rows included. Landing on a video page leaves sound as it is.
                        if (!postModel.aryMedia.get(position).mineType.equals("video/mp4")){
                            if (mVideoViews != null && mVideoViews.size() > 0) {
                                for (int i = 0; i < mVideoViews.size(); i++) {
                                    VideoView videoView = mVideoViews.get(i);
                                    if (videoView != null && videoView.isPlaying()){
                                        videoView.setMute(true);
                                    }
                                }
                            }
                        }

                        // Returning true consumes the release, so the scroll view does not run its
                        // own handling of it alongside the snap animation. MOVE and DOWN return
                        // false so normal dragging still works.
                        return true;
                    }
                    return false;
                }
            });
            // Picks the index of the last video, or 0 when there is none. That media's aspect
            // ratio then sets the height of every page in the row.
            int videoViewIndex = 0;
            for (int i = 0; i < postModel.aryMedia.size(); i++) {
                if (postModel.aryMedia.get(i).mineType.equals("video/mp4")) {
                    videoViewIndex = i;
                }
            }

            for (int i = 0; i < postModel.aryMedia.size(); i++) {
                // Example: device width 1080 and a 1920x1080 media give 1080*1080/1920 = 607 px as
                // the height for every page.
                int videoH = (int)getImageViewHeight(postModel.aryMedia.get(videoViewIndex).width,postModel.aryMedia.get(videoViewIndex).height);
                // The "1/n" counter appears only with more than one media item. It is reset to the
                // first page unless isSendActionRequest is set.
                if (postModel.aryMedia.size() > 1){
                    holder.frame_mediaIndex.setVisibility(View.VISIBLE);
                    if (!isSendActionRequest)
                        holder.txt_media.setText(String.format(Locale.KOREA, "1/%d", (postModel.aryMedia.size())));
                } else {
                    holder.frame_mediaIndex.setVisibility(View.GONE);
                }
                final LinearLayout.LayoutParams img_layout = new LinearLayout.LayoutParams(Constants.g_deviceWidth, videoH);
                if (postModel.aryMedia.get(i).mineType.equals("video/mp4")){
                    // Videos play from a local file path that Utility.getLocalVideoFileUrl derives
                    // from the media URL, with the poster image shown until playback.
                    final CustomVideoView videoLayout =  new CustomVideoView(mContext,
                            Utility.getLocalVideoFileUrl(mContext,postModel.aryMedia.get(i).url)
                            , postModel.aryMedia.get(i).poster
                            ,mImageLoader);
                    final VideoView videoView = videoLayout.getVideoView();
                    // The tag holds the sound state: false means muted. A tap swaps tag and mute
                    // together, so they must stay in step.
                    videoView.setTag(false); // is sound play flag
                    // Added to both lists. The holder's list lets the next bind of this holder
                    // remove exactly these videos from the adapter-wide list.
                    mVideoViews.add(videoView);
                    holder.videoViews.add(videoView);
                    videoLayout.setLayoutParams(img_layout);

                    // The video sits inside a RelativeLayout of the same size, and that wrapper is
                    // what VideoZoomy targets.
                    RelativeLayout relativeLayout = new RelativeLayout(mContext);
                    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(Constants.g_deviceWidth, videoH));
                    relativeLayout.addView(videoLayout);

                    holder.linear_scroll.addView(relativeLayout);
                    final int finalI = i;
                    final int finalUseId = useId;
                    // Both zoom builders cast mContext to Activity, so an activity context is
                    // required here too.
                    VideoZoomy.Builder mBuilder = new VideoZoomy.Builder((Activity) mContext).target(relativeLayout).enableImmersiveMode(false)
                    .interpolator(new OvershootInterpolator())
                    .tapListener(new VideoTapListener() {
                        @Override
                        public void onTap(View view) {
                            if (videoView.getTag().equals(false)) {
                                videoLayout.setMute(false);
                                videoView.setTag(true);
                            } else {
                                videoLayout.setMute(true);
                                videoView.setTag(false);
                            }
                        }
                    })
                    .longPressListener(new VideoLongPressListener() {
                        @Override
                        public void onLongPress(View view) {
                            // finalI passes the index of the long-pressed page within the post's
                            // media.
                            mMainFeedListener.onLongClickImageView(position, finalI);
                        }
                    }).doubleTapListener(new VideoDoubleTapListener() {
                        @Override
                        public void onDoubleTap(View view) {
                            // Double taps on the user's own posts are ignored. For others, the
                            // listener gets the row container and the page's layout params.
                            if (postModel.userModel.id != finalUseId)
                                mMainFeedListener.onDoubleClickImageView(holder.relative_mainFeed, img_layout, position);
                        }
                    });
                    mBuilder.register();

                } else {
                    // Images fill the fixed-size page and are center-cropped, so any image whose
                    // aspect ratio differs from the chosen media's is trimmed.
                    final ImageView img = new ImageView(mContext);
                    img.setAdjustViewBounds(true);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setLayoutParams(img_layout);
                    final int finalI = i;
                    Zoomy.Builder builder = new Zoomy.Builder((Activity) mContext).target(img).enableImmersiveMode(false)
                            .interpolator(new OvershootInterpolator())
                            .tapListener(new TapListener() {
                                @Override
                                public void onTap(View v) {
                                    // A single tap on an image only asks the listener to hide the
                                    // keyboard. Unlike on videos, it does not toggle anything.
                                    mMainFeedListener.onHideKeyboard();
                                }
                            })
                            .longPressListener(new LongPressListener() {
                                @Override
                                public void onLongPress(View view) {
                                    mMainFeedListener.onLongClickImageView(position, finalI);
                                }
                            });
                    final int finalUseId = useId;
                    builder.doubleTapListener(new DoubleTapListener() {
                        @Override
                        public void onDoubleTap(View view) {
                            if (postModel.userModel.id != finalUseId)
                                mMainFeedListener.onDoubleClickImageView(holder.relative_mainFeed, img_layout, position);
                        }
                    });
                    builder.register();
                    holder.linear_scroll.addView(img);
                    String url = postModel.aryMedia.get(i).url;
                    // mImageLoader loads the image into a view that is already in the strip.
                    mImageLoader.displayImage(url, img);
                }
            }

            // Posted to run after layout, once the new pages have been added. It is skipped while
            // isSendActionRequest is set, so the strip does not jump.
            if (!isSendActionRequest)
                holder.scrollViewImage.post(() -> holder.scrollViewImage.fullScroll(View.FOCUS_UP));
        }

            // The place row hides when there is no place or its description is empty. Its click
            // handler is set either way.
            if (postModel.placeModel == null) {
                holder.linear_place.setVisibility(View.GONE);
            } else {
                String place = postModel.placeModel.description;
                if (place.length() > 0) {
                    holder.linear_place.setVisibility(View.VISIBLE);
                    holder.txt_place.setText(place);
                } else {
                    holder.linear_place.setVisibility(View.GONE);
                }
            }

            /* place show modal */
            holder.linear_place.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainFeedListener.onClickPlace(position);
                }
            });

            // An empty caption hides the caption block. Non-empty captions are shortened unless
            // isClickedMore is set.
            if (postModel.caption.equals("")) {
                holder.linear_attr.setVisibility(View.GONE);
            } else {
                holder.linear_attr.setVisibility(View.VISIBLE);
                if (!isClickedMore){
                    // A multi-line caption shows only its first line, then a space and the "more"
                    // link. The span covers the space and the link: a first line "Hello" with a
                    // 4-character link gets the span 5 to 10.
                    if (postModel.caption.contains("\n")) {
                        String[] lines = postModel.caption.split("\n");
                        String lines_space = lines[0] + " " + mContext.getString(R.string.more_attr);
                        SpannableString spannableString = new SpannableString(lines_space);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                // Tapping "more" marks the model and swaps the full caption into
                                // this view in place, without a rebind.
                                postModel.isClickedMore = true;
                                holder.txt_attr.setText(postModel.caption);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(mContext.getColor(R.color.pink_swan));
                            }
                        };
                        spannableString.setSpan(clickableSpan, lines[0].length(), lines[0].length() + 1 + mContext.getString(R.string.more_attr).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.txt_attr.setText(spannableString);
                        // ClickableSpan only receives taps when the TextView uses
                        // LinkMovementMethod.
                        holder.txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (postModel.caption.length() > 20){
                        String lines_space = postModel.caption.substring(0,20) + " " + mContext.getString(R.string.more_attr);
                        SpannableString spannableString = new SpannableString(lines_space);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                postModel.isClickedMore = true;
                                holder.txt_attr.setText(postModel.caption);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(mContext.getColor(R.color.pink_swan));
                            }
                        };
                        spannableString.setSpan(clickableSpan, 20, 21+mContext.getString(R.string.more_attr).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.txt_attr.setText(spannableString);
                        holder.txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holder.txt_attr.setText(postModel.caption);
                    }
                } else {
                    // The full caption shows once and the adapter flag is cleared, so later binds
                    // shorten again.
                    isClickedMore = false;
                    holder.txt_attr.setText(postModel.caption);
                }
            }

            // aryTags must not be null. Each tag gets a "#" prefix, and that prefixed text is what
            // onClickTag receives.
            if (postModel.aryTags.size() > 0){
                ArrayList<String> arys = new ArrayList<>();
                for (int i = 0; i < postModel.aryTags.size(); i++) {
                    arys.add(String.format("#%s",postModel.aryTags.get(i)));
                }
                holder.linear_tags.setVisibility(View.VISIBLE);
                holder.tagContainerLayout.setTags(arys);
                holder.tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int i, String tag) {
                        mMainFeedListener.onClickTag(tag,position);
                    }
                    @Override
                    public void onTagLongClick(int i, String s) {
                    }
                    @Override
                    public void onSelectedTagDrag(int i, String s) {
                    }
                    @Override
                    public void onTagCrossClick(int i) {
                    }
                });
            } else {
                holder.linear_tags.setVisibility(View.GONE);
            }

            // The "view all" link appears only with more than four comments. The preview takes up
            // to four from the loaded aryComments, not from commentsCount.
            if (postModel.commentsCount > 0){
                if (postModel.commentsCount > 4){
                    holder.linear_viewAllComment.setVisibility(View.VISIBLE);
                    holder.txt_viewAllComment.setText(String.format(Locale.KOREA, "%s %d %s",mContext.getString(R.string.view_all),postModel.commentsCount,mContext.getString(R.string.comments)));
                } else {
                    holder.linear_viewAllComment.setVisibility(View.GONE);
                }
                creatingCommentView(holder.linear_itemComment,postModel);
            }

            // A row whose input is not yet revealed checks four seconds later whether the global
            // scroll state marks it as the current or next item. If so it records 1, so later
            // binds show the input at once, and animates it open with the arguments 0, 44 and 300.
            if (mAryComments.get(position) == 0){
                new Handler().postDelayed(() -> {
                    if (Constants.g_isScrollState && Constants.g_currentListItem == position){
                        mAryComments.set(position,1);
                        if (holder.linear_comment.getVisibility() == View.GONE){
                            holder.linear_comment.setVisibility(View.VISIBLE);
                            Utility.ViewAnimation(holder.linear_comment,0,44,300);
                            // 350 ms later, a little more than the 300 passed to the animation,
                            // the input's fixed height is replaced by WRAP_CONTENT so it can size
                            // to its content. isSendActionRequest is cleared at the same moment.
                            new Handler().postDelayed(() -> {
                                isSendActionRequest = false;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                holder.linear_comment.setLayoutParams(layoutParams);
                                holder.linear_comment.requestLayout();
                            }, 350);
                        }
                    } else if(Constants.g_isScrollState && Constants.g_currentListItem + 1 == position){
                        mAryComments.set(position,1);
                        if (holder.linear_comment.getVisibility() == View.GONE){
                            holder.linear_comment.setVisibility(View.VISIBLE);
                            Utility.ViewAnimation(holder.linear_comment,0,44,300);
                            new Handler().postDelayed(() -> {
                                isSendActionRequest = false;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                holder.linear_comment.setLayoutParams(layoutParams);
                                holder.linear_comment.requestLayout();
                            }, 350);
                        }
                    }
                }, 4000);
            } else {
                // Already revealed for this position, so it shows at once with no animation.
                holder.linear_comment.setVisibility(View.VISIBLE);
            }

            // Four seconds after each bind, if the row is the current or next item, an impression
            // is saved. It carries the post id and the promotion id, or -1 when there is no
            // promotion. Every bind that passes the check saves another row.
            new Handler().postDelayed(() -> {
                if (Constants.g_isScrollState && Constants.g_currentListItem == position
                        || Constants.g_isScrollState && Constants.g_currentListItem + 1 == position) {
                    int promotionId = -1;
                    if (postModel.promotionModel != null) {
                        promotionId = postModel.promotionModel.id;
                    }
                    ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext,postModel.id,promotionId, 0,"impression");
                    Utility.saveImpressionToSql(mContext,impressionModel);
                }
            }, 4000);

            // Shows the creation time as relative text from Utility.getTimeAgo.
            holder.txt_date.setText(Utility.getTimeAgo(postModel.createdAt));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAryPosts.size();
    }

    @Override
    public long getItemId(int position){
        // Returns the post id. RecyclerView uses it only when stable ids are enabled.
        return mAryPosts.get(position).id;
    }

    /**
     * Removes every post from the list shared with the caller, then reports the whole removed
     * range so RecyclerView can animate it. An empty list does nothing.
     */
    public void clear() {
        final int size = mAryPosts.size();
        if (size > 0) {
            mAryPosts.subList(0, size).clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_user,img_diamond,img_moreAction,img_votes,img_commentUser;
        TextView txt_userEmo,txt_username,txt_userPrizeAmount,txt_level,txt_follow,txt_media,txt_promotion,txt_promotionStatue,txt_viewEngage,txt_title,txt_leftDate,txt_fundingActionType,txt_goodsPrice,txt_goodsSales,txt_goodsPurchase,txt_goodsType,txt_commercePrice
                ,txt_commerceSales,txt_commerceStatus,txt_commerceValue,txt_commerceError,txt_votes,txt_postPrizeAmount,txt_helpReward,txt_place,txt_attr,txt_viewAllComment,txt_date,txt_CommentUserEmo;
        LinearLayout linear_follow,linear_scroll,linear_promotionCreate,linear_charity,linear_goods,linear_digitalGoods,linear_commerceError,linear_upvote,linear_postPrizeAmount
                ,linear_help,linear_helpReward,linear_place,linear_attr,linear_tags,linear_viewAllComment,linear_itemComment,linear_comment;
        RelativeLayout relative_mainFeed,relative_promotion,relative_showCharity;
        HorizontalScrollView scrollViewImage;
        FrameLayout frame_mediaIndex;
        Button btn_promote;
        ImageButton img_allComment,img_favorite,img_sendComment;
        TagContainerLayout tagContainerLayout;
        EditText edt_comment;
        /**
         * The videos created by this holder's latest bind, kept so the next bind can remove them
         * from the adapter-wide mVideoViews.
         */
        final ArrayList<VideoView> videoViews = new ArrayList<>();
        /**
         * Looks each view up once when the holder is made, so binds avoid repeated findViewById
         * calls.
         */
        ViewHolder(View itemView) {
            super(itemView);
            img_user = itemView.findViewById(R.id.img_user);img_diamond = itemView.findViewById(R.id.img_diamond);img_moreAction = itemView.findViewById(R.id.img_moreAction);img_votes = itemView.findViewById(R.id.img_votes);img_commentUser = itemView.findViewById(R.id.img_commentUser);
            txt_userEmo = itemView.findViewById(R.id.txt_userEmo);txt_username = itemView.findViewById(R.id.txt_username);txt_userPrizeAmount = itemView.findViewById(R.id.txt_userPrizeAmount);txt_level = itemView.findViewById(R.id.txt_level);txt_follow = itemView.findViewById(R.id.txt_follow);txt_media = itemView.findViewById(R.id.txt_media);txt_promotion = itemView.findViewById(R.id.txt_promotion);txt_promotionStatue = itemView.findViewById(R.id.txt_promotionStatue);txt_viewEngage = itemView.findViewById(R.id.txt_viewEngage);txt_title = itemView.findViewById(R.id.txt_title);txt_leftDate = itemView.findViewById(R.id.txt_leftDate);txt_fundingActionType = itemView.findViewById(R.id.txt_fundingActionType);txt_goodsPrice = itemView.findViewById(R.id.txt_goodsPrice);txt_goodsSales = itemView.findViewById(R.id.txt_goodsSales);txt_goodsPurchase = itemView.findViewById(R.id.txt_goodsPurchase);txt_goodsType = itemView.findViewById(R.id.txt_goodsType);txt_commercePrice = itemView.findViewById(R.id.txt_commercePrice);txt_commerceSales = itemView.findViewById(R.id.txt_commerceSales);txt_commerceStatus = itemView.findViewById(R.id.txt_commerceStatus);txt_commerceValue = itemView.findViewById(R.id.txt_commerceValue);txt_commerceError = itemView.findViewById(R.id.txt_commerceError);txt_votes = itemView.findViewById(R.id.txt_votes);txt_postPrizeAmount = itemView.findViewById(R.id.txt_postPrizeAmount);txt_helpReward = itemView.findViewById(R.id.txt_helpReward);txt_place = itemView.findViewById(R.id.txt_place);txt_attr = itemView.findViewById(R.id.txt_attr);txt_viewAllComment = itemView.findViewById(R.id.txt_viewAllComment);txt_date = itemView.findViewById(R.id.txt_date);txt_CommentUserEmo = itemView.findViewById(R.id.txt_CommentUserEmo);
            linear_follow = itemView.findViewById(R.id.linear_follow);linear_scroll = itemView.findViewById(R.id.linear_scroll);linear_promotionCreate = itemView.findViewById(R.id.linear_promotionCreate);linear_charity = itemView.findViewById(R.id.linear_charity);linear_goods = itemView.findViewById(R.id.linear_goods);linear_digitalGoods = itemView.findViewById(R.id.linear_digitalGoods);linear_commerceError = itemView.findViewById(R.id.linear_commerceError);linear_upvote = itemView.findViewById(R.id.linear_upvote);linear_postPrizeAmount = itemView.findViewById(R.id.linear_postPrizeAmount);linear_help = itemView.findViewById(R.id.linear_help);linear_helpReward = itemView.findViewById(R.id.linear_helpReward);linear_place = itemView.findViewById(R.id.linear_place);linear_attr = itemView.findViewById(R.id.linear_attr);linear_tags = itemView.findViewById(R.id.linear_tags);linear_viewAllComment = itemView.findViewById(R.id.linear_viewAllComment);linear_itemComment = itemView.findViewById(R.id.linear_itemComment);linear_comment = itemView.findViewById(R.id.linear_comment);
            relative_mainFeed = itemView.findViewById(R.id.relative_mainFeed);relative_promotion = itemView.findViewById(R.id.relative_promotion);relative_showCharity = itemView.findViewById(R.id.relative_showCharity);
            scrollViewImage = itemView.findViewById(R.id.scrollViewImage);frame_mediaIndex = itemView.findViewById(R.id.frame_mediaIndex);btn_promote = itemView.findViewById(R.id.btn_promote);
            img_allComment = itemView.findViewById(R.id.img_allComment);img_favorite = itemView.findViewById(R.id.img_favorite);img_sendComment = itemView.findViewById(R.id.img_sendComment);tagContainerLayout = itemView.findViewById(R.id.tagContainerLayout);edt_comment = itemView.findViewById(R.id.edt_comment);
        }
    }
    /**
     * Scales height by the width ratio: width 1600 and height 1200 on a 1080 px screen give 810. A
     * width of 0 gives Infinity, or NaN when height is also 0, and the caller's int cast turns
     * these into Integer.MAX_VALUE or 0.
     */
    private float getImageViewHeight(int width, int height) {
        // ImageView height = displayWidth * height / width
        float scale = (float)Constants.g_deviceWidth * height / width;
        return scale;
    }
    /**
     * Adds a preview of at most the first four loaded comments to the given container. Each line
     * is "username : body" with the name in bold black, the rest grey at 12sp, and a tap opens the
     * commenter. Every reply of those comments follows under its comment.
     */
    private void creatingCommentView(LinearLayout linear_itemComment, final PostsModel commentModel){
        int size = commentModel.aryComments.size();
        if (size > 4) //check length
            size = 4;
        for (int i = 0; i < size; i++) {
            final List<CommentReplyModel> replys = commentModel.aryComments.get(i).replyAry;
            final CommentsModel commentsModel = commentModel.aryComments.get(i);
            String temp = " : " + commentModel.aryComments.get(i).body;
            String comment_ul = commentModel.aryComments.get(i).userModel.username + temp;
            SpannableString spannableString = new SpannableString(comment_ul);
            // Both spans run from 0 to the username's length, so only the name is styled and the "
            // : " separator stays grey.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, commentModel.aryComments.get(i).userModel.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.black)), 0, commentModel.aryComments.get(i).userModel.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width, height
            // The margins are raw pixels, not dp, so spacing differs between screen densities.
            params.setMargins(0, 10, 0, 0);//left, top, right, bottom
            textView.setLayoutParams(params);
            textView.setTextColor(mContext.getColor(R.color.grey_7c7c7c));
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            textView.setTextSize(12); // 12sp
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainFeedListener.onClickCommentUserAvatar(commentsModel.userModel);
                }
            });
            linear_itemComment.addView(textView);

            // Replies sit in a horizontal row indented 20 px: a thin line on the left and a
            // vertical list of replies on the right.
            if (replys != null && replys.size() > 0){
                LinearLayout linear_vert = new LinearLayout(mContext);
                LinearLayout.LayoutParams lineParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width, height
                lineParms.setMargins(20, 5, 0, 0);//left, top, right, bottom
                linear_vert.setLayoutParams(lineParms);
                linear_itemComment.addView(linear_vert);

                // A 1 dp wide view with MATCH_PARENT height draws the vertical line as tall as the
                // reply list.
                View imageView = new View(mContext);
                LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(Utility.dpToPx(1.0f), ViewGroup.LayoutParams.MATCH_PARENT);//width, height
                imageParms.setMargins(0, 5, 0, 5);//left, top, right, bottom
                imageView.setLayoutParams(imageParms);
                imageView.setBackgroundColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                linear_vert.addView(imageView);

                LinearLayout linear_replyItem = new LinearLayout(mContext);
                LinearLayout.LayoutParams linear_replyParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width, height
                linear_replyParms.setMargins(10, 0, 0, 0);//left, top, right, bottom
                linear_replyItem.setOrientation(LinearLayout.VERTICAL);
                linear_replyItem.setLayoutParams(linear_replyParms);
                linear_vert.addView(linear_replyItem);

                // Replies are not capped, unlike the four top-level comments. Each uses the same
                // "username : body" styling, and a tap opens the reply's author.
                for (int j = 0; j < replys.size(); j++) {
                    final CommentReplyModel reply = replys.get(j);
                    String temp1 = " : " + replys.get(j).body;
                    String comment_ul1 = replys.get(j).user.username + temp1;
                    SpannableString spannableString1 = new SpannableString(comment_ul1);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, replys.get(j).user.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString1.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.black)), 0, replys.get(j).user.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    final TextView textView1 = new TextView(mContext);
                    LinearLayout.LayoutParams paramtv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width, height
                    textView1.setLayoutParams(paramtv);
                    textView1.setTextColor(mContext.getColor(R.color.grey_7c7c7c));
                    textView1.setText(spannableString1, TextView.BufferType.SPANNABLE);
                    textView1.setTextSize(12); // 12sp
                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMainFeedListener.onClickCommentUserAvatar(reply.user);
                        }
                    });
                    linear_replyItem.addView(textView1);
                }
            }
        }
    }
}
