/*
 * Turns each wallet history entry into a row, choosing its title, amount text and picture by
 * entityType. Exchange and swap rows build an amount of the form "in → out". Every other type is
 * treated as a transfer or invoice, and its sign is set by comparing the sender with the signed-in
 * user id read at construction. Before a new picture is set, the old one is cleared, so recycled
 * rows do not keep it. The accept and cancel buttons report their adapter position to the
 * ActivityListener set through setClickListener.
 */
package com.star.pibbledev.wallet.F_activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

/**
 * Wallet activity rows of one coin tab: transfers with another user (signed by direction),
 * exchanges, third-party exchanges and DEX swaps. An invoice that another user sent to the
 * signed-in user and that is still "requested" shows accept and cancel buttons.
 */
public class WalletActivityAdapter extends RecyclerView.Adapter<WalletActivityAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private ActivityListener mClickListener;
    private final ArrayList<EntityModel> mAryEntities;
    private final ImageLoader mImageLoader;
    private final Context mContext;
    /**
     * Unit shown for rows without a coin of their own, by tab index of WalletActivityActivity.
     */
    private final String mTabUnit;
    /**
     * Read once from the preferences. When it is 0 or less, no row counts as sent by the signed-in
     * user.
     */
    private final int mMyUserId;

    public WalletActivityAdapter(Context context, ArrayList<EntityModel> data, ImageLoader image_loader, int tabIndex) {
        this.mContext = context;
        // The list is kept by reference, so callers change it and then notify the adapter.
        this.mAryEntities = data;
        this.mImageLoader = image_loader;
        this.mInflater = LayoutInflater.from(context);

        // Index 0 uses a string resource, and indexes 1 to 4 use fixed symbols. Any other index
        // leaves coinless rows with an empty unit.
        String[] tabUnits = {context.getString(R.string.brush), "AICREDIT", "PIB", "ETH", "BTC"};
        this.mTabUnit = tabIndex >= 0 && tabIndex < tabUnits.length ? tabUnits[tabIndex] : "";
        this.mMyUserId = Utility.getReadPref(context).getIntValue("id");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_wallet_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EntityModel item = mAryEntities.get(position);
        // Passed through guardNull before the switch, because a switch on a null String throws.
        String entityType = Utils.guardNull(item.entityType);

        String title = Utils.guardNull(item.title);
        String value;
        UserModel counterpart = null;

        switch (entityType) {
            case Constants.WALLET_EXCHANGE:
                if (Utils.isEmpty(title))
                    title = String.format("%s → %s", Utils.guardNull(item.fromSymbol), Utils.guardNull(item.toSymbol));
                value = String.format("%s %s → %s %s", Utils.guardNull(item.fromValue), Utils.guardNull(item.fromSymbol),
                        Utils.guardNull(item.toValue), Utils.guardNull(item.toSymbol));
                // Uses the source coin's icon, or falls back to a badge from its symbol.
                bindBadge(holder, item.fromIcon, Utils.guardNull(item.fromSymbol));
                break;
            case Constants.WALLET_3RDEXCHANGE:
                if (Utils.isEmpty(title)) title = Utils.guardNull(item.fromAppName);
                value = "";
                bindBadge(holder, null, Utils.guardNull(item.fromAppName));
                break;
            case Constants.WALLET_SWAP:
                if (Utils.isEmpty(title)) title = Utils.guardNull(item.dexName);
                value = String.format("%s %s → %s %s", Utils.guardNull(item.inValue), Utils.guardNull(item.inCoinSymbol),
                        Utils.guardNull(item.outValue), Utils.guardNull(item.outCoinSymbol));
                bindBadge(holder, null, Utils.guardNull(item.dexName));
                break;
            default: {
                // Sent by the signed-in user: minus and the recipient; otherwise plus and the sender.
                // An invoice is the other way round: the one I sent brings money in, one sent to me takes it out.
                boolean isSent = item.fromUser != null && mMyUserId > 0 && item.fromUser.id == mMyUserId;
                counterpart = isSent ? item.toUser : item.fromUser;
                String unit = Utils.isEmpty(item.coin) ? mTabUnit : item.coin;
                boolean isOut = isSent != entityType.equals(Constants.WALLET_INVOICE);
                value = String.format("%s%s %s", isOut ? "-" : "+", Utils.guardNull(item.value), unit);
                if (Utils.isEmpty(title))
                    title = counterpart != null ? "@" + Utils.guardNull(counterpart.username) : Utils.guardNull(item.type);
                if (counterpart != null)
                    bindUser(holder, counterpart);
                else
                    bindBadge(holder, null, unit);
                break;
            }
        }

        holder.txt_title.setText(title);
        holder.txt_description.setText(Utils.guardNull(item.description));
        holder.txt_description.setVisibility(Utils.isEmpty(item.description) ? View.GONE : View.VISIBLE);
        holder.txt_value.setText(value);
        holder.txt_status.setText(Utils.guardNull(item.status));
        // An empty createdAt shows no time, so getTimeAgo is not called with it.
        holder.txt_time.setText(Utils.isEmpty(item.createdAt) ? "" : Utility.getTimeAgo(item.createdAt));

        // Only the payer of a pending invoice can answer it: the invoice came from someone else.
        boolean isPendingInvoice = entityType.equals(Constants.WALLET_INVOICE) && Utils.guardNull(item.status).equals(Constants.INVOICE_REQUESTED)
                && item.fromUser != null && item.fromUser.id != mMyUserId;
        holder.linear_action.setVisibility(isPendingInvoice ? View.VISIBLE : View.GONE);
    }

    /**
     * When Globals.checkEmoIndex rejects avatarTemp, the color at index 0 is used instead.
     */
    private void bindUser(ViewHolder holder, UserModel user) {
        holder.img_user.setImageBitmap(null);
        if (!Utils.isEmpty(user.avatar) && !user.avatar.equals("null")) {
            mImageLoader.displayImage(user.avatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {
            mImageLoader.cancelDisplayTask(holder.img_user);
            int colorIndex = Globals.checkEmoIndex(user.avatarTemp) ? user.avatarTemp : 0;
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[colorIndex]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(Utils.guardNull(user.username)));
        }
    }

    /**
     * An icon when the row has one, otherwise a coloured badge with the initials of name.
     */
    private void bindBadge(ViewHolder holder, String iconUrl, String name) {
        holder.img_user.setImageBitmap(null);
        if (!Utils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
            mImageLoader.displayImage(iconUrl, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {
            mImageLoader.cancelDisplayTask(holder.img_user);
            // The color comes from the length of the name. Example: "abc" uses color 3, an empty
            // name uses color 0, and a name longer than the color list uses its last color.
            int colorIndex = Math.min(name.length(), Globals.g_aryColors.length - 1);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[colorIndex]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(name));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAryEntities == null ? 0 : mAryEntities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_user;
        TextView txt_emo, txt_title, txt_description, txt_time, txt_value, txt_status;
        LinearLayout linear_action;
        Button btn_cancel, btn_confirm;

        ViewHolder(View view) {
            super(view);
            img_user = view.findViewById(R.id.img_user);
            txt_emo = view.findViewById(R.id.txt_emo);
            txt_title = view.findViewById(R.id.txt_title);
            txt_description = view.findViewById(R.id.txt_description);
            txt_time = view.findViewById(R.id.txt_time);
            txt_value = view.findViewById(R.id.txt_value);
            txt_status = view.findViewById(R.id.txt_status);
            linear_action = view.findViewById(R.id.linear_action);
            btn_cancel = view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(this);
            btn_confirm = view.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAbsoluteAdapterPosition();
            // Clicks before a listener is set, or on a row without a position, are dropped.
            if (mClickListener == null || position == RecyclerView.NO_POSITION) return;

            if (v == btn_confirm) {
                mClickListener.onClickRequestAccept(position);
            } else if (v == btn_cancel) {
                mClickListener.onClickRequestCancel(position);
            }
        }
    }

    public void setClickListener(ActivityListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Positions index the list given to the constructor, so the caller looks the entry up there.
     */
    public interface ActivityListener {
        void onClickRequestAccept(int position);
        void onClickRequestCancel(int position);
    }
}
