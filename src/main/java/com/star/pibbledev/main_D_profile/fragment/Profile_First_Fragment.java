/*
 * Shows a profile screen for the user named in the fragment arguments and hosts
 * Profile_Second_Fragment as a child, passing it the same username and back flags. The more button
 * opens an action sheet whose items depend on whether the profile is the signed-in user's own. For
 * your own profile it leads to the chat home or the settings activity. For another user it can
 * start a chat room or mute them after a confirmation dialog. Each server request records its kind
 * in requestType first, so succeeded knows whether to handle the result or replay the request
 * after a token refresh.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.Chat_ChatRoom_Activity;
import com.star.pibbledev.chatroom.activity.Chat_Home_Activity;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_E_more.setting.Setting_Home_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile_First_Fragment extends Fragment implements View.OnClickListener, RequestListener {
    public static final String TAG = "UserProfileFragment";
    ImageButton img_back, img_more;
    TextView txt_title;
    View view;
    Context mContext;
    String username;
    int userId;
    /**
     * Back flags read from the arguments; they drive the dashboard bottom bar, are forwarded to
     * the child fragment, and profile also selects the dashboard tab index written in onResume.
     */
    boolean home, discover, profile;

    //variable
    private static final String REQUEST_POST_CREATE_CHAT_ROOM = "request_post_create_chat_room";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    /**
     * Kind of the most recent request; succeeded switches on it, so a request started before an
     * earlier one answers replaces the earlier kind.
     */
    private String requestType;


    public Profile_First_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fragment_profile_first, container, false);
        // The hosting activity, later cast to Activity or AppCompatActivity for transitions and
        // error dialogs, so this fragment must live in an AppCompatActivity.
        mContext = getActivity();

        img_back = (ImageButton) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        img_more = (ImageButton) view.findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        // requireArguments throws IllegalStateException when the fragment was created without a
        // bundle; a missing userid reads as 0.
        username = requireArguments().getString("username");
        userId = requireArguments().getInt("userid", 0);
        txt_title.setText(Utility.truncate(username, 15));

        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");


        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);
        // Shared static state recording that the profile is being shown as a fragment.
        Constants.Profile_from = "Fragment";

        Fragment profileSecondFragment = new Profile_Second_Fragment();
        Bundle bundle = new Bundle();
        // The child reads the username under the key profile_username, not username.
        bundle.putString("profile_username", username);
        bundle.putBoolean("back_home", home);
        bundle.putBoolean("back_discover", discover);
        bundle.putBoolean("back_profile", profile);
        profileSecondFragment.setArguments(bundle);
        // The child fragment manager ties the embedded fragment's lifecycle to this fragment, and
        // replace leaves only one child in the frame on each view creation.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_profile_usericon, profileSecondFragment, "ProfileSecondFragment").commit();

        return view;
    }

    // EVENTS:
    public void changeMoreButton(boolean moreDisable) {
        // INVISIBLE keeps the button's layout space, so the title does not shift when the button
        // is hidden.
        if (moreDisable) {
            img_more.setVisibility(View.INVISIBLE);
        } else {
            img_more.setVisibility(View.VISIBLE);
        }
    }

    final void postCreateChatRoom() {
        // The kind is set before the token check so a refresh response routed to succeeded replays
        // this same call.
        requestType = REQUEST_POST_CREATE_CHAT_ROOM;

        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // The request goes out with userId, which is 0 when the arguments carried no userid.
            ServerRequest.getSharedServerRequest().postCreateChatRoom(Profile_First_Fragment.this, mContext, token, userId);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    final void postUserMute(){
        requestType = REQUEST_POST_USER_MUTE;

        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // Same pattern as postCreateChatRoom, with the extra true flag sent to postUserMute.
            ServerRequest.getSharedServerRequest().postUserMute(Profile_First_Fragment.this, mContext, token, userId, true);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    //system events & functions
    private void gotoChatRoom(JSONObject jsonObject){
        if (jsonObject == null) return;
        JSONObject objRoom = jsonObject.optJSONObject("room");
        // Without a room object no activity is started and the user sees nothing.
        if (objRoom == null) return;

        Intent intent = new Intent(mContext, Chat_ChatRoom_Activity.class);
        intent.putExtra("target", TAG);
        intent.putExtra("type", "normal_room");
        // optInt gives 0 if the room has no id.
        intent.putExtra("id", objRoom.optInt("id"));
        intent.putExtra("username", username);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the chat or settings activities, so the
        // global tab index is rewritten each time: 3 when opened with back_profile, otherwise 100.
        if (profile) {
            Constants.g_indexDashboardTab = 3;
        } else {
            Constants.g_indexDashboardTab = 100;
        }
    }


    // alert view

    private void userMutedDialog() {
        // Flags shared state that user info changed, then shows a status dialog for 1000 ms before
        // leaving the profile.
        Constants.g_userInfoChanged = true;
        ActionStatusDialog status = new ActionStatusDialog(mContext, getString(R.string.muted));
        if (status.getWindow() != null)
            status.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        status.show();
        new Handler().postDelayed(() -> {
            status.dismiss();
            // A profile already left within the second is not popped again.
            if (isAdded()) requireActivity().getSupportFragmentManager().popBackStack();
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else if (view == img_more) {
            // A null username, or any name not equal to the stored one, falls through to the
            // other-user menu.
            if (username != null && username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {
                // The sheet is kept in a static field of Dashboard_Activity rather than in this
                // fragment.
                Dashboard_Activity.mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.message_room), getString(R.string.settings)}, new String[]{}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                Intent chatIntent = new Intent(mContext, Chat_Home_Activity.class);
                                chatIntent.putExtra("target", TAG);
                                startActivity(chatIntent);
                                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                break;
                            case 1:
                                Dashboard_Fragment.onClickAddTab(false, false, false);
                                Intent settingIntent = new Intent(mContext, Setting_Home_Activity.class);
                                startActivity(settingIntent);
                                ((AppCompatActivity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                break;
                        }
                    }
                });
            } else {
                // Only positions 0 and 3 are handled in this menu; taps on other items do nothing.
                Dashboard_Activity.mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.send_message), getString(R.string.turn_on_post_notification)}, new String[]{getString(R.string.report), getString(R.string.mute)}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                postCreateChatRoom();
                                break;
                            case 3:
                                String theme = getString(R.string.mute) + " " + username + " ?";
                                String description = getString(R.string.unmute_message);
                                // The confirmation dialog opens after 500 ms, and isAdded guards
                                // against the fragment having been removed during the delay.
                                new Handler().postDelayed(() -> {
                                    if (!isAdded()) return;
                                    AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, theme, description, getString(R.string.cancel), getString(R.string.mute_posts), R.color.colorMain, R.color.colorMain) {
                                        @Override
                                        public void onClickButton(int index) {
                                            // Index 1 sends the mute request; index 0 only falls
                                            // through to dismiss, which runs for both buttons.
                                            switch (index) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    postUserMute();
                                                    break;
                                            }
                                            dismiss();
                                        }
                                    };
                                    if (dialog.getWindow() != null)
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    dialog.show();

                                }, 500);

                                break;
                        }
                    }
                });
            }
            Dashboard_Activity.mAlertView.show();
            // Cancelable is set on the static sheet after it is shown.
            Dashboard_Activity.mAlertView.setCancelable(true);
        }

    }

    @Override
    public void succeeded(JSONObject responseObj) {
        // A live token means the response answers the original request; otherwise it is the
        // refresh response, which is saved before the recorded request is replayed.
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_POST_CREATE_CHAT_ROOM:
                    gotoChatRoom(responseObj);
                    break;
                case REQUEST_POST_USER_MUTE:
                    userMutedDialog();
                    break;
            }

        } else {
            Utility.saveRefreshToken(mContext, responseObj);
            switch (requestType){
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
    public void succeedGetArray(JSONArray jsonArray) {
    }

    @Override
    public void failed(String errorCode, int StatusCode) {
        if (Utility.isLifeToken(mContext)) {
            // Only a live token leads to the error-code dialog; otherwise the offline message is
            // shown, and StatusCode is not consulted.
            Utility.parseError((AppCompatActivity) mContext, errorCode);
        }else {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
        }
    }
}
