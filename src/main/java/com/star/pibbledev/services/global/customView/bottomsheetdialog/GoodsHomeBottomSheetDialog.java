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
import com.star.pibbledev.chatroom.adapter.GoodsViewPager;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.Utils;

import java.util.Locale;

/**
 * Bottom sheet of a physical-goods post for a buyer without an order: the pictures, title, price,
 * new or used, the description and the site. "Buy" opens the goods room with the seller, where the
 * order is placed (ChatChatRoomActivity creates the goods room for this post).
 */
public class GoodsHomeBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "pbbGoodsHomeBottomSheetDialog";

    Context mContext;
    PostsModel mPostsModel;

    ImageView img_cancel;
    TextView txt_name, txt_price, txt_detail, txt_description, txt_site, txt_pageCount;
    ViewPager2 viewPager;
    Button btn_buy;

    /**
     * postsModel must carry a goodsModel.
     */
    public GoodsHomeBottomSheetDialog(Context context, PostsModel postsModel) {
        mContext = context;
        mPostsModel = postsModel;
    }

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

        txt_name = bottomSheetView.findViewById(R.id.txt_name);
        txt_price = bottomSheetView.findViewById(R.id.txt_price);
        txt_detail = bottomSheetView.findViewById(R.id.txt_detail);
        txt_description = bottomSheetView.findViewById(R.id.txt_description);
        txt_site = bottomSheetView.findViewById(R.id.txt_site);
        txt_pageCount = bottomSheetView.findViewById(R.id.txt_pageCount);
        viewPager = bottomSheetView.findViewById(R.id.viewPager);

        GoodsModel goods = mPostsModel.goodsModel;
        txt_name.setText(Utils.guardNull(goods.title));
        String goodsPrice = StringFormatter.formatDouble(Utils.tryParseDouble0(goods.price), "#,###,###.#");
        txt_price.setText(String.format("%s %s", goodsPrice, getString(R.string.pib)));
        // isNew 0 means used goods, as on the feed row.
        txt_detail.setText(goods.isNew == 0 ? R.string.used_goods : R.string.new_lower);
        // The description and the site lines start hidden in the layout.
        if (!Utils.isEmpty(goods.description)) {
            txt_description.setVisibility(View.VISIBLE);
            txt_description.setText(goods.description);
        }
        if (!Utils.isEmpty(goods.site)) {
            txt_site.setVisibility(View.VISIBLE);
            txt_site.setText(goods.site);
        }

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
     * One picture per page; goods pictures carry no resolution labels.
     */
    private class GoodsAdapter extends FragmentStateAdapter {

        GoodsAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return GoodsViewPager.newInstance(mPostsModel.aryMedia.get(position).thumbnail, null, null);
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
            intent.putExtra("type", "goods");
            intent.putExtra("post_id", mPostsModel.id);
            intent.putExtra("username", mPostsModel.userModel.username);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
