/*
 * Shows a bottom sheet that offers to create a promotion for a post. When the view is built, the
 * given post is stored in the shared Globals.mainFeedParams, which is created if absent. The
 * cancel icon clears that shared object and closes the sheet. The create button closes the sheet
 * and opens PromotionDestinationActivity, leaving the selected post in Globals.mainFeedParams.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_A_home.promotion.PromotionDestinationActivity;
import com.star.pibbledev.services.global.model.PostsModel;

public class PromotionBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "pbbPromotionBottomSheetDialog";

    Context mContext;
    PostsModel mPostsModel;

    ImageView img_cancel;
    Button btn_createPromotion;

    /**
     * The no-argument constructor leaves mPostsModel null, so onCreateView skips selectFeed and
     * the shared params are left as they were.
     */
    public PromotionBottomSheetDialog() {
    }

    public PromotionBottomSheetDialog(Context context, PostsModel postsModel) {
        mContext = context;
        mPostsModel = postsModel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached context replaces the one passed to the constructor; onClick later casts it
        // to AppCompatActivity for the transition.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View bottomSheetView = inflater.inflate(R.layout.dialog_promotion_bottomsheet, container, false);

        final LinearLayout linear_content = (LinearLayout) bottomSheetView.findViewById(R.id.linear_content);
        if (linear_content != null) {
            linear_content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the peek height is set once, on
                            // the first layout pass, rather than on every later one.
                            linear_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The inflated view's parent is the sheet container that carries
                            // BottomSheetBehavior; peeking at the content's measured height shows
                            // the whole content in the collapsed state.
                            BottomSheetBehavior.from((View) bottomSheetView.getParent()).setPeekHeight(linear_content.getMeasuredHeight());
                        }
                    });
        }

        img_cancel = (ImageView) bottomSheetView.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        btn_createPromotion = (Button) bottomSheetView.findViewById(R.id.btn_createPromotion);
        btn_createPromotion.setOnClickListener(this);

        if (mPostsModel != null) {
            selectFeed(mPostsModel);
        }

        return bottomSheetView;
    }

    public void selectFeed(PostsModel postsModel) {

        if (Globals.mainFeedParams == null) {
            Globals.mainFeedParams = new HomeMainFeedParams();
        }
        // Any post stored earlier is overwritten, so only the last selected post is kept.
        Globals.mainFeedParams.postsModel = postsModel;
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            // Clearing the shared params drops the post that onCreateView selected, so a cancelled
            // sheet leaves no selection behind.
            Globals.mainFeedParams = null;
            dismiss();
        } else if (view == btn_createPromotion) {
            dismiss();

            Intent intent = new Intent(mContext, PromotionDestinationActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
