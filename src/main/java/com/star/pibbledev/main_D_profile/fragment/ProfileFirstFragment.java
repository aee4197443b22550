/*
 * Shows another user's or the signed-in user's profile header, and hosts ProfileSecondFragment
 * with the same username and back-tab flags in its frame. The more button opens a sheet kept in
 * DashboardActivity.mAlertView. The own profile gets message room and settings; any other profile
 * gets send message and mute. Create-room and mute requests go through ServerRequest with this
 * fragment as listener, and requestType records which one is pending so succeeded can route the
 * reply. When the token has expired, the same listener first receives the refresh reply, saves it
 * and reissues the request; success then opens the chat room or shows the muted dialog.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatHomeActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.dashboard.DashboardFragment;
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

public class ProfileFirstFragment extends Fragment implements View.OnClickListener, RequestListener {

	public static final String TAG = "pbbProfileFirstFragment";

	/**
	 * Values stored in requestType so succeeded and the token-refresh retry know which request a
	 * reply belongs to.
	 */
	private static final String REQUEST_POST_CREATE_CHAT_ROOM = "request_post_create_chat_room";
	private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";

	/**
	 * Which bottom-bar tab this profile was reached from, read from the back_* arguments and
	 * passed unchanged to the bottom bar and the child fragment.
	 */
	boolean bHome, bDiscover, bProfile, bAI;

	View view;
	Context mContext;

	String username;
	/**
	 * Set just before each request and read back in succeeded.
	 */
	private String requestType;
	/**
	 * Defaults to 0 when the arguments carry no "userid"; it is the target of both chat-room
	 * creation and mute.
	 */
	int userId;

	//View
	ImageButton img_back;
	ImageButton img_more;
	TextView txt_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_fragment_profile_first, container, false);
		// The hosting activity; later cast to Activity or AppCompatActivity for transitions and
		// error parsing.
		mContext = getActivity();

		img_back 	= view.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_title   = view.findViewById(R.id.txt_title);
		img_more = view.findViewById(R.id.img_more);
		img_more.setOnClickListener(this);

		// get bundle variables
		username		= requireArguments().getString("username");
		userId		 	= requireArguments().getInt("userid", 0);

		// Title is the username passed through Utility.truncate with a limit of 15.
		txt_title.setText(Utility.truncate(username, 15));

		bHome 			= requireArguments().getBoolean("back_home");
		bDiscover 		= requireArguments().getBoolean("back_discover");
		bProfile 		= requireArguments().getBoolean("back_profile");
		bAI 			= requireArguments().getBoolean("back_ai");

		// bottom bar icon's back color setting
		DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

		// Shared static state, set before the child profile fragment is created.
		Constants.Profile_from = "Fragment";

		Fragment profileSecondFragment = new ProfileSecondFragment();
		Bundle bundle = new Bundle();
		bundle.putString("profile_username", username);
		bundle.putBoolean("back_home", bHome);
		bundle.putBoolean("back_discover", bDiscover);
		bundle.putBoolean("back_profile", bProfile);
		bundle.putBoolean("back_ai", bAI);
		profileSecondFragment.setArguments(bundle);
		// Added through the child fragment manager, so the embedded profile belongs to this
		// fragment and goes away with it.
		getChildFragmentManager().beginTransaction().replace(R.id.frame_profile, profileSecondFragment, "pbbProfileSecondFragment").commit();

		return view;
	}

	/**
	 * INVISIBLE rather than GONE, so the header layout keeps the button's space.
	 */
	public void changeMoreButton(boolean hide){
		if (hide){
			img_more.setVisibility(View.INVISIBLE);
		}
		else{
			img_more.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns silently when offline. With a live token it posts at once; otherwise it asks for a
	 * refresh token, whose reply lands in succeeded's else branch, is saved, and calls this method
	 * again.
	 */
	private void postCreateChatRoom() {

		if(!Utility.isOnNetwork(mContext)) {
			return;
		}
		requestType = REQUEST_POST_CREATE_CHAT_ROOM;
		if(Utility.isLifeToken(mContext)) {

			String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
			ServerRequest.getSharedServerRequest().postCreateChatRoom(this, mContext, accessToken, userId);
		}
		else {
			Utility.requestRefreshToken(mContext, this);
		}
	}

	/**
	 * Same offline, live-token and refresh flow as postCreateChatRoom, sending true as the mute
	 * flag for userId.
	 */
	private void postUserMute() {

		if(!Utility.isOnNetwork(mContext)) {
			return;
		}
		requestType = REQUEST_POST_USER_MUTE;
		if(Utility.isLifeToken(mContext)) {
			String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
			ServerRequest.getSharedServerRequest().postUserMute(this, mContext, accessToken, userId, true);
		}
		else {
			Utility.requestRefreshToken(mContext, this);
		}
	}

	/**
	 * Needs a "room" object in the reply; a null result or a missing room opens nothing, and a
	 * missing room id is sent as 0 by optInt.
	 */
	private void gotoChatRoom(JSONObject objResult) {

		if(objResult == null) {
			return;
		}
		JSONObject objRoom = objResult.optJSONObject("room");
		if(objRoom == null) {
			return;
		}

		Intent intent = new Intent(mContext, ChatChatRoomActivity.class);
		intent.putExtra("target", TAG);
		intent.putExtra("type", "normal_room");
		intent.putExtra("id", objRoom.optInt("id"));
		intent.putExtra("username", username);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	/**
	 * Marks user info as changed, shows the muted status for 1000 ms, then pops this profile off
	 * the back stack unless it was left meanwhile.
	 */
	private void userMutedDialog() {

		// Global flag raised before the dialog, so it is set even if the fragment is gone when the
		// delay ends.
		Constants.g_userInfoChanged = true;

		final ActionStatusDialog commonDialog = new ActionStatusDialog(mContext, getString(R.string.muted));
		if(commonDialog.getWindow() != null)
			commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		commonDialog.show();

		// Handler() binds to the calling thread's looper, here the thread that delivered the mute
		// reply.
		new Handler().postDelayed(() -> {
			if(commonDialog != null)
				commonDialog.dismiss();

			// A profile already left within the second is not popped again.
			if(isAdded())
				requireActivity().getSupportFragmentManager().popBackStack();

		}, 1000);
	}

	/**
	 * Runs on every resume, so the global tab index is Profile only when this profile was opened
	 * with back_profile and Unknown otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(bProfile) {
			Constants.g_indexDashboardTab = Constants.DashboardTab_Profile;
		}
		else {
			Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
		}
	}

	@Override
	public void onClick(View view) {

		if (view == img_back) {

			requireActivity().getSupportFragmentManager().popBackStack();

		} else if (view == img_more) {
			MLog.h(TAG + ", onClick...");
			// A sheet that is already showing blocks a second one, so repeated taps do not stack
			// sheets.
			if(DashboardActivity.mAlertView != null) {
				if(DashboardActivity.mAlertView.isShowing()) {
					MLog.h(TAG + ", onClick mAlertView isShowing. just return!");
					return;
				}
			}
			// The own profile is recognized by matching the stored username; a null username
			// always takes the other-user branch.
			if (username != null && username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {

				DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.message_room),
						getString(R.string.settings)}, new String[]{}, (o, position) -> {

					switch (position) {

						case 0: {

							Intent intent = new Intent(mContext, ChatHomeActivity.class);
							intent.putExtra("target", TAG);
							startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
							break;
						}
						case 1: {

							DashboardFragment.onClickAddTab(false, false, false);

							Intent intent = new Intent(mContext, SettingHomeActivity.class);
							startActivity(intent);
							((AppCompatActivity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

							break;
						}
					}
				});

			} else {
				// Position 0 is send message and position 1 is the mute entry from the second
				// array.
				DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.send_message)}, new String[]{getString(R.string.mute)}, (o, position) -> {

					switch (position) {

						case 0: {

							postCreateChatRoom();

							break;
						}
						case 1: {

							String strContent = getString(R.string.mute) + " " + username + " ?";
							// The confirmation appears 500 ms later and is dropped if the fragment
							// was detached in the meantime.
							new Handler().postDelayed(() -> {
								if(!isAdded())
									return;

								final AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(mContext, strContent, getString(R.string.unmute_message),  getString(R.string.cancel), getString(R.string.mute_posts), R.color.colorMain, R.color.colorMain) {
									@Override
									public void onClickButton(int btnID) {

										// Only button ID 1 triggers the mute request; every button
										// closes the dialog.
										if(btnID == 1) {
											ProfileFirstFragment.this.postUserMute();
										}
										dismiss();
									}
								};
								if(alertHorizontalDialog.getWindow() != null)
									alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								alertHorizontalDialog.show();
							}, 500);

							break;
						}
					}

				});
			}
			// The sheet is shown first and then made cancelable.
			DashboardActivity.mAlertView.show();
			DashboardActivity.mAlertView.setCancelable(true);
		}
	}

	@Override
	public void succeeded(JSONObject objResult) {

		// Token state picks the branch. Example: with an expired token, postUserMute asks for a
		// refresh, succeeded gets the token JSON, saves it and calls postUserMute again, and the
		// second reply with a live token reaches userMutedDialog.
		if(Utility.isLifeToken(mContext)) {
			switch (requestType) {
				case REQUEST_POST_CREATE_CHAT_ROOM:
					gotoChatRoom(objResult);
					break;
				case REQUEST_POST_USER_MUTE:
					userMutedDialog();
					break;
			}
		}
		else {
			Utility.saveRefreshToken(mContext, objResult);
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

	/**
	 * Neither request here returns an array, so array replies are ignored.
	 */
	@Override
	public void succeedGetArray(JSONArray objResult) {

	}

	@Override
	public void failed(String error, int statusCode) {

		// Failures are handed to Utility.parseError with no retry.
		Utility.parseError((AppCompatActivity) mContext, error);
	}
}
