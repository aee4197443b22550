package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;

import java.util.Locale;

/**
 * Bottom sheet (dialog_goods_item_bottomsheet) of an item on sale for a buyer, opened fully: the
 * item's pictures with a page counter, and what bindItem shows of it. "Buy" opens the chat room
 * with the seller for this post (ChatChatRoomActivity creates the room of roomType()), where the
 * purchase is made. CommerceBottomSheetDialog (digital goods) and GoodsHomeBottomSheetDialog
 * (physical goods).
 */
public abstract class GoodsItemBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    Context mContext;
    PostsModel mPostsModel;

    ImageView img_cancel;
    TextView txt_pageCount;
    ViewPager2 viewPager;
    Button btn_buy;

    GoodsItemBottomSheetDialog(Context context, PostsModel postsModel) {
        mContext = context;
        mPostsModel = postsModel;
    }

    GoodsItemBottomSheetDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no item to show, so it closes.
        if (mPostsModel == null)
            dismiss();
    }

    /**
     * Shows the item's own fields in the inflated sheet.
     */
    abstract void bindItem(View bottomSheetView);

    /**
     * The page of one picture.
     */
    abstract Fragment createPage(MediaModel media);

    /**
     * The "type" of the room the Buy button opens.
     */
    abstract String roomType();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View bottomSheetView = inflater.inflate(R.layout.dialog_goods_item_bottomsheet, container, false);

        final LinearLayout linear_content = bottomSheetView.findViewById(R.id.linear_content);
        linear_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once, after the sheet is attached: open it showing all of its content.
                linear_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetBehavior.from((View) bottomSheetView.getParent()).setPeekHeight(linear_content.getMeasuredHeight());
            }
        });

        img_cancel = bottomSheetView.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        btn_buy = bottomSheetView.findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        txt_pageCount = bottomSheetView.findViewById(R.id.txt_pageCount);
        viewPager = bottomSheetView.findViewById(R.id.viewPager);

        bindItem(bottomSheetView);

        setImageInfo();

        return bottomSheetView;
    }

    private void setImageInfo() {
        final int count = mPostsModel.aryMedia == null ? 0 : mPostsModel.aryMedia.size();
        if (count == 0) {
            viewPager.setVisibility(View.GONE);
            txt_pageCount.setVisibility(View.GONE);
            return;
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                txt_pageCount.setText(String.format(Locale.KOREA, "%d/%d", position + 1, count));
            }
        });
        viewPager.setAdapter(new GoodsAdapter(this));
    }

    /**
     * One page per picture of the post.
     */
    private class GoodsAdapter extends FragmentStateAdapter {

        GoodsAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return createPage(mPostsModel.aryMedia.get(position));
        }

        @Override
        public int getItemCount() {
            return mPostsModel.aryMedia.size();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            dismiss();
        } else if (view == btn_buy) {
            dismiss();
            Intent intent = new Intent(mContext, ChatChatRoomActivity.class);
            intent.putExtra("target", "pbbHomeMainFeedFragment");
            intent.putExtra("type", roomType());
            intent.putExtra("post_id", mPostsModel.id);
            intent.putExtra("username", mPostsModel.userModel.username);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
