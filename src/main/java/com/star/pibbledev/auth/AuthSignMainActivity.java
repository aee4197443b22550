/*
 * Runs the sign-in screen: it collects an email and password, or gets a Google or Apple identity
 * through Firebase, and posts it to the backend through ServerRequest. Every response comes back
 * to this activity's succeeded or failed callback, and requestType tells which call is answering.
 * A sign-in that returns an access token goes on to device-token registration, then the profile
 * fetch, then the dashboard. A sign-in without an access token is routed by the user's email and
 * phone verification flags. The fields signInType, requestType and snsLogin are shared by the
 * click handlers, the provider callbacks and the response handling.
 */
package com.star.pibbledev.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.forgot.AuthForgotVerifyEmailActivity;
import com.star.pibbledev.auth.signup.AuthSignUpActivity;
import com.star.pibbledev.auth.signup.AuthVerifyPhoneActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.SnsLoginModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the RequestListener on every ServerRequest call, so all network results for
 * this screen arrive in the same succeeded and failed methods.
 */
public class AuthSignMainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, RequestListener {

	private static final String TAG = "pbbAuthSignMainActivity";

	/**
	 * These tags are written to requestType just before each request, and succeeded switches on
	 * them. There is only one field, so it holds the tag of the latest request sent.
	 */
	private static final String REQUEST_POST_EMAIL_SIGN_IN = "request_post_email_sign_in";
	private static final String REQUEST_POST_SOCIAL_SIGN_IN = "request_post_social_sign_in";
	private static final String REQUEST_POST_ADD_DEVICE_TOKEN = "request_post_add_device_token";
	private static final String REQUEST_GET_PROFILE = "request_get_profile";


	ImageView iv_logo;
	TextView txt_email, txt_password, txt_forgotPassword, txt_signUp;
	EditText edt_email, edt_password;
	View view_email_bottom, view_password_bottom;
	ImageView img_eye;
	Button btn_signIn;
	ImageButton img_kakao, img_facebook, img_google, img_apple;
	TextView txt_kakao_guide;

	LinearLayout linear_signarea;

	/**
	 * Set to "email" in postEmailSignIn and to "google" or "apple" on a button tap.
	 * onActivityResult, onResume and isSnsSignInType all read it, so changing its values affects
	 * all three.
	 */
	String signInType = ""; // email, google, apple
	GoogleSignInClient mGoogleSignInClient;
	FirebaseAuth mAppleAuth;
	OAuthProvider.Builder mAppleProvider;

	/**
	 * Filled by googleLoginProcess or appleLoginProcess. After a social sign-in succeeds it is
	 * saved through Utility.saveSnsLoginInfo, and later taps compare a cached account against that
	 * saved copy.
	 */
	final SnsLoginModel snsLogin = new SnsLoginModel(); // idToken, userID, displayName, email
	/**
	 * Request code passed to startActivityForResult for the Google chooser. onActivityResult
	 * checks for the same value.
	 */
	static final int RC_GOOGLE_SIGN_IN = 9001;

	/**
	 * True while the password is shown in plain text. The eye button flips it together with the
	 * input type and the icon.
	 */
	boolean isSelectEye = false;

	/**
	 * Written before each request. If it is still null when succeeded runs, the switch on it would
	 * throw.
	 */
	String requestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_signmain);

		iv_logo = findViewById(R.id.iv_logo);
		iv_logo.setOnLongClickListener(this);
		txt_email = findViewById(R.id.txt_email);
		txt_password = findViewById(R.id.txt_password);
		txt_forgotPassword = findViewById(R.id.txt_forgotPassword);
		txt_forgotPassword.setOnClickListener(this);
		txt_signUp = findViewById(R.id.txt_signUp);
		txt_signUp.setOnClickListener(this);

		edt_email = findViewById(R.id.edt_email);
		edt_password = findViewById(R.id.edt_password);
		view_email_bottom = findViewById(R.id.view_email_bottom);
		view_password_bottom = findViewById(R.id.view_password_bottom);
		img_eye = findViewById(R.id.img_eye);
		img_eye.setOnClickListener(this);
		btn_signIn = findViewById(R.id.btn_signIn);
		btn_signIn.setOnClickListener(this);
		img_kakao = findViewById(R.id.img_kakao);
		img_kakao.setOnClickListener(this);
		img_facebook = findViewById(R.id.img_facebook);
		img_facebook.setOnClickListener(this);
		img_google = findViewById(R.id.img_google);
		img_google.setOnClickListener(this);
		img_apple = findViewById(R.id.img_apple);
		img_apple.setOnClickListener(this);
		txt_kakao_guide = findViewById(R.id.txt_kakao_guide);
		txt_kakao_guide.setOnClickListener(this);

		/////////////////////////////////////////////////////////////
		//블러에서 텍스트 길이에 맞게 좌우로 움직어 구현
		edt_email.addTextChangedListener(new EmailTextWatcher());
		edt_password.addTextChangedListener(new PasswordTextWatcher());

		linear_signarea = findViewById(R.id.linear_signarea);

		// The background colour of the sign-in area marks the backend type: red for "DEV", green
		// for "CUSTOM", and unchanged for any other value.
		if (Utils.guardNull(BackendAPI.serverType).equals("DEV")) {

			linear_signarea.setBackgroundColor(Color.RED);

		}
		else if (Utils.guardNull(BackendAPI.serverType).equals("CUSTOM")) {
			linear_signarea.setBackgroundColor(Color.GREEN);
		}


		// Refresh-token init and a stored device id of "" are set on entry. onResume repeats this
		// for email or empty sign-in types, so each attempt stores its own freshly made id.
		Utility.initRefreshToken(this);

		//deviceUUID 값 초기화
		Utility.saveUUIDToStorage(this, "");
		MLog.h(TAG + " onCreate(), saveUUIDToStorage : device_id deviceUUID clear");

		// Both provider clients are built once here. On an exception the error is only logged and
		// the field stays null, so the button handlers check for null before use.
		initGoogleAuth();
		initAppleAuth();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLog.h(TAG + ", onActivityResult... requestCode=" + requestCode + ", resultCode=" + resultCode);
		// Only the Google result is handled, and only while signInType is "google". A result with
		// the matching code that arrives after the user switched to another type is ignored. The
		// Apple flow reports through Firebase task listeners instead.
		if (signInType.equals("google") && requestCode == RC_GOOGLE_SIGN_IN) {
			MLog.h(TAG + ", onActivityResult  Google SNS Login : ");
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			googleHandleSignInResult(task);
		}
	}

	/**
	 * Returns true for "google" or "apple" and false for empty or "email". succeeded uses it to
	 * decide whether snsLogin is saved after a sign-in.
	 */
	boolean isSnsSignInType() {
		if (Utils.isEmpty(signInType)) return false;
		if (signInType.equals("google") || signInType.equals("apple")) return true;
		return false;
	}

	/**
	 * Response arrives in succeeded under REQUEST_POST_EMAIL_SIGN_IN. With no network an offline
	 * dialog is shown instead, and it also hides the HUD that onClick showed.
	 */
	private void postEmailSignIn() {

		if (Utility.isOnNetwork(this)) {
			signInType = "email";
			requestType = REQUEST_POST_EMAIL_SIGN_IN;

			MLog.h(TAG + ", " + "postEmailSignIn... signInType=" + signInType);
			String strEmail = "";
			if (edt_email != null) strEmail = edt_email.getText().toString().trim();
			strEmail = Utils.guardNull(strEmail);

			String strPassword = "";
			if (edt_password != null) strPassword = edt_password.getText().toString().trim();
			strPassword = Utils.guardNull(strPassword);

			// A new device id is made for each attempt, stored locally, and the same value is sent
			// with the request.
			String deviceUUID = Utils.guardNull(Utility.makeDeviceId());
			Utility.saveUUIDToStorage(this, deviceUUID);
			MLog.h(TAG + "postEmailSignIn, saveUUIDToStorage : device_id deviceUUID=" + deviceUUID);

			//ID 저장
			Utility.getSavedPref(this).saveString("email", strEmail);

			ServerRequest.getSharedServerRequest().postSignIn(this, this, strEmail, strPassword, deviceUUID);
		} else {
			errorDialog(getString(R.string.oh_snap), getString(R.string.offline_message_2), true);
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// Google
	//////////////////////////////////////////////////////////////////////////

	void initGoogleAuth() {
		try {

			// Asks for an ID token issued for the server client id from resources, plus the email.
			// googleLoginProcess rejects an account that lacks the token, the email or the id.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(getString(R.string.server_client_id))
					.requestEmail().build();

			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
			if (mGoogleSignInClient == null) {
				MLog.e(TAG + " initGoogleAuth : mGoogleSignInClient is null");
				return;
			}

		} catch(Exception e) {
			MLog.e(TAG + ", initGoogleAuth exception! e=" + e.getMessage());
		}
	}

	/**
	 * Opens the Google account chooser. Its result returns through onActivityResult with
	 * RC_GOOGLE_SIGN_IN. A missing client or a launch failure shows the error dialog, which also
	 * hides the HUD.
	 */
	private void googleSignIn() {

		MLog.h(TAG + ", googleSignIn...");

		if (mGoogleSignInClient == null) {
			MLog.e(TAG + ", googleSignIn, " + "mGoogleSignInClient is null. just return!");
			errorDialog(getString(R.string.oh_snap), getString(R.string.google_login_fail), true);
			return;
		}

		try {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
		} catch (Exception e) {
			MLog.e(TAG + ", googleSignIn e=" + e.getMessage());
			errorDialog(getString(R.string.oh_snap), getString(R.string.google_login_fail), true);
		}
	}

	private void googleSignOut() {
		MLog.h(TAG + ", googleSignOut()...");
		if (mGoogleSignInClient == null) {
			MLog.e(TAG + ", googleSignOut, " + "mGoogleSignInClient is null. just return!");
			return;
		}

		try {
			// The chooser is opened only once sign-out has completed, so the user picks an account
			// again instead of silently reusing the old one.
			mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					googleSignIn();
				}
			});
		} catch (Exception e) {
			MLog.e(TAG + ", googleSignOut e=" + e.getMessage());
		}
	}

	private void googleHandleSignInResult(Task<GoogleSignInAccount> completedTask) {

		MLog.h(TAG + ", " + "handleSignInResult...");

		try {
			// getResult(ApiException.class) throws when sign-in failed. The catch passes null to
			// googleLoginProcess, so both failure kinds end at the same error dialog.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			googleLoginProcess(account);
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			MLog.e(TAG + "handleSignInResult : signInResult:failed code=" + e.getStatusCode());
			googleLoginProcess(null);
		}
	}

	/**
	 * Resets snsLogin and fills it from the account with type "google". It posts the social login
	 * only when idToken, email and id are all non-empty. Otherwise, or on an exception, control
	 * falls through to the error dialog at the end. Example: an account with an email and id but
	 * no idToken is logged, then shows google_login_fail.
	 */
	private void googleLoginProcess(GoogleSignInAccount account) {

		MLog.h(TAG + ", " + "googleLoginProcess...");

		if (account == null) {
			MLog.e(TAG + ", " + "googleLoginProcess : account is null");
			errorDialog(getString(R.string.oh_snap), getString(R.string.google_login_fail), true);
			return;
		}

		try {
			snsLogin.reset();
			snsLogin.type = "google";
			snsLogin.idToken = Utils.guardNull(account.getIdToken());
			snsLogin.id = Utils.guardNull(account.getId());
			snsLogin.nickname = Utils.guardNull(account.getDisplayName());
			snsLogin.email = Utils.guardNull(account.getEmail());

			MLog.h(TAG + ", " + "googleLoginProcess Google SNS Login :  idToken(accesstoken)=" + (Utils.isEmpty(snsLogin.idToken) ? "" : "***"));
			MLog.h(TAG + ", " + "googleLoginProcess Google SNS Login :  id=" + snsLogin.id + ", displayName=" + snsLogin.nickname + ", email=" + snsLogin.email);

			if (Utils.isEmpty(snsLogin.idToken) || Utils.isEmpty(snsLogin.email) || Utils.isEmpty(snsLogin.id)) {
				MLog.e(TAG + ", " + "googleLoginProcess Google SNS Login : idToken is null or userID is null");
			} else {
				// Refresh token, gender and age are sent empty. The early return skips the error
				// dialog below.
				postSocialLogin(snsLogin.idToken, "", snsLogin.type, snsLogin.id, snsLogin.nickname,
						snsLogin.email, "", "");
				return;
			}
		} catch (Exception e) {
			MLog.e(TAG + ", " + "googleLoginProcess e=" + e.getMessage());
		}
		errorDialog(getString(R.string.oh_snap), getString(R.string.google_login_fail), true);
	}

	//////////////////////////////////////////////////////////////////////////
	// Apple
	//////////////////////////////////////////////////////////////////////////
	void initAppleAuth() {
		MLog.h(TAG + ", " + "initAppleAuth...");
		try {
			// Builds the provider for "apple.com" with the scopes email and name. A locale
			// parameter is added from the app language only when that language is non-empty.
			mAppleProvider = OAuthProvider.newBuilder("apple.com");
			if (mAppleProvider == null) {
				MLog.e(TAG + ", initAppleAuth : mAppleProvider is null");
				return;
			} else {
				// The anonymous ArrayList subclass adds both scopes in its instance initializer.
				ArrayList scopes = new ArrayList<String>() {  { add("email"); add("name"); } };
				mAppleProvider.setScopes(scopes);
				String lang =  Globals.getLanguage(this);
				MLog.h(TAG + ", initAppleAuth lang=" + lang);

				if (!Utils.isEmpty(lang)) mAppleProvider.addCustomParameter("locale", lang);

			}

			// The FirebaseAuth instance is kept for both steps: reading a pending result and
			// starting provider sign-in.
			mAppleAuth = FirebaseAuth.getInstance();
			if (mAppleAuth == null) {
				MLog.e(TAG + " initAppleAuth : mAppleAuth is null");
			}
		} catch (Exception e) {
			MLog.e(TAG + ", initAppleAuth : e=" + e.getMessage());
		}
	}

	/**
	 * Firebase can hold a pending result from a provider sign-in that was interrupted. This method
	 * tries to reuse it and otherwise starts a new sign-in. Every failure branch inside the
	 * listeners leads to startAppleAuth, not to an error dialog.
	 */
	void checkApplePending() {

		MLog.h(TAG + ", " + "checkApplePending...");

		if (mAppleAuth == null) {
			MLog.e(TAG + " checkApplePending : mAuth is null. ");
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}

		try {
			// There's something already here! Finish the sign-in for your user.
			Task<AuthResult> pending = mAppleAuth.getPendingAuthResult();
			if (pending != null) {
				pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
							@Override
							public void onSuccess(AuthResult authResult) {
								MLog.h( TAG + " checkApplePending : onSuccess:" + authResult);
								if (authResult == null) {
									MLog.h(TAG + ", " + "checkApplePending : onSuccess: authResult is null!");
									startAppleAuth();
								}

								FirebaseUser user = authResult.getUser();

								if (user == null) {
									MLog.h(TAG + ", " + "checkApplePending : onSuccess: user is null!");
									startAppleAuth();
									return;
								}

								user.reload();
								// getIdToken(true) forces a token refresh, so the token checked
								// and posted is a current one.
								user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
									@Override
									public void onComplete(@NonNull Task<GetTokenResult> task) {
										if (task.isSuccessful()) {
											String idToken = task.getResult().getToken();
											MLog.h(TAG + ", " + "checkApplePending GetTokenResult idToken= " + (Utils.isEmpty(idToken) ? "" : "***"));

											String email = Utils.guardNull(user.getEmail());
											String userID = Utils.guardNull(user.getUid() );
											MLog.h(TAG + ", " + "checkApplePending : pending idToken=" + (Utils.isEmpty(idToken) ? "" : "***") + ", email=" + email + ", id=" + userID);

											if (!Utils.isEmpty(idToken) && !Utils.isEmpty(email) && !Utils.isEmpty(userID)) {
												SnsLoginModel model = Utility.readSnsLoginInfo(AuthSignMainActivity.this);
												MLog.h(TAG + ", " + "checkApplePending : readSnsLoginInfo type=" + model.type + ", email=" + model.email + ", id=" + model.id);
												// The pending user is reused only if the saved SNS
												// info matches. Example: saved type "apple", email
												// a@x, id U1 and a pending user with the same email
												// and uid goes to appleLoginProcess. The same email
												// with a different uid starts a new Apple sign-in.
												if (model.type.equals("apple") && model.email.equals(email) && model.id.equals(userID)) {
													MLog.h(TAG + ", " + "checkApplePending pending : goto appleLoginProcess");
													appleLoginProcess(user);
													return;
												}
											}
											startAppleAuth();
										} else {
											MLog.e(TAG + ", checkApplePending getIdToken onFailure e=" + task.getException().toString());
											startAppleAuth();
										}
									}
								});
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								MLog.e(TAG + ", " + "checkApplePending : onFailure e="+ e.getMessage());
								startAppleAuth();
							}
						});
			} else {
				MLog.h(TAG + " checkApplePending : pending is null");
				// There's no pending result so you need to start the sign-in flow.
				startAppleAuth();
			}

		} catch (Exception e) {
			MLog.e(TAG + ", " + "checkApplePending : e=" + e.getMessage());
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}
	}


	/**
	 * Opens the Firebase provider sign-in flow on this activity. On success with a user it
	 * continues to appleLoginProcess. A null user or a failure shows apple_login_fail.
	 */
	void startAppleAuth() {

		MLog.h(TAG + ", " + "startAppleAuth...");

		if (mAppleAuth == null) {
			MLog.e(TAG + ", " + "startAppleAuth : mAuth is null. ");
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}

		if (mAppleProvider == null) {
			MLog.e(TAG + ", " + "startAppleAuth : mAppleProvider is null. ");
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}

		try {
			mAppleAuth.startActivityForSignInWithProvider(/* activity= */ this, mAppleProvider.build())
				.addOnSuccessListener(
					new OnSuccessListener<AuthResult>() {
						@Override
						public void onSuccess(AuthResult authResult) {
							MLog.h(TAG + " startAppleAuth : onSuccess, " + authResult.getUser());

							FirebaseUser user = authResult.getUser();
							if (user == null) {
								MLog.e(TAG + ", " + "startAppleAuth : onSuccess, user is null");
								errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
								return;
							}

							// Sign in success
							appleLoginProcess(user);
						}
					})
				.addOnFailureListener(
					new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							MLog.e(TAG + " startAppleAuth : onFailure, e=" + e.getMessage());
							errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
						}
					});
		} catch (Exception e) {
			MLog.e(TAG + ", " + "startAppleAuth : e="+ e.getMessage());
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}
	}

	/**
	 * Fetches a force-refreshed Firebase ID token for the user. It fills snsLogin with type
	 * "apple", the uid, the display name and the email. The social login is posted only when the
	 * token, email and uid are all non-empty, so a user with no email ends at the error dialog.
	 */
	private void appleLoginProcess(final FirebaseUser user) {
		MLog.h(TAG + ", " + "appleLoginProcess...");

		if (user == null) {
			MLog.e(TAG + ", " + "appleLoginProcess : user is null");
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
			return;
		}

		try {
			user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
				@Override
				public void onComplete(@NonNull Task<GetTokenResult> task) {
					if (task.isSuccessful()) {
						String idToken = task.getResult().getToken();
						MLog.h(TAG + ", " + "appleLoginProcess GetTokenResult idToken=" + (Utils.isEmpty(idToken) ? "" : "***"));

						snsLogin.reset();
						snsLogin.type = "apple";
						snsLogin.idToken = Utils.guardNull(idToken);
						snsLogin.id = Utils.guardNull(user.getUid());
						snsLogin.nickname = Utils.guardNull(user.getDisplayName());
						snsLogin.email = Utils.guardNull(user.getEmail());

						MLog.h(TAG + ", " + "appleLoginProcess apple SNS Login :  idToken(accesstoken)=" + (Utils.isEmpty(snsLogin.idToken) ? "" : "***"));
						MLog.h(TAG + ", " + "appleLoginProcess apple SNS Login :  id=" + snsLogin.id + ", displayName=" + snsLogin.nickname + ", email=" + snsLogin.email);

						if (!Utils.isEmpty(snsLogin.idToken) && !Utils.isEmpty(snsLogin.email) && !Utils.isEmpty(snsLogin.id)) {
							postSocialLogin(snsLogin.idToken, "", snsLogin.type, snsLogin.id, snsLogin.nickname,
									snsLogin.email, "", "");
							return;
						}
						errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
					} else {
						MLog.e(TAG + " appleLoginProcess : onFailure, e=" + task.getException().toString());
						errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
					}
				}
			});
		} catch (Exception e) {
			MLog.e(TAG + ", appleLoginProcess e=" + e.getMessage());
			errorDialog(getString(R.string.oh_snap), getString(R.string.apple_login_fail), true);
		}
	}


	//////////////////////////////////////////////////////////////////////////

	private void postSocialLogin(String idToken, String refreshToken, String snsType, String id, String nickname, String email,
								 String gender, String age) {
		// Shared by the Google and Apple paths. Both callers pass empty refreshToken, gender and
		// age. Like the email path, it makes and stores a new device id and sends that id. The
		// reply arrives in succeeded under REQUEST_POST_SOCIAL_SIGN_IN.
		MLog.h(TAG + ", " + "postSocialLogin... snsType=" + snsType);
		if (Utility.isOnNetwork(this)) {

			requestType = REQUEST_POST_SOCIAL_SIGN_IN;

			String deviceUUID = Utils.guardNull(Utility.makeDeviceId());
			Utility.saveUUIDToStorage(this, deviceUUID);
			MLog.h(TAG + "postSocialLogin, saveUUIDToStorage : device_id deviceUUID=" + deviceUUID);

			MLog.h(TAG + ", " + "SNS Login : deviceUUID=" + deviceUUID);

			ServerRequest.getSharedServerRequest().postSocialSignIn(this, this, idToken, refreshToken, snsType,
					id, nickname, email, gender, age, deviceUUID);
		} else {
			errorDialog(getString(R.string.oh_snap), getString(R.string.offline_message_2), true);
		}
	}


	/**
	 * Runs only after a sign-in that returned an access token. With a push token in
	 * Constants.g_deviceToken it registers it, and succeeded then calls getUserProfile. Without
	 * one it calls getUserProfile directly. Either way the profile is requested once.
	 */
	private void addDeviceToken() {
		requestType = REQUEST_POST_ADD_DEVICE_TOKEN;
		MLog.h(TAG + ", " + "addDeviceToken... : googleLoginProcess Google SNS Login : Constants.g_deviceToken=" + Constants.g_deviceToken);
		if (!Utils.isEmpty(Constants.g_deviceToken)) {
			// Reads the access token that Utility.saveRefreshToken stored from the sign-in
			// response just before.
			String accessToken = Utils.guardNull(Utility.getReadPref(this).getStringValue("access_token"));
			ServerRequest.getSharedServerRequest().postDeviceToken(this, this, accessToken, Constants.g_deviceToken );
			MLog.h(TAG + ", " + "addDeviceToken : call postDeviceToken, accessToken=" + (Utils.isEmpty(accessToken) ? "" : "***") + ", Constants.g_deviceToken=" + Constants.g_deviceToken);
		} else {
			getUserProfile();
			MLog.h(TAG + ", " + "addDeviceToken : diract calle postDeviceToken");
		}
	}

	/**
	 * Sends the profile request only when Utility.isLifeToken returns true. Otherwise no request
	 * is sent and requestType keeps its previous value.
	 */
	private void getUserProfile() {

		if (Utility.isLifeToken(this)) {

			requestType = REQUEST_GET_PROFILE;

			String tokenkey = Utility.getReadPref(this).getStringValue("access_token");
			ServerRequest.getSharedServerRequest().getProfile(this, this, tokenkey);
		}
	}


	/**
	 * After the profile is parsed into storage, both verifications are treated as done, which
	 * leads to the dashboard.
	 */
	private void getProfileData(JSONObject objResult) {

		ParseUtility.parsingProfileData(this, objResult);

		stepNextPage(true, true);
	}

	/**
	 * Hides the HUD, then routes the user. Email and phone verified opens the dashboard and
	 * finishes this screen, so Back does not return here. Email verified only opens phone
	 * verification and keeps this screen. Email not verified only hides the HUD. Example:
	 * is_mail_verified true and is_phone_verified false opens AuthVerifyPhoneActivity.
	 */
	private void stepNextPage(boolean isEmailVerified, boolean isPhoneVerified) {
		hideHUD();
		if (isEmailVerified) {
			if (isPhoneVerified) {
				startActivity(new Intent(this, DashboardActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, AuthVerifyPhoneActivity.class));
			}

			// The transition applies to both activities started in the email-verified branch.
			overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
		}
	}

	/**
	 * Shows a single-button dialog that closes itself when tapped. Every caller here passes
	 * isHideHUD as true, so the progress indicator from onClick is removed along with the message.
	 */
	private void errorDialog(String title, String message, boolean isHideHUD) {

		final AlertVerticalDialog dialog = new AlertVerticalDialog(AuthSignMainActivity.this, title, message, null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
			@Override
			public void onClickButton(int value) {
				dismiss();
			}
		};
		Window window = dialog.getWindow();
		// The transparent background only takes effect when the dialog already has a window;
		// otherwise it is skipped.
		if (window != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.show();

		if (isHideHUD) hideHUD();
	}


	@Override
	protected void onResume() {
		super.onResume();

		MLog.h(TAG + " onResume() ,device_id signInType=" + signInType);
		// The reset is skipped for "google" and "apple". onActivityResult runs before onResume, so
		// on return from the Google chooser postSocialLogin has just stored a device id, and
		// clearing it here would lose that value.
		if (Utils.isEmpty(signInType) || signInType.equals("email")) {
			Utility.initRefreshToken(this);

			//deviceUUID 값 초기화
			Utility.saveUUIDToStorage(this, "");
			MLog.h(TAG + " onResume(), saveUUIDToStorage : device_id deviceUUID clear");
		}
	}


	@Override
	public boolean onLongClick(View v) {
		if (v == iv_logo) {
			Utility.showDevMode(this);
		}
		// Returns false, so the long press is not marked as consumed.
		return false;
	}

	@Override
	public void onClick(View v) {

		// The keyboard is dismissed on every tap before the view is matched.
		Utility.dismissKeyboard(this);

		if (v == img_eye) {
			if (isSelectEye) {
				//비번 감추기
				isSelectEye = false;
				// The hidden and visible input types are swapped together with the icon, so the
				// icon always matches isSelectEye.
				edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				img_eye.setImageResource(R.drawable.icon_eye_close);

			} else {
				//비번 보이기
				isSelectEye = true;
				edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
				img_eye.setImageResource(R.drawable.icon_eye_open);
			}

		} else if (v == btn_signIn) {

			String strEmail = edt_email.getText().toString().trim();
			String strPassword = edt_password.getText().toString().trim();

			// A failed email or password check only shows an alert, and no HUD is shown. The HUD
			// appears only when a request is about to be sent.
			if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches() || strEmail.length() == 0)
				Utility.showAlert(AuthSignMainActivity.this, getString(R.string.oh_snap), getString(R.string.invalid_email_format), getString(R.string.ok));
			else if (strPassword.length() == 0)
				Utility.showAlert(AuthSignMainActivity.this, getString(R.string.oh_snap), getString(R.string.please_enter_your_password), getString(R.string.ok));
			else {
				showHUD();
				postEmailSignIn();
			}
		} else if (v == txt_forgotPassword) {
			startActivity(new Intent(this, AuthForgotVerifyEmailActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (v == txt_signUp) {
			startActivity(new Intent(this, AuthSignUpActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (v == img_google) {
			showHUD();
			// signInType is set before any Google call, because onActivityResult ignores the
			// chooser result unless it is "google".
			signInType = "google";
			try {
				// A cached account is reused without the chooser only when it is not expired, has
				// a token, email and id, and matches saved SNS info of type "google". Any other
				// cached account is signed out and the chooser follows. With no cached account, or
				// after an exception, the chooser opens directly.
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				MLog.h(TAG + ", " + "onClick img_google : GOOGLE 1");
				if (account != null) {
					boolean expired = account.isExpired();
					MLog.h(TAG + ", " + "onClick img_google getLastSignedInAccount : expired=" + expired);
					if (!expired) {
						String idToken = Utils.guardNull(account.getIdToken());
						String email = Utils.guardNull(account.getEmail());
						String userID = Utils.guardNull(account.getId());
						MLog.h(TAG + ", " + "onClick img_google : getLastSignedInAccount 2 idToken=" + (Utils.isEmpty(idToken) ? "" : "***") + ", email=" + email + ", id=" + userID);
						if (!Utils.isEmpty(idToken) && !Utils.isEmpty(email) && !Utils.isEmpty(userID)) {
							SnsLoginModel model = Utility.readSnsLoginInfo(this);
							MLog.h(TAG + ", " + "onClick img_google : readSnsLoginInfo 2 type=" + model.type + ", email=" + model.email + ", id=" + model.id);
							if (model.type.equals("google") && model.email.equals(email) && model.id.equals(userID)) {
								MLog.h(TAG + ", " + "onClick img_google getLastSignedInAccount : goto googleLoginProcess");
								googleLoginProcess(account);
								return;
							}
						}
					}

					// Already signed in.
					MLog.h(TAG + ", " + "succeeded getLastSignedInAccount : call googleSignOut");
					// googleSignOut opens the chooser itself from its completion listener, so
					// returning here avoids launching it twice.
					googleSignOut();
					return;
				}
			} catch(Exception e) {
				MLog.e(TAG + ", succeeded google login e=" + e.getMessage());
			}

			googleSignIn();

		} else if (v == img_apple) {
			showHUD();
			signInType = "apple";
			// The Apple flow begins by looking for a pending Firebase result before any new
			// sign-in.
			checkApplePending();
		} else if (v == txt_kakao_guide) {
			showKakaoLoginGuideDialog();
		}
	}

	/**
	 * Builds the guide dialog from its layout. The layout's OK button dismisses it.
	 */
	public void showKakaoLoginGuideDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AuthSignMainActivity.this);
		View dialogView = LayoutInflater.from(AuthSignMainActivity.this).inflate(R.layout.dialog_kakao_login_guide, null);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();
		Button btnOk = dialogView.findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void succeeded(JSONObject objResult) {
		MLog.h(TAG + ", " + "succeeded... requestType=" + requestType);
		// Dispatches on requestType, so the handling depends on which request was sent last, not
		// on the contents of the response.
		switch (requestType) {
			case REQUEST_POST_EMAIL_SIGN_IN:
			case REQUEST_POST_SOCIAL_SIGN_IN:
			{
				if (objResult == null) {
					MLog.e(TAG + ", " + "succeeded(REQUEST_POST_EMAIL_SIGN_IN, REQUEST_POST_SOCIAL_SIGN_IN) : objResult is null. just return!");
					return;
				}

				String accessToken = Utils.guardNull(objResult.optString("access_token"));
				// optString gives the text "null" when the JSON value is null, so that text counts
				// as no token. Any other non-empty token means a full sign-in: tokens are saved,
				// the social info is saved for Google or Apple, and device registration follows.
				if (!Utils.isEmpty(accessToken) && !accessToken.equals("null")) {
					Utility.saveRefreshToken(this, objResult);

					if (isSnsSignInType() && snsLogin != null) {
						Utility.saveSnsLoginInfo(this, snsLogin);
					}

					addDeviceToken();
				} else {
					// Without an access token the response's user object decides the route. A
					// missing user object shows msg_login_fail with suffix [01].
					Utility.saveSignUpRefreshToken(this, objResult);

					JSONObject user_object = objResult.optJSONObject("user");
					if (user_object == null) {
						errorDialog(getString(R.string.oh_snap), getString(R.string.msg_login_fail) + " [01]", true);
						return;
					}

					try {
						// optBoolean returns false for a missing key. A user object without these
						// flags is therefore treated as unverified, and stepNextPage only hides
						// the HUD.
						boolean isEmailVerified = user_object.optBoolean("is_mail_verified");
						boolean isPhoneVerified = user_object.optBoolean("is_phone_verified");
						Utility.getSavedPref(this).saveBoolean("email_verified", isEmailVerified);
						Utility.getSavedPref(this).saveBoolean("phone_verified", isPhoneVerified);

						stepNextPage(isEmailVerified, isPhoneVerified);
					} catch (Exception e) {
						MLog.e(TAG + ", " + "succeeded. e=" + e.getMessage());
						errorDialog(getString(R.string.oh_snap), getString(R.string.msg_login_fail) + " [02]", true);
					}
				}
			}
			break;
			case REQUEST_GET_PROFILE:
				// Parsing the profile navigates to the dashboard, and the HUD is hidden again
				// afterwards.
				getProfileData(objResult);
				hideHUD();
				break;

			case REQUEST_POST_ADD_DEVICE_TOKEN:
				// Once the device token is registered, the chain continues with the profile
				// request.
				getUserProfile();
				break;
		}

	}

	@Override
	public void failed(String strError, int errorCode) {
		MLog.e(TAG + ", failed : strError=" + strError + ", errorCode=" + errorCode);
		// The HUD is hidden and the error text is handed to Utility.parseError for every failed
		// request.
		hideHUD();
		Utility.parseError(AuthSignMainActivity.this, strError);

		// Only a failed social sign-in resets the stored social info. The Google and Apple
		// shortcuts compare against that info, so after this reset they will not reuse the cached
		// account.
		if (Utils.guardNull(requestType).equals(REQUEST_POST_SOCIAL_SIGN_IN)) {
			// reset
			Utility.resetSnsLoginInfo(this);
		}
	}

	@Override
	public void succeedGetArray(JSONArray objResult) {

	}




	/////////////////////////////////////////////////////////////////////////////////////
	//
	//
	private class EmailTextWatcher implements TextWatcher {
		/**
		 * The underline's width is set to the horizontal offset just after the last character, so
		 * it grows and shrinks with the text. Example: if the text ends at 120 px, the underline
		 * becomes 120 px wide. Before the first layout getLayout is null, and the update is
		 * skipped.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			Layout layout = edt_email.getLayout();
			if(layout == null)
				return;

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view_email_bottom.getLayoutParams();
			param.width = (int)layout.getPrimaryHorizontal(s.length());
			view_email_bottom.setLayoutParams(param);
		}

		public void afterTextChanged(Editable s) {
			// The field label is hidden while the email is empty and shown as soon as it has text.
			if(s.toString().length() == 0)
				txt_email.setVisibility(View.INVISIBLE);
			else
				txt_email.setVisibility(View.VISIBLE);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	}

	private class PasswordTextWatcher implements TextWatcher {
		/**
		 * Works the same way as the email watcher, sizing the password underline to the end of the
		 * typed text.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			Layout layout = edt_password.getLayout();
			if(layout == null)
				return;


			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view_password_bottom.getLayoutParams();
			param.width = (int)layout.getPrimaryHorizontal(s.length());
			view_password_bottom.setLayoutParams(param);
		}

		public void afterTextChanged(Editable s) {
			// The password label is hidden while the field is empty and shown once it has text.
			if(s.toString().length() == 0)
				txt_password.setVisibility(View.INVISIBLE);
			else
				txt_password.setVisibility(View.VISIBLE);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	}
}
