/*
 * Lists the users who upvoted a post in a bottom sheet that nearly fills the screen, and handles
 * their row actions. The adapter reports clicks back to this fragment. An avatar opens that user's
 * profile, and follow sends a follow or unfollow request. A tap on upvote opens
 * UpvoteSetAmountPostActivity for that user, and a double tap sends a fixed upvote of 10.
 * mPosition remembers the row whose upvote was started. onResume applies any pending amount from
 * Constants.g_upvoteUserReUpvoteAmount to that row, and requestType lets failed tell an upvote
 * failure from a follow failure.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.adapter.UpvoteUsersListAdapter;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpvoteUsersBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener, UpvoteUsersListAdapter.UpvoteUsersOnClickListener, RequestListener {

    public static final String TAG = "pbbUpvoteUsersBottomSheetDialog";
    /**
     * These two values are the only ones stored in requestType, each set just before its request
     * is sent.
     */
    private static final String REQUEST_POST_FOLLOW = "request_post_follow";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";

    Context mContext;
    String requestType;

    private ImageView img_cancel;

    ArrayList<UpvoteUsersModel> mUpvoteUsersModels;
    boolean mIsMyPost;

    private RecyclerView recyclerview;
    UpvoteUsersListAdapter usersListAdapter;

    /**
     * This is the row index last passed to onClickUpvote or onDoubleClickUpvote, which updateData
     * writes to. It is 0 until one of them runs.
     */
    int mPosition;

    /**
     * The caller's list reference is kept, and updateData changes its entries in place.
     */
    public UpvoteUsersBottomSheetDialog(Context context, ArrayList<UpvoteUsersModel> aryUpvoteUserModels, boolean isMyPost) {
        mContext = context;
        mUpvoteUsersModels = aryUpvoteUserModels;
        mIsMyPost = isMyPost;
    }

    /**
     * The no-argument constructor leaves the list null, and onCreate then closes the sheet.
     */
    public UpvoteUsersBottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no users to list, so it closes.
        if (mUpvoteUsersModels == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View bottomSheetView = inflater.inflate(R.layout.dialog_upvoted_users_bottomsheet, container, false);
        final LinearLayout linear_content = (LinearLayout) bottomSheetView.findViewById(R.id.linear_content);
        if (linear_content != null) {

            // The content height is the device height minus 200 px; for a device height of 2000,
            // it is 1800.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constants.g_deviceHeight - 200);
            linear_content.setLayoutParams(params);

            linear_content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            linear_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
                            behavior.setPeekHeight(Constants.g_deviceHeight - 200);
                            // The sheet peeks at that same height and cannot be hidden by
                            // dragging, so img_cancel is the shown way to close it.
                            behavior.setHideable(false);
                        }
                    });
        }

        img_cancel = (ImageView) bottomSheetView.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerview = (RecyclerView) bottomSheetView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        // Keeping up to 20 off-screen row views, plus drawing caches, avoids rebinding rows while
        // scrolling.
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setData();

        return bottomSheetView;
    }

    public void setData() {
        // The adapter gets the same list, so an entry changed in updateData shows once
        // notifyItemChanged rebinds that row.
        usersListAdapter = new UpvoteUsersListAdapter(mContext, mUpvoteUsersModels, mIsMyPost);
        recyclerview.setAdapter(usersListAdapter);
        usersListAdapter.setClickListener(this);
    }

    public void updateData(int amount) {

        // The amount goes into re_upvoteAmount of the row at mPosition, and only that row is
        // redrawn.
        UpvoteUsersModel usersModel = mUpvoteUsersModels.get(mPosition);
        usersModel.re_upvoteAmount = amount;

        mUpvoteUsersModels.set(mPosition, usersModel);
        usersListAdapter.notifyItemChanged(mPosition);
    }


    @Override
    public void onResume() {
        super.onResume();

        // -1 means no amount is pending. Any other value is written to row mPosition and then
        // reset to -1, so each amount is applied once, when this sheet resumes.
        if (Constants.g_upvoteUserReUpvoteAmount == -1) {
            return;
        } else {

            updateData(Constants.g_upvoteUserReUpvoteAmount);

            Constants.g_upvoteUserReUpvoteAmount = -1;
        }

    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            dismiss();
        }
    }

    @Override
    public void onClickAvatar(int position) {

        Intent intent = new Intent(mContext, ProfileFirstActivity.class);
        intent.putExtra("username", mUpvoteUsersModels.get(position).userModel.username);
        intent.putExtra("userid", mUpvoteUsersModels.get(position).userModel.id);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickFollow(int position, boolean following) {
        // requestType is recorded before sending so that failed knows which request it is
        // handling.
        requestType = REQUEST_POST_FOLLOW;

        String access_token = Utility.getReadPref(mContext).getStringValue("access_token");
        // The following flag chooses the "follow" or "unfollow" action; a successful reply changes
        // nothing here.
        ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, access_token, mUpvoteUsersModels.get(position).userModel.username, following ? "follow" : "unfollow");
    }

    @Override
    public void onClickUpvote(int position) {
        mPosition = position;

        Intent intent = new Intent(mContext, UpvoteSetAmountPostActivity.class);
        // The row's received amount and the "user_upvote" target go to the amount screen. Its
        // chosen amount comes back through onResume to row mPosition, stored just above.
        intent.putExtra("received_amount", mUpvoteUsersModels.get(position).amount);
        intent.putExtra("target", "user_upvote");
        intent.putExtra("username", mUpvoteUsersModels.get(position).userModel.username);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDoubleClickUpvote(int position) {
        requestType = REQUEST_POST_UPVOTE;

        mPosition = position;

        String access_token = Utility.getReadPref(mContext).getStringValue("access_token");
        String username = mUpvoteUsersModels.get(position).userModel.username;

        // A double tap upvotes with a fixed amount of 10, with no amount screen.
        ServerRequest.getSharedServerRequest().postUserUpvote(this, mContext, access_token, username, 10);
    }

    @Override
    public void failed(String strError, int errorCode) {
        // A 403 reply leads to the phone verification check; this cast requires the host to be an
        // AppCompatActivity.
        if (errorCode == 403) {
            Utility.checkPhoneVerify((AppCompatActivity) mContext);
        } else {
            // Other failures of an upvote set row mPosition back to 0; failures of a follow
            // request are ignored.
            if (requestType != null && requestType.equals(REQUEST_POST_UPVOTE)) {

                // update upvote amount as 0
                updateData(0);
            }
        }
    }

    /**
     * Successful replies to follow and upvote requests leave the list unchanged.
     */
    @Override
    public void succeeded(JSONObject objResult) {

    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
}
