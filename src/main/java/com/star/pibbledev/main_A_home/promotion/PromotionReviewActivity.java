package com.star.pibbledev.main_A_home.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.Locale;

/**
 * Last step of the promotion flow (progress 3 of 3). It shows the post and the promotion chosen in
 * Globals.mainFeedParams; confirming goes through the wallet PIN screen, which sends putPromotion
 * for the "request_create_promotion" action.
 */
public class PromotionReviewActivity extends BaseActivity implements View.OnClickListener {

    ImageButton     img_back;
    LinearLayout    linear_next;
    ImageView       img_post;
    TextView        txt_caption, txt_destination, txt_action_label, txt_budget, txt_reach;
    ProgressBar     progressbar;

    /**
     * Set while the PIN screen is open for this promotion. The PIN screen raises
     * Constants.g_isChanged only when putPromotion succeeded.
     */
    boolean isRequestedPin;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_review);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        img_post = findViewById(R.id.img_post);
        txt_caption = findViewById(R.id.txt_caption);
        txt_destination = findViewById(R.id.txt_destination);
        txt_action_label = findViewById(R.id.txt_action_label);
        txt_budget = findViewById(R.id.txt_budget);
        txt_reach = findViewById(R.id.txt_reach);
        progressbar = findViewById(R.id.progressbar);

        progressbar.setMax(3);
        progressbar.setProgress(3);

        HomeMainFeedParams params = Globals.mainFeedParams;
        if (params == null || params.postsModel == null) {
            finish();
            return;
        }
        showPost(params.postsModel);

        // destination
        if ("site".equals(params.promotionDestination)) {
            txt_destination.setText(Utils.guardNull(params.promotionSite));
        } else {
            txt_destination.setText(String.format("@%s", Utility.getReadPref(this).getStringValue("username")));
        }
        txt_action_label.setText(Utils.guardNull(params.promotionActionButton));

        // budget: the total for the whole run, and the reach range PromotionBudgetActivity shows
        String pibString = StringFormatter.formatDouble(params.promotionBudget, "#,###,###.#");
        String durationString = String.format(Locale.KOREA, "%s / %d %s", getString(R.string.pib), params.promotionDuration, getString(R.string.days));
        txt_budget.setText(String.format("%s %s", pibString, durationString));

        double total = params.promotionBudget;
        String reachFrom = StringFormatter.formatDouble(total / 30.0, "#,###,###.#");
        String reachTo = StringFormatter.formatDouble(total / 10.0, "#,###,###.#");
        txt_reach.setText(String.format("%s ~ %s", reachFrom, reachTo));
    }

    /**
     * The first media's thumbnail (a video's poster), and the caption.
     */
    private void showPost(PostsModel postsModel) {
        if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
            MediaModel media = postsModel.aryMedia.get(0);
            String url = Utils.guardNull(media.mineType).equals("video/mp4") ? media.poster : media.thumbnail;
            img_post.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, img_post);
        } else {
            img_post.setVisibility(View.GONE);
        }
        txt_caption.setText(Utils.guardNull(postsModel.caption));
    }

    @Override protected void onResume() {
        super.onResume();

        // The promotion was paid: back to the feed, which reloads the post because
        // Constants.g_isChanged stays set. CLEAR_TOP closes the promotion screens without
        // resuming them, and SINGLE_TOP keeps the running dashboard.
        if (isRequestedPin && Constants.g_isChanged) {
            isRequestedPin = false;
            Globals.mainFeedParams = null;
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_next) {
            // The PIN screen takes the promotion from Globals.mainFeedParams, so the action needs
            // no arguments.
            Constants.g_isChanged = false;
            isRequestedPin = true;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra(Constants.TYPE_ACTION, Constants.REQUEST_CREATE_PROMOTION);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
