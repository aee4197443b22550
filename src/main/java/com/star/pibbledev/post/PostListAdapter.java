package com.star.pibbledev.post;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedListener;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.doubleclick.DoubleClick;
import com.star.pibbledev.services.global.doubleclick.DoubleClickListener;
import com.star.pibbledev.services.global.model.CommentReplyModel;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * PostListAdapter binds PostsModel data to the item_list_post_personal view.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    static final String TAG = "pbbPostListAdapter";

    /**
     * These two fields belong to the adapter, not to a row. A single upvote click sets them, and
     * the next onBindViewHolder of any row reads and resets them. When that bind is for the upvoted
     * post, it animates the count from previousUpvoteValue to that row's upVoteAmount.
     */
    private int previousUpvoteValue = 0;
    private boolean isUpvoteChanged = false;
    /**
     * Compared by object identity in onBindViewHolder, so a rebind that receives a newly built
     * PostsModel for the same post shows the plain count instead of animating.
     */
    private PostsModel upvotedPost = null;

    /**
     * Held by reference as passed to the constructor, so clear() empties the caller's list as
     * well, and getItemCount reads it without a null check.
     */
    ArrayList<PostsModel> mAryPosts;
    /**
     * Indexed by adapter position. A value of 0 means the row's comment input bar has not yet been
     * revealed, and the bind sets it to 1 once the delayed reveal runs; any other value shows the
     * bar at once. It is read only when non-null and the position lies within its size.
     */
    ArrayList<Integer> mAryComments;

    /**
     * Used for resources, preferences and Glide, and also cast to AppCompatActivity for the engage
     * dialog and to FragmentActivity for the media pager, so those paths need an activity of those
     * types.
     */
    Context mContext;
    LayoutInflater mInflater;
    HomeMainFeedListener mMainFeedListener;
    /**
     * Loads post authors' avatars, while Glide loads the signed-in user's avatar beside the
     * comment box.
     */
    ImageLoader mImageLoader;

    /**
     * When true, promotions show with their closed or paused status and the colour cycles through
     * four entries; when false, only active promotions show and the colour cycles through three.
     */
    boolean mIsPromotionPage = false;
    /**
     * Only changes the promote button background on owner rows without a promotion, and only
     * outside the promotion page.
     */
    boolean mIsProfilePage = false;

    /**
     * Only stores the references it is given; the inflater is built once here from the same
     * context and reused by every onCreateViewHolder call.
     */
    public PostListAdapter(Context context, ArrayList<PostsModel> pAry,
                           ArrayList<Integer> cAry, HomeMainFeedListener mainFeedListener,
                           ImageLoader imageLoader, boolean isPromotionPage, boolean isProfile) {
        this.mContext = context;
        this.mAryPosts = pAry;
        this.mAryComments = cAry;
        this.mMainFeedListener = mainFeedListener;
        this.mImageLoader = imageLoader;
        this.mIsPromotionPage = isPromotionPage;
        this.mIsProfilePage = isProfile;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Every row uses the same layout and viewType is ignored. The parent is passed so the XML
     * layout params resolve, and attachToRoot is false because RecyclerView attaches the row
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_post_personal, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // On an out-of-range position, a null post or a post without a user, the bind ends here
        // and leaves the holder's views as the previous bind set them.
        if (mAryPosts == null || position < 0 || position >= mAryPosts.size())  {
            MLog.e(TAG + ", onBindViewHolder. position is wrong. just return!");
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
        // The signed-in user's id drives the follow and upvote self-checks, the username drives
        // ownership, and the avatar feeds the comment-box picture. Each value comes from its own
        // getReadPref call.
        int currentUserId = Utility.getReadPref(mContext).getIntValue("id");
        String currentUserAvatar = Utility.getReadPref(mContext).getStringValue("avatar");
        String currentUserName = Utility.getReadPref(mContext).getStringValue("username");

        // Ownership compares usernames, whereas the follow and upvote guards compare numeric ids.
        boolean amIOwner = postsModel.userModel.username.equals(currentUserName);

        // The comment preview and input bar are cleared and hidden first, because the holder may
        // still show another post's comments; later steps rebuild them and may reveal the bar
        // after a delay.
        viewHolder.linear_itemComment.removeAllViews();
        viewHolder.linear_comment.setVisibility(View.GONE);
        viewHolder.txt_viewAllComment.setVisibility(View.GONE);

        // The literal text "null" marks a missing avatar. In that case the colour index is the
        // username length capped at 14, so "user1" picks entry 5 and any name of 14 characters or
        // more picks entry 14, and g_aryColors needs at least 15 entries.
        if (!currentUserAvatar.equals("null")) {
            Glide.with(mContext).load(currentUserAvatar).into(viewHolder.img_commentUser);
            viewHolder.txt_CommentUserEmo.setVisibility(View.INVISIBLE);
        } else {
            int randColor = Math.min(currentUserName.length(), 14);
            viewHolder.txt_CommentUserEmo.setVisibility(View.VISIBLE);
            viewHolder.img_commentUser.setImageDrawable(null);
            viewHolder.img_commentUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[randColor]));
            viewHolder.txt_CommentUserEmo.setText(Utility.getUserEmoName(currentUserName));
        }

        // The prize line appears only for a positive prize, shown through
        // Utility.getConvertedValue. A zero or negative prize hides it.
        if (postsModel.prize > 0) {
            viewHolder.txt_postPrizeAmount.setVisibility(View.VISIBLE);
            viewHolder.txt_postPrizeAmount.setText(Utility.getConvertedValue(String.valueOf(postsModel.prize), false));
        } else {
            viewHolder.txt_postPrizeAmount.setVisibility(View.GONE);
        }

        // The CARA badge is always hidden.
        postsModel.isMintedCARA = false;
        viewHolder.img_cara.setVisibility(postsModel.isMintedCARA ? View.VISIBLE : View.GONE);
        // Every click lambda asks the holder for its position at click time instead of using the
        // bind-time position, so the listener gets the right index even after rows above are
        // inserted or removed.
        viewHolder.img_moreAction.setOnClickListener(view -> mMainFeedListener.onClickMoreAction(viewHolder.getAbsoluteAdapterPosition()));

        // Goods
        if (postsModel.type.equals("goods") && postsModel.goodsModel != null) {
            // Shown only for type "goods" with a goodsModel. The price text is parsed with
            // Utils.tryParseDouble0, formatted with a grouping pattern of at most one decimal, and
            // followed by the currency string.
            viewHolder.linear_goods.setVisibility(View.VISIBLE);
            String goodsPrice = StringFormatter.formatDouble(Utils.tryParseDouble0(postsModel.goodsModel.price), "#,###,###.#");
            viewHolder.txt_goodsPrice.setText(String.format("%s %s", goodsPrice, mContext.getString(R.string.pib)));

            // A "free" status hides the purchase label, while "booked" and "sold" set its text.
            // Any other status leaves the label visible with whatever text it had before.
            if (postsModel.goodsModel.status.equals("free"))
                viewHolder.txt_goodsPurchase.setVisibility(View.GONE);
            else {
                viewHolder.txt_goodsPurchase.setVisibility(View.VISIBLE);
                if (postsModel.goodsModel.status.equals("booked"))
                    viewHolder.txt_goodsPurchase.setText(mContext.getString(R.string.booked));
                else if (postsModel.goodsModel.status.equals("sold"))
                    viewHolder.txt_goodsPurchase.setText(mContext.getString(R.string.sold_out));
            }

            // An isNew of 0 reads as used goods, and any other value reads as new.
            if (postsModel.goodsModel.isNew == 0)
                viewHolder.txt_goodsType.setText(mContext.getString(R.string.used_goods));
            else
                viewHolder.txt_goodsType.setText(mContext.getString(R.string.new_lower));

            // With zero sales the sales label is hidden; otherwise it reads, for example, "3"
            // followed by the sales string.
            if (postsModel.sales == 0) viewHolder.txt_goodsSales.setVisibility(View.GONE);
            else {
                viewHolder.txt_goodsSales.setVisibility(View.VISIBLE);
                viewHolder.txt_goodsSales.setText(String.format(Locale.KOREA,"%d %s", postsModel.sales, mContext.getString(R.string.sales)));
            }

            viewHolder.linear_goods.setOnClickListener(v -> mMainFeedListener.OnClickGoods(viewHolder.getAbsoluteAdapterPosition()));
        } else
            viewHolder.linear_goods.setVisibility(View.GONE);

        // Crowd, Reward, Donation
        if (postsModel.fundingModel != null) {
            // The funding panel depends only on fundingModel being present, not on the post type,
            // and the title reads through campaignModel, which must then be non-null.
            viewHolder.linear_charity.setVisibility(View.VISIBLE);
            viewHolder.txt_title.setText(postsModel.fundingModel.campaignModel.title);

            // The days-left figure is the size of the date list Utility.getDates returns between
            // today and the campaign's end date.
            int daysLeft = Utility.getDates(Utility.getCurrentDate(), postsModel.fundingModel.endDate).size();
            viewHolder.txt_leftDate.setText(String.format(Locale.KOREA,"%d %s", daysLeft, mContext.getString(R.string.days_left)));

            // Only these three types set the action label. A funding post of any other type keeps
            // whatever label text the holder already had.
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

            viewHolder.linear_showCharity.setOnClickListener(v -> mMainFeedListener.onClickFunding(viewHolder.getAbsoluteAdapterPosition()));
        } else
            viewHolder.linear_charity.setVisibility(View.GONE);

        // Digital goods
        if (postsModel.type.equals("digital_goods") && postsModel.commerceModel != null && postsModel.commerceModel.price > 0) {
            // The click listener is set before the panel's visibility is decided and reacts only
            // while the commerce status is "success", so taps during other states do nothing.
            viewHolder.linear_digitalGoods.setOnClickListener(view -> {
                if (postsModel.commerceModel.status.equals("success"))
                    mMainFeedListener.OnClickDigitalGoods(viewHolder.getAbsoluteAdapterPosition(), amIOwner);
            });

            viewHolder.linear_digitalGoods.setVisibility(View.VISIBLE);
            viewHolder.txt_commercePrice.setText(String.format(Locale.KOREA, "%d %s", postsModel.commerceModel.price, mContext.getString(R.string.pib)));
            // A "success" status shows price, sales and the reward label to everyone. Any other
            // status hides the whole panel from non-owners, while the owner sees the status with
            // price and sales hidden.
            if (postsModel.commerceModel.status.equals("success")) {
                viewHolder.txt_commerceSales.setText(String.format(Locale.KOREA, "%d %s", postsModel.sales, mContext.getString(R.string.sales)));
                viewHolder.txt_commerceStatus.setText(mContext.getString(R.string.pib_reward));
                viewHolder.txt_commerceValue.setVisibility(View.VISIBLE);
                viewHolder.txt_commercePrice.setVisibility(View.VISIBLE);
                viewHolder.txt_commerceSales.setVisibility(View.VISIBLE);
                viewHolder.txt_commerceError.setVisibility(View.GONE);
            } else if (!amIOwner) viewHolder.linear_digitalGoods.setVisibility(View.GONE);
            else {
                viewHolder.txt_commerceValue.setVisibility(View.GONE);
                viewHolder.txt_commercePrice.setVisibility(View.GONE);
                viewHolder.txt_commerceSales.setVisibility(View.GONE);

                // The error text is set only when digitalGoodsError returns a non-null message,
                // and it is looked up twice. Statuses other than "failed", "wait" and
                // "in-progress" leave the status label's text unchanged.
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
        if (mIsPromotionPage) {
            //If promotion Model is not null
            if (postsModel.promotionModel != null && postsModel.promotionModel.budget > 0) {
                // On the promotion page, a promotion with a positive budget is shown whether it is
                // active, paused or closed; the create panel is hidden first so the two never show
                // together.
                viewHolder.linear_promotionCreate.setVisibility(View.GONE);
                viewHolder.linear_promotion.setVisibility(View.VISIBLE);

                // Promotions that lead to a "site" show the promotion's own actionButton text, and
                // every other destination shows the profile text.
                if (postsModel.promotionModel.destination.equals("site"))
                    viewHolder.txt_promotion.setText(postsModel.promotionModel.actionButton);
                else
                    viewHolder.txt_promotion.setText(R.string.visit_your_profile);

                // Closed is checked before paused, so a promotion that is both shows as closed. An
                // active one takes its colour from position modulo 4, so row 6 uses entry 2.
                if (postsModel.promotionModel.isClosed) {
                    viewHolder.txt_promotionStatue.setVisibility(View.VISIBLE);
                    viewHolder.txt_promotionStatue.setText(R.string.promotion_closed);
                    viewHolder.linear_promotion.setBackgroundColor(mContext.getColor(R.color.app_text_main));
                } else if (postsModel.promotionModel.isPaused) {
                    viewHolder.txt_promotionStatue.setVisibility(View.VISIBLE);
                    viewHolder.txt_promotionStatue.setText(mContext.getString(R.string.paused));
                    viewHolder.linear_promotion.setBackgroundColor(mContext.getColor(R.color.grey_a8a8a8));
                } else {
                    viewHolder.txt_promotionStatue.setVisibility(View.GONE);
                    viewHolder.linear_promotion.setBackgroundColor(mContext.getColor(Globals.g_promotionColors[viewHolder.getAbsoluteAdapterPosition() % 4]));
                }
                viewHolder.linear_promotion.setOnClickListener(v -> mMainFeedListener.onClickPromotionDetail(viewHolder.getAbsoluteAdapterPosition()));

                //If promotion model is null at all.
            } else {
                // Both panels are hidden before the owner check, so other users' posts without a
                // promotion show neither.
                viewHolder.linear_promotion.setVisibility(View.GONE);
                viewHolder.linear_promotionCreate.setVisibility(View.GONE);

                if (amIOwner) {
                    viewHolder.linear_promotionCreate.setVisibility(View.VISIBLE);
                    // The button background cycles through the first four
                    // g_promoteButtonBackground entries by position, so row 5 uses entry 1.
                    viewHolder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Globals.g_promoteButtonBackground[viewHolder.getAbsoluteAdapterPosition() % 4]));
                    viewHolder.btn_promote.setOnClickListener(v -> mMainFeedListener.onClickCreatePromotion(viewHolder.getAbsoluteAdapterPosition()));
                }
            }

            //Home feed & Profile Feed Page*******************************************************************************************
        } else {
            //If promotion model is not null
            if (postsModel.promotionModel != null && postsModel.promotionModel.budget > 0) {
                // On the feeds, a paused or closed promotion hides both panels instead of showing
                // its status.
                if ((!postsModel.promotionModel.isPaused) && (!postsModel.promotionModel.isClosed)) {
                    viewHolder.linear_promotionCreate.setVisibility(View.GONE);
                    viewHolder.linear_promotion.setVisibility(View.VISIBLE);

                    if (postsModel.promotionModel.destination.equals("site"))
                        viewHolder.txt_promotion.setText(postsModel.promotionModel.actionButton);
                    else
                        viewHolder.txt_promotion.setText(R.string.visit_your_profile);

                    viewHolder.txt_promotionStatue.setVisibility(View.GONE);
                    // Here the colour cycles by position modulo 3, so row 6 uses entry 0, while
                    // the promotion page uses modulo 4.
                    viewHolder.linear_promotion.setBackgroundColor(mContext.getColor(Globals.g_promotionColors[viewHolder.getAbsoluteAdapterPosition() % 3]));
                    viewHolder.linear_promotion.setOnClickListener(v -> mMainFeedListener.onClickPromotionDetail(viewHolder.getAbsoluteAdapterPosition()));
                } else {
                    viewHolder.linear_promotionCreate.setVisibility(View.GONE);
                    viewHolder.linear_promotion.setVisibility(View.GONE);
                }

                //**********************So Promotion have no record.******************************
            } else {
                // As on the promotion page, a post without a funded promotion shows nothing unless
                // it belongs to the signed-in user.
                viewHolder.linear_promotion.setVisibility(View.GONE);
                viewHolder.linear_promotionCreate.setVisibility(View.GONE);

                //it's me ( this is my post ), and no promotion, so display promotion text / promote btn
                if (amIOwner) {
                    viewHolder.linear_promotionCreate.setVisibility(View.VISIBLE);
                    // The profile page gives every promote button the fixed entry 3, while the
                    // home feed cycles by position modulo 4.
                    if (mIsProfilePage)
                        viewHolder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Globals.g_promoteButtonBackground[3]));
                    else
                        viewHolder.btn_promote.setBackground(AppCompatResources.getDrawable(mContext, Globals.g_promoteButtonBackground[viewHolder.getAbsoluteAdapterPosition() % 4]));

                    viewHolder.btn_promote.setOnClickListener(v -> mMainFeedListener.onClickCreatePromotion(viewHolder.getAbsoluteAdapterPosition()));
                    //view impression promotion detail dialog
                    viewHolder.txt_viewEngage.setOnClickListener(v -> {
                        // The engage listener is attached only on owner rows without a funded
                        // promotion, and it needs mContext to be an AppCompatActivity for the
                        // fragment manager.
                        Utility.showPromotionEngageDetailDialog(mContext, postsModel,
                            ((AppCompatActivity) mContext).getSupportFragmentManager());
                    });


                }
            }
        }
        /**************************************************END************************************************************/


        //set follow
        if (postsModel.userModel.interactionStatusModel != null) {
            // The label appears whenever interaction data exists. For the user's own post it reads
            // "follow" in the main colour, and the click handler below ignores taps on it.
            viewHolder.txt_follow.setVisibility(View.VISIBLE);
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
            // INVISIBLE rather than GONE keeps the label's space, so the header layout does not
            // shift between posts.
            viewHolder.txt_follow.setVisibility(View.INVISIBLE);
        }
        viewHolder.txt_follow.setOnClickListener(view -> {
            // A tap on the user's own post is dropped here, before it reaches the listener.
            if (postsModel.userModel.id == currentUserId) return;
            mMainFeedListener.onClickFollow(viewHolder.getAbsoluteAdapterPosition());
        });

        //set user avatar
        if (!postsModel.userModel.avatar.equals("null")) {
            // The avatar also uses the literal "null" as its missing marker. When it is missing,
            // the pending load on this recycled view is cancelled first, so a late image for the
            // previous post cannot land over the placeholder colour, which avatarTemp indexes
            // directly.
            mImageLoader.displayImage(postsModel.userModel.avatar, viewHolder.img_user);
            viewHolder.txt_userEmo.setVisibility(View.INVISIBLE);
        } else {
            mImageLoader.cancelDisplayTask(viewHolder.img_user);
            viewHolder.txt_userEmo.setVisibility(View.VISIBLE);
            viewHolder.img_user.setImageDrawable(null);
            viewHolder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[postsModel.userModel.avatarTemp]));
            viewHolder.txt_userEmo.setText(Utility.getUserEmoName(postsModel.userModel.username));
        }
        viewHolder.img_user.setOnClickListener(view -> mMainFeedListener.onClickUserAvatar(viewHolder.getAbsoluteAdapterPosition()));

        //set user info
        // For example, level 3 with brushes 10 and 2 reads "Lv.3 R.B 10 G.B 2".
        String levelBrush = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", postsModel.userModel.level,
                postsModel.userModel.available_PRB, postsModel.userModel.available_PGB);

        viewHolder.txt_level.setText(levelBrush);
        // The name is shown through Utility.getUpperCaseString, whatever case the stored username
        // has.
        viewHolder.txt_username.setText(Utility.getUpperCaseString(postsModel.userModel.username));

        //view all comments
        viewHolder.img_allComment.setOnClickListener(v -> mMainFeedListener.onClickViewAllComment(viewHolder.getAbsoluteAdapterPosition(), true /*view All & send*/));
        // The text link passes false and the comment icon passes true, which lets the listener
        // tell plain viewing from viewing with the input ready.
        viewHolder.txt_viewAllComment.setOnClickListener(v -> mMainFeedListener.onClickViewAllComment(viewHolder.getAbsoluteAdapterPosition(), false));

        /*************** OnClick Send *********************************************************************************************************/
        viewHolder.img_sendComment.setOnClickListener(view -> {
            // The icon turns gray first, and only non-blank trimmed text is sent. Clearing the box
            // afterwards also fires the watcher, which disables the button until new text is
            // typed.
            viewHolder.img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
            if (!viewHolder.edt_comment.getText().toString().trim().equals(""))
                mMainFeedListener.onClickSendComment(viewHolder.edt_comment.getText().toString().trim(), viewHolder.getAbsoluteAdapterPosition());

            viewHolder.edt_comment.setText("");
            viewHolder.edt_comment.clearFocus();
        });

        //Enable the send button only while there is text
        if (viewHolder.commentWatcher != null) viewHolder.edt_comment.removeTextChangedListener(viewHolder.commentWatcher);
        // The previous bind's watcher was removed just above. Without that, every rebind of this
        // holder would stack another watcher on the same EditText.
        viewHolder.commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length above zero turns the icon green and enables the send button; an empty
                // box turns it gray and disables it.
                if (s.length() > 0) {
                    viewHolder.img_sendComment.setImageResource(R.drawable.icon_comment_send_green);
                    viewHolder.img_sendComment.setEnabled(true);
                } else {
                    viewHolder.img_sendComment.setImageResource(R.drawable.icon_comment_send_gray);
                    viewHolder.img_sendComment.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        };
        viewHolder.edt_comment.addTextChangedListener(viewHolder.commentWatcher);
        // Clearing after the watcher is attached starts the button gray and disabled, and drops
        // any draft typed while the holder showed another post.
        viewHolder.edt_comment.setText("");
        /*end*********************************************************************************************************************************/

        if (postsModel.isClickedFavorite) viewHolder.img_favorite.setImageResource(R.drawable.icon_star_selected);
        else viewHolder.img_favorite.setImageResource(R.drawable.icon_star_white);

        // The state passed is read from the model at click time, so the listener learns whether
        // the star was on before the tap.
        viewHolder.img_favorite.setOnClickListener(view ->
                mMainFeedListener.onClickFavorite(postsModel.isClickedFavorite, viewHolder.getAbsoluteAdapterPosition()));

        viewHolder.img_share.setOnClickListener(view -> mMainFeedListener.onClickShare(viewHolder.getAbsoluteAdapterPosition()));

        //Up Vote - Double click ( brush click, up Vote popup )
        if (postsModel.isUpVoted) {
            // An upvoted post shows the green icon with the count in the main colour; otherwise
            // the icon is white and the count uses the secondary colour.
            viewHolder.img_upVote.setImageResource(R.drawable.icon_upvote_green);
            viewHolder.txt_upVote.setTextColor(mContext.getColor(R.color.colorMain));
        } else {
            viewHolder.img_upVote.setImageResource(R.drawable.icon_upvote_white);
            viewHolder.txt_upVote.setTextColor(mContext.getColor(R.color.app_text_sub1));
        }

        // DoubleClick decides whether a tap is single or double: a single tap upvotes, and a
        // double tap opens the list of upvoting users.
        viewHolder.linear_upVote.setOnClickListener(new DoubleClick(new DoubleClickListener() {

            // Single-click is performed.
            @Override
            public void onSingleClick(View view) {
                MLog.h(TAG + ", onSingleClick");
                // Users cannot upvote their own posts.
                if (postsModel.userModel.id == currentUserId) return;
                // The icon scale animation from 0.6 to full size runs only after the self-vote
                // guard, so the user's own posts give no feedback on tap.
                Utility.scaleView(viewHolder.img_upVote, 0.6f, 1f, 300);
                mMainFeedListener.onClickUpVote(viewHolder.getAbsoluteAdapterPosition());

                // The count is recorded as it stood before the listener's update lands on the
                // model. The next bind compares against it to decide whether to animate.
                isUpvoteChanged = true;
                upvotedPost = postsModel;
                previousUpvoteValue = postsModel.upVoteAmount;
            }

            // Double-click is performed.
            @Override
            public void onDoubleClick(View view) {
                MLog.h(TAG + ", onDoubleClick**");
                // Unlike the single tap, a double tap has no own-post guard.
                mMainFeedListener.onClickUpvoteUserPopUp(viewHolder.getAbsoluteAdapterPosition());
            }
        }));

        //set Brush Count with number ani
        String brushAmount = String.format(Locale.KOREA, "%d %s", postsModel.upVoteAmount, mContext.getString(R.string.brushed));
        // This is consumed by the first bind after an upvote click. When that bind is the upvoted
        // post's row and the value changed, the count animates instead of showing brushAmount.
        // The flag is cleared either way, so later binds show the plain "N brushed" text.
        if (isUpvoteChanged) {
            // With a previous count of 12 and a new count of 13, the text counts from 12 to 13
            // over 1000 ms. The animated text is the bare number without the "brushed" suffix, and
            // it stays that way until this row is bound again.
            if (upvotedPost == postsModel && previousUpvoteValue != postsModel.upVoteAmount) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(previousUpvoteValue, postsModel.upVoteAmount);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(animation -> {
                    viewHolder.txt_upVote.setText(animation.getAnimatedValue().toString());
                });
                valueAnimator.start();
            } else {
                viewHolder.txt_upVote.setText(brushAmount);
            }
            isUpvoteChanged = false;
        } else {
            viewHolder.txt_upVote.setText(brushAmount);
        }

        //Asking help********************************
        if (postsModel.askingHelpModel != null) {
            // An open request gets the gray bubble and a closed one the yellow bubble, and the
            // reward goes through the same conversion as the prize.
            viewHolder.linear_helpReward.setVisibility(View.VISIBLE);
            if (!postsModel.askingHelpModel.isClosed)
                viewHolder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_gray));
            else
                viewHolder.linear_helpReward.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_bubble_square_yellow));
            viewHolder.txt_helpReward.setText(Utility.getConvertedValue(String.valueOf(postsModel.askingHelpModel.reward), false));
        } else viewHolder.linear_helpReward.setVisibility(View.GONE);
        // The help click is wired even when the reward bubble is hidden, so the row can still open
        // the help action.
        viewHolder.linear_help.setOnClickListener(view -> mMainFeedListener.onClickAskingHelp(viewHolder.getAbsoluteAdapterPosition()));

        // MEDIAS
        if (viewHolder.pageCallback != null) {
            // The previous post's page callback is detached so it can no longer resize this
            // recycled pager or change its counter.
            viewHolder.viewPager.unregisterOnPageChangeCallback(viewHolder.pageCallback);
            viewHolder.pageCallback = null;
        }
        // A post whose datatype is DT_TEXT hides the media area entirely. Other posts show it only
        // if they have at least one media item.
        if (!Utils.guardNull(postsModel.datatype).equals("DT_TEXT")) {
            if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
                MLog.h(TAG + ", postsModel.aryMedia 111");
                // On each page change the counter shows the one-based page over the total, for
                // example "2/3" on the second of three items, and a single item hides the counter.
                viewHolder.pageCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int currentPosition) {
                        super.onPageSelected(currentPosition);

                        if (postsModel.aryMedia.size() == 1)
                            viewHolder.txt_media.setVisibility(View.GONE);
                        else {
                            viewHolder.txt_media.setVisibility(View.VISIBLE);
                            String display = String.format(Locale.KOREA, "%d/%d", currentPosition + 1, postsModel.aryMedia.size());
                            viewHolder.txt_media.setText(display);
                        }

                        // the last video decides the pager height, otherwise the first media
                        int pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(0).width, postsModel.aryMedia.get(0).height);
                        for (int j = 0; j < postsModel.aryMedia.size(); j++) {
                            if (postsModel.aryMedia.get(j).mineType.equals("video/mp4"))
                                pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(j).width, postsModel.aryMedia.get(j).height);
                        }

                        // The pager is given the device width and the computed height, and its
                        // layout params are replaced on every page change.
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Constants.g_deviceWidth, pagerHeight);
                        viewHolder.viewPager.setLayoutParams(param);
                    }
                };
                viewHolder.viewPager.registerOnPageChangeCallback(viewHolder.pageCallback);
                MLog.h(TAG + ", postsModel.aryMedia 222");
                // Each bind builds a fresh pager adapter for this post with the bind-time
                // position, which needs mContext to be a FragmentActivity.
                viewHolder.viewPager.setAdapter(new ViewPagerAdapter((FragmentActivity)mContext, viewHolder, postsModel, viewHolder.getAbsoluteAdapterPosition()));
                viewHolder.relative_mainFeed.setVisibility(View.VISIBLE);
            } else {
                MLog.h(TAG + ", postsModel.aryMedia 222---1");
                viewHolder.relative_mainFeed.setVisibility(View.GONE);
            }
            MLog.h(TAG + ", postsModel.aryMedia=" + (postsModel.aryMedia == null ? 0 : postsModel.aryMedia.size()));
        } else {
            viewHolder.relative_mainFeed.setVisibility(View.GONE);
        }

        //place
        if (postsModel.placeModel == null) viewHolder.txt_place.setVisibility(View.GONE);
        else {
            // A place with an empty description hides the place line, and the description must be
            // non-null here.
            String detail = postsModel.placeModel.description;
            if (detail.length() > 0) {
                viewHolder.txt_place.setVisibility(View.VISIBLE);
                viewHolder.txt_place.setText(detail);
            } else {
                viewHolder.txt_place.setVisibility(View.GONE);
            }
        }
        // The place click is wired even when the line is hidden.
        viewHolder.txt_place.setOnClickListener(view -> mMainFeedListener.onClickPlace(viewHolder.getAbsoluteAdapterPosition()));

        //caption, attr
        bindCaption(viewHolder.txt_attr, postsModel);

        //set tags
        if (postsModel.aryTags != null && postsModel.aryTags.size() > 0) {
            // Each tag gets a "#" in front, so "cat" becomes "#cat", and that prefixed text is
            // what onClickTag receives.
            ArrayList<String> tempTags = new ArrayList<>();
            for (int k = 0; k < postsModel.aryTags.size(); k++) {
                tempTags.add(String.format("#%s", postsModel.aryTags.get(k)));
            }
            viewHolder.tagContainerLayout.setVisibility(View.VISIBLE);
            viewHolder.tagContainerLayout.setTags(tempTags);
            viewHolder.tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int mPosition, String text) {
                    mMainFeedListener.onClickTag(text, viewHolder.getAbsoluteAdapterPosition());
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
            // Posts without tags hide the container, so a recycled holder does not show the
            // previous post's tags.
            viewHolder.tagContainerLayout.setVisibility(View.GONE);
        }

        // Comments display
        if (postsModel.commentsCount > 0) {
            // The "view all" link appears only above Globals.MaxCommentDirectDisplayCount, while
            // creatingCommentView caps its own preview with a literal 4.
            if (postsModel.commentsCount > Globals.MaxCommentDirectDisplayCount) {
                viewHolder.txt_viewAllComment.setVisibility(View.VISIBLE);
                viewHolder.txt_viewAllComment.setText(String.format(Locale.KOREA, "%s %d %s", mContext.getString(R.string.view_all), postsModel.commentsCount, mContext.getString(R.string.comments)));
            } else viewHolder.txt_viewAllComment.setVisibility(View.GONE);
            // The preview is built only when commentsCount is positive, but how many rows it draws
            // depends on the size of aryComments.
            creatingCommentView(viewHolder.linear_itemComment, postsModel);
        }

        //Comment
        if (mAryComments != null && viewHolder.getAbsoluteAdapterPosition() >= 0 && viewHolder.getAbsoluteAdapterPosition() < mAryComments.size()
                && mAryComments.get(viewHolder.getAbsoluteAdapterPosition()) == 0) {
            // Four seconds after binding, a row whose flag is still 0 reveals its input bar if
            // scrolling state is set and the row is the current list item or the one after it.
            // With g_currentListItem at 5, rows 5 and 6 qualify. The first test uses the live
            // adapter position and the second uses the bind-time position.
            new Handler().postDelayed(() -> {
                if ((Constants.g_isScrollState && Constants.g_currentListItem == viewHolder.getAbsoluteAdapterPosition())
                        || (Constants.g_isScrollState && (Constants.g_currentListItem + 1) == position)) {
                    if (mAryComments != null && viewHolder.getAbsoluteAdapterPosition() >= 0 && viewHolder.getAbsoluteAdapterPosition() < mAryComments.size()
                            && mAryComments.get(viewHolder.getAbsoluteAdapterPosition()) == 0)
                        mAryComments.set(viewHolder.getAbsoluteAdapterPosition(), 1);

                    // The bar grows from 0 to 44 over 300 ms. At 350 ms, just after the animation,
                    // its params become MATCH_PARENT by WRAP_CONTENT so it takes its natural
                    // height.
                    if (viewHolder.linear_comment.getVisibility() == View.GONE) {
                        viewHolder.linear_comment.setVisibility(View.VISIBLE);
                        Utility.ViewAnimation(viewHolder.linear_comment, 0, 44, 300);

                        new Handler().postDelayed(() -> {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            viewHolder.linear_comment.setLayoutParams(layoutParams);
                            viewHolder.linear_comment.requestLayout();
                        }, 350);
                    }
                }
            }, 4000);
        } else viewHolder.linear_comment.setVisibility(View.VISIBLE);

        //Add impression using database, not the server, after 4 seconds
        new Handler().postDelayed(() -> {
            // After four seconds the holder may show another post or the list may have changed, so
            // the impression is recorded only if this position still holds the same post object.
            int currentPos = viewHolder.getAbsoluteAdapterPosition();
            if (currentPos < 0 || currentPos >= mAryPosts.size() || mAryPosts.get(currentPos) != postsModel) return;
            if ((Constants.g_isScrollState && (Constants.g_currentListItem == viewHolder.getAbsoluteAdapterPosition()))
                    || (Constants.g_isScrollState && ((Constants.g_currentListItem + 1) == viewHolder.getAbsoluteAdapterPosition()))) {

                // A post without a promotion records -1 as its promotion id. The impression is
                // stored in the local database through Utility, not sent from here.
                int promotionId = (postsModel.promotionModel == null ? -1 : postsModel.promotionModel.id);
                ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id,
                        promotionId, 0, "impression");
                //insert to DB.
                Utility.saveImpressionToSql(mContext, impressionModel);
            }
        }, 4000);

        //display time
        if (!Utils.isEmpty(postsModel.createdAt)) {
            // The relative time is written only when createdAt is non-empty; otherwise the label
            // keeps its earlier text.
            viewHolder.txt_date.setText(Utility.getTimeAgo(postsModel.createdAt));
        }

        //display AI
        int finalScore = 0;
        // Only a positive server score is used; a missing or non-positive score leaves finalScore
        // at 0.
        if (postsModel.evaluateModel != null && postsModel.evaluateModel.finalScore > 0) {
            finalScore = postsModel.evaluateModel.finalScore;
            MLog.h(TAG + ", server finalScore=" + postsModel.evaluateModel.finalScore);
        }
        if (finalScore < 0) finalScore = 0;

        // Each ten points add a bar, filling from txt_ailevel10 upward. A score of 57 gives level
        // 5, which shows bars 5 to 10, six in all, and level n from 1 to 8 shows n+1 bars.
        int ailevel = finalScore / 10;
        // The score icon is shown on every bound post, even with a score of 0.
        viewHolder.img_ailevel.setVisibility(View.VISIBLE);
        // Scores from 1 to 9 show only bar 10, and a score of 0 shows no bars.
        if (ailevel == 0) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.GONE);
            viewHolder.txt_ailevel6.setVisibility(View.GONE);
            viewHolder.txt_ailevel7.setVisibility(View.GONE);
            viewHolder.txt_ailevel8.setVisibility(View.GONE);
            viewHolder.txt_ailevel9.setVisibility(View.GONE);
            viewHolder.txt_ailevel10.setVisibility(finalScore > 0 ? View.VISIBLE : View.GONE);
        } else if (ailevel == 1) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.GONE);
            viewHolder.txt_ailevel6.setVisibility(View.GONE);
            viewHolder.txt_ailevel7.setVisibility(View.GONE);
            viewHolder.txt_ailevel8.setVisibility(View.GONE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 2) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.GONE);
            viewHolder.txt_ailevel6.setVisibility(View.GONE);
            viewHolder.txt_ailevel7.setVisibility(View.GONE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 3) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.GONE);
            viewHolder.txt_ailevel6.setVisibility(View.GONE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 4) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.GONE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 5) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.GONE);
            viewHolder.txt_ailevel5.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 6) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.GONE);
            viewHolder.txt_ailevel4.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel5.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 7) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.GONE);
            viewHolder.txt_ailevel3.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel4.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel5.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else if (ailevel == 8) {
            viewHolder.txt_ailevel1.setVisibility(View.GONE);
            viewHolder.txt_ailevel2.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel3.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel4.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel5.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        } else {
            // Level 9 and above, a score of 90 or more, shows all ten bars.
            viewHolder.txt_ailevel1.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel2.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel3.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel4.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel5.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel6.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel7.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel8.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel9.setVisibility(View.VISIBLE);
            viewHolder.txt_ailevel10.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so this needs mAryPosts to be non-null even though the bind
        // guards against null.
        return mAryPosts.size();
    }


    @Override
    public long getItemId(int position) {
        // The post's server id serves as the item id, and this assumes the position is within the
        // list.
        return mAryPosts.get(position).id;
    }

    //Adapter Clear
    public void clear() {
        // All items are removed in place from the shared list, and the removed range is reported
        // so RecyclerView can animate it. An empty list makes no change and sends no notification.
        final int size = mAryPosts.size();
        if (size > 0) {
            mAryPosts.subList(0, size).clear();
            //remove item list
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Caches each row's views, looked up once when the row is inflated. It also keeps the per-row
     * listener objects so the next bind can detach them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_user, img_diamond, img_moreAction, img_upVote, img_commentUser, img_cara;
        TextView txt_userEmo, txt_username, txt_userPrizeAmount, txt_level, txt_follow, txt_media, txt_promotion;
        TextView txt_promotionStatue, txt_viewEngage, txt_title, txt_leftDate, txt_fundingActionType, txt_goodsPrice, txt_goodsSales, txt_goodsPurchase;
        TextView txt_goodsType, txt_commercePrice, txt_commerceSales, txt_commerceStatus, txt_commerceValue, txt_commerceError;
        TextView txt_upVote, txt_postPrizeAmount, txt_helpReward, txt_place, txt_attr, txt_viewAllComment, txt_date, txt_CommentUserEmo;

        LinearLayout linear_promotion, linear_promotionCreate, linear_charity, linear_showCharity, linear_goods, linear_digitalGoods, linear_help, linear_helpReward
                , linear_itemComment, linear_comment;
        RelativeLayout relative_mainFeed;
        ViewPager2 viewPager;
        /**
         * This is the callback registered by the last bind, and it is null when that post had no
         * media or after it was detached.
         */
        ViewPager2.OnPageChangeCallback pageCallback;
        Button btn_promote;

        ImageButton img_allComment, img_favorite, img_share, img_sendComment;
        TagContainerLayout tagContainerLayout;
        EditText edt_comment;
        /**
         * This is the watcher attached by the last bind; the next bind removes it before adding
         * its own.
         */
        TextWatcher commentWatcher;
        LinearLayout linear_upVote;

        ImageView img_ailevel;
        TextView txt_ailevel1;
        TextView txt_ailevel2;
        TextView txt_ailevel3;
        TextView txt_ailevel4;
        TextView txt_ailevel5;
        TextView txt_ailevel6;
        TextView txt_ailevel7;
        TextView txt_ailevel8;
        TextView txt_ailevel9;
        TextView txt_ailevel10;


        /**
         * Every view is looked up once here, and binds reuse these references for every post the
         * holder later shows.
         */
        ViewHolder(View itemView) {
            super(itemView);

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
            txt_ailevel1 = itemView.findViewById(R.id.txt_ailevel1);
            txt_ailevel2 = itemView.findViewById(R.id.txt_ailevel2);
            txt_ailevel3 = itemView.findViewById(R.id.txt_ailevel3);
            txt_ailevel4 = itemView.findViewById(R.id.txt_ailevel4);
            txt_ailevel5 = itemView.findViewById(R.id.txt_ailevel5);
            txt_ailevel6 = itemView.findViewById(R.id.txt_ailevel6);
            txt_ailevel7 = itemView.findViewById(R.id.txt_ailevel7);
            txt_ailevel8 = itemView.findViewById(R.id.txt_ailevel8);
            txt_ailevel9 = itemView.findViewById(R.id.txt_ailevel9);
            txt_ailevel10 = itemView.findViewById(R.id.txt_ailevel10);
        }
    }

    /**
     * Shows a post's caption in txt_attr, cut to its first lines (or characters) with a "more" link
     * that expands it; the home feed's rows show theirs the same way.
     */
    public void bindCaption(final TextView txt_attr, final PostsModel postsModel) {
        if (Utils.isEmpty(postsModel.caption)) {
            txt_attr.setVisibility(View.GONE);
        } else {
            txt_attr.setVisibility(View.VISIBLE);
            // isClickedMore lives on the model, so an expanded caption stays expanded when the row
            // is rebound or scrolled back into view.
            if (postsModel.isClickedMore) {
                txt_attr.setText(postsModel.caption);
            } else {
                //caption View All
                if (Utils.guardNull(postsModel.datatype).equals("DT_TEXT") || postsModel.aryMedia == null || postsModel.aryMedia.size() <= 0) {
                    // Posts shown as text, or without media, are cut by line count first and then
                    // by character count. Posts with media are cut at the first line break or by a
                    // separate character limit.
                    String[] limitLine = postsModel.caption.split("\n");
                    if (limitLine != null && limitLine.length > Constants.MAX_TEXT_CAPTION_LINE_CNT) {
                        MLog.h(TAG + ", 222 =" + limitLine.length + ", MAX_CAPTION_DISPLAY_LINE_COUNT=4");
                        String limitDisplay = "";
                        // The first MAX_TEXT_CAPTION_LINE_CNT lines are joined with newlines, and
                        // the rest are hidden behind the link.
                        for (int i = 0; i < Constants.MAX_TEXT_CAPTION_LINE_CNT; i++) {
                            if (i != 0) limitDisplay += "\n";
                            limitDisplay += limitLine[i];
                        }

                        // The clickable range runs from the end of the cut text to the end of the
                        // link, covering the space as well. For "abc" with a four-letter link word
                        // the text is "abc more", and the span covers indexes 3 to 8.
                        SpannableString spanAttr = new SpannableString(limitDisplay + " " + mContext.getString(R.string.more_attr));
                        spanAttr.setSpan(new ClickableSpan() {
                                             @Override
                                             public void onClick(View widget) {
                                                 // Tapping replaces the text with the full caption
                                                 // and records the expansion on the model for later
                                                 // binds.
                                                 postsModel.isClickedMore = true;
                                                 txt_attr.setText(postsModel.caption);
                                             }

                                             @Override
                                             public void updateDrawState(TextPaint ds) {
                                                 super.updateDrawState(ds);
                                                 ds.setUnderlineText(false);
                                                 ds.setColor(mContext.getColor(R.color.pink_swan));
                                             }
                                         }, limitDisplay.length(), limitDisplay.length() + 1 + mContext.getString(R.string.more_attr).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txt_attr.setText(spanAttr);
                        // The movement method is what lets a ClickableSpan inside a TextView
                        // receive taps.
                        txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (postsModel.caption.length() > Constants.MAX_TEXT_CAPTION_CHAR_CNT) {
                        MLog.h(TAG + ", 555 =" + postsModel.caption.length() + ", MAX_CAPTION_DISPLAY_STRING_COUNT=120");
                        String limitDisplay = postsModel.caption.substring(0, Constants.MAX_TEXT_CAPTION_CHAR_CNT);
                        SpannableString spanAttr = new SpannableString(limitDisplay + " " + mContext.getString(R.string.more_attr));

                        spanAttr.setSpan(new ClickableSpan() {
                                             @Override
                                             public void onClick(View widget) {
                                                 postsModel.isClickedMore = true;
                                                 txt_attr.setText(postsModel.caption);
                                             }

                                             @Override
                                             public void updateDrawState(TextPaint ds) {
                                                 super.updateDrawState(ds);
                                                 ds.setUnderlineText(false);
                                                 ds.setColor(mContext.getColor(R.color.pink_swan));
                                             }
                                         }, Constants.MAX_TEXT_CAPTION_CHAR_CNT, limitDisplay.length() + 1 + mContext.getString(R.string.more_attr).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        txt_attr.setText(spanAttr);
                        txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        MLog.h(TAG + ", 666");
                        // A short caption is shown whole, with no link.
                        txt_attr.setText(postsModel.caption);
                    }

                } else {
                    // On media posts any line break folds the caption to its first line plus the
                    // link, however short the caption is. A caption starting with a newline has an
                    // empty first piece, so only " more" shows.
                    if (postsModel.caption.contains("\n")) {
                        String captionFirstLineSub[] = postsModel.caption.split("\n");

                        // A caption made only of newlines splits into an empty array, so this
                        // check skips it and the text view keeps its earlier content.
                        if (captionFirstLineSub != null && captionFirstLineSub.length > 0) {
                            SpannableString spannableString = new SpannableString(captionFirstLineSub[0] + " " + mContext.getString(R.string.more_attr));
                            spannableString.setSpan(new ClickableSpan() {
                                                        @Override
                                                        public void onClick(View widget) {
                                                            postsModel.isClickedMore = true;
                                                            txt_attr.setText(postsModel.caption);
                                                        }

                                                        @Override
                                                        public void updateDrawState(TextPaint ds) {
                                                            super.updateDrawState(ds);
                                                            ds.setUnderlineText(false);
                                                            ds.setColor(mContext.getColor(R.color.pink_swan));
                                                        }
                                                    }, captionFirstLineSub[0].length(), captionFirstLineSub[0].length() + 1 + mContext.getString(R.string.more_attr).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            txt_attr.setText(spannableString);
                            txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else if (postsModel.caption.length() > Constants.MAX_CAPTION_CHAR_CNT) {
                        String limitDisplay = postsModel.caption.substring(0, Constants.MAX_CAPTION_CHAR_CNT);
                        SpannableString spanAttr = new SpannableString(limitDisplay + " " + mContext.getString(R.string.more_attr));

                        spanAttr.setSpan(new ClickableSpan() {
                                             @Override
                                             public void onClick(View widget) {
                                                 postsModel.isClickedMore = true;
                                                 txt_attr.setText(postsModel.caption);
                                             }

                                             @Override
                                             public void updateDrawState(TextPaint ds) {
                                                 super.updateDrawState(ds);
                                                 ds.setUnderlineText(false);
                                                 ds.setColor(mContext.getColor(R.color.pink_swan));
                                             }
                                         }, Constants.MAX_CAPTION_CHAR_CNT, limitDisplay.length() + 1 + mContext.getString(R.string.more_attr).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        txt_attr.setText(spanAttr);
                        txt_attr.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // A single-line caption within the limit is shown whole.
                        txt_attr.setText(postsModel.caption);
                    }
                }
            }
        }
    }

    /**
     * Adds up to 4 top-level comments of the post, each with all its replies indented under a thin
     * divider. A post with 6 comments shows the first 4. The home feed's ListView adapter draws
     * the comments of the same card through this too.
     */
    public void creatingCommentView(LinearLayout addView, PostsModel postsModel) {
        // The count comes from aryComments, which must be non-null, and is capped at 4.
        int maxCommentDirectionDisplayCount = Math.min(postsModel.aryComments.size(), 4);
        for (int i = 0; i < maxCommentDirectionDisplayCount; i++) {
            final CommentsModel comment = postsModel.aryComments.get(i);
            // Each line reads "user1 : body", with only the username range, 0 to 5 in this
            // example, made bold and coloured.
            String secondLine = " : " + comment.body;
            String concatStr = comment.userModel.username + secondLine;

            Spannable sBuilder = new SpannableString(concatStr);
            sBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.app_text_sub2)), 0, comment.userModel.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this top gap of 10 does not scale with screen density.
            layoutParams.setMargins(0, 10, 0, 0);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(mContext.getColor(R.color.app_text_sub2));
            textView.setText(sBuilder, TextView.BufferType.SPANNABLE);
            textView.setTextSize(12.f);
            // Tapping anywhere on a comment line passes that comment's user, not the post's
            // author, to the listener.
            textView.setOnClickListener(v -> mMainFeedListener.onClickCommentUserAvatar(comment.userModel));
            addView.addView(textView);

            //Creating Reply View **************************************************
            if (comment.replyAry != null && comment.replyAry.size() > 0) {
                //creating reply linear view
                LinearLayout linearComment = new LinearLayout(mContext);
                // The reply block is a horizontal row, the default orientation, holding a divider
                // and then a vertical column of replies. It is indented 20 pixels from the comment
                // above.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(20, 5, 0, 0);
                linearComment.setLayoutParams(linearParams);
                addView.addView(linearComment);

                //creating divider line
                View divider = new View(mContext);
                // The divider is 1 dp wide, converted to pixels, and matches the row's height so
                // it runs alongside the whole reply column.
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(Utility.dpToPx(1.0f), LinearLayout.LayoutParams.MATCH_PARENT);
                dividerParams.setMargins(0, 5, 0, 5);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                linearComment.addView(divider);

                //creating Column direction
                LinearLayout addViewReply = new LinearLayout(mContext);
                LinearLayout.LayoutParams layoutParamsReply = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsReply.setMargins(10, 0, 0, 0);
                addViewReply.setOrientation(LinearLayout.VERTICAL);
                addViewReply.setLayoutParams(layoutParamsReply);
                linearComment.addView(addViewReply);

                //creating textview for each reply
                for (int j = 0; j < comment.replyAry.size(); j++) {
                    final CommentReplyModel subComment = comment.replyAry.get(j);
                    String secondLineSub = " : " + subComment.body;
                    String concatStrSub = subComment.user.username + secondLineSub;

                    Spannable sBuilderSub = new SpannableString(concatStrSub);
                    sBuilderSub.setSpan(new StyleSpan(Typeface.BOLD), 0, subComment.user.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Reply usernames use the main text colour, while top-level usernames use the
                    // secondary colour.
                    sBuilderSub.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.app_text_main)), 0, subComment.user.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView textViewSub = new TextView(mContext);
                    LinearLayout.LayoutParams layoutParamsSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewSub.setLayoutParams(layoutParamsSub);
                    textViewSub.setTextColor(mContext.getColor(R.color.grey_7c7c7c));
                    textViewSub.setText(sBuilderSub, TextView.BufferType.SPANNABLE);
                    textViewSub.setTextSize(12.f);
                    // A reply's click passes the reply author's user model.
                    textViewSub.setOnClickListener(v -> mMainFeedListener.onClickCommentUserAvatar(subComment.user));

                    addViewReply.addView(textViewSub);
                }
            }
        }
    }

    // This is the adapter for the slider of media contents.
    private class ViewPagerAdapter extends FragmentStateAdapter {
        /**
         * These are captured at bind time; each fragment receives the holder, the post and the row
         * position from here.
         */
        ViewHolder viewHolder;
        PostsModel postsModel;
        int postPosition;

        // Constructor
        ViewPagerAdapter(FragmentActivity fragmentActivity, ViewHolder viewHolder, PostsModel postsModel, int position) {
            super(fragmentActivity);
            MLog.h(TAG + ", postsModel.aryMedia 333");
            this.viewHolder = viewHolder;
            this.postsModel = postsModel;
            this.postPosition = position;
        }

        @Override
        public Fragment createFragment(int position) {
            if (postsModel == null && postsModel.aryMedia == null && postsModel.aryMedia.size() > 0) {
                MLog.h(TAG + ", postsModel.aryMedia 444-0");
                return new PostViewPager(mContext, viewHolder, mMainFeedListener, postsModel, postPosition, position, 0);
            }

            MLog.h(TAG + ", postsModel.aryMedia 444-1");
            // Uses the same height rule as the page callback, where the last video in the list
            // wins and otherwise the first item sets the height. The result goes to each fragment.
            int pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(0).width, postsModel.aryMedia.get(0).height);
            for (int j = 0; j < postsModel.aryMedia.size(); j++) {
                if (postsModel.aryMedia.get(j).mineType.equals("video/mp4"))
                    pagerHeight = (int) Utility.getImageViewHeight(postsModel.aryMedia.get(j).width, postsModel.aryMedia.get(j).height);
            }

            MLog.h(TAG + ", postsModel.aryMedia 555. height=" + pagerHeight + ", position=" + position);
            // Each page gets its own PostViewPager with the row position, its page index and the
            // shared height.
            return new PostViewPager(mContext, viewHolder, mMainFeedListener, postsModel, postPosition, position, pagerHeight);
        }

        @Override
        public int getItemCount() {
            // A post with no media list yields an empty pager.
            return postsModel.aryMedia == null ? 0 : postsModel.aryMedia.size();
        }
    }
}
