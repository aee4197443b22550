/*
 * Shows a bottom sheet where the user rates a digital-goods post from zero to five stars and adds
 * a comment; it also displays the item's name, its price and a swipeable pager of its media. The
 * PostsModel passed to the constructor feeds onCreateView, which binds the views and hands the
 * media list to setImageInfo and the inner GoodsAdapter. onClick keeps the star images and the
 * shared rate field in step. The rate button dismisses the sheet and calls sendFeedback, which
 * either sends at once or refreshes the token first, in which case succeeded finishes the send.
 * The Context must be an AppCompatActivity, because both the pager adapter and the error handler
 * cast it.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.GoodsViewPager;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own RequestListener, so the token-refresh reply and the feedback reply both arrive
 * in the same succeeded and failed methods.
 */
public class FeedbackBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener, RequestListener {
    public static final String TAG = "pbbFeedbackBottomSheetDialog";

    /**
     * Host activity, used for drawables, preferences, network checks and as the pager's fragment
     * host; it stays null when the no-argument constructor is used.
     */
    Context mContext;
    PostsModel mPostModel;

    TextView txt_name;
    TextView txt_pageCount;
    TextView txt_commerce_price;

    ViewPager2 viewPager;
    ImageView img_star1;
    ImageView img_star2;
    ImageView img_star3;
    ImageView img_star4;
    ImageView img_star5;

    EditText edt_comment;

    Button btn_rateItem;

    /**
     * Chosen star count from 0 to 5, where 0 means no star is lit; a tap on the rate button before
     * any star is chosen sends 0.
     */
    int rate;

    /**
     * Both values live only in fields, not in fragment arguments, so they are lost when the
     * framework recreates the fragment.
     */
    public FeedbackBottomSheetDialog(Context mContext, PostsModel postModel) {
        this.mContext = mContext;
        this.mPostModel = postModel;
    }

    /**
     * Required so the framework can re-instantiate the fragment; it sets no fields.
     */
    public FeedbackBottomSheetDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no item to rate, so it closes.
        if (mPostModel == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_digitalgoods_feedback_bottomsheet, container, false);

        txt_name = rootView.findViewById(R.id.txt_name);
        txt_pageCount = rootView.findViewById(R.id.txt_pageCount);
        txt_commerce_price = rootView.findViewById(R.id.txt_commerce_price);
        viewPager = rootView.findViewById(R.id.viewPager);

        img_star1 = rootView.findViewById(R.id.img_star1);
        img_star1.setOnClickListener(this);
        img_star2 = rootView.findViewById(R.id.img_star2);
        img_star2.setOnClickListener(this);
        img_star3 = rootView.findViewById(R.id.img_star3);
        img_star3.setOnClickListener(this);
        img_star4 = rootView.findViewById(R.id.img_star4);
        img_star4.setOnClickListener(this);
        img_star5 = rootView.findViewById(R.id.img_star5);
        img_star5.setOnClickListener(this);

        btn_rateItem = rootView.findViewById(R.id.btn_rateItem);
        btn_rateItem.setOnClickListener(this);

        edt_comment = rootView.findViewById(R.id.edt_comment);

        // Each new view starts with no stars chosen; the star images are not set here, so they
        // show whatever the layout declares.
        rate = 0;

        // Assumes mPostModel and its commerceModel are non-null; the price is shown through
        // String.valueOf, with no currency formatting.
        txt_name.setText(mPostModel.commerceModel.name);
        txt_commerce_price.setText(String.valueOf(mPostModel.commerceModel.price));

        setImageInfo(mPostModel.aryMedia);

        return rootView;
    }

    public void setImageInfo(ArrayList<MediaModel> mediaList) {
        // The counter shows position plus one over the size of the list passed in, so the first of
        // three pages reads "1/3". The pages themselves come from mPostModel.aryMedia, which is
        // the list that onCreateView passes here.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                txt_pageCount.setText(String.format(Locale.KOREA, "%d/%d", (position+1), mediaList.size()));
            }
        });

        // The cast requires the Context to be a FragmentActivity, whose fragment manager and
        // lifecycle then own the page fragments.
        viewPager.setAdapter(new GoodsAdapter((FragmentActivity)mContext));
    }

    /**
     * Builds one GoodsViewPager page per media item of the post, passing the thumbnail plus
     * optional size texts.
     */
    private class GoodsAdapter extends FragmentStateAdapter{

        GoodsAdapter(FragmentActivity activity){
            super(activity);
        }
        @Override
        public Fragment createFragment(int position) {
            String resolution = null;
            String widthCmHeightCm = null;
            // A width of 0 leaves both texts null, so that page gets no size information.
            if (mPostModel.aryMedia.get(position).originalWidth == 0) {
                resolution = null;
                widthCmHeightCm = null;
            } else {
                // The pixel size, such as "3000 x 2000".
                resolution = (mPostModel.aryMedia.get(position).originalWidth + " x " + mPostModel.aryMedia.get(position).originalHeight);
                // pixels to centimetres at 300 dpi
                widthCmHeightCm = String.format(Locale.KOREA, "300 (%dcm x %dcm)", (int)(mPostModel.aryMedia.get(position).originalWidth * 0.00846), (int)(mPostModel.aryMedia.get(position).originalHeight * 0.00846));
            }
            return GoodsViewPager.newInstance(mPostModel.aryMedia.get(position).thumbnail, resolution, widthCmHeightCm);
        }

        @Override
        public int getItemCount() {
            // An empty media list yields no pages, so onPageSelected never runs and the counter
            // keeps its layout text.
            return mPostModel.aryMedia.size();
        }
    }

    /**
     * Reads the comment text and the rate at call time; the sheet is already dismissed by then, so
     * the fields alone carry the values.
     */
    private void sendFeedback() {
        if (!Utility.isOnNetwork(mContext))
            return;
        // With an expired token, a refresh is requested first, and succeeded stores the new token
        // and then sends the feedback.
        // Offline taps return without sending anything or telling the user.
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().putDigitalGoodsFeedback(this, mContext, token, mPostModel.id, edt_comment.getText().toString(), rate);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    @Override
    public void onClick(View view) {
        // Dismisses before sending, so the request and its reply outlive the visible sheet and
        // still rely on mContext being a live activity.
        if (view == btn_rateItem) {
            this.dismiss();
            sendFeedback();
        } else if (view == img_star1) {
            // Only star 1 can clear the rating: its tag "1" marks a rating of one set by tapping
            // it, so tapping it again drops the rate to 0 and blackens it.
            if (img_star1.getTag() != null && img_star1.getTag().equals("1")) {
                rate = 0;
                img_star1.setTag("0");
                img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            } else {
                rate = 1;
                img_star1.setTag("1");
                img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            }

            // Every branch repaints all five stars, so the lit stars always match rate whatever
            // was shown before.
            img_star2.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star3.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star4.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star5.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));

        } else if (view == img_star2) {
            // Tapping star 2 again keeps rate 2, because stars 2 to 5 set a fixed value instead of
            // toggling.
            rate = 2;
            // Clearing star 1's tag means a later tap on it selects one star rather than clearing.
            // For example, rate 3 followed by a tap on star 1 gives rate 1, and a second tap gives
            // 0.
            img_star1.setTag("0");
            img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star2.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));

            img_star3.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star4.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star5.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));

        } else if (view == img_star3) {
            rate = 3;
            img_star1.setTag("0");
            img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star2.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star3.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));

            img_star4.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
            img_star5.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));

        } else if (view == img_star4) {
            rate = 4;
            img_star1.setTag("0");
            img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star2.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star3.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star4.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));

            img_star5.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_black));
        } else if (view == img_star5) {
            // All five stars turn yellow; star 1's tag is reset here too, for the same reason as
            // in the other branches.
            rate = 5;
            img_star1.setTag("0");
            img_star1.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star2.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star3.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star4.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
            img_star5.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_feedback_star_yellow));
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means this response is the feedback reply, which is ignored. Otherwise it
        // is the refresh reply and carries tokens to store before the feedback is sent.
        if (!Utility.isLifeToken(mContext)) {
            // Stores the new tokens first, so the access_token read on the next line is the
            // refreshed one.
            Utility.saveRefreshToken(mContext, objResult);
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // This second request also reports to this listener, and by then the token is live, so
            // its reply is ignored.
            ServerRequest.getSharedServerRequest().putDigitalGoodsFeedback(this, mContext, token, mPostModel.id, edt_comment.getText().toString(), rate);
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Failed token refreshes and failed feedback sends both land here, and the cast requires
        // an AppCompatActivity.
        Utility.parseError((AppCompatActivity) mContext, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
}
