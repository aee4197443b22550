/*
 * Screen where the user types the four-digit code sent to their phone; a full entry is checked on
 * the server, and success finishes every activity in the shared list and, when target names the
 * wallet pin register screen, saves the returned phone data and opens that screen. The resend
 * button posts the phone number again and restarts the resend timer. requestType records which
 * request is pending, so the one succeeded callback can branch on it. When the token has expired,
 * a request first asks for a refresh, and succeeded stores the new tokens and re-issues the same
 * request.
 */
package com.star.pibbledev.services.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyPinCodeActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	
	
	public static final String TAG = "pbbVerifyPinCodeActivity";
	/**
	 * Values stored in requestType so succeeded can tell the answer to a resend from the answer to
	 * a code check.
	 */
	private static final String REQUEST_POST_VERIFY_PHONE = "request_post_verify_phone";
	private static final String REQUEST_GET_VERIFY_PHONE_CODE = "request_get_verify_phone_code";
	/**
	 * Name of the screen to open after a successful check; guardNull in onCreate keeps it non-null
	 * for the equals in succeeded.
	 */
	String target;
	// header
	ImageButton img_back;
	TextView txt_title;
	
	TextView txt_explain;
	TextView txt_email;
	
	
	PinView pinView;
	
	String email;
	String countryId;
	String phoneCode;
	String phoneNumber;
	/**
	 * Starts as the "activity_type" extra, but each request method overwrites it before sending,
	 * so succeeded only ever sees the two request tags.
	 */
	String requestType;
	/**
	 * Kept so the code check can be replayed with the same digits after a token refresh.
	 */
	String mPinCode;
	/**
	 * Count of codes submitted from this screen; checked before it is incremented in the text
	 * watcher.
	 */
	int cnt_sendCode;
	
	Button btn_resend;
	
	boolean isResend = false;
	
	/**
	 * Passed through unchanged to the wallet pin register screen.
	 */
	String activityType;
	boolean isExpired;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_verify_pincode);
		// Adds this screen to the shared activity list, which the back handlers pop from and a
		// successful check finishes in full.
		aryActivity.add(this);
		
		target = Utils.guardNull(getIntent().getStringExtra("target"));
		activityType = Utils.guardNull(getIntent().getStringExtra("type_action"));
		isExpired = getIntent().getBooleanExtra("is_expired", false);
		
		MLog.h(TAG + ", [VP] onCreate" + " target=" + target + ", activityType=" + activityType + ", isExpired=" + isExpired);
		
		// control header
		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		txt_title = findViewById(R.id.txt_title);
		txt_explain = findViewById(R.id.txt_explain);
		txt_email = findViewById(R.id.txt_email);
		
		btn_resend = findViewById(R.id.btn_resend);
		btn_resend.setOnClickListener(this);
		
		requestType = getIntent().getStringExtra("activity_type");
		email = getIntent().getStringExtra("email");
		countryId = getIntent().getStringExtra("country_id");
		phoneCode = getIntent().getStringExtra("phone_code");
		phoneNumber = getIntent().getStringExtra("phone_number_without_zero");
		
		MLog.h(TAG + ", [VP] countryId=" + countryId + ", phoneCode=" + phoneCode + ", phoneNumber=" + phoneNumber);
		
		txt_title.setText(R.string.enter_verify_code);
		txt_explain.setText(R.string.verify_pincode_message_2);
		txt_email.setVisibility(View.VISIBLE);
		// Shows the number as "+code number", e.g. phoneCode "82" and phoneNumber "1012345678"
		// give "+82 1012345678".
		txt_email.setText(String.format("+%s %s", phoneCode, phoneNumber));
		
		
		pinView = findViewById(R.id.pinView);
		pinView.setAnimationEnable(true); // start animation when adding text
		pinView.addTextChangedListener(new PinViewTextWatcher());
		
		
		// Starts the resend timer on the button as soon as the screen opens; the same call runs
		// again after each successful resend.
		Utility.resendCodeTimer(this, btn_resend);
		
	}
	
	/**
	 * Sets requestType before sending so the callback can replay this call after a refresh; with a
	 * live token but no stored access token, nothing is sent.
	 */
	private void postVerifyPhonePinCode() {
		
		requestType = REQUEST_POST_VERIFY_PHONE;
		
		if (Utility.isLifeToken(this)) {
			String access_token = Utility.getReadPref(this).getStringValue("access_token");
			
			if (access_token != null) {
				ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, access_token, phoneNumber, countryId, "verification", false);
			}
		} else {
			Utility.requestSignUpRefreshToken(this, this);
		}
	}
	
	/**
	 * Stores the digits first, because a refresh reply leads succeeded to call this method again
	 * with mPinCode.
	 */
	private void getVerifyPhonePinCode(String pinCode) {
		
		mPinCode = pinCode;
		requestType = REQUEST_GET_VERIFY_PHONE_CODE;
		
		if (Utility.isLifeToken(this)) {
			String access_token = Utility.getReadPref(this).getStringValue("access_token");
			
			ServerRequest.getSharedServerRequest().getVerifyPhone(this, this, access_token, pinCode, false);
		} else {
			Utility.requestSignUpRefreshToken(this, this);
		}
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
	
        // Finishes the newest entry of the shared list, taken to be this screen, so the list stays
        // in step with the visible stack.
        aryActivity.remove(aryActivity.size()-1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }
    
    
    
    
    @Override
    public void onClick(View v) {
        
        if (v == img_back){
	
            aryActivity.remove(aryActivity.size()-1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_resend) {
	
	        postVerifyPhonePinCode();
        }
    }
    
	@Override
	public void succeeded(JSONObject objResult) {
		
		hideHUD();
		
		// With a live token the result answers the pending request; otherwise it is the refresh
		// reply, handled in the else branch.
		if (Utility.isLifeToken(this)) {
			switch (requestType) {
				
				case REQUEST_POST_VERIFY_PHONE: {
					
					Utility.resendCodeTimer(this, btn_resend);
					
				}break;
				
				
				case REQUEST_GET_VERIFY_PHONE_CODE: {
					
					hideHUD();
					
					// Finishes every screen in the shared list, this one included, and then
					// empties the list so no entry points at a finished activity.
					for (int i=0;i<aryActivity.size(); i++) {
						
						aryActivity.get(i).finish();
					}
					aryActivity.clear();
					overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
					
					
					// The phone data is saved and the wallet screen opened only for this target;
					// for any other target the flow just ends.
					if (target.equals("pbbWalletPinCodeRegisterActivity")) {
	
						if (objResult != null) {
							
							JSONObject objData = objResult.optJSONObject("data");
	
							if (objData != null) {
								
								
								try {
									// optString, optBoolean and optInt return defaults for missing
									// keys, so an absent field saves an empty or false or zero
									// value rather than throwing.
									Utility.getSavedPref(this).saveString("phone", Utils.guardNull(objData.optString("phone")));
									Utility.getSavedPref(this).saveBoolean("phone_verified", objData.optBoolean("phone_verified"));
									Utility.getSavedPref(this).saveInt("country_id", objData.optInt("country_id"));
									Utility.getSavedPref(this).saveString("phonecode", Utils.guardNull(objData.optString("phonecode")));
	
									Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
									intent.putExtra("type_action", activityType);
									intent.putExtra("is_expired", isExpired);
									startActivity(intent);
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									
								} catch (Exception e) {
									
									MLog.e(TAG + ", succeeded REQUEST_GET_VERIFY_PHONE_CODE e=" + e.getMessage());
									
								}
								
							}
							
						}
					}
				}break;
			}
			
		} else {
			// Stores the refreshed tokens first, so the replayed request below sees a live token
			// and takes the other branch.
			Utility.saveSignUpRefreshToken(this, objResult);			// set tokens
			
			switch (requestType) {
				
				case REQUEST_POST_VERIFY_PHONE: {
					
					postVerifyPhonePinCode();
					
				}break;
				
				case REQUEST_GET_VERIFY_PHONE_CODE: {
					
					getVerifyPhonePinCode(mPinCode);
					
				}break;
			}
		}
	}
	
	@Override
	public void failed(String strError, int errorCode) {
		
		pinView.setText("");								// 핀 오류시 핀창 비워준다
		
		hideHUD();
		// Clearing the pin above lets the user type a new code; a full new entry starts the next
		// check.
		Utility.parseError(this, strError);
	}
	
	@Override
	public void succeedGetArray(JSONArray objResult) {
		
	}
	
	
	// pincode 동작
	private class PinViewTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Acts only when the fourth digit arrives, so each complete entry triggers exactly one
			// check.
			if (s.length() == 4) {
				
				Utility.dismissKeyboard(VerifyPinCodeActivity.this);
				
				// The test runs before the increment: counts 0 to 4 pass and are raised to 1 to 5,
				// so five codes are checked and the sixth full entry sends the user to the sign-in
				// main screen, clearing the task.
				if (cnt_sendCode > 4) {
					
					Intent intent = new Intent(VerifyPinCodeActivity.this, AuthSignMainActivity.class);
					startActivity(intent);
					finishAffinity();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					
				} else {
					showHUD();
					cnt_sendCode++;
					isResend = true;
					getVerifyPhonePinCode(s.toString());
				}
			}

		}
		
		@Override
		public void afterTextChanged(Editable s) {}
		
	}
	
}
