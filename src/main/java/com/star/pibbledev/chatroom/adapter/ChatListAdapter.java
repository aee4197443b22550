/*
 * Maps each ChatItemModel to one of four row types in getItemViewType, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder passes each holder its item and the item above
 * it, so that bindDate can compare the two days. The holders share bindDate, bindTime and
 * bindContent. Received rows and goods cards also read the state held by the adapter: the
 * action-support flags, the seller and chatbot modes, the signed-in user's name and id (read once
 * in the constructor), and three listeners that setClickListener and setLongClickListener set and
 * clean clears. A row only reaches a listener that is set at the moment it is tapped.
 */
package com.star.pibbledev.chatroom.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ChatItemModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

/**
 * Message list of a chat room and of a chatbot room. It keeps the caller's list by reference;
 * callers change the list and send the notify calls themselves.
 * Rows: the signed-in user's messages (text or image) on the right, other messages (text, image,
 * typing placeholder) on the left with an avatar, system messages centred, and a goods card for
 * every item that carries a post (the room header and "goods" messages). Each row shows a date
 * line when its day differs from the row above.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "pbbChatListAdapter";

    /**
     * getItemViewType returns these ids and onCreateViewHolder switches on them; any other value
     * gets a system row.
     */
    private static final int VIEW_TYPE_SENT = 1;
    private static final int VIEW_TYPE_RECEIVED = 2;
    private static final int VIEW_TYPE_SYSTEM = 3;
    private static final int VIEW_TYPE_GOODS = 4;

    /**
     * Chat functions reported through ChatItemListener.onClickChatFunc.
     */
    public static final int FUNC_AIBOT_CREATE_IMAGE = 501;
    /**
     * These ids are also used as PopupMenu item ids in showMessageMenu, so they must differ from
     * that menu's MENU_COPY (1).
     */
    public static final int FUNC_AIBOT_ADD_POST = 502;

    /**
     * The server timestamp pattern that bindDate and bindTime convert; the 'Z' is matched as a
     * literal.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Upper bound of the avatar colour index that bindAvatar takes from the name length.
     */
    private static final int MaxUserNameLength = 14;

    /**
     * Actions on the goods card and on avatars of a chat room.
     */
    public interface GoodsListener {
        /**
         * onClickBuyItem comes from a digital-goods card and onClickGoodsBuyItem from a goods
         * card, both shown only to a buyer.
         */
        void onClickBuyItem(ChatItemModel chatItemModel);
        void onClickGoodsBuyItem(ChatItemModel chatItemModel);
        /**
         * pAdapterPosition is the index of the tapped image among the post's media.
         */
        void onClickDownload(ChatItemModel chatItemModel, int pAdapterPosition);
        /**
         * Called only from a received row in a non-chatbot room whose message has a fromUser.
         */
        void OnClickUserAvatar(int pUserId, String pUserName);
        /**
         * Receives item.goodsOrderId, and only the seller of a goods order with status
         * "return_requested" sees the button.
         */
        void onClickApproveReturn(int orderId);
    }

    /**
     * aiBot is true for a message that did not come from the signed-in user. function is
     * FUNC_AIBOT_CREATE_IMAGE or FUNC_AIBOT_ADD_POST, position the adapter position of the row.
     */
    public interface ChatItemListener {
        /**
         * The inline buttons always pass true. The long-press menu passes the row's received flag,
         * and only received rows offer these functions there.
         */
        void onClickChatFunc(boolean aiBot, int function, int position, ChatItemModel chatItemModel);
    }

    private final Context mContext;
    private final ArrayList<ChatItemModel> mAryChatItems;
    /**
     * For the seller, buy and download are hidden, any media image can be opened, and the
     * approve-return button can show.
     */
    private final boolean mIsSeller;
    /**
     * In a chatbot room, received rows get the default chatbot avatar, avatar taps open no
     * profile, and the inline action buttons can show.
     */
    private final boolean mIsChatbot;

    private GoodsListener mGoodsListener;
    /**
     * Used by the inline "create image" and "add post" buttons.
     */
    private ChatItemListener mChatItemListener;
    /**
     * Used by the long-press menu for the same functions.
     */
    private ChatItemListener mLongClickListener;

    /**
     * Both flags are read on every bind; the setters below redraw all rows when a flag changes.
     */
    private boolean isActionSupportImage = false;
    private boolean isActionSupportPost = false;

    private final String mMyUserName;
    private final int mMyUserId;

    /**
     * The signed-in name and id are read once here, so a change of account after creation is not
     * seen by isMine.
     */
    public ChatListAdapter(Context context, ArrayList<ChatItemModel> aryChatItems, boolean isSeller, boolean isChatbot) {
        super();

        mContext = context;
        mAryChatItems = aryChatItems;
        mIsSeller = isSeller;
        mIsChatbot = isChatbot;

        // guardNull keeps the later equals checks free of null; an empty name makes isMine rely on
        // the id alone.
        mMyUserName = Utils.guardNull(Utility.getReadPref(context).getStringValue("username"));
        mMyUserId = Utility.getReadPref(context).getIntValue("id");
    }

    /**
     * Overloaded with the next method: the type of the argument picks which listener is set.
     */
    public void setClickListener(GoodsListener goodsListener) {
        mGoodsListener = goodsListener;
    }

    public void setClickListener(ChatItemListener itemListener) {
        mChatItemListener = itemListener;
    }

    public void setLongClickListener(ChatItemListener itemListener) {
        mLongClickListener = itemListener;
    }

    /**
     * Whether the room offers "create image" on received messages. Redraws the rows.
     */
    public void setActionSupportImage(boolean isSupport) {
        // An unchanged value returns early, with no redraw.
        if (isActionSupportImage == isSupport) return;
        isActionSupportImage = isSupport;
        notifyDataSetChanged();
    }

    /**
     * Whether the room offers "add post" on received messages. Redraws the rows.
     */
    public void setActionSupportPost(boolean isSupport) {
        if (isActionSupportPost == isSupport) return;
        isActionSupportPost = isSupport;
        notifyDataSetChanged();
    }

    /**
     * Drops the listeners, so a row tapped while the host is being destroyed reaches nobody.
     */
    public void clean() {
        mGoodsListener = null;
        mChatItemListener = null;
        mLongClickListener = null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAryChatItems == null ? 0 : mAryChatItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatItemModel item = getItem(position);
        // An out-of-range position gets a system row; onBindViewHolder then logs it and leaves the
        // row as it was.
        if (item == null) return VIEW_TYPE_SYSTEM;

        // The typing placeholder always stands on the other side, whoever it was copied from.
        if (item.isTyping || Utils.guardNull(item.type).equals("CHAT-AI-TYPE"))
            return VIEW_TYPE_RECEIVED;

        // Checked before "system", so any item that carries a post is drawn as a card, whatever
        // its type.
        if (item.postMessage != null)
            return VIEW_TYPE_GOODS;

        if (Utils.guardNull(item.type).equals("system"))
            return VIEW_TYPE_SYSTEM;

        // Ordinary messages go right when isMine matches, and left otherwise, including those with
        // no sender.
        return isMine(item) ? VIEW_TYPE_SENT : VIEW_TYPE_RECEIVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_SENT:
                return new SentHolder(inflater.inflate(R.layout.item_chat_list_sent, parent, false));
            case VIEW_TYPE_RECEIVED:
                return new ReceivedHolder(inflater.inflate(R.layout.item_chat_list_received, parent, false));
            case VIEW_TYPE_GOODS:
                return new GoodsHolder(inflater.inflate(R.layout.item_chat_list_goods, parent, false));
            default:
                // Covers VIEW_TYPE_SYSTEM and any unknown type.
                return new SystemHolder(inflater.inflate(R.layout.item_chat_list_system, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatItemModel item = getItem(position);
        // The recycled holder keeps whatever it showed before.
        if (item == null) {
            MLog.e(TAG + ", onBindViewHolder : no item at position=" + position + ", size=" + getItemCount());
            return;
        }

        // The first row has no previous item, so it always gets a date line when its own date
        // converts.
        ChatItemModel previous = position > 0 ? getItem(position - 1) : null;

        // The holder class was chosen from the same item's view type, so exactly one branch runs.
        if (holder instanceof SentHolder) {
            ((SentHolder) holder).bind(item, previous);
        } else if (holder instanceof ReceivedHolder) {
            ((ReceivedHolder) holder).bind(item, previous);
        } else if (holder instanceof GoodsHolder) {
            ((GoodsHolder) holder).bind(item, previous);
        } else if (holder instanceof SystemHolder) {
            ((SystemHolder) holder).bind(item, previous);
        }
    }

    private ChatItemModel getItem(int position) {
        // Shared by getItemViewType and onBindViewHolder, so both handle a stale position the same
        // way.
        if (mAryChatItems == null || position < 0 || position >= mAryChatItems.size()) return null;
        return mAryChatItems.get(position);
    }

    private boolean isMine(ChatItemModel item) {
        if (item.fromUser == null) return false;
        // The id decides first when one is stored (above 0); the username is the fallback. For
        // example, with a stored id of 0, only the names are compared.
        if (mMyUserId > 0 && item.fromUser.id == mMyUserId) return true;
        return !Utils.isEmpty(mMyUserName) && mMyUserName.equals(item.fromUser.username);
    }

    /**
     * The date line shows above a row whose day differs from the row above, and above the first
     * row. Rows without a date (stream placeholders) show none.
     */
    private void bindDate(TextView txt_date, ChatItemModel item, ChatItemModel previous) {
        // Rows without a timestamp, such as stream placeholders, never show a date line.
        if (Utils.isEmpty(item.createdAt)) {
            txt_date.setVisibility(View.GONE);
            return;
        }

        String day = Utility.getTypeFromDate(item.createdAt, DATE_FORMAT, "yyyy.MM.dd");
        // A previous row without a date counts as "", so a dated row below a placeholder shows its
        // own date line.
        String previousDay = previous == null || Utils.isEmpty(previous.createdAt) ? "" :
                Utility.getTypeFromDate(previous.createdAt, DATE_FORMAT, "yyyy.MM.dd");

        // If the conversion gives an empty day, no date line is shown.
        if (Utils.isEmpty(day) || day.equals(previousDay)) {
            txt_date.setVisibility(View.GONE);
        } else {
            txt_date.setVisibility(View.VISIBLE);
            txt_date.setText(day);
        }
    }

    private void bindTime(TextView txt_createTime, ChatItemModel item) {
        // The time is hidden while a message is still streaming, and appears on the rebind after
        // it finishes.
        if (Utils.isEmpty(item.createdAt) || item.isStreaming) {
            txt_createTime.setVisibility(View.GONE);
            return;
        }
        String time = Utility.getTypeFromDate(item.createdAt, DATE_FORMAT, "HH:mm");
        txt_createTime.setVisibility(Utils.isEmpty(time) ? View.GONE : View.VISIBLE);
        txt_createTime.setText(time);
    }

    /**
     * A media message shows its image instead of text; any other message shows its text.
     */
    private void bindContent(TextView txt_message, ImageView img_photo, ChatItemModel item) {
        // A "media" message with an empty imgUrl falls back to its text.
        boolean isMedia = Utils.guardNull(item.type).equals("media") && !Utils.isEmpty(item.imgUrl);
        if (isMedia) {
            txt_message.setVisibility(View.GONE);
            img_photo.setVisibility(View.VISIBLE);
            // Clears the recycled view's previous picture before the new one loads.
            img_photo.setImageBitmap(null);
            Utility.bindImageUrlWithGif(mContext, img_photo, item.imgUrl);
        } else {
            img_photo.setVisibility(View.GONE);
            txt_message.setVisibility(View.VISIBLE);
            txt_message.setText(Utils.guardNull(item.txtMessage));
        }
    }

    private void copyMessage(ChatItemModel item) {
        String message = Utils.guardNull(item.txtMessage);
        // With no text (for example an image message) nothing is copied and no toast is shown.
        if (Utils.isEmpty(message)) return;

        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // If there is no clipboard service, the copy is skipped without a message.
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText("chat_message", message));
        PibbleApplication.showToast(mContext.getString(R.string.chat_copied), Toast.LENGTH_SHORT);
    }

    /**
     * Long press: copy, plus the room's chat functions on a received message. The chosen function
     * goes to the long-click listener.
     */
    private boolean showMessageMenu(View anchor, ChatItemModel item, int position, boolean received) {
        // Returning true consumes the long press, so typing and streaming rows open no menu.
        if (item.isTyping || item.isStreaming) return true;

        // Must stay clear of FUNC_AIBOT_CREATE_IMAGE and FUNC_AIBOT_ADD_POST, which share this
        // menu's id space.
        final int MENU_COPY = 1;
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        Menu menu = popupMenu.getMenu();
        if (!Utils.isEmpty(item.txtMessage))
            menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.chat_copy);
        // Chat functions are offered only on received rows, and only when a long-click listener is
        // set.
        if (received && mLongClickListener != null) {
            if (isActionSupportImage && !Utils.isEmpty(item.txtMessage))
                menu.add(Menu.NONE, FUNC_AIBOT_CREATE_IMAGE, Menu.NONE, R.string.chat_create_image);
            if (isActionSupportPost && (!Utils.isEmpty(item.txtMessage) || !Utils.isEmpty(item.imgUrl)))
                menu.add(Menu.NONE, FUNC_AIBOT_ADD_POST, Menu.NONE, R.string.chat_add_post);
        }
        // An empty menu is not shown, but the press is still consumed.
        if (menu.size() == 0) return true;

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            if (id == MENU_COPY) {
                copyMessage(item);
            } else if (mLongClickListener != null) {
                // position was read when the press happened and can be -1 if the row has since
                // left the adapter.
                mLongClickListener.onClickChatFunc(received, id, position, item);
            }
            return true;
        });
        popupMenu.show();
        return true;
    }

    // Sent (own) message
    private class SentHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_createTime, txt_message;
        ImageView img_photo;

        SentHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_createTime = itemView.findViewById(R.id.txt_createTime);
            txt_message = itemView.findViewById(R.id.txt_message);
            img_photo = itemView.findViewById(R.id.img_photo);
        }

        void bind(ChatItemModel item, ChatItemModel previous) {
            bindDate(txt_date, item, previous);
            bindTime(txt_createTime, item);
            bindContent(txt_message, img_photo, item);

            // Sent rows pass false, so their menu only offers copy; only the text view listens, so
            // an image-only sent message opens no menu.
            txt_message.setOnLongClickListener(v -> showMessageMenu(v, item, getAbsoluteAdapterPosition(), false));
        }
    }

    // Message of another member, of the chatbot, or the typing placeholder
    private class ReceivedHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_createTime, txt_message, txt_emo, txt_name, txt_makeImage, txt_makePost;
        ImageView img_user, img_photo, iv_typing;
        FrameLayout frame_avatar;
        LinearLayout linear_action;

        ReceivedHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_createTime = itemView.findViewById(R.id.txt_createTime);
            txt_message = itemView.findViewById(R.id.txt_message);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            img_user = itemView.findViewById(R.id.img_user);
            img_photo = itemView.findViewById(R.id.img_photo);
            iv_typing = itemView.findViewById(R.id.iv_typing);
            frame_avatar = itemView.findViewById(R.id.frame_avatar);
            linear_action = itemView.findViewById(R.id.linear_action);
            txt_makeImage = itemView.findViewById(R.id.txt_makeImage);
            txt_makePost = itemView.findViewById(R.id.txt_makePost);
        }

        void bind(ChatItemModel item, ChatItemModel previous) {
            bindDate(txt_date, item, previous);
            bindAvatar(item.fromUser);

            // The typing row shows an animated drawable loaded through Glide in place of text,
            // image and time.
            if (item.isTyping) {
                txt_message.setVisibility(View.GONE);
                img_photo.setVisibility(View.GONE);
                iv_typing.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.icon_chat_aityping).into(new DrawableImageViewTarget(iv_typing));
                txt_createTime.setVisibility(View.GONE);
            } else {
                iv_typing.setVisibility(View.GONE);
                bindContent(txt_message, img_photo, item);
                bindTime(txt_createTime, item);
            }

            bindActions(item);

            // Both the text and the image open the menu on a received row.
            txt_message.setOnLongClickListener(v -> showMessageMenu(v, item, getAbsoluteAdapterPosition(), true));
            img_photo.setOnLongClickListener(v -> showMessageMenu(v, item, getAbsoluteAdapterPosition(), true));

            frame_avatar.setOnClickListener(v -> {
                // Only a real member opens a profile; the chatbot has none.
                if (mGoodsListener != null && item.fromUser != null && !mIsChatbot)
                    mGoodsListener.OnClickUserAvatar(item.fromUser.id, item.fromUser.username);
            });
        }

        /**
         * A member without an avatar, or the chatbot, gets a coloured circle with initials.
         */
        private void bindAvatar(UserModel user) {
            // Cancels any avatar load still pending from the row's previous item, so an old
            // picture cannot land on this one.
            ImageLoader.getInstance().cancelDisplayTask(img_user);
            img_user.setImageBitmap(null);

            String name;
            int colorIndex;
            if (user == null) {
                // With no sender, a non-chatbot row gets an empty name and the default member
                // colour.
                name = mIsChatbot ? Constants.DEFAULT_CHATBOT_AVATA_USERNAME : "";
                colorIndex = mIsChatbot ? Constants.DEFAULT_CHATBOT_AVATA_COLOR_INDEX : Constants.DEFAULT_MEMBER_AVATA_COLOR_INDEX;
            } else {
                name = Utils.guardNull(user.username);
                // The colour comes from the name length, capped at 14: "alice" gives index 5, and
                // a 20-letter name gives 14.
                colorIndex = Math.min(name.length(), MaxUserNameLength);

                // The literal string "null" is treated as no avatar.
                if (!Utils.isEmpty(user.avatar) && !user.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(user.avatar, img_user);
                    txt_emo.setVisibility(View.GONE);
                    txt_name.setText(name);
                    return;
                }
            }

            // Any index that Globals.checkEmoIndex rejects falls back to the default member
            // colour.
            if (!Globals.checkEmoIndex(colorIndex)) colorIndex = Constants.DEFAULT_MEMBER_AVATA_COLOR_INDEX;
            img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[colorIndex]));
            txt_emo.setVisibility(View.VISIBLE);
            txt_emo.setText(Utility.getUserEmoName(name));
            txt_name.setText(name);
        }

        /**
         * The chatbot's finished messages carry the room's chat functions. Placeholders, streams
         * and the opening greeting get none.
         */
        private void bindActions(ChatItemModel item) {
            // isInit marks the opening greeting; with no option the message counts as finished.
            boolean isFinished = !item.isTyping && !item.isStreaming && (item.option == null || !item.option.isInit);
            boolean showImage = mIsChatbot && isFinished && isActionSupportImage && !Utils.isEmpty(item.txtMessage);
            boolean showPost = mIsChatbot && isFinished && isActionSupportPost
                    && (!Utils.isEmpty(item.txtMessage) || !Utils.isEmpty(item.imgUrl));

            txt_makeImage.setVisibility(showImage ? View.VISIBLE : View.GONE);
            txt_makePost.setVisibility(showPost ? View.VISIBLE : View.GONE);
            linear_action.setVisibility(showImage || showPost ? View.VISIBLE : View.GONE);

            // One image request per message: the button stays disabled once pressed.
            txt_makeImage.setEnabled(!item.ingActionReqImage);
            txt_makeImage.setAlpha(item.ingActionReqImage ? 0.3f : 1.0f);

            // The flag is stored on the item, so the button stays disabled after the row is
            // rebound or recycled.
            txt_makeImage.setOnClickListener(v -> {
                if (mChatItemListener == null || item.ingActionReqImage) return;
                item.ingActionReqImage = true;
                txt_makeImage.setEnabled(false);
                txt_makeImage.setAlpha(0.3f);
                mChatItemListener.onClickChatFunc(true, FUNC_AIBOT_CREATE_IMAGE, getAbsoluteAdapterPosition(), item);
            });
            txt_makePost.setOnClickListener(v -> {
                if (mChatItemListener != null)
                    mChatItemListener.onClickChatFunc(true, FUNC_AIBOT_ADD_POST, getAbsoluteAdapterPosition(), item);
            });
        }
    }

    // System notice (order and purchase updates)
    private class SystemHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_message;

        SystemHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_message = itemView.findViewById(R.id.txt_message);
        }

        void bind(ChatItemModel item, ChatItemModel previous) {
            bindDate(txt_date, item, previous);
            // A system message without text shows its systemMessageType.
            String text = Utils.isEmpty(item.txtMessage) ? Utils.guardNull(item.systemMessageType) : item.txtMessage;
            txt_message.setText(text);
        }
    }

    // Goods card: the room header and "goods" messages
    private class GoodsHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_goodsType, txt_title, txt_price, txt_status, txt_action;
        ImageView img_type;
        LinearLayout linear_media;

        GoodsHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_goodsType = itemView.findViewById(R.id.txt_goodsType);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_action = itemView.findViewById(R.id.txt_action);
            img_type = itemView.findViewById(R.id.img_type);
            linear_media = itemView.findViewById(R.id.linear_media);
        }

        void bind(ChatItemModel item, ChatItemModel previous) {
            bindDate(txt_date, item, previous);

            // Not null here, because getItemViewType gives this holder only to items with a
            // postMessage.
            PostsModel post = item.postMessage;
            // Any other post type, including a missing one, is drawn as goods.
            boolean isDigitalGoods = Utils.guardNull(post.type).equals("digital_goods");

            String title = "";
            String price = "";
            if (isDigitalGoods) {
                txt_goodsType.setText(R.string.post_commerce);
                img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_digital_goods));
                if (post.commerceModel != null) {
                    title = Utils.guardNull(post.commerceModel.name);
                    // The digital-goods price is shown as stored; the goods price is parsed to a
                    // number and formatted with grouping.
                    price = String.valueOf(post.commerceModel.price);
                }
            } else {
                txt_goodsType.setText(R.string.post_goods);
                img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_goods));
                if (post.goodsModel != null) {
                    title = Utils.guardNull(post.goodsModel.title);
                    price = StringFormatter.formatDouble(Utils.tryParseDouble0(post.goodsModel.price), "#,###,###.#");
                }
            }
            txt_title.setText(title);
            txt_price.setText(String.format("%s %s", price, mContext.getString(R.string.pib)));

            // Counts as bought only when the invoice status is exactly "accepted".
            boolean isBought = post.invoiceModel != null && Utils.guardNull(post.invoiceModel.status).equals("accepted");
            // An order exists only for an id above 0.
            boolean hasOrder = item.goodsOrderId > 0;

            // Status line: the order status for goods, "purchased" for bought digital goods.
            String status = isDigitalGoods ? (isBought ? mContext.getString(R.string.chat_purchased) : "")
                    : (hasOrder ? Utils.guardNull(item.goodsOrderStatue) : "");
            // A goods card without an order, and an unbought digital-goods card, show no status
            // line.
            txt_status.setVisibility(Utils.isEmpty(status) ? View.GONE : View.VISIBLE);
            txt_status.setText(status);

            // Images can be opened by the seller, by a buyer with an accepted invoice, or by a
            // buyer with an order.
            bindMedia(item, post, mIsSeller || isBought || hasOrder);
            bindAction(item, isDigitalGoods, isBought, hasOrder);
        }

        /**
         * The seller, and a buyer who has paid, open an image (or the download) by tapping it.
         */
        private void bindMedia(ChatItemModel item, PostsModel post, boolean canOpen) {
            // The holder is recycled, so the previous card's images are removed before these are
            // added.
            linear_media.removeAllViews();
            if (post.aryMedia == null || post.aryMedia.isEmpty()) {
                linear_media.setVisibility(View.GONE);
                return;
            }
            linear_media.setVisibility(View.VISIBLE);

            // Each image is a 72dp square with a 4dp gap on its right.
            int size = Utility.dpToPx(72);
            int margin = Utility.dpToPx(4);
            for (int i = 0; i < post.aryMedia.size(); i++) {
                MediaModel media = post.aryMedia.get(i);
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(0, 0, margin, 0);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(mContext.getColor(R.color.app_back_sub2));
                // Uses the thumbnail if present, else the full url; a null media entry shows only
                // the background colour.
                String thumbnail = media == null ? null : (Utils.isEmpty(media.thumbnail) ? media.url : media.thumbnail);
                if (!Utils.isEmpty(thumbnail))
                    ImageLoader.getInstance().displayImage(thumbnail, imageView);

                // Each tap reports the index of its own image within the post's media.
                final int mediaIndex = i;
                imageView.setOnClickListener(v -> {
                    if (canOpen && mGoodsListener != null)
                        mGoodsListener.onClickDownload(item, mediaIndex);
                });
                linear_media.addView(imageView);
            }
        }

        /**
         * Digital goods: a buyer buys, then downloads. Goods: a buyer without an order buys, and
         * the seller approves a requested return.
         */
        private void bindAction(ChatItemModel item, boolean isDigitalGoods, boolean isBought, boolean hasOrder) {
            // Reset first, because a recycled card may still carry the previous item's button and
            // click handler.
            txt_action.setVisibility(View.GONE);
            txt_action.setOnClickListener(null);

            if (isDigitalGoods) {
                // The seller sees no button on a digital-goods card.
                if (mIsSeller) return;
                txt_action.setVisibility(View.VISIBLE);
                if (isBought) {
                    txt_action.setText(R.string.download_item);
                    txt_action.setOnClickListener(v -> {
                        // The download button always reports the first media index.
                        if (mGoodsListener != null) mGoodsListener.onClickDownload(item, 0);
                    });
                } else {
                    txt_action.setText(R.string.buy_item_small);
                    txt_action.setOnClickListener(v -> {
                        if (mGoodsListener != null) mGoodsListener.onClickBuyItem(item);
                    });
                }
            } else {
                // On a goods card only two cases show a button: a buyer without an order buys, and
                // the seller approves a requested return.
                if (!mIsSeller && !hasOrder) {
                    txt_action.setVisibility(View.VISIBLE);
                    txt_action.setText(R.string.buy_item_small);
                    txt_action.setOnClickListener(v -> {
                        if (mGoodsListener != null) mGoodsListener.onClickGoodsBuyItem(item);
                    });
                } else if (mIsSeller && hasOrder && Utils.guardNull(item.goodsOrderStatue).equals("return_requested")) {
                    txt_action.setVisibility(View.VISIBLE);
                    txt_action.setText(R.string.chat_approve_return);
                    txt_action.setOnClickListener(v -> {
                        if (mGoodsListener != null) mGoodsListener.onClickApproveReturn(item.goodsOrderId);
                    });
                }
            }
        }
    }
}
