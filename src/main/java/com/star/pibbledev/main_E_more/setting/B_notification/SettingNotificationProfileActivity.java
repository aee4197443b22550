/*
 * Screen for two profile notification settings, "profile updated" and "level up", each shown as a
 * pair of checkboxes that act as one choice between "off" and "friends_and_following". On create
 * it fetches the account settings and checks the boxes that match. Checking an unselected option
 * stores the new value in a field and sends a patch for that one key. The requestType field
 * records which request is in flight, so succeeded can either parse the reply or, after a token
 * refresh, repeat that same request.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingNotificationProfileActivity extends BaseActivity implements View.OnClickListener, RequestListener, CompoundButton.OnCheckedChangeListener {

	ImageButton img_back ;
	CheckBox check_profileUpdated_off, check_profileUpdated_friend, check_levelUp_off, check_levelUp_friend;

	/**
	 * These tags are stored in requestType so that succeeded knows which call to repeat after a
	 * token refresh.
	 */
	private static final String REQUEST_GET_PROFILE_SETTINGS = "request_get_profile_settings" ;
	private static final String REQUEST_PATCH_UPDATE_PROFILE_SETTING = "request_patch_update_profile_setting" ;

	/**
	 * Hold the current server values; they start empty, so no switch case matches and no box is
	 * checked until the settings load.
	 */
	String profileUpdate = "", profileLevelUp = "" ;
	private String requestType ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_notification_profile);

		setLightStatusBar();
		// ImageButton
		img_back = (ImageButton) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		check_profileUpdated_off = (CheckBox) findViewById(R.id.check_profileUpdated_off);
		check_profileUpdated_off.setOnCheckedChangeListener(this);

		check_profileUpdated_friend = (CheckBox) findViewById(R.id.check_profileUpdated_friend);
		check_profileUpdated_friend.setOnCheckedChangeListener(this);

		check_levelUp_off = (CheckBox) findViewById(R.id.check_levelUp_off);
		check_levelUp_off.setOnCheckedChangeListener(this);

		check_levelUp_friend = (CheckBox) findViewById(R.id.check_levelUp_friend);
		check_levelUp_friend.setOnCheckedChangeListener(this);

		getProfileSettings();
	}

	private void getProfileSettings(){
		// When offline, nothing is sent and no message is shown.
		if (Utility.isOnNetwork(this)){
			showHUD();
			// Set before the token check so that the refresh path in succeeded repeats this fetch.
			requestType = REQUEST_GET_PROFILE_SETTINGS ;
			if (Utility.isLifeToken(this)){
				String access_token = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getAccountSettings(this, this, access_token);
			}else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * type is the value sent and keySetting the setting key, e.g. ("off",
	 * "allow_push_notification_profile_level_up"). Both are kept in fields so the request can be
	 * re-sent unchanged after a refresh.
	 */
	private void patchUpdateProfileSetting(String type, String keySetting){
		if (Utility.isOnNetwork(this)){
			showHUD();
			mNotifyMessage = type ;
			mNotifyKey = keySetting ;
			requestType = REQUEST_PATCH_UPDATE_PROFILE_SETTING ;
			if (Utility.isLifeToken(this)){
				String access_token = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, access_token, false, mNotifyMessage, mNotifyKey);
			}else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * Arguments of the last patch, kept so the request can be re-sent after a refresh.
	 */
	String mNotifyMessage, mNotifyKey ;
	private void parseProfileSettings(JSONObject objResult) {
		if (objResult == null) return;

		profileUpdate = objResult.optString("allow_push_notification_profile_updated");
		profileLevelUp = objResult.optString("allow_push_notification_profile_level_up");

		// Only a fetch reply sets the checkboxes, but a patch reply still overwrites both fields
		// above. Each setChecked call here fires onCheckedChanged, but because the field already
		// holds that value, no patch is sent.
		if (requestType.equals(REQUEST_GET_PROFILE_SETTINGS)){
			switch (profileUpdate) {
				case "off":
					check_profileUpdated_off.setChecked(true);
					break;
				case "friends_and_following":
					check_profileUpdated_friend.setChecked(true);
					break;
			}
			switch (profileLevelUp){
				case "off" :
					check_levelUp_off.setChecked(true);
					break;
				case "friends_and_following" :
					check_levelUp_friend.setChecked(true);
					break ;
			}
		}
	}

	/**
	 * Makes each pair act as a single choice by unchecking the box that does not match
	 * profileUpdate or profileLevelUp.
	 */
	private void changeProfileCheckbox(){
		// An unknown or empty value matches no case and leaves the boxes as they are. Each
		// setChecked call re-enters onCheckedChanged, which calls back here, but Android only
		// notifies when the state actually changes, so the recursion stops once both boxes match.
		switch (profileUpdate) {
			case "off":
				check_profileUpdated_off.setChecked(true);
				check_profileUpdated_friend.setChecked(false);
				break;
			case "friends_and_following":
				check_profileUpdated_off.setChecked(false);
				check_profileUpdated_friend.setChecked(true);
				break;
		}
		switch (profileLevelUp) {
			case "off":
				check_levelUp_off.setChecked(true);
				check_levelUp_friend.setChecked(false);
				break;
			case "friends_and_following":
				check_levelUp_off.setChecked(false);
				check_levelUp_friend.setChecked(true);
				break;
		}
	}

	/**
	 * Ends the screen with the same transition the back button uses in onClick.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
	}

	@Override
	public void onClick(View v) {
		if (v == img_back){
			finish();
			overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == check_profileUpdated_off){
			// Example: profileUpdate is "off" and the user checks the friend box. The field
			// becomes "friends_and_following" and a patch is sent, then changeProfileCheckbox
			// unchecks the off box, whose callback with isChecked false sends nothing. Unchecking
			// the selected box re-checks it, so one option of each pair always stays selected.
			if ((isChecked) && (!profileUpdate.equals("off"))){
				profileUpdate = "off";
				patchUpdateProfileSetting("off", "allow_push_notification_profile_updated");
			}
			changeProfileCheckbox();
		}else if (buttonView == check_profileUpdated_friend){
			if ((isChecked) && (!profileUpdate.equals("friends_and_following"))){
				profileUpdate = "friends_and_following";
				patchUpdateProfileSetting("friends_and_following", "allow_push_notification_profile_updated");
			}
			changeProfileCheckbox();
		}else if (buttonView == check_levelUp_off){
			if ((isChecked) && (!profileLevelUp.equals("off"))){
				profileLevelUp = "off";
				patchUpdateProfileSetting("off", "allow_push_notification_profile_level_up");
			}
			changeProfileCheckbox();
		}else if (buttonView == check_levelUp_friend){
			if ((isChecked) && (!profileLevelUp.equals("friends_and_following"))){
				profileLevelUp = "friends_and_following";
				patchUpdateProfileSetting("friends_and_following", "allow_push_notification_profile_level_up");
			}
			changeProfileCheckbox();
		}
	}


	@Override
	public void succeeded(JSONObject objResult) {
		// While the token is valid, the reply belongs to the tracked request. Otherwise the reply
		// is taken as a refresh response: its token is saved, the HUD stays up, and the request
		// named by requestType is sent again.
		if (Utility.isLifeToken(this)){
			hideHUD();
			parseProfileSettings(objResult);
		}else {
			Utility.saveRefreshToken(this, objResult);
			switch (requestType){
				case REQUEST_GET_PROFILE_SETTINGS :
					getProfileSettings();
					break;
				case REQUEST_PATCH_UPDATE_PROFILE_SETTING :
					patchUpdateProfileSetting(mNotifyMessage, mNotifyKey);
					break ;
			}
		}
	}

	@Override
	public void failed(String message, int code) {
		// The fields and checkboxes keep the value the user chose even though the patch failed.
		hideHUD();
		Utility.parseError(this, message);
	}

	/**
	 * This screen makes no array requests, so this callback does nothing.
	 */
	@Override
	public void succeedGetArray(JSONArray objResult) {

	}
}
