/*
 * Runs a token swap screen. It loads the market list, then the token list of the chosen market,
 * and gets a price quote one second after the user stops typing in either amount field. It then
 * passes the swap parameters to the pin-code activity as one comma-joined extra. All network
 * replies come back through this activity's callbacks, so requestType records which request was
 * sent last and succeeded() dispatches on it. When Utility.isLifeToken reports false, a token
 * refresh is sent first and the tagged request is sent again after its reply. Only the focused
 * amount field has its text watcher attached, which decides whether a quote is exact-input or
 * exact-output.
 */
package com.star.pibbledev.wallet.G_pex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.MarketModel;
import com.star.pibbledev.services.global.model.TokenModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.G_pex.adapter.SpinnerFromTokenAdapter;
import com.star.pibbledev.wallet.G_pex.adapter.SpinnerMarketAdapter;
import com.star.pibbledev.wallet.G_pex.adapter.SpinnerToTokenAdapter;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own buttons, field focus, spinner selections, network replies and
 * the settings sheet's OK, so each callback tells its source apart by comparing the view, the
 * parent spinner or the stored requestType.
 */
public class WalletPexActivity extends BaseActivity
		implements View.OnClickListener, View.OnFocusChangeListener, RequestListener, AdapterView.OnItemSelectedListener, WalletPexSettingBottomSheetDialog.SettingListener {
	
	/**
	 * Tags written to requestType just before each request, so the shared succeeded() callback
	 * knows how to parse the reply or which request to send again after a refresh.
	 */
	private static final String REQUEST_GET_MARKET_LIST = "request_get_market_list";
	private static final String REQUEST_GET_COIN_LIST = "request_get_coin_list";
	private static final String REQUEST_GET_PRICE = "request_get_price";
	private static final String REQUEST_GET_ADDRESS = "request_get_address";
	
	ImageButton img_back;
	ImageButton img_perChange;
	ImageButton img_minMax;
	ImageButton img_priceImpact;
	ImageButton img_fee;
	ImageButton img_setting;
	ImageButton img_valueChange;
	ImageButton img_view;
	
	ImageView img_user;
	TextView txt_userEmo;
	TextView txt_username;
	TextView txt_pib;
	TextView txt_eth;
	TextView txt_priceValue;
	TextView txt_fromToken;
	TextView txt_toToken;
	TextView txt_slippage;
	TextView txt_minMax;
	TextView txt_minMaxValue;
	TextView txt_minMaxToken;
	TextView txt_priceImpact;
	TextView txt_fee;
	TextView txt_feeToken;
	TextView txt_availableValueFrom;
	TextView txt_availableValueTo;
	
	Button btn_request;
	
	LinearLayout linear_invisible;
	LinearLayout linear_detail;
	
	Spinner spinner_market;
	Spinner spinner_from;
	Spinner spinner_to;
	EditText edt_from;
	EditText edt_to;
	
	/**
	 * Kept as fields so onFocusChange can attach and remove the same watcher instances as focus
	 * moves between the two amount fields.
	 */
	TextWatcher tt_from;
	TextWatcher tt_to;
	
	/**
	 * Pending quote request; each edit replaces it and onTextChanged cancels it, so only the last
	 * edit in a one-second pause reaches getPrice.
	 */
	Runnable runnable;
	WalletPexSettingBottomSheetDialog bottomSheetDialog;
	
	/**
	 * Market entries, appended by parseMarketList; the market spinner adapter is bound to this
	 * same list.
	 */
	ArrayList<MarketModel> aryMarkets;
	/**
	 * Tokens of the current market, cleared and refilled by parseCoinList; both token adapters
	 * share this list, so isSelect flags set here show in both.
	 */
	ArrayList<TokenModel> aryTokens;
	
	SpinnerMarketAdapter marketAdapter;
	SpinnerFromTokenAdapter fromTokenAdapter;
	SpinnerToTokenAdapter toTokenAdapter;
	
	/**
	 * Holds EXACT_INPUT or EXACT_OUTPUT once a debounced quote has fired; it picks which field is
	 * resent by onClickOk and on a refresh replay, and it is the last value in the swap extra.
	 */
	String exact;
	/**
	 * The last quoted amount pair, read by the rate toggle; both stay null until parsePrice
	 * handles a reply while a field has focus.
	 */
	String fromValue;
	String toValue;
	/**
	 * slippage is the percent as text, for example "0.5"; slippage_100 is that value times 100,
	 * for example "50", and is the form sent with quotes and swaps.
	 */
	String slippage;
	String slippage_100;
	String requestType;
	
	/**
	 * fromId and toId are token ids taken from aryTokens; dexId is the selected market's id, used
	 * for coin lists, quotes and the swap.
	 */
	int fromId;
	int toId;
	int dexId;
	/**
	 * Spinner positions used as indexes into aryTokens to look up symbols, for example when the
	 * swap button or the rate toggle relabels the screen.
	 */
	int fromPosition;
	int toPosition;
	
	/**
	 * Bound to the main looper, so the debounced quote runnables run on the UI thread, where they
	 * read and write views.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	
	String EXACT_INPUT = "EXACT_INPUT";
	String EXACT_OUTPUT = "EXACT_OUTPUT";
	
	/**
	 * False shows the rate as from-amount divided by to-amount under the from/to labels; true
	 * swaps both the labels and the division.
	 */
	boolean isClickPerChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.aryMarkets = new ArrayList<>();
		this.aryTokens = new ArrayList<>();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_pex);
		setLightStatusBar();
		
		this.linear_invisible = findViewById(R.id.linear_invisible);
		
		this.linear_detail = findViewById(R.id.linear_detail);
		// The detail panel stays hidden until parsePrice has a full quote to show.
		this.linear_detail.setVisibility(View.GONE);
		
		this.img_back = findViewById(R.id.img_back);
		this.img_back.setOnClickListener(this);
		
		this.img_perChange = findViewById(R.id.img_perChange);
		this.img_perChange.setOnClickListener(this);
		
		this.img_minMax = findViewById(R.id.img_minMax);
		this.img_minMax.setOnClickListener(this);
		
		this.img_priceImpact = findViewById(R.id.img_priceImpact);
		this.img_priceImpact.setOnClickListener(this);
		
		this.img_fee = findViewById(R.id.img_fee);
		this.img_fee.setOnClickListener(this);
		
		this.img_setting = findViewById(R.id.img_setting);
		this.img_setting.setOnClickListener(this);
		
		this.img_valueChange = findViewById(R.id.img_valueChange);
		this.img_valueChange.setOnClickListener(this);
		
		this.img_view = findViewById(R.id.img_view);
		this.img_view.setOnClickListener(this);
		
		this.img_user = findViewById(R.id.img_user);
		
		this.txt_userEmo = findViewById(R.id.txt_userEmo);
		this.txt_username = findViewById(R.id.txt_username);
		
		this.txt_pib = findViewById(R.id.txt_pib);
		this.txt_eth = findViewById(R.id.txt_eth);
		
		this.txt_priceValue = findViewById(R.id.txt_priceValue);
		this.txt_fromToken = findViewById(R.id.txt_fromToken);
		this.txt_toToken = findViewById(R.id.txt_toToken);
		this.txt_slippage = findViewById(R.id.txt_slippage);
		this.txt_minMax = findViewById(R.id.txt_minMax);
		this.txt_minMaxValue = findViewById(R.id.txt_minMaxValue);
		this.txt_minMaxToken = findViewById(R.id.txt_minMaxToken);
		this.txt_priceImpact = findViewById(R.id.txt_priceImpact);
		this.txt_fee = findViewById(R.id.txt_fee);
		this.txt_feeToken = findViewById(R.id.txt_feeToken);
		
		this.txt_availableValueFrom = findViewById(R.id.txt_availableValueFrom);
		this.txt_availableValueTo = findViewById(R.id.txt_availableValueTo);
		
		this.btn_request = findViewById(R.id.btn_request);
		this.btn_request.setOnClickListener(this);
		
		this.spinner_market = findViewById(R.id.spinner_market);
		this.spinner_market.setOnItemSelectedListener(this);
		
		this.spinner_from = findViewById(R.id.spinner_from);
		this.spinner_from.setOnItemSelectedListener(this);
		
		this.spinner_to = findViewById(R.id.spinner_to);
		this.spinner_to.setOnItemSelectedListener(this);
		
		this.edt_from = findViewById(R.id.edt_from);
		// Focus listeners, not text watchers, are attached here; onFocusChange binds the watcher
		// of whichever field gains focus.
		this.edt_from.setOnFocusChangeListener(this);
		
		this.edt_to = findViewById(R.id.edt_to);
		this.edt_to.setOnFocusChangeListener(this);
		
		this.tt_from = new FromTextWatcher();
		this.tt_to = new ToTextWatcher();
		
		this.bottomSheetDialog = new WalletPexSettingBottomSheetDialog(this);
		// The sheet reports its OK through onClickOk, which re-reads Constants.slippage.
		this.bottomSheetDialog.setOnSettingClickListener(this);
		
		// These shared static settings are reset to defaults each time the screen is created;
		// slippage_100 is set to match, since 0.5 × 100 = 50.
		Constants.deadline = "20";
		Constants.slippage = "0.5";
		this.slippage = "0.5";
		this.slippage_100 = "50";
		this.txt_slippage.setText(String.format("%s %%", this.slippage));
		
		getProfile();
		// Starts the load chain: the market reply fills the spinner, and selecting a market
		// triggers getCoinList in onItemSelected.
		getMarketList();
	}
	
	private void getProfile() {
		
		String avatar = Utility.getReadPref(WalletPexActivity.this).getStringValue("avatar");
		String username = Utility.getReadPref(WalletPexActivity.this).getStringValue("username");
		
		// The stored value is compared with the text "null", so an avatar saved as that text falls
		// through to the initials branch.
		if (!avatar.equals("null")) {
			ImageLoader.getInstance().displayImage(avatar, this.img_user);
			this.txt_userEmo.setVisibility(View.GONE);
		} else {
			// Caps the index at 14 so it stays within the first 15 entries of Globals.g_aryColors;
			// a 20-character name uses index 14, and an empty name uses index 0.
			int num = Math.min(username.length(), 14);
			this.img_user.setBackgroundColor(getColor(Globals.g_aryColors[num]));
			this.txt_userEmo.setText(Utility.getUserEmoName(username));
		}
		
		this.txt_username.setText(username);
	}
	
	/**
	 * Leaves requestType unchanged, so if a refresh is sent from here, succeeded() replays
	 * whichever request was tagged last.
	 */
	private void getBalances() {
		
		if (Utility.isOnNetwork(this)) {
			
			if (Utility.isLifeToken(this)) {
				
				String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getBalances(this, this, strAccessToken);
			} else {
				
				Utility.requestRefreshToken(this, this);
			}
		}
	}
	
	private void getMarketList() {
		
		if (Utility.isOnNetwork(this)) {
			
			// The tag is set before the live-token check, so after a refresh reply succeeded()
			// sends this same request again.
			this.requestType = REQUEST_GET_MARKET_LIST;
			if (Utility.isLifeToken(this)) {
				
				String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getMarketList(this, this, strAccessToken);
			} else {
				
				Utility.requestRefreshToken(this, this);
			}
		}
	}
	
	private void getCoinList(int selectedId) {
		
		if (Utility.isOnNetwork(this)) {
			
			this.requestType = REQUEST_GET_COIN_LIST;
			if (Utility.isLifeToken(this)) {
				
				String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getCoinList(this, this, strAccessToken, selectedId);
			} else {
				
				Utility.requestRefreshToken(this, this);
			}
		}
	}
	
	/**
	 * Exactly one of amountIn or amountOut is filled and the other is an empty string; level
	 * carries the exact mode. The HUD shown here is hidden in succeeded() for REQUEST_GET_PRICE or
	 * in failed().
	 */
	private void getPrice(int dexId, String amountIn, String amountOut, String level) {
		
		if (Utility.isOnNetwork(this)) {
			
			showHUD();
			
			this.requestType = REQUEST_GET_PRICE;
			if (Utility.isLifeToken(this)) {
				
				String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getPrice(this, this, strAccessToken, dexId, this.fromId, this.toId,
						amountIn, amountOut, Constants.deadline, this.slippage_100, level);
			} else {
				
				Utility.requestRefreshToken(this, this);
			}
		}
	}
	
	private void getAddress() {
		
		if (Utility.isOnNetwork(this)) {
			
			this.requestType = REQUEST_GET_ADDRESS;
			if (Utility.isLifeToken(this)) {
				
				String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
				// The spinner's selected item id is used as an index into aryMarkets to find the
				// market id, the same lookup parseAddress and onItemSelected use.
				ServerRequest.getSharedServerRequest().getAddress(this, this, strAccessToken, this.aryMarkets.get((int) this.spinner_market.getSelectedItemId()).id, this.fromId, this.toId);
			} else {
				
				Utility.requestRefreshToken(this, this);
			}
		}
	}
	
	private void parseMarketList(JSONObject jsonResult) {
		
		if (jsonResult == null) { return; }
		
		// Each entry of "dexs" is appended; an entry without a name throws JSONException and is
		// skipped, while a missing id becomes 0 through optInt.
		JSONArray jsonArray = jsonResult.optJSONArray("dexs");
		
		if (jsonArray != null && jsonArray.length() > 0) {
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonArray.get(i);
					MarketModel marketModel = new MarketModel();
					marketModel.id = jsonObject.optInt("id");
					marketModel.name = jsonObject.getString("name");
					marketModel.isSelect = false;
					
					this.aryMarkets.add(marketModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The adapter is created only once, wrapping aryMarkets itself, so later calls only need
		// the notify below to show the appended entries.
		if (this.marketAdapter == null) {
			this.marketAdapter = new SpinnerMarketAdapter(this, R.layout.spinner_title, this.aryMarkets);
			this.spinner_market.setAdapter(this.marketAdapter);
		}
		if (this.marketAdapter != null) this.marketAdapter.notifyDataSetChanged();
	}
	
	private void parseCoinList(JSONObject jsonResult) {
		
		// Old tokens and adapters are dropped before the null check, so a null reply leaves both
		// token spinners empty, with no tokens from the previous market left selectable.
		this.aryTokens.clear();
		this.fromTokenAdapter = null;
		this.toTokenAdapter = null;
		this.spinner_from.setAdapter(null);
		this.spinner_to.setAdapter(null);
		
		if (jsonResult == null) { return; }
		
		JSONArray jsonArray = jsonResult.optJSONArray("tokens");
		
		if (jsonArray != null && jsonArray.length() > 0) {
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject json;
				try {
					json = jsonArray.getJSONObject(i);
					TokenModel tokenModel = new TokenModel();
					tokenModel.id = json.optInt("id");
					tokenModel.symbol = json.getString("symbol");
					// An entry missing its symbol or available amount is skipped through the
					// JSONException catch, while a missing id becomes 0.
					tokenModel.available = json.getDouble("available");
					
					this.aryTokens.add(tokenModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.fromTokenAdapter = new SpinnerFromTokenAdapter(this, R.layout.spinner_list, this.aryTokens);
		this.toTokenAdapter = new SpinnerToTokenAdapter(this, R.layout.spinner_list, this.aryTokens);
		this.spinner_from.setAdapter(this.fromTokenAdapter);
		this.spinner_to.setAdapter(this.toTokenAdapter);
		if (this.fromTokenAdapter != null) this.fromTokenAdapter.notifyDataSetChanged();
		if (this.toTokenAdapter != null) this.toTokenAdapter.notifyDataSetChanged();
		// Starting from and to on positions 0 and 1 gives the pair two different tokens by
		// default; each selection then runs onItemSelected for its spinner.
		this.spinner_from.setSelection(0);
		this.spinner_to.setSelection(1);
	}
	
	private void parsePrice(JSONObject jsonResult) {
		
		if (jsonResult == null) { return; }
		
		// A quote that arrives after the focused amount was cleared is dropped.
		if ((this.edt_from.hasFocus() && TextUtils.isEmpty(this.edt_from.getText())) || (this.edt_to.hasFocus() && TextUtils.isEmpty(this.edt_to.getText()))) { return; }
		
		// If "priceImpact" is missing, getDouble throws before any field is updated, so the stored
		// amounts from the previous quote are reused below with an impact of 0.
		double value = 0;
		
		try {
			value = jsonResult.getDouble("priceImpact");
			// Focus decides the direction. With the from field focused, amountOutExe fills the to
			// field and a minimum received is shown; with the to field focused, amountInExe fills
			// the from field and a maximum sold is shown.
			if (this.edt_from.hasFocus()) {
				this.fromValue = this.edt_from.getText().toString();
				this.toValue = jsonResult.getString("amountOutExe");
				
				// The non-focused field has no watcher attached, so writing the quoted amount into
				// it does not start another quote.
				setEditText(this.toValue, this.edt_to);
				
				setMinMax(new BigDecimal(this.toValue), "min");
			} else if (this.edt_to.hasFocus()) {
				this.fromValue = jsonResult.getString("amountInExe");
				this.toValue = this.edt_to.getText().toString();
				
				setEditText(this.fromValue, this.edt_from);
				
				setMinMax(new BigDecimal(this.fromValue), "max");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both amounts stay null if no reply has yet arrived while a field had focus, and the
		// division and fee below need both.
		if (this.fromValue == null || this.toValue == null) { return; }
		
		if (this.isClickPerChange) {
			// Keeps the rate in whichever orientation the toggle last set; with from 10 and to 25,
			// the default shows 0.4 and the inverted view shows 2.5.
			setPerPrice(new BigDecimal(this.toValue), new BigDecimal(this.fromValue));
		} else {
			setPerPrice(new BigDecimal(this.fromValue), new BigDecimal(toValue));
		}
		
		setTextColor(value);
		
		setLPFee(new BigDecimal(this.fromValue));
		
		this.linear_detail.setVisibility(View.VISIBLE);
	}
	
	private void parseAddress(JSONObject jsonResult) {
		
		try {
			// The reply is re-parsed from its string form before "pair" is read; a missing pair is
			// caught and nothing opens.
			JSONObject result = new JSONObject(jsonResult.toString());
			String pair = result.getString("pair");
			String market = this.aryMarkets.get((int) this.spinner_market.getSelectedItemId()).name;
			// Opens a browser only for the three market names matched here; any other selected
			// market name does nothing.
			switch (market) {
				case "SushiSwap":
					Utility.openBrowser(this, Constants.sushiSwap_url(pair));
					break;
				case "UniSwap":
					Utility.openBrowser(this, Constants.uniSwap_url(pair));
					break;
				case "KlaySwap":
					Utility.openBrowser(this, Constants.klaySwap_url(pair));
					break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void alertDialog(String title, String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
		builder.show();
	}
	
	/**
	 * Runs when a token spinner changes. It zeroes the quote figures and writes the token name to
	 * two labels: the from spinner passes txt_fromToken and txt_feeToken, the to spinner passes
	 * txt_toToken and txt_minMaxToken.
	 */
	private void setInit(String name, TextView textView_1, TextView textView_2) {
		
		this.txt_priceValue.setText("0");
		this.txt_minMaxValue.setText("0");
		this.txt_priceImpact.setText("0");
		this.txt_priceImpact.setTextColor(getColor(R.color.app_text_main));
		this.txt_fee.setText("0");
		// The token labels are set back in from-to order, so the rate is too.
		this.isClickPerChange = false;
		
		textView_1.setText(name);
		textView_2.setText(name);
	}
	
	private void setPerPrice(BigDecimal from, BigDecimal to) {
		
		// Six decimals, rounded down; for example 10 / 3 gives 3.333333 and 1.5 / 4 gives 0.375.
		BigDecimal result = from.divide(to, 6, BigDecimal.ROUND_DOWN);
		this.txt_priceValue.setText(StringFormatter.formatBigDecimal(result, "#.######"));
	}
	
	private void setEditText(String value, EditText editText) {
		
		// Only a value that tryParseDouble0 reads as above zero is written, formatted to at most
		// eight decimals; any other value empties the field.
		if (Utils.tryParseDouble0(value) > 0) {
			editText.setText("");
			BigDecimal number = new BigDecimal(value);
			editText.setText(StringFormatter.formatBigDecimal(number, "0.########"));
		} else {
			editText.setText("");
		}
	}
	
	// "min": amount reduced by the slippage percentage, "max": amount increased by it
	private void setMinMax(BigDecimal input, String level) {
		
		String strValue = "";
		
		// Slippage is applied as a percent of the amount. With input 200 and slippage 0.5, 0.01 ×
		// 200 × 0.5 = 1, so max gives 201 and min gives 199. Any other level leaves strValue
		// empty.
		if (level.equals("max")) {
			strValue = String.valueOf(input.add((new BigDecimal("0.01").multiply(input.multiply(new BigDecimal(this.slippage))))));
		} else if (level.equals("min")) {
			strValue = String.valueOf(input.subtract((new BigDecimal("0.01").multiply(input.multiply(new BigDecimal(this.slippage))))));
		}
		
		this.txt_minMaxValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(strValue), "#.########"));
	}
	
	private void setLPFee(BigDecimal input) {
		
		// The fee is a fixed 0.3% of the from amount; 1000 gives 3.
		BigDecimal value = input.multiply(new BigDecimal("0.003"));
		this.txt_fee.setText(StringFormatter.formatBigDecimal(value, "#.##########"));
	}
	
	private void setTextColor(double value) {
		
		this.txt_priceImpact.setText(String.valueOf(value));
		
		// Bands: values between 0 and 1 get fruit_salad, and those below 0.1 are shown as "< 0.1".
		// Exactly 0, or 1 up to 3, gets the main text color; 3 up to 5 gets dark_orange; 5 or more
		// gets red. A negative value keeps the text but not a new color.
		if (0 < value && value < 1) {
			if (value < 0.1) this.txt_priceImpact.setText("< 0.1");
			this.txt_priceImpact.setTextColor(getColor(R.color.fruit_salad));
		} else if ((0 == value) || (1 <= value && value < 3)) {
			this.txt_priceImpact.setTextColor(getColor(R.color.app_text_main));
		} else if (3 <= value && value < 5) {
			this.txt_priceImpact.setTextColor(getColor(R.color.dark_orange));
		} else if (5 <= value) {
			this.txt_priceImpact.setTextColor(getColor(R.color.red));
		}
	}
	
	/**
	 * Clearing the focused field goes through its watcher's onTextChanged, which also cancels any
	 * pending quote; the empty text then resets the watcher's stored amount.
	 */
	private void setInitEditText() {
		
		this.edt_from.setText("");
		this.edt_to.setText("");
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// The flag is cleared on every intended exit, so onPause does not show the cover layout
		// while this screen is leaving.
		Constants.isClickedBottomMenu = false;
		finish();
		overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// The cover layout is shown only if the screen is paused while the flag still holds the
		// true value set in onResume, that is, not through an exit that cleared it first.
		if (Constants.isClickedBottomMenu) {
			linear_invisible.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		Constants.isClickedBottomMenu = true;
		linear_invisible.setVisibility(View.GONE);
		
		if (Constants.g_isChanged) {
			
			// The flag is cleared before the dialog opens, so the success message appears once per
			// change. The dialog cannot be cancelled, and only its button at position 1 closes the
			// screen.
			Constants.g_isChanged = false;
			
			AlertVerticalDialog myAlertVerticalDialog = new AlertVerticalDialog(this, null, getString(R.string.successfully_requested), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
				
				@Override
				public void onClickButton(int position) {
					
					if (position == 1) {
						Constants.isClickedBottomMenu = false;
						WalletPexActivity.this.finish();
						WalletPexActivity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
					}
					dismiss();
				}
			};
			
			if (myAlertVerticalDialog.getWindow() != null) {
				myAlertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			myAlertVerticalDialog.show();
			myAlertVerticalDialog.setCancelable(false);
		}
		
		// Balances are requested on every resume, including the first one after onCreate.
		getBalances();
	}
	
	@Override
	public void onClickOk() {
		
		// Reads the shared setting, rounds it down to two decimals and rebuilds the ×100 form;
		// "1.257" becomes "1.25" and then "125".
		this.slippage = StringFormatter.formatDoubleDown(Utils.tryParseDouble0(Constants.slippage), "0.##");
		this.slippage_100 = StringFormatter.formatDoubleDown(Utils.tryParseDouble0(this.slippage) * 100, "0.##");
		
		this.txt_slippage.setText(String.format("%s %%", this.slippage));
		
		if (this.edt_from.getText() == null || this.edt_to.getText() == null) {
			return;
		}
		
		// The current quote is requested again with the new slippage; if no quote has fired yet,
		// exact is unset and nothing is sent.
		if (this.EXACT_INPUT.equals(this.exact)) {
			getPrice(this.dexId, this.edt_from.getText().toString(), "", this.exact);
		} else if (this.EXACT_OUTPUT.equals(this.exact)) {
			getPrice(this.dexId, "", this.edt_to.getText().toString(), this.exact);
		}
	}
	
	@Override
	public void onClick(View view) {
		
		if (view == this.img_back) {
			Constants.isClickedBottomMenu = false;
			finish();
			overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
		} else if (view == this.img_setting) {
			this.bottomSheetDialog.setCancelable(true);
			this.bottomSheetDialog.show(getSupportFragmentManager(), "pbbWalletPexSettingBottomSheetDialog");
		} else if (view == this.img_valueChange) {
			
			// Amounts are cleared first, then the two positions are swapped; the resulting
			// selection callbacks update the ids, labels and available amounts.
			setInitEditText();
			this.spinner_from.setSelection(this.toPosition);
			this.spinner_to.setSelection(this.fromPosition);
		} else if (view == this.img_perChange) {
			
			// Each toggle swaps the labels and, once a quote exists, recomputes the rate in the
			// new orientation.
			if (this.isClickPerChange) {
				this.isClickPerChange = false;
				this.txt_fromToken.setText(this.aryTokens.get(this.fromPosition).symbol);
				this.txt_toToken.setText(this.aryTokens.get(this.toPosition).symbol);
				if (this.fromValue != null && this.toValue != null) {
					setPerPrice(new BigDecimal(this.fromValue), new BigDecimal(this.toValue));
				}
			} else {
				this.isClickPerChange = true;
				this.txt_fromToken.setText(this.aryTokens.get(this.toPosition).symbol);
				this.txt_toToken.setText(this.aryTokens.get(this.fromPosition).symbol);
				if (this.fromValue != null && this.toValue != null) {
					setPerPrice(new BigDecimal(this.toValue), new BigDecimal(this.fromValue));
				}
			}
		} else if (view == this.img_minMax) {
			alertDialog(getString(R.string.Minimum_received), getString(R.string.Minimum_received_ex));
		} else if (view == this.img_priceImpact) {
			alertDialog(getString(R.string.Price_Impact), getString(R.string.Price_Impact_ex));
		} else if (view == this.img_fee) {
			alertDialog(getString(R.string.Liquidity_Provider_Fee), getString(R.string.Liquidity_Provider_Fee_ex));
		} else if (view == this.btn_request) {
			Utility.dismissKeyboard(this);
			// The confirmation text shows the raw field text with each token's symbol, an arrow
			// between the two lines.
			String message = String.format("%s %s\n \u2193 \n%s %s", this.edt_from.getText().toString(), this.aryTokens.get(this.fromPosition).symbol, this.edt_to.getText().toString(), this.aryTokens.get(this.toPosition).symbol);
			AlertHorizontalDialog myAlertDialog = new AlertHorizontalDialog(this, getString(R.string.re_check), message,
					getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
				@Override
				public void onClickButton(int position) {
					if (position == 1) {
						// The flag is cleared so that opening the pin-code screen does not show
						// the cover layout in onPause.
						Constants.isClickedBottomMenu = false;
						Intent intent = new Intent(WalletPexActivity.this, WalletPinCodeRegisterActivity.class);
						// The receiver gets the swap as positional fields in this order: action,
						// market id, from id, to id, from amount, to amount, deadline, slippage
						// ×100, exact mode, for example
						// "request_swap,1,2,3,10,25.5,20,50,EXACT_INPUT".
						intent.putExtra("type_action", "request_swap," + WalletPexActivity.this.dexId + "," + WalletPexActivity.this.fromId + "," + WalletPexActivity.this.toId + "," + WalletPexActivity.this.edt_from.getText().toString() +
								"," + WalletPexActivity.this.edt_to.getText().toString() + "," + Constants.deadline + "," + WalletPexActivity.this.slippage_100 + "," + WalletPexActivity.this.exact);
						WalletPexActivity.this.startActivity(intent);
						WalletPexActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
					dismiss();
				}
			};
			
			if (myAlertDialog.getWindow() != null) {
				myAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			myAlertDialog.show();
			myAlertDialog.setCancelable(true);
		} else if (view == this.img_view) {
			
			// The reply lands in parseAddress through the REQUEST_GET_ADDRESS tag.
			getAddress();
		}
	}
	
	/**
	 * Normalizes the from amount as it is typed and schedules an exact-input quote; it is attached
	 * only while the from field has focus.
	 */
	public class FromTextWatcher implements TextWatcher {
		
		/**
		 * The last text this watcher wrote; a callback whose text equals it returns early, which
		 * ends the re-entry caused by setText below.
		 */
		String amount = "";
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Empty text resets the stored amount, so typing the same number again counts as a new
			// value.
			if (TextUtils.isEmpty(s.toString())) { this.amount = ""; return; }
			
			if (!s.toString().equals(this.amount)) {
				// Traces: "." becomes "0."; "007.25" becomes "7.25"; ".5" becomes "0.5"; "5." is
				// split into ["5"] and kept as "5."; "1.2.3" keeps only the first two parts,
				// giving "1.2".
				if (s.toString().equals(".")) {
					this.amount = "0.";
				} else {
					if (s.toString().contains(".")) {
						String[] amounts = s.toString().split("\\.");
						if (amounts.length == 1) {
							this.amount = StringFormatter.formatBigDecimal(new BigDecimal(amounts[0]), "0") + ".";
						} else {
							this.amount = StringFormatter.formatBigDecimal(new BigDecimal(amounts[0].isEmpty() ? "0" : amounts[0]), "0") + "." + amounts[1];
						}
					} else {
						this.amount = StringFormatter.formatBigDecimal(new BigDecimal(s.toString()), "0");
					}
				}
				
				txt_minMax.setText(getString(R.string.Minimum_received));
				txt_minMaxToken.setText(aryTokens.get(toPosition).symbol);
				// setText fires onTextChanged, which cancels any runnable, and a nested
				// afterTextChanged that stops on the equality check; the post below therefore
				// comes after it.
				edt_from.setText(this.amount);
				Selection.setSelection(edt_from.getText(), this.amount.length());
				
				// request the price one second after the user stops typing
				if (Utils.tryParseFloat0(this.amount) != 0) {
					runnable = () -> {
						exact = EXACT_INPUT;
						// The lambda reads this.amount when it runs, not when it was posted, but
						// any later edit cancels it first, so the two values match.
						getPrice(dexId, String.valueOf(new BigDecimal(this.amount)), "", exact);
					};
					handler.postDelayed(runnable, 1000);
				}
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { handler.removeCallbacks(runnable); }
	}
	
	/**
	 * Mirrors FromTextWatcher for the to field, but relabels the slippage line as maximum sold in
	 * the from token and schedules exact-output quotes.
	 */
	public class ToTextWatcher implements TextWatcher {
		
		String amount = "";
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if (TextUtils.isEmpty(s.toString())) { this.amount = ""; return; }
			
			if (!s.toString().equals(this.amount)) {
				if (s.toString().equals(".")) {
					this.amount = "0.";
				} else {
					if (s.toString().contains(".")) {
						String[] amounts = s.toString().split("\\.");
						if (amounts.length == 1) {
							this.amount = StringFormatter.formatBigDecimal(new BigDecimal(amounts[0]), "0") + ".";
						} else {
							this.amount = StringFormatter.formatBigDecimal(new BigDecimal(amounts[0].isEmpty() ? "0" : amounts[0]), "0") + "." + amounts[1];
						}
					} else {
						this.amount = StringFormatter.formatBigDecimal(new BigDecimal(s.toString()), "0");
					}
				}
				
				txt_minMax.setText(getString(R.string.Maximum_sold));
				// The maximum sold is in the from token, so its symbol is shown here, unlike the
				// from watcher's minimum received in the to token.
				txt_minMaxToken.setText(aryTokens.get(fromPosition).symbol);
				edt_to.setText(this.amount);
				Selection.setSelection(edt_to.getText(), this.amount.length());
				
				// request the price one second after the user stops typing
				if (Utils.tryParseFloat0(this.amount) != 0) {
					runnable = () -> {
						exact = EXACT_OUTPUT;
						// The amount is sent as amountOut with an empty amountIn, the reverse of
						// the from watcher's request.
						getPrice(dexId, "", String.valueOf(new BigDecimal(this.amount)), exact);
					};
					handler.postDelayed(runnable, 1000);
				}
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { handler.removeCallbacks(runnable); }
	}
	
	@Override
	public void failed(String strError, int error_code) {
		
		// Any failed request clears both amounts and hides the details, and the HUD is hidden even
		// if none was shown.
		hideHUD();
		setInitEditText();
		this.linear_detail.setVisibility(View.GONE);
		Utility.parseErrorPex(this, strError);
	}
	
	@Override
	public void succeeded(JSONObject jsonResult) {
		
		// With a live token the reply is parsed by its tag; otherwise it is taken as a refresh
		// reply, saved, and the tagged request is sent again.
		if (Utility.isLifeToken(this)) {
			switch (this.requestType) {
				case REQUEST_GET_MARKET_LIST:
					parseMarketList(jsonResult);
					break;
				case REQUEST_GET_COIN_LIST:
					parseCoinList(jsonResult);
					break;
				case REQUEST_GET_PRICE:
					hideHUD();
					parsePrice(jsonResult);
					break;
				case REQUEST_GET_ADDRESS:
					parseAddress(jsonResult);
					break;
			}
		} else {
			Utility.saveRefreshToken(this, jsonResult);
			
			switch (this.requestType) {
				case REQUEST_GET_MARKET_LIST:
					getMarketList();
					break;
				case REQUEST_GET_COIN_LIST:
					getCoinList(this.dexId);
					break;
				case REQUEST_GET_PRICE:
					// The replayed quote re-reads the current field text for the stored mode, so
					// edits made during the refresh are included.
					if (this.exact.equals(this.EXACT_INPUT)) {
						getPrice(this.dexId, this.edt_from.getText().toString(), "", this.exact);
					} else if (this.exact.equals(this.EXACT_OUTPUT)) {
						getPrice(this.dexId, "", this.edt_to.getText().toString(), this.exact);
					}
					break;
				case REQUEST_GET_ADDRESS:
					getAddress();
					break;
			}
		}
	}
	
	@Override
	public void succeedGetArray(JSONArray jsonArray) {
		
		// Shows available amounts for the two symbols in the switch; a symbol missing from the
		// array shows "0", and a repeated symbol shows its last entry.
		if (jsonArray == null) { return; }
		
		String sat_pib = "0";
		String sat_eth = "0";
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jtoken = (JSONObject) jsonArray.get(i);
				switch (jtoken.optString("symbol")) {
					case "PIB":
						sat_pib = jtoken.optString("available");
						break;
					case "ETH":
						sat_eth = jtoken.optString("available");
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.txt_pib.setText(Utility.getConvertedValue(sat_pib, false));
		this.txt_eth.setText(Utility.getConvertedValue(sat_eth, false));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// The label comes from the item's toString and is used only by setInit in the token
		// branches.
		String name = parent.getItemAtPosition(position).toString();
		
		if (parent == this.spinner_market) {
			
			for (int i = 0; i < this.aryMarkets.size(); i++) {
				// Exactly one market is flagged, the one at the selected position, before the
				// adapter redraws.
				this.aryMarkets.get(i).isSelect = position == i;
			}
			this.marketAdapter.notifyDataSetChanged();
			
			this.dexId = this.aryMarkets.get((int) this.spinner_market.getSelectedItemId()).id;
			// Changing market reloads its tokens and clears amounts and details, so no quote from
			// the previous market stays shown.
			getCoinList(this.dexId);
			
			setInitEditText();
			this.linear_detail.setVisibility(View.GONE);
		} else if (parent == this.spinner_from) {
			this.fromPosition = position;
			for (int i = 0; i < this.aryTokens.size(); i++) {
				// Flags both the new from position and the current to position, so the shared list
				// marks both chosen tokens.
				this.aryTokens.get(i).isSelect = position == i || this.toPosition == i;
			}
			this.fromTokenAdapter.notifyDataSetChanged();
			
			setInit(name, this.txt_fromToken, this.txt_feeToken);
			
			this.fromId = this.aryTokens.get(this.fromPosition).id;
			
			// The available amount of the chosen from token is converted by
			// Utility.getConvertedValue before display.
			String format_1 = String.format("%s = %s", getString(R.string.available), Utility.getConvertedValue(String.valueOf(this.aryTokens.get(this.fromPosition).available), false));
			this.txt_availableValueFrom.setText(format_1);
			
			setInitEditText();
		} else if (parent == this.spinner_to) {
			this.toPosition = position;
			for (int i = 0; i < this.aryTokens.size(); i++) {
				// Same as the from branch, but the pair is the new to position plus the current
				// from position.
				this.aryTokens.get(i).isSelect = position == i || this.fromPosition == i;
			}
			this.toTokenAdapter.notifyDataSetChanged();
			
			setInit(name, this.txt_toToken, this.txt_minMaxToken);
			
			this.toId = this.aryTokens.get(this.toPosition).id;
			
			String format_1 = String.format("%s = %s", getString(R.string.available), Utility.getConvertedValue(String.valueOf(this.aryTokens.get(this.toPosition).available), false));
			this.txt_availableValueTo.setText(format_1);
			
			setInitEditText();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
	
	@Override
	public void onFocusChange(View view, boolean isFocus) {
		
		// only the focused field reacts to text changes
		if (view == this.edt_from) {
			// Moving focus to one field attaches its watcher and removes the other's, so amounts
			// written into the non-focused field by parsePrice or setInitEditText never start a
			// quote.
			if (isFocus) {
				this.edt_from.addTextChangedListener(this.tt_from);
				this.edt_to.removeTextChangedListener(this.tt_to);
			} else {
				this.edt_from.removeTextChangedListener(this.tt_from);
			}
		} else if (view == this.edt_to) {
			if (isFocus) {
				this.edt_from.removeTextChangedListener(this.tt_from);
				this.edt_to.addTextChangedListener(this.tt_to);
			} else {
				this.edt_to.removeTextChangedListener(this.tt_to);
			}
		}
	}
}
