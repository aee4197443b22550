/*
 * Collects an amount to send in one of several asset units (KLAY, PIB, BTC, ETH), shows its value
 * in the preferred currency, and hands both figures to WalletWithdrawSelectToActivity. The
 * "target" extra picks the title, the starting unit and which units the unit button cycles
 * through. Network calls run in a chain: the balance list arrives in succeedGetArray, which
 * requests the exchange rate, and the rate (or a refreshed token) arrives in succeeded. The text
 * watcher multiplies the input by exchangeRate on each edit and enables the next button only while
 * the amount is above zero and within the available balance. isConvert, exchangeRate, unitType and
 * availableValue are shared by the click handlers, the callbacks and the watcher.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	// global variables
	private static final String TAG = "pbbWalletWithdrawActivity";

	/**
	 * True while the input field is in the currency and the converted field is in the asset;
	 * exchangeRate is kept inverted for as long as this holds, so input times rate always gives
	 * the other field.
	 */
	boolean isConvert = false;

	ImageButton img_back;
	TextView txt_title, txt_unit, txt_changedValue, txt_changeUnit, txt_available, txt_availableUnit;
	LinearLayout linear_invisible;
	ImageView img_unitChange, img_valueChange;
	EditText edt_edit;
	Button btn_next;

	String unitType;
	String str_won;
	/**
	 * Multiplier from the input unit to the converted unit; 0 until a rate arrives, and after an
	 * offline attempt or a failure. Example: rate 1500, input 2 gives 3000; after a toggle it
	 * becomes 1/1500.
	 */
	float exchangeRate;
	float changedValue;
	/**
	 * Balance text of the current unitType, always in asset units even while the input is in the
	 * currency.
	 */
	String availableValue;
	// Set once the balance response has arrived.
	private boolean balancesLoaded = false;
	String activityType;

	/**
	 * Start at "0" so new BigDecimal on them works if the balance list lacks a symbol or never
	 * arrives.
	 */
	String klayValue = "0";
	String pibValue = "0";
	String btcValue = "0";
	String ethValue = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_withdraw);
		setLightStatusBar();

		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		txt_title = findViewById(R.id.txt_title);
		txt_unit = findViewById(R.id.txt_unit);
		txt_changedValue = findViewById(R.id.txt_changedValue);
		txt_changeUnit = findViewById(R.id.txt_changeUnit);
		txt_available = findViewById(R.id.txt_available);
		txt_availableUnit = findViewById(R.id.txt_availableUnit);

		linear_invisible = findViewById(R.id.linear_invisible);

		img_unitChange = findViewById(R.id.img_unitChange);
		img_unitChange.setOnClickListener(this);

		img_valueChange = findViewById(R.id.img_valueChange);
		img_valueChange.setOnClickListener(this);

		edt_edit = findViewById(R.id.edt_edit);
		btn_next = findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_next.setEnabled(false);
		btn_next.setAlpha(0.1f);

		// 호출 화면에 따라 제목과 기본 단위 설정
		activityType = getIntent().getStringExtra("target");
		if (activityType != null) {
			switch (activityType) {
				case "samsung_wallet_deposit":
					txt_title.setText(R.string.deposit_lower);
					unitType = "PIB";
					str_won = Utility.getReadPref(this).getStringValue("currency");
					break;
				case "pibble_wallet":
					txt_title.setText(R.string.send_to);
					unitType = "KLAY";
					str_won = Utility.getReadPref(this).getStringValue("currency");
					break;
			}
		}
		txt_unit.setText(unitType);
		txt_changeUnit.setText(str_won);

		// 입력 변환 클래스
		edt_edit.addTextChangedListener(new AmountTextWatcher());
		// 보유 자산 조회
		getBalances();
	}

	/**
	 * Does nothing offline. With an expired token it only asks for a refresh; the refresh answer
	 * reaches succeeded, which calls this again.
	 */
	private void getBalances() {
		if (Utility.isOnNetwork(this)) {
			if (Utility.isLifeToken(this)) {
				String accessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The rate answer arrives in succeeded; offline the rate is zeroed, so converted amounts show
	 * 0.
	 */
	private void getExchangeRate(String from, String to) {
		if (Utility.isOnNetwork(this)) {
			if (Utility.isLifeToken(this)) {
				String accessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getExchangeRate(this, this, accessToken, from, to);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		} else {
			exchangeRate = 0;
		}
	}

	/**
	 * Swaps the two unit labels and inverts the rate, then clears both fields so no amount stays
	 * converted at the old direction. A rate of 0 inverts to Infinity, which isFiniteAmount guards
	 * against.
	 */
	private void unitConvert(boolean isConvert) {
		MLog.h(TAG + ", unitConvert action=" + isConvert);
		if (isConvert) {
			txt_unit.setText(str_won);
			txt_changeUnit.setText(unitType);
		} else {
			txt_unit.setText(unitType);
			txt_changeUnit.setText(str_won);
		}
		exchangeRate = 1/exchangeRate;
		edt_edit.getText().clear();
		txt_changedValue.setText("");
	}

	/**
	 * BigDecimal throws NumberFormatException for NaN or Infinity, so callers check this first.
	 */
	private static boolean isFiniteAmount(float value) {
		return !Float.isNaN(value) && !Float.isInfinite(value);
	}

	/**
	 * Going through Float.toString avoids exponent notation: 1.0E-5f becomes "0.000010".
	 * Non-finite values come back as "NaN" or "Infinity".
	 */
	private static String toPlainAmount(float value) {
		if (!isFiniteAmount(value)) {
			return String.valueOf(value);
		}
		return new BigDecimal(Float.toString(value)).toPlainString();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.isClickedBottomMenu) {
			linear_invisible.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With an expired token the PIN code screen opens with is_expired set, and the cover shown in
	 * onPause stays visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Utility.isLifeToken(this)) {
			Constants.isClickedBottomMenu = true;
			linear_invisible.setVisibility(View.GONE);
		} else {
			Constants.isClickedBottomMenu = false;
			Utility.dismissKeyboard(this);
			Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
			intent.putExtra("is_expired", true);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Constants.isClickedBottomMenu = false;
		Utility.dismissKeyboard(this);
		finish();
		overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
	}

	@Override
	public void onClick(View v) {
		if (v == img_back) {
			Constants.isClickedBottomMenu = false;
			Utility.dismissKeyboard(this);
			finish();
			overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
		} else if (v == btn_next) {
			// Nothing happens offline.
			if (Utility.isOnNetwork(this)) {
				Constants.isClickedBottomMenu = false;
				Utility.dismissKeyboard(this);
				Intent intent = new Intent(this, WalletWithdrawSelectToActivity.class);
				intent.putExtra("activity_type", activityType);
				intent.putExtra("unit", unitType);
				// When the input label shows the asset, the typed text is the asset amount and
				// changedValue is the currency amount; otherwise the two swap. Commas are stripped
				// from the typed text.
				if(unitType.equals(txt_unit.getText().toString())) {
					intent.putExtra("unit_value", Utils.guardNull(edt_edit.getText().toString()).replace(",", ""));
					intent.putExtra("krw_value", toPlainAmount(changedValue));
				}else {
					intent.putExtra("unit_value", toPlainAmount(changedValue));
					intent.putExtra("krw_value", Utils.guardNull(edt_edit.getText().toString()).replace(",", ""));
				}
				startActivity(intent);
				overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
			}
		} else if (v == img_unitChange) {
			// 다음 자산 단위로 전환
			if (isConvert) {
				// Undo the inversion first so the rate is back in asset-to-currency direction,
				// since isConvert is reset below.
				exchangeRate = 1/exchangeRate;
			}
			isConvert = false;
			// Cycles units: PIB and ETH alternate for samsung_wallet_deposit; KLAY, PIB, BTC, ETH
			// and back to KLAY for pibble_wallet.
			switch (activityType) {
				case "samsung_wallet_deposit": {
					switch(unitType) {
						case "PIB":
							unitType = "ETH";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
							availableValue = ethValue;
							break;
						case "ETH" :
							unitType = "PIB";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
							availableValue = pibValue;
					}
					break;
				}
				case "pibble_wallet": {
					switch(unitType) {
						case "KLAY":
							unitType = "PIB";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
							availableValue = pibValue;
							break;
						case "PIB" :
							unitType = "BTC";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,###.##################"));
							availableValue = btcValue;
							break;
						case "BTC" :
							unitType = "ETH";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
							availableValue = ethValue;
							break;
						case "ETH" :
							unitType = "KLAY";
							txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,###.##################"));
							availableValue = klayValue;
							break;
					}
					break;
				}
			}
			txt_availableUnit.setText(unitType);
			txt_unit.setText(unitType);
			txt_changeUnit.setText(str_won);
			edt_edit.getText().clear();
			txt_changedValue.setText("");

			// Until this answer arrives the previous unit's rate stays in exchangeRate.
			getExchangeRate(unitType, str_won);
		} else if (v == img_valueChange) {
			isConvert = !isConvert;
			unitConvert(isConvert);
		}
	}

	@Override
	public void succeeded(JSONObject objResult) {
		// Both rate answers and token-refresh answers come here; a valid token means this is a
		// rate. It is inverted if the user toggled to currency input while the request was
		// pending.
		if (Utility.isLifeToken(this)) {
			// NOTE: 가상자산/법정화폐 교환 비율
			float rate = Utils.tryParseFloat0(objResult.optString("rate"));
			exchangeRate = isConvert ? 1/rate : rate;
		} else {
			Utility.saveRefreshToken(this, objResult);
			// After a refresh, retry whichever request was pending: the rate once balances are in,
			// otherwise the balances.
			if (balancesLoaded) {
				getExchangeRate(unitType, str_won);
			} else {
				getBalances();
			}
		}
	}

	// 보유 자산 목록 응답
	@Override
	public void succeedGetArray(JSONArray objResult) {
		// Set before the rate request so a token refresh during that request retries the rate, not
		// the balances.
		balancesLoaded = true;
		getExchangeRate(unitType, str_won);
		// A null or empty list leaves every balance at "0" and the available label unchanged.
		if(objResult != null && objResult.length() > 0) {
			for(int i = 0; i < objResult.length(); i++) {
				try {
					JSONObject obj = (JSONObject) objResult.get(i);
					String sym = obj.optString("symbol");
					// Unknown symbols are skipped; if a symbol repeats, the last entry wins.
					switch (sym) {
						case "KLAY":
							klayValue = obj.optString("available");
							break;
						case "PIB":
							pibValue = obj.optString("available");
							break;
						case "BTC":
							btcValue = obj.optString("available");
							break;
						case "ETH":
							ethValue = obj.optString("available");
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Shows the balance of the starting unit set in onCreate.
			switch (activityType) {
				case "pibble_wallet": {
					txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,###.##################"));
					txt_availableUnit.setText(unitType);
					availableValue = klayValue;
					break;
				}
				case "samsung_wallet_deposit":
					txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
					txt_availableUnit.setText(unitType);
					availableValue = pibValue;
					break;
			}
		}
	}

	@Override
	public void failed(String strError, int errorCode) {
		// Zeroing the rate makes later conversions show 0 rather than use a rate from another
		// unit.
		exchangeRate = 0;
		Utility.dismissKeyboard(this);
		Utility.parseError(this, strError);
		if (!Utility.isLifeToken(this)) {
			Constants.isClickedBottomMenu = false;
			Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
			intent.putExtra("is_expired", true);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	// 수량 입력 변환 (콤마)
	private class AmountTextWatcher implements TextWatcher {
		String amount = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Without the inequality check, setText below would fire this handler again endlessly.
			if (!TextUtils.isEmpty(edt_edit.getText().toString()) && !edt_edit.getText().toString().equals(amount)) {
				if( edt_edit.getText().toString().equals(".")) {
					// A lone "." is written back as "0.".
					amount = "0.";
				}else {
					float floatValue = Utils.tryParseFloat0(s.toString().replace(",", ""));
					// Example: input "1,000" with rate 1.5 gives 1500.
					changedValue = floatValue * exchangeRate;
					// In convert mode the result is an asset amount, shown with up to 18 decimals;
					// otherwise it is a currency amount, shown with one decimal.
					txt_changedValue.setText(isConvert && isFiniteAmount(changedValue)
							? StringFormatter.formatBigDecimal(new BigDecimal(Float.toString(changedValue)), "#,###.##################")
							: StringFormatter.formatDouble(changedValue, "#,###,###.#"));
					float compareAvailableValue = Utils.tryParseFloat0(availableValue);
					// 법정화폐 단위로 입력 중이면 보유량을 환산해서 비교
					if (txt_unit.getText().toString().equals(str_won)) {
						// With the currency as input, exchangeRate is currency-to-asset, so
						// dividing turns the asset balance into currency. Example: balance 2, rate
						// 1/1500 gives 3000.
						compareAvailableValue = compareAvailableValue / exchangeRate;
					}
					if (floatValue > compareAvailableValue) {
						btn_next.setEnabled(false);
						btn_next.setAlpha(0.1f);
					} else if(floatValue > 0) {
						btn_next.setEnabled(true);
						btn_next.setAlpha(1.0f);
					} else {
						btn_next.setEnabled(false);
						btn_next.setAlpha(0.1f);
					}
					// Text with a decimal point is not reformatted, and returning here skips
					// setText, so a half-typed "1." is left as typed.
					if (s.toString().contains(".")) {
						amount = s.toString();
						return;
					} else {
						// Example: "1234567" becomes "1,234,567".
						amount = makeComma(edt_edit.getText().toString().replace(",", ""));
					}
				}

				edt_edit.setText(amount);
				// Puts the cursor at the end, since setText would otherwise move it.
				Selection.setSelection(edt_edit.getText(), amount.length());
			} else if (TextUtils.isEmpty(edt_edit.getText().toString())) {
				// Clearing the field shows zero and disables the button.
				txt_changedValue.setText(getString(R.string.num_0));
				btn_next.setEnabled(false);
				btn_next.setAlpha(0.1f);
			}
		}

		private String makeComma(String amount) {
			// BigDecimal throws on an empty string, so empty input returns early.
			if (amount.length() == 0) {
				return "";
			} else {
				BigDecimal bigValue = new BigDecimal(amount);
				amount = StringFormatter.formatBigDecimal(bigValue, "#,##0.############");
			}
			return amount;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
