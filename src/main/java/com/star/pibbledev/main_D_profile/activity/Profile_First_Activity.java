/*
 * Shows another or the current user's profile. It reads the username and user id from the
 * launching intent, puts the truncated name in the title and embeds Profile_Second_Fragment with
 * that username as its argument. The more button opens an action sheet whose items depend on
 * whether the shown username equals the one in stored preferences. Sending a message or muting
 * records its kind in requestType before calling the server, so succeeded() can either act on the
 * reply or, after a token refresh, repeat the same request.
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.Chat_ChatRoom_Activity;
import com.star.pibbledev.chatroom.activity.Chat_Home_Activity;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_D_profile.fragment.Profile_Second_Fragment;
import com.star.pibbledev.main_E_more.setting.Setting_Home_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile_First_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    public static final String TAG = "UserProfileActivity";
    ImageButton img_back, img_more;
    TextView txt_title;
    private static final String REQUEST_POST_CREATE_CHAT_ROOM = "request_post_create_chat_room";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    /**
     * Shared between the post methods and the callbacks. Only the latest request kind is kept, and
     * succeeded() dispatches on it for both real replies and token-refresh replies.
     */
    private String requestType;

    String username;
    /**
     * Falls back to 0 when the launching intent has no "userid" extra.
     */
    int userId;

    /**
     * Kept as a field so onBackPressed() can close an open action sheet instead of leaving the
     * screen.
     */
    AlertView mAlertView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_profile_first);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);

        img_more = findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        username = getIntent().getStringExtra("username");
        userId = getIntent().getIntExtra("userid",0);
        txt_title.setText(Utility.truncate(username, 15));
        // Writes global state in Constants before the fragment is created and added below.
        Constants.Profile_from = "Activity";

        Fragment profile_fragment = new Profile_Second_Fragment();

        Bundle bundle = new Bundle();
        bundle.putString("profile_username", username);
        profile_fragment.setArguments(bundle);
        // The fragment is added, not replaced, into frame_profile_usericon; commit() applies the
        // transaction asynchronously.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_profile_usericon, profile_fragment).commit();
    }


    /**
     * true makes the button INVISIBLE, so it keeps its layout space; false shows it again.
     */
    public void changeMoreButton(boolean invisible){
        if(invisible)
            img_more.setVisibility(View.INVISIBLE);
        else
            img_more.setVisibility(View.VISIBLE);
    }

    private void postCreateChatRoom() {
        // Set before the token check so that a refresh reply reaching succeeded() still knows
        // which request to resend.
        requestType = REQUEST_POST_CREATE_CHAT_ROOM;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCreateChatRoom(this, this, token, userId);
        } else {
            // This activity is the refresh listener, so the new token arrives in succeeded()
            // through its not-live branch.
            Utility.requestRefreshToken(this, this);
        }
    }

    private void postUserMute() {
        requestType = REQUEST_POST_USER_MUTE;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, this, token, userId, true);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Returns without navigating if the reply or its "room" object is missing; the room id comes
     * from optInt, which yields 0 when "id" is absent.
     */
    private void gotoChatRoom(JSONObject jsonObject) {

        if ( jsonObject == null)
            return;

        JSONObject room = jsonObject.optJSONObject("room");
        if (room == null)
            return;

        //======== Go to Chat_ChatRoom_Activity =========
        Intent intent = new Intent(Profile_First_Activity.this, Chat_ChatRoom_Activity.class);
        intent.putExtra("target", TAG);
        intent.putExtra("type", "normal_room");
        intent.putExtra("id", room.optInt("id"));
        intent.putExtra("username", username);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }


    private void userMuteDialog(){
        // Marks user info as changed in global Constants before the confirmation appears.
        Constants.g_userInfoChanged = true;
        final ActionStatusDialog dialog = new ActionStatusDialog(Profile_First_Activity.this, getString(R.string.muted));
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The handler runs on the creating thread's looper; after 1000 ms it closes the status
        // dialog and finishes this activity, leaving the profile of the user who was just muted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finish();
            }
        }, 1000);
    }


    @Override
    public void onBackPressed() {

        // A first back press closes the visible action sheet; only a press with no sheet showing
        // leaves the screen.
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        } else {
            super.onBackPressed();
            finish();
            // Replaces the default exit animation with the finish transition, the same one the
            // back button uses.
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == img_more) {
            // A null username fails this check, so it gets the other-user sheet with message,
            // notification, report and mute items.
            if ( username != null &&  username.equals(Utility.getReadPref(this).getStringValue("username")) ) {
                mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.message_room), getString(R.string.settings)}, new String[]{}, Profile_First_Activity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Positions count through the fourth-argument labels first: 0 is
                        // message_room and 1 is settings.
                        switch (position) {
                            case 0:
                                //======== Go to Chat Home =========
                                Intent intent_Chat = new Intent(Profile_First_Activity.this, Chat_Home_Activity.class);
                                intent_Chat.putExtra("target", TAG);
                                startActivity(intent_Chat);
                                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                break;
                            case 1:
                                // Called on the Dashboard_Fragment class with three false flags
                                // before the settings screen is opened.
                                Dashboard_Fragment.onClickAddTab(false, false, false);
                                //======== Go to Setting Page =========
                                Intent intent_setting = new Intent(Profile_First_Activity.this, Setting_Home_Activity.class);
                                startActivity(intent_setting);
                                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                break;
                        }
                    }
                });

            } else {
                mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.send_message), getString(R.string.turn_on_post_notification)}, new String[]{getString(R.string.report), getString(R.string.mute)}, Profile_First_Activity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        // Positions run through the fourth-argument labels and then the fifth: 0
                        // send_message, 1 turn_on_post_notification, 2 report, 3 mute.
                        switch (position) {

                            case 0:
                                // Starts the create-room request; navigation to the room happens
                                // only when the reply arrives in succeeded().
                                postCreateChatRoom();
                                break;

                            case 1:
                                break;

                            case 2:
                                break;

                            case 3:
                                // For example, with username "alex" the title reads the mute
                                // string, then " alex ?".
                                final String title = getString(R.string.mute) + " " + username + " ?";
                                final String msg = getString(R.string.unmute_message);
                                final int color = R.color.colorMain;
                                final int style = R.color.colorMain;

                                // The confirmation dialog is posted 500 ms later instead of being
                                // built inside the sheet's click handler.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        final AlertHorizontalDialog dialog = new AlertHorizontalDialog(Profile_First_Activity.this, title, msg, getString(R.string.cancel), getString(R.string.mute_posts), color, style) {
                                            @Override
                                            public void onClickButton(int buttonView) {
                                                // Button 1 is the second label, mute_posts; the
                                                // cancel button only dismisses, and the dialog
                                                // closes in both cases.
                                                if (buttonView == 1) {
                                                    postUserMute();
                                                }
                                                dismiss();

                                            }
                                        };

                                        if (dialog.getWindow() != null)
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }
                                }, 500);

                                break;
                        }

                    }
                });
            }
            mAlertView.show();
            // Lets a tap outside the sheet close it; set right after show().
            mAlertView.setCancelable(true);
        }
    }

    @Override
    public void succeeded(JSONObject response) {

        // A live token means this reply answers the real request; otherwise it is taken as the
        // refresh reply that postCreateChatRoom() or postUserMute() asked for.
        if (Utility.isLifeToken(this)) {

            switch (requestType) {

                case REQUEST_POST_CREATE_CHAT_ROOM:
                    gotoChatRoom(response);
                    break;

                case REQUEST_POST_USER_MUTE:
                    userMuteDialog();
                    break;
            }

        } else {

            // token refresh response: store it and retry the pending request
            Utility.saveRefreshToken(this,response);

            // The resent request checks the token again, which should now be live, so its reply
            // comes back through the first branch.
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
    public void failed(String error, int processStep) {

        // With a live token the error text is handed to Utility.parseError; otherwise the failure
        // is treated as a connectivity problem.
        if (Utility.isLifeToken(this))
            Utility.parseError(this, error);
        else
            Utility.isNetworkOffline(this);
    }

    /**
     * Neither request here is handled through array replies, so this callback does nothing.
     */
    @Override
    public void succeedGetArray(JSONArray response) {

    }
}
