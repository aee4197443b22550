/*
 * Shows a funding post's details in a bottom sheet: a type-specific mark and supporter label,
 * raised and goal amounts with a percent, start and end dates, team info, reward tiers and a
 * campaign status panel. The constructor stores the context, post and setting flag, onCreateView
 * binds every view and calls initData, which fills the sheet and then calls fundingStatus last.
 * The join button hands the post to the photo picker through static globals. The donate button
 * either opens the donate screen or, in setting mode, confirms and posts a close-funding request
 * whose reply comes back through the RequestListener callbacks. onResume closes the sheet when the
 * shared Constants.isFundingDonatePaid flag is set.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountDonateActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundingDetailBottomSheetDialog extends BottomSheetDialogFragment implements RequestListener, View.OnClickListener {
    public static final String TAG = "pbbFundingDetailBottomSheetDialog";

    /**
     * Used for resources, preferences and starting activities. onClick casts it to Activity and
     * failed casts it to AppCompatActivity, so it must be an AppCompatActivity.
     */
    Context                     mContext;
    PostsModel                  mPostModel;
    /**
     * Setting mode shows the status panel and turns the donate button into a close-campaign
     * action. Otherwise the button opens the donate screen.
     */
    boolean                     mIsSetting;

    TextView                    txt_title, txt_funding_info, txt_teamName, txt_members, txt_supporters;
    TextView                    txt_raised, txt_current_amount, txt_goal, txt_startDate, txt_endDate;
    TextView                    txt_super, txt_super_amount, txt_super_limit;
    TextView                    txt_early, txt_early_amount, txt_early_limit;
    TextView                    txt_regular, txt_regular_amount, txt_regular_limit;

    TextView                    txt_initial_goal, txt_funds_raised, txt_raised_percent, txt_ended_date, txt_funding_status_detail;
    ImageView                   img_mark, img_funding_status;
    LinearLayout                linear_teamInfo, linear_amounts;
    LinearLayout                linear_super, linear_early, linear_regular;
    LinearLayout                linear_funding_status;
    ProgressBar                 progressbar_goal, progressbar_date;
    Button                      btn_fundingJoin, btn_donate;

    /**
     * This constructor is the only way the post and context get set. Nothing is saved into
     * arguments.
     */
    public FundingDetailBottomSheetDialog(Context context, PostsModel postModel, boolean isSetting) {
        mContext = context;
        mPostModel = postModel;
        mIsSetting = isSetting;
    }

    /**
     * Leaves mPostModel null, so onCreate dismisses a sheet built this way.
     */
    public FundingDetailBottomSheetDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no post to show, so it closes.
        if (mPostModel == null)
            dismiss();
    }

    /**
     * Every field initData touches is bound above the initData call. Moving that call earlier
     * would leave those fields null.
     */
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_funding_bottomsheet, container, false);

        txt_title = view.findViewById(R.id.txt_title);
        txt_funding_info = view.findViewById(R.id.txt_funding_info);
        txt_teamName = view.findViewById(R.id.txt_teamName);
        txt_members = view.findViewById(R.id.txt_members);
        txt_supporters = view.findViewById(R.id.txt_supporters);
        txt_raised = view.findViewById(R.id.txt_raised);
        txt_current_amount = view.findViewById(R.id.txt_current_amount);
        txt_goal = view.findViewById(R.id.txt_goal);
        txt_startDate = view.findViewById(R.id.txt_startDate);
        txt_endDate = view.findViewById(R.id.txt_endDate);
        txt_super = view.findViewById(R.id.txt_super);
        txt_super_amount = view.findViewById(R.id.txt_super_amount);
        txt_super_limit = view.findViewById(R.id.txt_super_limit);
        txt_early = view.findViewById(R.id.txt_early);
        txt_early_amount = view.findViewById(R.id.txt_early_amount);
        txt_early_limit = view.findViewById(R.id.txt_early_limit);
        txt_regular = view.findViewById(R.id.txt_regular);
        txt_regular_amount = view.findViewById(R.id.txt_regular_amount);
        txt_regular_limit = view.findViewById(R.id.txt_regular_limit);
        txt_initial_goal = view.findViewById(R.id.txt_initial_goal);
        txt_funds_raised = view.findViewById(R.id.txt_funds_raised);
        txt_raised_percent = view.findViewById(R.id.txt_raised_percent);
        txt_ended_date = view.findViewById(R.id.txt_ended_date);
        txt_funding_status_detail = view.findViewById(R.id.txt_funding_status_detail);
        img_mark = view.findViewById(R.id.img_mark);
        img_funding_status = view.findViewById(R.id.img_funding_status);
        linear_teamInfo = view.findViewById(R.id.linear_teamInfo);
        linear_amounts = view.findViewById(R.id.linear_amounts);
        linear_super = view.findViewById(R.id.linear_super);
        // The three tier rows and the two buttons all route to onClick. Only the two buttons are
        // matched there.
        linear_super.setOnClickListener(this);
        linear_early = view.findViewById(R.id.linear_early);
        linear_early.setOnClickListener(this);
        linear_regular = view.findViewById(R.id.linear_regular);
        linear_regular.setOnClickListener(this);
        linear_funding_status = view.findViewById(R.id.linear_funding_status);
        progressbar_goal = view.findViewById(R.id.progressbar_goal);
        progressbar_date = view.findViewById(R.id.progressbar_date);

        btn_fundingJoin = view.findViewById(R.id.btn_fundingJoin);
        btn_fundingJoin.setOnClickListener(this);

        btn_donate = view.findViewById(R.id.btn_donate);
        btn_donate.setOnClickListener(this);

        // Must run after all findViewById calls, because initData and fundingStatus write to
        // almost every bound view.
        initData(mPostModel);

        return view;
    }

    /**
     * postModel.type must be non-null, since a switch on a null String throws. A type other than
     * the three cases leaves the mark, tier list visibility and supporters text as the layout has
     * them.
     */
    private void initData(PostsModel postModel) {
        switch(postModel.type) {
            case "funding_crowd":
                img_mark.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_funding_mark_noreward_green));
                linear_amounts.setVisibility(View.GONE);
                txt_supporters.setText(String.format(Locale.KOREA, "%d %s", postModel.fundingModel.donators, mContext.getResources().getString(R.string.contributors)));
                break;
            case "funding_reward_crowd":
                img_mark.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_funding_mark_hasreward_green));
                linear_amounts.setVisibility(View.VISIBLE);
                txt_supporters.setText(String.format(Locale.KOREA, "%d %s", postModel.fundingModel.donators, mContext.getResources().getString(R.string.backers)));
                // If any of the three rewards is missing, the tier list is hidden. Otherwise the
                // first active tier is highlighted, checked in the order regular, super, early.
                // For example, with regular and super both active, selectAmount(2) runs. If none
                // is active, selectAmount is not called and the tier texts keep their layout
                // values.
                if (postModel.fundingModel.regularReward == null || postModel.fundingModel.superReward == null || postModel.fundingModel.earlyReward == null)
                    linear_amounts.setVisibility(View.GONE);
                else {
                    if(postModel.fundingModel.regularReward.isActive)
                        selectAmount(2);
                    else if(postModel.fundingModel.superReward.isActive)
                        selectAmount(0);
                    else if(postModel.fundingModel.earlyReward.isActive)
                        selectAmount(1);
                }
                break;
            case "funding_charity":
                img_mark.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_charity_mark_green));
                linear_amounts.setVisibility(View.GONE);
                txt_supporters.setText(String.format(Locale.KOREA, "%d %s", postModel.fundingModel.donators, mContext.getResources().getString(R.string.donators)));
                break;
        }

        // The rest of initData runs for every type and assumes fundingModel and its campaignModel
        // are present.
        txt_title.setText(postModel.fundingModel.campaignModel.title);
        txt_funding_info.setText(postModel.fundingModel.tags);
        txt_current_amount.setText(String.format(Locale.KOREA, "%d %s", postModel.fundingModel.campaignModel.raised, mContext.getString(R.string.pib)));
        txt_goal.setText(String.format(Locale.KOREA, "%d %s", postModel.fundingModel.campaignModel.goal, mContext.getString(R.string.pib)));
        // Percent comes from processLength(goal, raised), truncated by the int cast. For example,
        // goal 300 and raised 100 give 33.33, shown as "33 %". The %% prints a literal percent
        // sign.
        txt_raised.setText(String.format(Locale.KOREA, "%d %%", (int)processLength(postModel.fundingModel.campaignModel.goal, postModel.fundingModel.campaignModel.raised)));
        // startDate is parsed with the ISO-style UTC pattern and re-printed as month, day and
        // year.
        txt_startDate.setText(String.format("%s %s", mContext.getString(R.string.started), Utility.getTypeFromDate(postModel.fundingModel.startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM d, yyyy")));
        // The days-left number is the size of the list Utility.getDates returns between today and
        // endDate.
        txt_endDate.setText(String.format("%s(d-%s)", mContext.getString(R.string.end_date), Utility.getDates(Utility.getCurrentDate(), postModel.fundingModel.endDate).size()));

        // The goal bar is scaled in the same units as the amounts, so progress equals raised out
        // of goal.
        progressbar_goal.setMax(postModel.fundingModel.campaignModel.goal);
        progressbar_goal.setProgress(postModel.fundingModel.campaignModel.raised);
        // The date bar has a fixed maximum of 31. Progress is the count of dates from startDate to
        // today, and ProgressBar clamps anything past 31 to a full bar.
        progressbar_date.setMax(31);
        progressbar_date.setProgress(Utility.getDates(postModel.fundingModel.startDate, Utility.getCurrentDate()).size());

        // Team info shows only when a teamModel exists. Members are shown as the plain count.
        if(postModel.fundingModel.teamModel != null) {
            linear_teamInfo.setVisibility(View.VISIBLE);
            txt_teamName.setText(postModel.fundingModel.teamModel.name);
            txt_members.setText(String.valueOf(postModel.fundingModel.teamModel.cntMembers));
        } else
            linear_teamInfo.setVisibility(View.GONE);

        // The owner is detected by matching the post author's username with the "username" stored
        // in preferences. For the owner, the donate button is GONE when the tier list is hidden,
        // and INVISIBLE (keeping its space) when the tier list is shown.
        if(postModel.userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {
            if(linear_amounts.getVisibility() == View.GONE) {
                btn_donate.setVisibility(View.GONE);
            } else
                btn_donate.setVisibility(View.INVISIBLE);
        } else
            btn_donate.setVisibility(View.VISIBLE);

        // Called last because it may override the donate button visibility set just above. It also
        // reads linear_amounts visibility, which must already be final.
        fundingStatus(mIsSetting);
    }

    /**
     * Prices for all three tiers are always written. Tiers are ordered super, early, regular. The
     * selected tier shows its remaining count, tiers before it are labelled sold out, and the
     * tiers after it show only their limit. Each branch recolours all nine texts, so exactly one
     * row carries the highlight background. Flag 3 clears every highlight, and a flag outside 0 to
     * 3 sets prices only.
     */
    private void selectAmount(int flag) { // 0: super, 1: early, 2: regular
        txt_super_amount.setText(String.format(Locale.KOREA, "%d %s", mPostModel.fundingModel.superReward.price, mContext.getString(R.string.pib)));
        txt_early_amount.setText(String.format(Locale.KOREA, "%d %s", mPostModel.fundingModel.earlyReward.price, mContext.getString(R.string.pib)));
        txt_regular_amount.setText(String.format(Locale.KOREA, "%d %s", mPostModel.fundingModel.regularReward.price, mContext.getString(R.string.pib)));

        if(flag == 0) {
            // Super selected: super shows its limit and the count left, early shows only its
            // limit, regular reads unlimited.
            txt_super_limit.setText(String.format(Locale.KOREA, "%s %d (%d %s)", mContext.getString(R.string.limited), mPostModel.fundingModel.superReward.amount, mPostModel.fundingModel.superReward.left, mContext.getString(R.string.left_lowercase)));
            txt_early_limit.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.limited), mPostModel.fundingModel.earlyReward.amount));
            txt_regular_limit.setText(mContext.getString(R.string.unlimited));

            linear_super.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_10_colormainn_1));
            linear_early.setBackground(null);
            linear_regular.setBackground(null);

            txt_super.setTextColor(mContext.getColor(R.color.colorMain));
            txt_super_amount.setTextColor(mContext.getColor(R.color.colorMain));
            txt_super_limit.setTextColor(mContext.getColor(R.color.colorMain));
            txt_early.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_limit.setTextColor(mContext.getColor(R.color.grey_808080));
        } else if(flag == 1) {
            // Early selected: super is marked sold out, and early shows its limit with the count
            // left.
            txt_super_limit.setText(String.format(Locale.KOREA, "%s %d (%s)", mContext.getString(R.string.limited), mPostModel.fundingModel.superReward.amount, mContext.getString(R.string.sold_out)));
            txt_early_limit.setText(String.format(Locale.KOREA, "%s %d (%d %s)", mContext.getString(R.string.limited), mPostModel.fundingModel.earlyReward.amount, mPostModel.fundingModel.earlyReward.left, mContext.getString(R.string.left_lowercase)));
            txt_regular_limit.setText(mContext.getString(R.string.unlimited));

            linear_super.setBackground(null);
            linear_early.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_10_colormainn_1));
            linear_regular.setBackground(null);

            txt_super.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early.setTextColor(mContext.getColor(R.color.colorMain));
            txt_early_amount.setTextColor(mContext.getColor(R.color.colorMain));
            txt_early_limit.setTextColor(mContext.getColor(R.color.colorMain));
            txt_regular.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_limit.setTextColor(mContext.getColor(R.color.grey_808080));
        } else if(flag == 2) {
            // Regular selected: super and early are both marked sold out. Regular shows unlimited
            // together with its left value, labelled as pledged.
            txt_super_limit.setText(String.format(Locale.KOREA, "%s %d (%s)", mContext.getString(R.string.limited), mPostModel.fundingModel.superReward.amount, mContext.getString(R.string.sold_out)));
            txt_early_limit.setText(String.format(Locale.KOREA, "%s %d (%s)", mContext.getString(R.string.limited), mPostModel.fundingModel.earlyReward.amount, mContext.getString(R.string.sold_out)));
            txt_regular_limit.setText(String.format(Locale.KOREA, "%s (%d %s)", mContext.getString(R.string.unlimited), mPostModel.fundingModel.regularReward.left, mContext.getString(R.string.pledged)));

            linear_super.setBackground(null);
            linear_early.setBackground(null);
            linear_regular.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_10_colormainn_1));

            txt_super.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular.setTextColor(mContext.getColor(R.color.colorMain));
            txt_regular_amount.setTextColor(mContext.getColor(R.color.colorMain));
            txt_regular_limit.setTextColor(mContext.getColor(R.color.colorMain));
        } else if(flag == 3) {
            // No tier is selected: all backgrounds are cleared and every text is grey. The labels
            // keep whatever text they already hold.
            linear_super.setBackground(null);
            linear_early.setBackground(null);
            linear_regular.setBackground(null);

            txt_super.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_super_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_early_limit.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_amount.setTextColor(mContext.getColor(R.color.grey_808080));
            txt_regular_limit.setTextColor(mContext.getColor(R.color.grey_808080));
        }
    }

    /**
     * The summary numbers and end date are always filled, even when the panel ends up hidden.
     * isSetting decides whether the status panel is shown at all.
     */
    private void fundingStatus(boolean isSetting) {
        txt_initial_goal.setText(String.valueOf(mPostModel.fundingModel.campaignModel.goal));
        txt_funds_raised.setText(String.valueOf(mPostModel.fundingModel.campaignModel.raised));
        // Uses the same truncated percent as txt_raised, wrapped in parentheses. For example, goal
        // 200 and raised 50 give "(25 %)".
        txt_raised_percent.setText(String.format(Locale.KOREA, "(%d %%)", (int)processLength(mPostModel.fundingModel.campaignModel.goal, mPostModel.fundingModel.campaignModel.raised)));
        txt_ended_date.setText(Utility.getTypeFromDate(mPostModel.fundingModel.endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "d MMM, yyyy"));

        if (isSetting) {
            linear_funding_status.setVisibility(View.VISIBLE);

            // A status other than the three handled ones leaves the panel visible with its layout
            // defaults and the donate button as initData set it.
            switch (mPostModel.fundingModel.status) {
                case "failed":
                    btn_donate.setVisibility(View.GONE);
                    txt_funding_status_detail.setText(mContext.getString(R.string.funding_failed_message));
                    img_funding_status.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_funding_failed));
                    break;
                case "processing":
                    // A processing campaign that has met its goal is treated as completed. For
                    // example, goal 1000 and raised 1000 take this branch. The donate button is
                    // shown and relabelled as close campaign, and because mIsSetting is true,
                    // tapping it runs the close-funding flow in onClick.
                    if (mPostModel.fundingModel.campaignModel.raised >= mPostModel.fundingModel.campaignModel.goal) {
                        btn_donate.setVisibility(View.VISIBLE);
                        txt_ended_date.setVisibility(View.GONE);
                        txt_raised_percent.setVisibility(View.GONE);

                        img_funding_status.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_funding_congratulation));
                        txt_funding_status_detail.setText(mContext.getString(R.string.funding_completed_message));
                        btn_donate.setText(mContext.getString(R.string.close_campaign));
                    } else {
                        // Below goal, there is no action to offer, so the button and the panel are
                        // both hidden.
                        btn_donate.setVisibility(View.GONE);
                        // With no tier list, the panel becomes INVISIBLE and still takes up space.
                        // With a tier list, it collapses with GONE.
                        if (linear_amounts.getVisibility() == View.GONE)
                            linear_funding_status.setVisibility(View.INVISIBLE);
                        else
                            linear_funding_status.setVisibility(View.GONE);
                    }
                    break;
                // The detail text is made INVISIBLE rather than GONE, so the panel keeps its
                // height around the success icon.
                case "succeeded":
                    btn_donate.setVisibility(View.GONE);
                    txt_funding_status_detail.setVisibility(View.INVISIBLE);
                    img_funding_status.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_funding_success));
                    break;
            }
        } else {
            // Outside setting mode, the panel is hidden with the same INVISIBLE-versus-GONE rule
            // used for processing below goal.
            if (linear_amounts.getVisibility() == View.GONE)
                linear_funding_status.setVisibility(View.INVISIBLE);
            else
                linear_funding_status.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved "access_token" and passes this sheet as listener. The reply therefore lands
     * in succeeded or failed.
     */
    private void closeFunding() {
        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postCloseFunding(this, mContext, accessToken, mPostModel.id);
    }

    /**
     * The flag is shared static state. It is cleared before dismissing, so a sheet resumed later
     * is not closed by the same payment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isFundingDonatePaid) {
            Constants.isFundingDonatePaid = false;
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The join path returns early without a fundingModel. It puts the post and funding into
        // the shared static Globals.mainFeedParams and sets Constants.g_director before starting
        // the picker. Nothing is added to the intent itself.
        if (v == btn_fundingJoin) {
            if (mPostModel.fundingModel == null)
                return;

            Constants.g_director = "team";
            Globals.mainFeedParams = new HomeMainFeedParams();
            Globals.mainFeedParams.fundingModel = mPostModel.fundingModel;
            Globals.mainFeedParams.postsModel = mPostModel;
            Intent intentCrowd = new Intent(mContext, PhotoPickerActivity.class);
            mContext.startActivity(intentCrowd);
            ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
        } else if (v == btn_donate) {
            // In setting mode, a confirmation alert is shown, and which == 1 is taken as
            // confirmation to send the close request. The unqualified dismiss() inside the
            // anonymous alert class resolves to the alert's own dismiss, so only the alert closes
            // and the sheet stays open.
            if(mIsSetting) {     // close funding
                AlertHorizontalDialog alertDialog = new AlertHorizontalDialog(mContext, null, mContext.getString(R.string.close_funding_message), mContext.getString(R.string.cancel), mContext.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int which) {
                        if (which == 1) {
                            FundingDetailBottomSheetDialog.this.closeFunding();
                        }
                        dismiss();
                    }
                };
                // getWindow can return null before the dialog is attached, so it is checked before
                // clearing the window background.
                if(alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                alertDialog.show();
            } else {
                // The donate screen gets the post id, the goal and raised amounts, and a promotion
                // id. The promotion id is -1 when the post has no promotion.
                Intent donateIntent = new Intent(mContext, UpvoteSetAmountDonateActivity.class);
                donateIntent.putExtra("post_id", mPostModel.id);
                int promotionId = -1;
                if(mPostModel.promotionModel != null)
                    promotionId = mPostModel.promotionModel.id;
                donateIntent.putExtra("promotion_id", promotionId);
                donateIntent.putExtra("funding_goal", mPostModel.fundingModel.campaignModel.goal);
                donateIntent.putExtra("funding_raised", mPostModel.fundingModel.campaignModel.raised);
                // Only reward-crowd posts pass a current price, taken from
                // fundingModel.currentReward, which must then be non-null.
                if (mPostModel.type.equals("funding_reward_crowd")) {
                    donateIntent.putExtra("current_price", mPostModel.fundingModel.currentReward.price);
                }
                mContext.startActivity(donateIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Runs when postCloseFunding replies with an object. It only shows an informational alert, and
     * that alert's button closes the alert, not the sheet.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        AlertVerticalDialog alertDialog = new AlertVerticalDialog(mContext, mContext.getString(R.string.update_required), mContext.getString(R.string.close_funding_success_message), null, mContext.getString(R.string.okay), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int nStatus) {
        // Hands the error text to Utility.parseError. The cast requires mContext to be an
        // AppCompatActivity.
        Utility.parseError((AppCompatActivity) mContext, strError);
    }

    /**
     * Returns nValue as a percent of nMaxValue. A zero maximum returns 0 instead of the Infinity
     * or NaN that float division would give. For example, (250, 50) gives 20.0. Values past the
     * maximum exceed 100, so (100, 150) gives 150.0.
     */
    private float processLength(int nMaxValue, int nValue) {
        if(nMaxValue == 0)
            return 0f;
        return nValue * 100f / nMaxValue;
    }
}
