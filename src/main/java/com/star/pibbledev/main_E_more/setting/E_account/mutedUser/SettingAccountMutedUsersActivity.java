/*
 * Fills the shared swipe user list with muted accounts: the base class builds the screen and pages
 * the list, and this class supplies the adapter, the page request and the unmute request.
 */
package com.star.pibbledev.main_E_more.setting.E_account.mutedUser;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.SettingSwipeUserListActivity;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

/**
 * Accounts the signed-in user has muted, paged. A row swipes open to unmute (postUserMute with
 * false), which removes it from the list; the avatar opens the profile.
 */
public class SettingAccountMutedUsersActivity extends SettingSwipeUserListActivity
        implements SettingAccountMutedUsersAdapter.mutedUserOnClickListener {

    public SettingAccountMutedUsersActivity() {
        // The title and the empty-list text are string resources the base class shows.
        super(R.string.setting_muted_accounts, R.string.setting_no_muted_accounts);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<FriendsModel> users) {
        SettingAccountMutedUsersAdapter mutedUsersAdapter = new SettingAccountMutedUsersAdapter(this, users);
        mutedUsersAdapter.setClickListener(this);
        return mutedUsersAdapter;
    }

    @Override
    protected void requestUsers(String accessToken, int page) {
        ServerRequest.getSharedServerRequest().getMutedUsers(this, this, accessToken, String.valueOf(page));
    }

    @Override
    protected void requestAction(String accessToken, FriendsModel user) {
        // The reply goes to actionListener rather than this, so removing the row stays apart from
        // page replies; false asks to unmute.
        ServerRequest.getSharedServerRequest().postUserMute(actionListener, this, accessToken, user.userId, false);
    }

    @Override
    public void onClickUnMute(int position) {
        // A stale or -1 position from the adapter is dropped here before the base reads the list.
        if (position < 0 || position >= aryUsers.size()) return;
        postUserAction(position);
    }

    @Override
    public void onClickUser(int position) {
        openProfile(position);
    }
}
