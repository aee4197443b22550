package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.GoodsViewPager;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;

import java.util.Locale;

/**
 * Bottom sheet of a digital-goods post for a buyer: the item's images with their original size,
 * its name, price and sales. "Buy" opens the chat room with the seller, where the invoice is paid
 * (ChatChatRoomActivity creates the digital-goods room for this post).
 */
public class CommerceBottomSheetDialog extends GoodsItemBottomSheetDialog {

    public static final String TAG = "pbbCommerceBottomSheetDialog";

    TextView txt_name, txt_price, txt_detail;

    /**
     * postsModel must carry a commerceModel.
     */
    public CommerceBottomSheetDialog(Context context, PostsModel postsModel) {
        super(context, postsModel);
    }

    public CommerceBottomSheetDialog() {
    }

    @Override
    void bindItem(View bottomSheetView) {
        txt_name = bottomSheetView.findViewById(R.id.txt_name);
        txt_price = bottomSheetView.findViewById(R.id.txt_price);
        txt_detail = bottomSheetView.findViewById(R.id.txt_detail);

        txt_name.setText(mPostsModel.commerceModel.name);
        txt_price.setText(String.format(Locale.KOREA, "%d %s", mPostsModel.commerceModel.price, getString(R.string.pib)));
        txt_detail.setText(String.format(Locale.KOREA, "%d %s", mPostsModel.sales, getString(R.string.sales)));
    }

    /**
     * The image with its original pixel size and its size at 300 dpi, as the rating sheet shows
     * them.
     */
    @Override
    Fragment createPage(MediaModel media) {
        String resolution = null;
        String dpi = null;
        if (media.originalWidth != 0) {
            resolution = media.originalWidth + " x " + media.originalHeight;
            dpi = String.format(Locale.KOREA, "300 (%dcm x %dcm)", (int) (media.originalWidth * 0.00846), (int) (media.originalHeight * 0.00846));
        }
        return GoodsViewPager.newInstance(media.thumbnail, resolution, dpi);
    }

    @Override
    String roomType() {
        return "digital_goods";
    }
}
