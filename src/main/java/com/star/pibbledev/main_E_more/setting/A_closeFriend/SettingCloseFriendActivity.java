/*
 * Supplies the hooks of SettingSwipeUserListActivity for the friends list: the title and
 * empty-list strings, the adapter, a paged friends request for "me" and the cancel-friendship
 * request used as the row action. A cancel tap first shows a confirmation dialog, and only its OK
 * button goes on to postUserAction for that position.
 */
package com.star.pibbledev.main_E_more.setting.A_closeFriend;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.SettingSwipeUserListActivity;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

/**
 * The signed-in user's friends, paged. A row swipes open to "close" the friendship
 * (postCancelFriendship) after a confirmation; the avatar opens the friend's profile.
 */
public class SettingCloseFriendActivity extends SettingSwipeUserListActivity implements SettingCloseFriendAdapter.FriendOnClickListener {

    public SettingCloseFriendActivity() {
        super(R.string.friends, R.string.setting_no_friends);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<FriendsModel> users) {
        SettingCloseFriendAdapter closeFriendAdapter = new SettingCloseFriendAdapter(this, users);
        closeFriendAdapter.setClickListener(this);
        return closeFriendAdapter;
    }

    @Override
    protected void requestUsers(String accessToken, int page) {
        ServerRequest.getSharedServerRequest().getUserFriends(this, this, accessToken, "me", String.valueOf(page));
    }

    @Override
    protected void requestAction(String accessToken, FriendsModel user) {
        // The friend is named by userName, and the reply goes to actionListener rather than to
        // this activity.
        ServerRequest.getSharedServerRequest().postCancelFriendship(actionListener, this, accessToken, user.userName);
    }

    @Override
    public void onClickCancelFriend(int position) {
        // Drops positions that no longer fit the list, which can happen if the list changed after
        // the row was shown.
        if (position < 0 || position >= aryUsers.size()) return;

        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this,
                null,
                getString(R.string.setting_close_friend_message, aryUsers.get(position).userName),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                // Index 1 is the second button passed above, OK; either button closes the dialog.
                if (index == 1) postUserAction(position);
                dismiss();
            }
        };
        // Removes the default window background so only the dialog's own layout is drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void onClickFriend(int position) {
        openProfile(position);
    }
}
