/*
 * Shows the profile of the user named by the launching intent's "username" and "userid" extras by
 * adding a ProfileSecondFragment into R.id.frame_profile under a title bar with back and more
 * buttons. The more button opens an AlertView whose options depend on whether that username equals
 * the stored "username" preference: messages and settings for your own profile, send-message and
 * mute for anyone else. Both network actions set the shared requestType field before sending, so
 * succeeded() knows what a response means. When Utility.isLifeToken reports false, a token refresh
 * is sent instead, and its response saves the token and re-runs the same action. A successful mute
 * shows a status dialog for one second and then closes the activity.
 */
package com.star.pibbledev.main_D_profile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatHomeActivity;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFirstActivity extends BaseActivity
        implements View.OnClickListener, RequestListener {

    public static final String TAG = "pbbProfileFirstActivity";

    TextView txt_title;

    ImageButton img_back, img_more;

    private static final String REQUEST_POST_CREATE_CHAT_ROOM     = "request_post_create_chat_room";
    private static final String REQUEST_POST_USER_MUTE     = "request_post_user_mute";

    /**
     * Read by succeeded() to route each response; postCreateChatRoom and postUserMute set it
     * before sending, and only the latest value is kept.
     */
    private String requestType;

    /**
     * Defaults to 0 when the "userid" extra is missing; it is the target of both chat-room
     * creation and mute.
     */
    int userId;
    String username;

    AlertView mAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_profile_first);
        setLightStatusBar();

        img_back                  = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title                       = findViewById(R.id.txt_title);

        img_more            = findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        userId            = intent.getIntExtra("userid", 0);

        txt_title.setText(Utility.truncate(username, 15));

        // Set before the fragment is added, so the shared static already holds "Activity" by the
        // time the fragment's code runs.
        Constants.Profile_from = "Activity";

        Fragment secondFragment = new ProfileSecondFragment();

        // The fragment receives only the username, under "profile_username"; userId stays in this
        // activity.
        Bundle bundle = new Bundle();
        bundle.putString("profile_username", username);
        secondFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frame_profile, secondFragment).commit();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space, so the title bar does not shift
     * when it is hidden.
     */
    public void changeMoreButton(boolean isHide) {
        if (isHide) {
            img_more.setVisibility(View.INVISIBLE);
        } else {
            img_more.setVisibility(View.VISIBLE);
        }
    }

    /** Creates a chat room with the profile user, refreshing the access token first if it expired. */
    private void postCreateChatRoom() {

        // With no network the call returns without changing requestType and without sending
        // anything.
        if (!Utility.isOnNetwork(this))
            return;

        // Set before the token check so that a refresh response is also routed back here and the
        // chat-room request is retried.
        requestType = REQUEST_POST_CREATE_CHAT_ROOM;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCreateChatRoom(this, this, accessToken, userId);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /** Mutes the profile user, refreshing the access token first if it expired. */
    final void postUserMute() {

        if (!Utility.isOnNetwork(this))
            return;

        requestType = REQUEST_POST_USER_MUTE;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, this, accessToken, userId, true);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Expects a response shaped like {"room":{"id":...}}. If the data or the "room" object is
     * missing, nothing happens; a missing id is sent as 0 through optInt.
     */
    private void gotoChatRoom(JSONObject dataInfo) {
        if (null == dataInfo)
            return;

        JSONObject roomInfo = dataInfo.optJSONObject("room");
        if (null == roomInfo)
            return;

        Intent intent = new Intent(this, ChatChatRoomActivity.class);
        intent.putExtra("target", TAG);
        intent.putExtra("type", "normal_room");
        intent.putExtra("id", roomInfo.optInt("id"));
        intent.putExtra("username", username);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    private void userMuteDialog () {
        // Sets the shared flag before the dialog opens, so it is raised even though the activity
        // finishes shortly afterwards.
        Constants.g_userInfoChanged = true;

        final ActionStatusDialog muteDialog = new ActionStatusDialog(this, getString(R.string.muted));

        if (muteDialog.getWindow() != null) {
            muteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        muteDialog.show();
        // After 1000 ms the dialog is dismissed and the activity finishes with the closing
        // animation.
        new Handler().postDelayed(() -> {
            if (muteDialog != null) {
                muteDialog.dismiss();
            }
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: first the fragment's static alert, if hideAlertView reports
        // that it closed one, then this activity's menu, and only then does the screen close.
        if (ProfileSecondFragment.hideAlertView()) {
            return;
        }

        if (mAlertView != null
                && mAlertView.isShowing()) {
            mAlertView.dismiss();
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_more) {

            MLog.h(TAG + ", onClick...");

            // Prevents a second menu from stacking on one that is already open.
            if (mAlertView != null
                    && mAlertView.isShowing()) {
                MLog.h(TAG + ", onClick mAlertView isShowing. just return!");
                return;
            }

            // A null username fails this check, so it gets the other-user menu with send-message
            // and mute.
            if (this.username != null && this.username.equals(Utility.getReadPref(this).getStringValue("username"))) {
                mAlertView = new AlertView(this,
                        new String[] {getString(R.string.message_room), getString(R.string.settings)},
                        new String[] {},
                        (o, position) -> {
                            switch (position) {
                                case 0:
                                    Intent intent = new Intent(ProfileFirstActivity.this, ChatHomeActivity.class);
                                    intent.putExtra("target", TAG);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                    break;
                                case 1:
                                    DashboardFragment.onClickAddTab(false, false, false);

                                    startActivity(new Intent(ProfileFirstActivity.this, SettingHomeActivity.class));
                                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                    break;
                            }
                        });

            } else {
                mAlertView = new AlertView(this,
                        new String[] {getString(R.string.send_message)},
                        new String[] {getString(R.string.mute)},
                        (o, position) -> {
                            // Position 0 is the send-message entry and position 1 is the mute
                            // entry.
                            switch (position) {
                                case 0:
                                    postCreateChatRoom();
                                    break;
                                case 1:
                                    // For a username "sam" the title reads the mute string, then "
                                    // sam ?".
                                    String title = getString(R.string.mute) + " " + ProfileFirstActivity.this.username + " ?";
                                    String subTitle = getString(R.string.unmute_message);

                                    // The confirmation dialog opens 500 ms after the menu choice.
                                    new Handler().postDelayed(() -> {
                                        AlertHorizontalDialog alertDialog = new AlertHorizontalDialog(ProfileFirstActivity.this, title, subTitle, getString(R.string.cancel), getString(R.string.mute_posts), R.color.colorMain, R.color.colorMain) {
                                            @Override
                                            public void onClickButton(int which) {
                                                // Only button index 1 (mute posts) sends the mute;
                                                // any other button just closes the dialog.
                                                if (which == 1) {
                                                    postUserMute();
                                                }
                                                dismiss();
                                            }
                                        };

                                        if (alertDialog.getWindow() != null) {
                                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }
                                        alertDialog.show();
                                    }, 500);
                                    break;
                            }
                        });

            }

            mAlertView.show();
            mAlertView.setCancelable(true);
        }
    }

    @Override
    public void succeeded(JSONObject success) {

        // The token state is checked again to tell an action result from a refresh response.
        // Example: with an expired token, tapping mute sends a refresh. That response arrives
        // while the token is still not live, so it is saved and postUserMute runs again. Now the
        // token is live, the real mute is sent, and its response reaches userMuteDialog.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_POST_CREATE_CHAT_ROOM:
                    gotoChatRoom(success);
                    break;
                case REQUEST_POST_USER_MUTE:
                    userMuteDialog();
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, success);

            switch (requestType) {
                case REQUEST_POST_CREATE_CHAT_ROOM:
                    postCreateChatRoom();
                    break;
                case REQUEST_POST_USER_MUTE:
                    postUserMute();
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Every failure, whatever its errorCode, is passed to Utility.parseError with the raw
        // error string.
        Utility.parseError(this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray success) {
    }
}
