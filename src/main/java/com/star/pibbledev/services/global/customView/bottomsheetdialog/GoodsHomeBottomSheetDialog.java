package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.GoodsViewPager;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.Utils;

/**
 * Bottom sheet of a physical-goods post for a buyer without an order: the pictures, title, price,
 * new or used, the description and the site. "Buy" opens the goods room with the seller, where the
 * order is placed (ChatChatRoomActivity creates the goods room for this post).
 */
public class GoodsHomeBottomSheetDialog extends GoodsItemBottomSheetDialog {

    public static final String TAG = "pbbGoodsHomeBottomSheetDialog";

    TextView txt_name, txt_price, txt_detail, txt_description, txt_site;

    /**
     * postsModel must carry a goodsModel.
     */
    public GoodsHomeBottomSheetDialog(Context context, PostsModel postsModel) {
        super(context, postsModel);
    }

    public GoodsHomeBottomSheetDialog() {
    }

    @Override
    void bindItem(View bottomSheetView) {
        txt_name = bottomSheetView.findViewById(R.id.txt_name);
        txt_price = bottomSheetView.findViewById(R.id.txt_price);
        txt_detail = bottomSheetView.findViewById(R.id.txt_detail);
        txt_description = bottomSheetView.findViewById(R.id.txt_description);
        txt_site = bottomSheetView.findViewById(R.id.txt_site);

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
    }

    /**
     * One picture per page; goods pictures carry no resolution labels.
     */
    @Override
    Fragment createPage(MediaModel media) {
        return GoodsViewPager.newInstance(media.thumbnail, null, null);
    }

    @Override
    String roomType() {
        return "goods";
    }
}
