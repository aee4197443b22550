/*
 * Binds the home feed's ListView rows from a post list that the hosting fragment owns and changes.
 * getView inflates a row or reuses one with its ViewHolder, and bindPostView fills each section of
 * the card. Because rows are recycled, each section is set to shown or hidden on every bind, and
 * each tap is passed to the HomeMainFeedListener with the post's index. Media go through
 * initPostView, which gives the row's ViewPager2 one MediaPagerAdapter per post; its pages add
 * their videos to aryVideoViews and remove them when cleared. An upvote click leaves a pending
 * count animation for the next bind. Two delayed tasks per bind reveal the inline comment box and
 * save an impression, but only if the row still shows that post and is among the first two
 * visible.
 */
package com.star.pibbledev.main_A_home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.ablanco.zoomy.DoubleTapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.post.PostListAdapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.videoview.CustomVideoView;
import com.star.pibbledev.services.global.customView.videoview.VideoView;
import com.star.pibbledev.services.global.customView.videozoomy.VideoZoomy;
import com.star.pibbledev.services.global.doubleclick.DoubleClick;
import com.star.pibbledev.services.global.doubleclick.DoubleClickListener;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the home feed ListView. A row is the same item_list_post_personal card that
 * PostListAdapter binds in a RecyclerView; here the media pages are views built by the adapter
 * (initPostView), so every video it creates is listed in aryVideoViews for the fragment to pause.
 */
public class HomeMainFeedPostListAdapter extends BaseAdapter {
    /**
     * Prefix of every log line written by this adapter.
     */
    static final String TAG = "pbbHomeMainFeedPostListAdapter";

    /**
     * Set by an upvote click and consumed by the next bind of the upvoted post's row, which
     * animates the count from previousUpvoteValue to that row's upVoteAmount.
     */
    private int previousUpvoteValue = 0;
    /**
     * Set by onSingleClick and cleared by the bind that uses it. There is only one pending
     * animation, so a second click on another post before a rebind replaces the first.
     */
    private boolean isUpvoteChanged = false;
    /**
     * -1 means no post. It is compared with PostsModel.id, not with a position, so the animation
     * follows the post even if its index has changed.
     */
    private long upvotedPostId = -1;

    /**
     * The fragment's lists, kept by reference. mAryComments holds one flag per post: 0 while the
     * inline comment box is still to be revealed, 1 once it has been.
     */
    ArrayList<PostsModel> mAryPosts;
    ArrayList<Integer> mAryComments;

    /**
     * Must be an Activity: the media pages cast it to Activity, and the engage dialog casts it to
     * AppCompatActivity.
     */
    Context mContext;
    LayoutInflater mInflater;
    HomeMainFeedListener mMainFeedListener;
    /**
     * Loads the post authors' avatars, the image pages and the video posters. The comment box
     * avatar goes through Glide instead.
     */
    ImageLoader mImageLoader;
    /**
     * The feed adapter of the same card, with the home feed's rules (no promotion page, no
     * profile); the comment lines of a row are drawn by it.
     */
    final PostListAdapter mPostListAdapter;

    /**
     * The video views of the media pages currently bound; the fragment pauses them in onStop.
     */
    public ArrayList<VideoView> aryVideoViews = new ArrayList<>();
    /**
     * The comment box that last took focus; the fragment clears its focus when the list scrolls.
     */
    public EditText pEditText;

    /**
     * Nothing is copied: pAry and cAry are the fragment's own lists, so changes show up on the
     * next notifyDataSetChanged.
     */
    public HomeMainFeedPostListAdapter(Context context, ArrayList<PostsModel> pAry, ArrayList<Integer> cAry,
                                       HomeMainFeedListener mainFeedListener, ImageLoader imageLoader) {
        this.mContext = context;
        this.mAryPosts = pAry;
        this.mAryComments = cAry;
        this.mMainFeedListener = mainFeedListener;
        this.mImageLoader = imageLoader;
        this.mInflater = LayoutInflater.from(context);
        // Built on the same two lists and the same listener, so its caption and comment drawing
        // sees the same posts and flags as this adapter.
        this.mPostListAdapter = new PostListAdapter(context, pAry, cAry, mainFeedListener, imageLoader, false, false);
    }

    @Override
    public int getCount() {
        // A null list gives an empty feed, not an exception.
        return mAryPosts == null ? 0 : mAryPosts.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no range check here; an index outside the list throws, as ArrayList.get does.
        return mAryPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The post's own id, so a post keeps the same item id when the list is reordered.
        return mAryPosts.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a newly inflated row runs the ViewHolder constructor, so the view lookups and the
        // text watcher are done once per row, not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_post_personal, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set before binding, so any delayed task still pending from this row's earlier bind sees
        // a different position and stops.
        viewHolder.position = position;

        // Constants.g_currentListItem is the first visible ListView row, header rows included.
        int listPosition = position + (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0);
        // Both indexes are passed: position selects the post and the flag, and listPosition is
        // compared with the first visible row in the delayed checks.
        bindPostView(viewHolder, position, listPosition);
        return convertView;
    }

    /**
     * Guards first, then fills the card section by section. Each closure captures this bind's
     * post, position and signed-in user values. The delayed tasks are scheduled last.
     */
    private void bindPostView(final ViewHolder viewHolder, final int position, final int listPosition) {
        // On an invalid position, or a missing post or user, the method returns at once and the
        // row keeps whatever it showed for its last bind.
        if (mAryPosts == null || position < 0 || position >= mAryPosts.size()) {
            MLog.e(TAG + ", bindPostView. position is wrong. just return!");
            return;
        }

        final PostsModel postsModel = mAryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", postModel is null.");
            return;
        }

        if (postsModel.userModel == null) {
            MLog.e(TAG + ", postsModel.userModel is null.");
            return;
        }
        // The signed-in user's id, avatar and name are read from preferences on every bind. The
        // click handlers below compare against the values read here.
        int currentUserId = Utility.getReadPref(mContext).getIntValue("id");
        String currentUserAvatar = Utility.getReadPref(mContext).getStringValue("avatar");
        String currentUserName = Utility.getReadPref(mContext).getStringValue("username");

        // Ownership is decided by username; the follow and upvote checks compare numeric ids.
        boolean amIOwner = postsModel.userModel.username.equals(currentUserName);

        // Rows are reused, so the comment list and both comment panels are reset before binding.
        viewHolder.linear_itemComment.removeAllViews();
        // Hidden here, then either shown at once or revealed after a delay by the comment-box step
        // near the end of this method.
        viewHolder.linear_comment.setVisibility(View.GONE);
        // Shown again only when the post has more comments than
        // Globals.MaxCommentDirectDisplayCount.
        viewHolder.txt_viewAllComment.setVisibility(View.GONE);

        // The literal string "null" marks a user without an avatar.
        if (!currentUserAvatar.equals("null")) {
            // Glide draws the signed-in user's avatar next to the comment box; the emoji text is
            // kept INVISIBLE so it still takes up its space.
            Glide.with(mContext).load(currentUserAvatar).into(viewHolder.img_commentUser);
            viewHolder.txt_CommentUserEmo.setVisibility(View.INVISIBLE);
        } else {
            // The colour index comes from the name's length, capped at 14. For example, "alice"
            // gives 5 and a 20-letter name gives 14, so Globals.g_aryColors needs at least 15
            // entries.
            int randColor = Math.min(currentUserName.length(), 14);
            viewHolder.txt_CommentUserEmo.setVisibility(View.VISIBLE);
            viewHolder.img_commentUser.setImageDrawable(null);
            viewHolder.img_commentUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[randColor]));
            viewHolder.txt_CommentUserEmo.setText(Utility.getUserEmoName(currentUserName));
        }

        // A prize of 0 or less hides the amount.
        if (postsModel.prize > 0) {
            viewHolder.txt_postPrizeAmount.setVisibility(View.VISIBLE);
            viewHolder.txt_postPrizeAmount.setText(Utility.getConvertedValue(String.valueOf(postsModel.prize), false));
        } else {
            viewHolder.txt_postPrizeAmount.setVisibility(View.GONE);
        }

        // The CARA badge is always hidden.
        postsModel.isMintedCARA = false;
        viewHolder.img_cara.setVisibility(postsModel.isMintedCARA ? View.VISIBLE : View.GONE);
        // A ListView binds every visible row again after notifyDataSetChanged, so the handlers can
        // keep the position of this bind.
        viewHolder.img_moreAction.setOnClickListener(view -> mMainFeedListener.onClickMoreAction(position));

        // Goods
        if (postsModel.type.equals("goods") && postsModel.goodsModel != null) {
            viewHolder.linear_goods.setVisibility(View.VISIBLE);
            // The price string is parsed as a double, formatted with the "#,###,###.#" pattern and
            // followed by the PIB label.
            String goodsPrice = StringFormatter.formatDouble(Utils.tryParseDouble0(postsModel.goodsModel.price), "#,###,###.#");
            viewHolder.txt_goodsPrice.setText(String.format("%s %s", goodsPrice, mContext.getString(R.string.pib)));

            // "free" hides the purchase label. "booked" and "sold" set its text. For any other
            // status the label is shown, and its text is whatever the layout or an earlier bind
            // left.
            if (postsModel.goodsModel.status.equals("free"))
                viewHolder.txt_goodsPurchase.setVisibility(View.GONE);
            else {
                viewHolder.txt_goodsPurchase.setVisibility(View.VISIBLE);
                if (postsModel.goodsModel.status.equals("booked"))
                    viewHolder.txt_goodsPurchase.setText(mContext.getString(R.string.booked));
                else if (postsModel.goodsModel.status.equals("sold"))
                    viewHolder.txt_goodsPurchase.setText(mContext.getString(R.string.sold_out));
            }

            // An isNew of 0 means used goods; any other value reads as new.
            if (postsModel.goodsModel.isNew == 0)
                viewHolder.txt_goodsType.setText(mContext.getString(R.string.used_goods));
            else
                viewHolder.txt_goodsType.setText(mContext.getString(R.string.new_lower));

            // No sales hides the count. Otherwise it reads as the count followed by the sales
            // label.
            if (postsModel.sales == 0) viewHolder.txt_goodsSales.setVisibility(View.GONE);
            else {
                viewHolder.txt_goodsSales.setVisibility(View.VISIBLE);
                viewHolder.txt_goodsSales.setText(String.format(Locale.KOREA,"%d %s", postsModel.sales, mContext.getString(R.string.sales)));
            }

            viewHolder.linear_goods.setOnClickListener(v -> mMainFeedListener.OnClickGoods(position));
        } else
            viewHolder.linear_goods.setVisibility(View.GONE);

        // Crowd, Reward, Donation
        if (postsModel.fundingModel != null) {
            // Any post with a funding model shows this block, whatever its type. The title comes
            // from the funding's campaign.
            viewHolder.linear_charity.setVisibility(View.VISIBLE);
            viewHolder.txt_title.setText(postsModel.fundingModel.campaignModel.title);

            // Days left is the number of entries Utility.getDates returns for the span from the
            // current date to the funding's end date.
            int daysLeft = Utility.getDates(Utility.getCurrentDate(), postsModel.fundingModel.endDate).size();
            viewHolder.txt_leftDate.setText(String.format(Locale.KOREA,"%d %s", daysLeft, mContext.getString(R.string.days_left)));

            // Only the three funding types set the action label. Any other type keeps the text
            // from an earlier bind.
            switch (postsModel.type) {
                case "funding_reward_crowd":
                    viewHolder.txt_fundingActionType.setText(mContext.getString(R.string.pledge));
                    break;
                case "funding_charity":
                    viewHolder.txt_fundingActionType.setText(mContext.getString(R.string.donate_upper));
                    break;
                case "funding_crowd":
                    viewHolder.txt_fundingActionType.setText(mContext.getString(R.string.contribute_upper));
                    break;
            }

            viewHolder.linear_showCharity.setOnClickListener(v -> mMainFeedListener.onClickFunding(position));
        } else
            viewHolder.linear_charity.setVisibility(View.GONE);

        // Digital goods
        if (postsModel.type.equals("digital_goods") && postsModel.commerceModel != null && postsModel.commerceModel.price > 0) {
            // A tap only acts while the sale's status is "success". amIOwner is passed as
            // isSeller.
            viewHolder.linear_digitalGoods.setOnClickListener(view -> {
                if (postsModel.commerceModel.status.equals("success"))
                    mMainFeedListener.OnClickDigitalGoods(position, amIOwner);
            });

            // Shown only for a "digital_goods" post with a commerce model and a price above 0;
            // every other post hides it.
            viewHolder.linear_digitalGoods.setVisibility(View.VISIBLE);
            viewHolder.txt_commercePrice.setText(String.format(Locale.KOREA, "%d %s", postsModel.commerceModel.price, mContext.getString(R.string.pib)));
            if (postsModel.commerceModel.status.equals("success")) {
                // Shown again here, as a reused row may come from a failed sale that hid them.
                viewHolder.txt_commercePrice.setVisibility(View.VISIBLE);
                viewHolder.txt_commerceSales.setVisibility(View.VISIBLE);
                viewHolder.txt_commerceSales.setText(String.format(Locale.KOREA, "%d %s", postsModel.sales, mContext.getString(R.string.sales)));
                viewHolder.txt_commerceStatus.setText(mContext.getString(R.string.pib_reward));
                viewHolder.txt_commerceValue.setVisibility(View.VISIBLE);
                viewHolder.txt_commerceError.setVisibility(View.GONE);
            } else if (!amIOwner) viewHolder.linear_digitalGoods.setVisibility(View.GONE);
            else {
                viewHolder.txt_commerceValue.setVisibility(View.GONE);
                viewHolder.txt_commercePrice.setVisibility(View.GONE);
                viewHolder.txt_commerceSales.setVisibility(View.GONE);

                // A failed sale shows the error text only when Utility.digitalGoodsError returns
                // one for the error code; otherwise the error view keeps its previous text.
                if (postsModel.commerceModel.status.equals("failed")) {
                    viewHolder.txt_commerceStatus.setText(mContext.getString(R.string.failed));
                    viewHolder.txt_commerceError.setVisibility(View.VISIBLE);
                    if (Utility.digitalGoodsError(mContext, postsModel.commerceModel.errorCode) != null)
                        viewHolder.txt_commerceError.setText(Utility.digitalGoodsError(mContext, postsModel.commerceModel.errorCode));
                } else if (postsModel.commerceModel.status.equals("wait") || postsModel.commerceModel.status.equals("in-progress")) {
                    viewHolder.txt_commerceStatus.setText(mContext.getString(R.string.waiting));
                    viewHolder.txt_commerceError.setVisibility(View.GONE);
                }
            }
        } else viewHolder.linear_digitalGoods.setVisibility(View.GONE);//end

        /*Promote PROCESSING****************************************************************** */
        //If promotion model is not null
        if (postsModel.promotionModel != null && postsModel.promotionModel.budget > 0) {
            // Only a running promotion (budget above 0, not paused, not closed) shows its banner.
            // A paused or closed one hides both the banner and the create button.
            if ((!postsModel.promotionModel.isPaused) && (!postsModel.promotionModel.isClosed)) {
                viewHolder.linear_promotionCreate.setVisibility(View.GONE);
                viewHolder.linear_promotion.setVisibility(View.VISIBLE);

                // A "site" promotion shows its own action button label. Any other destination
                // shows the visit-your-profile text.
                if (postsModel.promotionModel.destination.equals("site"))
                    viewHolder.txt_promotion.setText(postsModel.promotionModel.actionButton);
                else
                    viewHolder.txt_promotion.setText(R.string.visit_your_profile);

                viewHolder.txt_promotionStatue.setVisibility(View.GONE);
                // The banner colour cycles through three entries by row; for example, position 4
                // uses g_promotionColors[1].
                viewHolder.linear_promotion.setBackgroundColor(mContext.getColor(Globals.g_promotionColors[position % 3]));
                viewHolder.linear_promotion.setOnClickListener(v -> mMainFeedListener.onClickPromotionDetail(position));
            } else {
                viewHolder.linear_promotionCreate.setVisibility(View.GONE);
                viewHolder.linear_promotion.setVisibility(View.GONE);
            }

            //**********************So Promotion have no record.******************************
        } else {
            // Without a promotion budget, both blocks start hidden; only the owner's posts then
            // get the create button.
            viewHolder.linear_promotion.setVisibility(View.GONE);
            viewHolder.linear_promotionCreate.setVisibility(View.GONE);

            //it's me ( this is my post ), and no promotion, so display promotion text / promote btn
            if (amIOwner) {
                viewHolder.linear_promotionCreate.setVisibility(View.VISIBLE);
                // The button background cycles through four drawables by row; for example,
                // position 6 uses g_promoteButtonBackground[2].
                viewHolder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Globals.g_promoteButtonBackground[position % 4]));

                viewHolder.btn_promote.setOnClickListener(v -> mMainFeedListener.onClickCreatePromotion(position));
                //view impression promotion detail dialog
                viewHolder.txt_viewEngage.setOnClickListener(v -> {
                    // Needs mContext to be an AppCompatActivity, because the dialog takes its
                    // fragment manager.
                    Utility.showPromotionEngageDetailDialog(mContext, postsModel,
                        ((AppCompatActivity) mContext).getSupportFragmentManager());
                });
            }
        }
        /**************************************************END************************************************************/

        //set follow
        if (postsModel.userModel.interactionStatusModel != null) {
            // The follow label is shown only when the interaction status is known; without it, it
            // stays INVISIBLE so the header layout keeps its space.
            viewHolder.txt_follow.setVisibility(View.VISIBLE);
            // On the user's own post, the label always reads "follow" in the main colour; the
            // click handler below ignores it.
            if (postsModel.userModel.id != currentUserId) {
                if (postsModel.userModel.interactionStatusModel.isFollowing) {
                    viewHolder.txt_follow.setText(mContext.getString(R.string.following));
                    viewHolder.txt_follow.setTextColor(mContext.getColor(R.color.app_text_sub1));
                } else {
                    viewHolder.txt_follow.setText(mContext.getString(R.string.follow));
                    viewHolder.txt_follow.setTextColor(mContext.getColor(R.color.colorMain));
                }
            } else {
                viewHolder.txt_follow.setText(mContext.getString(R.string.follow));
                viewHolder.txt_follow.setTextColor(mContext.getColor(R.color.colorMain));
            }
        } else {
            viewHolder.txt_follow.setVisibility(View.INVISIBLE);
        }
        viewHolder.txt_follow.setOnClickListener(view -> {
            // Own posts are recognised here by numeric id, unlike amIOwner, which compares
            // usernames.
            if (postsModel.userModel.id == currentUserId) return;
            mMainFeedListener.onClickFollow(position);
        });

        //set user avatar
        if (!postsModel.userModel.avatar.equals("null")) {
            // As with the comment box, the string "null" means there is no avatar picture.
            mImageLoader.displayImage(postsModel.userModel.avatar, viewHolder.img_user);
            viewHolder.txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.txt_userEmo.setVisibility(View.VISIBLE);
            viewHolder.img_user.setImageDrawable(null);
            // avatarTemp is used directly as an index into Globals.g_aryColors, so it must be
            // within that array.
            viewHolder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[postsModel.userModel.avatarTemp]));
            viewHolder.txt_userEmo.setText(Utility.getUserEmoName(postsModel.userModel.username));
        }
        viewHolder.img_user.setOnClickListener(view -> mMainFeedListener.onClickUserAvatar(position));

        //set user info
        // For example, level 3 with brushes 10 and 2 reads "Lv.3 R.B 10 G.B 2".
        String levelBrush = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", postsModel.userModel.level,
                postsModel.userModel.available_PRB, postsModel.userModel.available_PGB);

        viewHolder.txt_level.setText(levelBrush);
        // The name is shown through Utility.getUpperCaseString, not as stored.
        viewHolder.txt_username.setText(Utility.getUpperCaseString(postsModel.userModel.username));

        //view all comments
        viewHolder.img_allComment.setOnClickListener(v -> mMainFeedListener.onClickViewAllComment(position, true /*view All & send*/));
        viewHolder.txt_viewAllComment.setOnClickListener(v -> mMainFeedListener.onClickViewAllComment(position, false));

        /*************** OnClick Send *********************************************************************************************************/
        viewHolder.img_sendComment.setOnClickListener(view -> {
            // The icon turns grey at once. Clearing the text below also makes the watcher grey and
            // disable the button.
            viewHolder.img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
            // The text is trimmed before sending, so a box holding only spaces sends nothing but
            // is still cleared.
            if (!viewHolder.edt_comment.getText().toString().trim().equals(""))
                mMainFeedListener.onClickSendComment(viewHolder.edt_comment.getText().toString().trim(), position);

            // Clearing and dropping focus happen whether or not anything was sent.
            viewHolder.edt_comment.setText("");
            viewHolder.edt_comment.clearFocus();
        });

        // The send button follows the text through the watcher added once in the ViewHolder.
        // Focusing the box makes it the one the list clears when it scrolls.
        viewHolder.edt_comment.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                pEditText = viewHolder.edt_comment;
                // Taking focus also asks the host to hide its wallet view.
                mMainFeedListener.onHideWallet();
            }
        });
        /*end*********************************************************************************************************************************/

        if (postsModel.isClickedFavorite) viewHolder.img_favorite.setImageResource(R.drawable.icon_star_selected);
        else viewHolder.img_favorite.setImageResource(R.drawable.icon_star_white);

        // Passes the post's current favorite state, read at tap time from the model, not from the
        // icon.
        viewHolder.img_favorite.setOnClickListener(view ->
                mMainFeedListener.onClickFavorite(postsModel.isClickedFavorite, position));

        viewHolder.img_share.setOnClickListener(view -> mMainFeedListener.onClickShare(position));

        //Up Vote - Double click ( brush click, up Vote popup )
        if (postsModel.isUpVoted) {
            // A post the user has upvoted shows the green icon and main-colour count; any other
            // post shows white and the sub colour.
            viewHolder.img_upVote.setImageResource(R.drawable.icon_upvote_green);
            viewHolder.txt_upVote.setTextColor(mContext.getColor(R.color.colorMain));
        } else {
            viewHolder.img_upVote.setImageResource(R.drawable.icon_upvote_white);
            viewHolder.txt_upVote.setTextColor(mContext.getColor(R.color.app_text_sub1));
        }

        // DoubleClick splits the taps: a single tap upvotes, and a double tap opens the list of
        // upvoters.
        viewHolder.linear_upVote.setOnClickListener(new DoubleClick(new DoubleClickListener() {

            // Single-click is performed.
            @Override
            public void onSingleClick(View view) {
                MLog.h(TAG + ", onSingleClick");
                // Users cannot upvote their own posts.
                if (postsModel.userModel.id == currentUserId) return;
                // The icon pops from 60% to full size over 300 ms as feedback.
                Utility.scaleView(viewHolder.img_upVote, 0.6f, 1f, 300);
                mMainFeedListener.onClickUpVote(position);

                // These record the count before the fragment applies the upvote. For example, with
                // 12 before and 13 after, the next bind counts from 12 to 13 over one second.
                isUpvoteChanged = true;
                upvotedPostId = postsModel.id;
                previousUpvoteValue = postsModel.upVoteAmount;
            }

            // Double-click is performed.
            @Override
            public void onDoubleClick(View view) {
                MLog.h(TAG + ", onDoubleClick**");
                mMainFeedListener.onClickUpvoteUserPopUp(position);
            }
        }));

        //set Brush Count with number ani
        String brushAmount = String.format(Locale.KOREA, "%d %s", postsModel.upVoteAmount, mContext.getString(R.string.brushed));
        // This is consumed by the first bind of the upvoted post after an upvote click. When the
        // value changed, the count animates instead of showing brushAmount. The flag is cleared
        // either way, so later binds show the plain "N brushed" text.
        if (isUpvoteChanged && upvotedPostId == postsModel.id) {
            // If the count did not change, the plain text is shown and no animation runs.
            if (previousUpvoteValue != postsModel.upVoteAmount) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(previousUpvoteValue, postsModel.upVoteAmount);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(animation -> {
                    // While animating, and until the next bind, the text is the bare number, such
                    // as "13", without the brushed label.
                    viewHolder.txt_upVote.setText(animation.getAnimatedValue().toString());
                });
                valueAnimator.start();
            } else {
                viewHolder.txt_upVote.setText(brushAmount);
            }
            // Cleared even when no animation ran, so only one bind uses each click.
            isUpvoteChanged = false;
        } else {
            viewHolder.txt_upVote.setText(brushAmount);
        }

        //Asking help********************************
        if (postsModel.askingHelpModel != null) {
            // An open request shows the grey bubble and a closed one the yellow bubble; the reward
            // is shown the same way as the post's prize amount.
            viewHolder.linear_helpReward.setVisibility(View.VISIBLE);
            if (!postsModel.askingHelpModel.isClosed)
                viewHolder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_gray));
            else
                viewHolder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_yellow));
            viewHolder.txt_helpReward.setText(Utility.getConvertedValue(String.valueOf(postsModel.askingHelpModel.reward), false));
        } else viewHolder.linear_helpReward.setVisibility(View.GONE);
        // The help tap is wired on every bind, whether or not the reward bubble is shown.
        viewHolder.linear_help.setOnClickListener(view -> mMainFeedListener.onClickAskingHelp(position));

        // MEDIAS
        if (!Utils.guardNull(postsModel.datatype).equals("DT_TEXT")
                && postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
            // A post of type "DT_TEXT", or with no media, gets no pager.
            initPostView(viewHolder, postsModel, position);
            viewHolder.relative_mainFeed.setVisibility(View.VISIBLE);
        } else {
            // Dropping the adapter also means initPostView's reuse check fails later, so this
            // row's pages are rebuilt the next time it shows media.
            viewHolder.viewPager.setAdapter(null);
            viewHolder.relative_mainFeed.setVisibility(View.GONE);
        }

        //place
        if (postsModel.placeModel == null) viewHolder.txt_place.setVisibility(View.GONE);
        else {
            // An empty place description hides the place line even though a place model exists.
            String detail = postsModel.placeModel.description;
            if (detail.length() > 0) {
                viewHolder.txt_place.setVisibility(View.VISIBLE);
                viewHolder.txt_place.setText(detail);
            } else {
                viewHolder.txt_place.setVisibility(View.GONE);
            }
        }
        viewHolder.txt_place.setOnClickListener(view -> mMainFeedListener.onClickPlace(position));

        //caption, attr
        mPostListAdapter.bindCaption(viewHolder.txt_attr, postsModel);

        //set tags
        if (postsModel.aryTags != null && postsModel.aryTags.size() > 0) {
            ArrayList<String> tempTags = new ArrayList<>();
            for (int k = 0; k < postsModel.aryTags.size(); k++) {
                // Each tag gets a leading '#'; for example, "dog" is shown as "#dog", and that
                // shown text is what onClickTag receives.
                tempTags.add(String.format("#%s", postsModel.aryTags.get(k)));
            }
            viewHolder.tagContainerLayout.setVisibility(View.VISIBLE);
            viewHolder.tagContainerLayout.setTags(tempTags);
            viewHolder.tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int mPosition, String text) {
                    // mPosition is the tag's index in the container; the listener gets the post's
                    // position instead.
                    mMainFeedListener.onClickTag(text, position);
                }

                @Override
                public void onTagLongClick(int mPosition, String text) {
                }

                @Override
                public void onSelectedTagDrag(int mPosition, String text) {
                }

                @Override
                public void onTagCrossClick(int mPosition) {
                }
            });
        } else {
            viewHolder.tagContainerLayout.setVisibility(View.GONE);
        }

        // Comments display
        if (postsModel.commentsCount > 0) {
            // Above the limit, a "view all" link with the full count is shown. The comment lines
            // themselves are always drawn into linear_itemComment, which was emptied at the start
            // of this method.
            if (postsModel.commentsCount > Globals.MaxCommentDirectDisplayCount) {
                viewHolder.txt_viewAllComment.setVisibility(View.VISIBLE);
                viewHolder.txt_viewAllComment.setText(String.format(Locale.KOREA, "%s %d %s", mContext.getString(R.string.view_all), postsModel.commentsCount, mContext.getString(R.string.comments)));
            } else viewHolder.txt_viewAllComment.setVisibility(View.GONE);
            mPostListAdapter.creatingCommentView(viewHolder.linear_itemComment, postsModel);
        }

        // Inline comment box: a post whose flag is still 0 reveals it after 4 s when the row is
        // the first or second visible one of a settled list, and then tells the fragment through
        // onAnimationComment, which sets the flag to 1.
        if (mAryComments != null && position < mAryComments.size() && mAryComments.get(position) == 0) {
            // Two binds of the same row within 4 s queue two tasks. The first one reveals the box
            // and reports it, and the second finds the box shown and the flag already 1.
            new Handler().postDelayed(() -> {
                // The row may show another post by now.
                if (viewHolder.position != position)
                    return;
                // Constants.g_isScrollState must be true, and the row must be the first or second
                // visible one counted with headers.
                if (Constants.g_isScrollState && (Constants.g_currentListItem == listPosition
                        || (Constants.g_currentListItem + 1) == listPosition)) {
                    if (viewHolder.linear_comment.getVisibility() == View.GONE) {
                        viewHolder.linear_comment.setVisibility(View.VISIBLE);
                        // Grown from 0 to 44 dp over 300 ms; at 350 ms the height goes back to
                        // WRAP_CONTENT so it follows the content again.
                        Utility.ViewAnimation(viewHolder.linear_comment, 0, 44, 300);

                        new Handler().postDelayed(() -> {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            viewHolder.linear_comment.setLayoutParams(layoutParams);
                            viewHolder.linear_comment.requestLayout();
                        }, 350);
                    }
                    // Checked again after the wait because the fragment sets the flag to 1 once it
                    // is notified, so a second pending task does not report the same post again.
                    if (position < mAryComments.size() && mAryComments.get(position) == 0)
                        mMainFeedListener.onAnimationComment(position);
                }
            }, 4000);
        } else viewHolder.linear_comment.setVisibility(View.VISIBLE);

        //Add impression using database, not the server, after 4 seconds
        new Handler().postDelayed(() -> {
            if (viewHolder.position != position)
                return;
            if (Constants.g_isScrollState && (Constants.g_currentListItem == listPosition
                    || (Constants.g_currentListItem + 1) == listPosition)) {
                // -1 stands for a post without a promotion.
                int promotionId = (postsModel.promotionModel == null ? -1 : postsModel.promotionModel.id);
                // Each bind that passes the check saves a record of its own, so a post can be
                // recorded more than once.
                ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id,
                        promotionId, 0, "impression");
                //insert to DB.
                Utility.saveImpressionToSql(mContext, impressionModel);
            }
        }, 4000);

        //display time
        if (!Utils.isEmpty(postsModel.createdAt)) {
            // The date is only set when createdAt is not empty.
            viewHolder.txt_date.setText(Utility.getTimeAgo(postsModel.createdAt));
        }

        //display AI: one bar per 10 points of the final score, filled from txt_ailevel10 upwards.
        // A score of 1 to 9 shows one bar and 0 none.
        int finalScore = 0;
        if (postsModel.evaluateModel != null && postsModel.evaluateModel.finalScore > 0) {
            finalScore = postsModel.evaluateModel.finalScore;
        }
        // For example, a score of 37 gives ailevel 3 and four bars; 100 gives ten bars (11 capped
        // to 10); 5 gives one bar; 0 or a missing evaluation gives none.
        int ailevel = finalScore / 10;
        int visibleLevels = ailevel == 0 ? (finalScore > 0 ? 1 : 0) : Math.min(ailevel + 1, 10);
        viewHolder.img_ailevel.setVisibility(View.VISIBLE);
        for (int i = 0; i < viewHolder.txt_ailevels.length; i++) {
            // Bars fill from the end of the array. With four visible bars, indexes 6 to 9
            // (txt_ailevel7 to txt_ailevel10) are shown and the rest are hidden.
            viewHolder.txt_ailevels[i].setVisibility(i >= viewHolder.txt_ailevels.length - visibleLevels ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the row's media pager: one page per media item, all of the same height (the last
     * video's, otherwise the first item's), with the counter "n/size" above when there is more
     * than one.
     */
    private void initPostView(final ViewHolder viewHolder, final PostsModel postsModel, final int postPosition) {
        // notifyDataSetChanged binds every visible row again; a row that still shows this post
        // keeps its pages, so the current page and a playing video stay as they are.
        RecyclerView.Adapter<?> current = viewHolder.viewPager.getAdapter();
        // Reuse needs the same model object, compared by reference, at the same position; a
        // reloaded post with equal content still gets new pages.
        if (current instanceof MediaPagerAdapter && ((MediaPagerAdapter) current).postsModel == postsModel
                && ((MediaPagerAdapter) current).postPosition == postPosition)
            return;

        // Utility.getImageViewHeight turns the first item's width and height into the pager
        // height. The loop then replaces that height with each video's, so the last video's height
        // wins.
        int pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(0).width, postsModel.aryMedia.get(0).height);
        for (int j = 0; j < postsModel.aryMedia.size(); j++) {
            if (Utils.guardNull(postsModel.aryMedia.get(j).mineType).equals("video/mp4"))
                pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(j).width, postsModel.aryMedia.get(j).height);
        }
        // The pager is as wide as the device and as tall as the height chosen above.
        viewHolder.viewPager.setLayoutParams(new RelativeLayout.LayoutParams(Constants.g_deviceWidth, pagerHeight));

        // One item hides the counter. For example, three items start at "1/3" and show "2/3" after
        // a swipe.
        if (postsModel.aryMedia.size() == 1) {
            viewHolder.txt_media.setVisibility(View.GONE);
        } else {
            viewHolder.txt_media.setVisibility(View.VISIBLE);
            viewHolder.txt_media.setText(String.format(Locale.KOREA, "%d/%d", 1, postsModel.aryMedia.size()));
        }

        // One callback per row; the one of the post bound before is removed.
        if (viewHolder.pageChangeCallback != null)
            viewHolder.viewPager.unregisterOnPageChangeCallback(viewHolder.pageChangeCallback);
        viewHolder.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int currentPosition) {
                super.onPageSelected(currentPosition);
                // With one page the counter is hidden, so it is not updated.
                if (postsModel.aryMedia.size() > 1)
                    viewHolder.txt_media.setText(String.format(Locale.KOREA, "%d/%d", currentPosition + 1, postsModel.aryMedia.size()));
                // Leaving a video page mutes the videos of this feed.
                if (!Utils.guardNull(postsModel.aryMedia.get(currentPosition).mineType).equals("video/mp4")) {
                    for (int i = 0; i < aryVideoViews.size(); i++) {
                        VideoView videoView = aryVideoViews.get(i);
                        if (videoView != null && videoView.isPlaying())
                            videoView.setMute(true);
                    }
                }
            }
        };
        viewHolder.viewPager.registerOnPageChangeCallback(viewHolder.pageChangeCallback);
        // A new adapter per post carries the post, its position and the chosen height that every
        // page uses.
        viewHolder.viewPager.setAdapter(new MediaPagerAdapter(viewHolder, postsModel, postPosition, pagerHeight));
    }

    /**
     * Double tap on an image page: upvotes someone else's post through the fragment, with the
     * row's relative_mainFeed as the place of the animation.
     */
    void onDoubleTapImagePage(PostsModel postsModel, int postPosition, ViewHolder viewHolder,
                                                            LinearLayout.LayoutParams layoutParams, int mediaPosition, View view) {
        // A double tap on the user's own post does nothing; the id is read from preferences at tap
        // time.
        if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id"))
            mMainFeedListener.onDoubleClickImageView(viewHolder.relative_mainFeed, layoutParams, postPosition);
    }

    /**
     * Double tap on a video page: the same upvote as on an image.
     */
    void onDoubleTapVideoPage(PostsModel postsModel, int postPosition, ViewHolder viewHolder,
                                                            LinearLayout.LayoutParams layoutParams, int mediaPosition, View view) {
        // The same own-post check as for an image page.
        if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id"))
            mMainFeedListener.onDoubleClickImageView(viewHolder.relative_mainFeed, layoutParams, postPosition);
    }

    /**
     * The pages of one post's media. Each page is a full-size LinearLayout (ViewPager2 pages must
     * match the pager) holding the image or the video at the pager's height.
     */
    private class MediaPagerAdapter extends RecyclerView.Adapter<MediaPagerAdapter.PageHolder> {
        final ViewHolder viewHolder;
        /**
         * postsModel and postPosition are what initPostView compares to decide whether this
         * adapter can stay.
         */
        final PostsModel postsModel;
        final int postPosition;
        /**
         * The height every page of this post uses, so all pages line up.
         */
        final int pageHeight;

        MediaPagerAdapter(ViewHolder viewHolder, PostsModel postsModel, int postPosition, int pageHeight) {
            this.viewHolder = viewHolder;
            this.postsModel = postsModel;
            this.postPosition = postPosition;
            this.pageHeight = pageHeight;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The page starts empty; its image or video is added in onBindViewHolder, so one
            // holder can show any kind of media.
            LinearLayout page = new LinearLayout(mContext);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(page);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder pageHolder, int mediaPosition) {
            // A reused holder may still hold another page's video. Clearing it first pauses that
            // video and takes it out of aryVideoViews.
            pageHolder.clear();
            MediaModel model = postsModel.aryMedia.get(mediaPosition);
            // The same params object sizes the media and goes to the double-tap callback.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, pageHeight);

            if (Utils.guardNull(model.mineType).equals("video/mp4")) {
                LinearLayout linear_video = new LinearLayout(mContext);
                linear_video.setLayoutParams(new LinearLayout.LayoutParams(Constants.g_deviceWidth, pageHeight));
                // The video plays from the path that Utility.getLocalVideoFileUrl gives for the
                // media URL, with the poster loaded through the shared image loader.
                final CustomVideoView videoView = new CustomVideoView(mContext, Utility.getLocalVideoFileUrl(mContext, model.url), model.poster, mImageLoader);
                // Starts muted; the tag holds the unmuted state and a tap flips both.
                videoView.setMute(true);
                videoView.setTag(false);
                videoView.setLayoutParams(params);
                linear_video.addView(videoView);
                pageHolder.page.addView(linear_video);
                // The inner video view is the one kept, so clear and the fragment can pause it and
                // the page callback can mute it.
                pageHolder.videoView = videoView.getVideoView();
                aryVideoViews.add(pageHolder.videoView);

                // Built with this adapter and the page's data so that a double tap can be routed
                // back to the adapter with the row and params.
                DoubleTapListener doubleTapListener = new VideoPageDoubleTapListener(
                        HomeMainFeedPostListAdapter.this, postsModel, postPosition, viewHolder, params, mediaPosition);
                new VideoZoomy.Builder((Activity) mContext).target(linear_video).enableImmersiveMode(false).interpolator(new OvershootInterpolator()).tapListener(v -> {
                    // The first tap unmutes (tag false becomes true); the next tap mutes again.
                    if (videoView.getTag().equals(false)) {
                        videoView.setMute(false);
                        videoView.setTag(true);
                    } else {
                        videoView.setMute(true);
                        videoView.setTag(false);
                    }
                }).longPressListener(v -> mMainFeedListener.onLongClickImageView(postPosition, mediaPosition))
                        .doubleTapListener(doubleTapListener::onDoubleTap).register();
            } else {
                // Images are centre-cropped into the device width and pager height, so images of
                // other aspect ratios are cut to fit.
                ImageView imageView = new ImageView(mContext);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);
                pageHolder.page.addView(imageView);
                mImageLoader.displayImage(model.url, imageView);

                new Zoomy.Builder((Activity) mContext).target(imageView).enableImmersiveMode(false).interpolator(new OvershootInterpolator())
                        .tapListener(v -> mMainFeedListener.onHideKeyboard())
                        .longPressListener(v -> mMainFeedListener.onLongClickImageView(postPosition, mediaPosition))
                        .doubleTapListener(new ImagePageDoubleTapListener(
                                HomeMainFeedPostListAdapter.this, postsModel, postPosition, viewHolder, params, mediaPosition))
                        .register();
            }
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder pageHolder) {
            super.onViewRecycled(pageHolder);
            // Clearing here keeps aryVideoViews to the videos of pages still bound.
            pageHolder.clear();
        }

        @Override
        public int getItemCount() {
            // A post whose media list is null gives a pager with no pages.
            return postsModel.aryMedia == null ? 0 : postsModel.aryMedia.size();
        }

        class PageHolder extends RecyclerView.ViewHolder {
            final LinearLayout page;
            /**
             * Null for an image page, and after clear.
             */
            VideoView videoView;

            PageHolder(LinearLayout page) {
                super(page);
                this.page = page;
            }

            /**
             * Empties the page and drops its video from aryVideoViews.
             */
            void clear() {
                if (videoView != null) {
                    // The video is paused before it leaves the list, because the fragment only
                    // pauses the videos still listed.
                    if (videoView.isPlaying())
                        videoView.pause();
                    aryVideoViews.remove(videoView);
                    videoView = null;
                }
                page.removeAllViews();
            }
        }
    }

    /**
     * Views of one row, looked up once per inflated row.
     */
    public static class ViewHolder {
        /**
         * The post position of the last bind; delayed work checks it before touching the row.
         */
        int position = -1;
        /**
         * The callback currently registered on viewPager, kept so initPostView can unregister it
         * before registering the next post's.
         */
        ViewPager2.OnPageChangeCallback pageChangeCallback;

        ImageView img_user, img_diamond, img_moreAction, img_upVote, img_commentUser, img_cara;
        TextView txt_userEmo, txt_username, txt_userPrizeAmount, txt_level, txt_follow, txt_media, txt_promotion;
        TextView txt_promotionStatue, txt_viewEngage, txt_title, txt_leftDate, txt_fundingActionType, txt_goodsPrice, txt_goodsSales, txt_goodsPurchase;
        TextView txt_goodsType, txt_commercePrice, txt_commerceSales, txt_commerceStatus, txt_commerceValue, txt_commerceError;
        TextView txt_upVote, txt_postPrizeAmount, txt_helpReward, txt_place, txt_attr, txt_viewAllComment, txt_date, txt_CommentUserEmo;

        LinearLayout linear_promotion, linear_promotionCreate, linear_charity, linear_showCharity, linear_goods, linear_digitalGoods, linear_help, linear_helpReward
                , linear_itemComment, linear_comment;
        RelativeLayout relative_mainFeed;
        ViewPager2 viewPager;
        Button btn_promote;

        ImageButton img_allComment, img_favorite, img_share, img_sendComment;
        TagContainerLayout tagContainerLayout;
        EditText edt_comment;
        LinearLayout linear_upVote;

        ImageView img_ailevel;
        /**
         * Ordered from txt_ailevel1 to txt_ailevel10. The bar loop relies on this order to fill
         * from the last entry backwards.
         */
        TextView[] txt_ailevels;

        /**
         * Runs once per inflated row, so the text watcher is added only once and does not pile up
         * across binds.
         */
        ViewHolder(View itemView) {
            img_user = itemView.findViewById(R.id.img_user);
            img_diamond = itemView.findViewById(R.id.img_diamond);
            img_moreAction = itemView.findViewById(R.id.img_moreAction);
            img_upVote = itemView.findViewById(R.id.img_upVote);
            img_commentUser = itemView.findViewById(R.id.img_commentUser);
            img_cara = itemView.findViewById(R.id.img_cara);

            txt_userEmo = itemView.findViewById(R.id.txt_userEmo);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_userPrizeAmount = itemView.findViewById(R.id.txt_userPrizeAmount);
            txt_level = itemView.findViewById(R.id.txt_level);
            txt_follow = itemView.findViewById(R.id.txt_follow);

            txt_media = itemView.findViewById(R.id.txt_media);
            txt_promotion = itemView.findViewById(R.id.txt_promotion);
            txt_promotionStatue = itemView.findViewById(R.id.txt_promotionStatue);
            txt_viewEngage = itemView.findViewById(R.id.txt_viewEngage);

            txt_title = itemView.findViewById(R.id.txt_title);
            txt_leftDate = itemView.findViewById(R.id.txt_leftDate);
            txt_fundingActionType = itemView.findViewById(R.id.txt_fundingActionType);
            txt_goodsPrice = itemView.findViewById(R.id.txt_goodsPrice);
            txt_goodsSales = itemView.findViewById(R.id.txt_goodsSales);
            txt_goodsPurchase = itemView.findViewById(R.id.txt_goodsPurchase);
            txt_goodsType = itemView.findViewById(R.id.txt_goodsType);
            txt_commercePrice = itemView.findViewById(R.id.txt_commercePrice);
            txt_commerceSales = itemView.findViewById(R.id.txt_commerceSales);
            txt_commerceStatus = itemView.findViewById(R.id.txt_commerceStatus);
            txt_commerceValue = itemView.findViewById(R.id.txt_commerceValue);
            txt_commerceError = itemView.findViewById(R.id.txt_commerceError);

            txt_upVote = itemView.findViewById(R.id.txt_upVote);
            txt_postPrizeAmount = itemView.findViewById(R.id.txt_postPrizeAmount);
            txt_helpReward = itemView.findViewById(R.id.txt_helpReward);
            txt_place = itemView.findViewById(R.id.txt_place);
            txt_attr = itemView.findViewById(R.id.txt_attr);
            txt_viewAllComment = itemView.findViewById(R.id.txt_viewAllComment);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_CommentUserEmo = itemView.findViewById(R.id.txt_CommentUserEmo);

            linear_promotion = itemView.findViewById(R.id.linear_promotion);
            linear_promotionCreate = itemView.findViewById(R.id.linear_promotionCreate);
            linear_charity = itemView.findViewById(R.id.linear_charity);
            linear_showCharity = itemView.findViewById(R.id.linear_showCharity);

            linear_goods = itemView.findViewById(R.id.linear_goods);
            linear_digitalGoods = itemView.findViewById(R.id.linear_digitalGoods);
            linear_help = itemView.findViewById(R.id.linear_help);
            linear_helpReward = itemView.findViewById(R.id.linear_helpReward);
            linear_itemComment = itemView.findViewById(R.id.linear_itemComment);
            linear_comment = itemView.findViewById(R.id.linear_comment);

            relative_mainFeed = itemView.findViewById(R.id.relative_mainFeed);
            viewPager = itemView.findViewById(R.id.viewPager);
            btn_promote = itemView.findViewById(R.id.btn_promote);

            img_allComment = itemView.findViewById(R.id.img_allComment);
            img_favorite = itemView.findViewById(R.id.img_favorite);
            img_share = itemView.findViewById(R.id.img_share);
            img_sendComment = itemView.findViewById(R.id.img_sendComment);
            tagContainerLayout = itemView.findViewById(R.id.tagContainerLayout);
            edt_comment = itemView.findViewById(R.id.edt_comment);

            linear_upVote = itemView.findViewById(R.id.linear_upVote);

            img_ailevel = itemView.findViewById(R.id.img_ailevel);
            txt_ailevels = new TextView[]{
                    itemView.findViewById(R.id.txt_ailevel1), itemView.findViewById(R.id.txt_ailevel2),
                    itemView.findViewById(R.id.txt_ailevel3), itemView.findViewById(R.id.txt_ailevel4),
                    itemView.findViewById(R.id.txt_ailevel5), itemView.findViewById(R.id.txt_ailevel6),
                    itemView.findViewById(R.id.txt_ailevel7), itemView.findViewById(R.id.txt_ailevel8),
                    itemView.findViewById(R.id.txt_ailevel9), itemView.findViewById(R.id.txt_ailevel10)};

            // Enables the send button only while there is text. Clearing the box after a send
            // greys it out again.
            edt_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any text, even spaces only, enables the button; the send click trims it and
                    // skips an empty message.
                    if (s.length() > 0) {
                        img_sendComment.setImageResource(R.drawable.icon_comment_send_green);
                        img_sendComment.setEnabled(true);
                    } else {
                        img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                        img_sendComment.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
        }
    }
}
