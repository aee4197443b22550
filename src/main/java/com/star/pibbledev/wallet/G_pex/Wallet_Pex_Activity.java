/*
 * Runs a token-swap screen: the user picks a market and two tokens, then types an amount into
 * either the "from" or the "to" field. After a short pause the screen asks the server for a quote
 * and fills in the other field, the minimum-received or maximum-sold amount, the price, the price
 * impact and the liquidity fee. One listener callback, succeeded, serves every request, so four
 * isXParsing flags record which reply is expected, and isCursor_from/isCursor_to record which
 * field drives the quote. Slippage and deadline come from a local SQLite row. The confirm button
 * hands all of this to the PIN screen as one comma-joined string.
 */
package com.star.pibbledev.wallet.G_pex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.CoinModel;
import com.star.pibbledev.services.global.model.MarketModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.G_pex.sqlite.DbOpenHelper;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-selection and network listener, so every button, spinner and server
 * reply arrives in the callbacks below.
 */
public class Wallet_Pex_Activity extends BaseActivity implements View.OnClickListener, RequestListener, AdapterView.OnItemSelectedListener {
    /**
     * Kept as a field so the anonymous adapters, filters and dialogs can reach the activity
     * without writing Wallet_Pex_Activity.this.
     */
    Context context = this;
    /**
     * Set in onCreate and used by the spinner adapters to inflate row views.
     */
    LayoutInflater Inflater;

    ImageButton imgbtn_back, imgbtn_per_change, imgbtn_q_min_max, imgbtn_q_price, imgbtn_q_fee, imgbtn_setting, imgbtn_valueChange, imgbtn_view;
    ImageView img_user;
    Button btn_request;
    TextView txt_pib, txt_eth, txt_userEmo, txt_username, txt_slippage, txt_min_max, txt_price, txt_fee, txt_fee_2, txt_min_max_value, txt_min_max_coin;
    TextView txt_available_coin, txt_available_coin_num;
    TextView txt_from_coin, txt_to_coin, txt_fee_coin, txt_fee_coin_2, txt_price_vlaue;
    LinearLayout linear_invisible, linear_detail, linear_slippage, linear_LPFee_1, linear_LPFee_2;

    /**
     * The market spinner lists marketModels; dex_id holds the id of the selected market and is
     * sent with every coin, price and address request.
     */
    Spinner spinner_market;
    ArrayList<MarketModel> marketModels = new ArrayList<>();
    ArrayAdapter<MarketModel> market_adapter;
    int dex_id;

    Spinner spinner_from_coin, spinner_to_coin;
    /**
     * Server ids of the selected from and to tokens, sent with price and address requests and put
     * into the swap string in gotoPin.
     */
    int from_id = 0, to_id = 0;
    EditText edt_from, edt_to;
    /**
     * Display names of the current selections; spinner_from_coin_str and spinner_to_coin_str label
     * the amounts in the confirmation dialog.
     */
    String spinner_market_str, spinner_from_coin_str, spinner_to_coin_str;

    /**
     * One token list is shared by both coin adapters, so both spinners offer the same tokens at
     * the same positions.
     */
    ArrayList<CoinModel> coinModels = new ArrayList<>();
    ArrayAdapter<CoinModel> coin_adapter_from, coin_adapter_to;
    /**
     * Positions of the current selections; the adapters grey out and disable these rows so the
     * market in use, or a token already on either side, can't be picked again from the drop-down.
     */
    int mSelectedIndex_from, mSelectedIndex_to, mSelectedIndex_market;

    /**
     * Each flag is set when its request is sent and cleared once the reply is parsed. succeeded
     * checks them in the order market, coin, price, address and sends the reply to the first one
     * that is set.
     */
    boolean isMarketParsing, isCoinParsing, isPriceParsing, isAddressParsing;

    /**
     * Spinner positions remembered on selection so the swap-direction button can exchange the two
     * spinners.
     */
    int SelectPosition_from, SelectPosition_to;

    /**
     * Holds the pending debounced quote request; each keystroke removes it from the main-thread
     * handler before a new one is posted, so only the last edit in the delay window reaches the
     * server.
     */
    Runnable runnable;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * isChanged_per is true while the price is shown inverted (to per from); isChanged_value flips
     * each time the swap-direction button is pressed.
     */
    boolean isChanged_per = false, isChanged_value = false;

    DbOpenHelper dbHelper;
    int id;
    /**
     * slippages and deadlines are the raw strings from the settings row. slippages is in
     * hundredths of a percent: "50" is shown as 0.5 and applied as a factor of 50 × 0.0001 =
     * 0.005.
     */
    String deadlines, slippages, mul_slippage;
    PexSettingBottomSheetDialog dialog_pex_setting;

    /**
     * Which field drives the current quote: true for from means EXACT_INPUT and the to field is
     * filled from the reply, true for to means EXACT_OUTPUT. If both are false, a late price reply
     * is dropped.
     */
    boolean isCursor_from = false, isCursor_to = false;
    /**
     * from_num and to_num hold the amounts of the last successful quote as strings; the price, the
     * fee, the slippage recalculation and the price-direction toggle all reuse them.
     */
    String to_num, str_num, from_num, address, access_token, exactType;
    /**
     * price is the last from/to ratio shown; price_impact is the server's percentage, which picks
     * the colour in changeTextColor.
     */
    double price, price_impact;
    /**
     * Kept in fields so each watcher can detach the other one while it clears the opposite field.
     */
    private TextWatcher tt_from, tt_to;
    /**
     * String keys for the two dispatch switches: get_List takes the request names, and
     * setVisibility_GONE takes the layout and button states.
     */
    private static final String getMarketList = "getMarketList",
            btn_setEnabled_true = "btn_setEnabled_true",
            linear_GONE = "linear_GONE",
            getCoinList = "getCoinList",
            getPrice = "getPrice",
            getAddress = "getAddress",
            linear_slippage_GONE = "linear_slippage_gone",
            linear_slippage_VISIBLE = "linear_slippage_visible",
            linear_LPFee_GONE = "linear_lpfee_gone",
            linear_LPFee_VISIBLE = "linear_lpfee_visible",
            btn_setEnabled_false = "btn_setEnabled_false",
            linear_btn_both = "linear_btn_both";

    /**
     * Binds every view and listener, resets the request flags, and puts the layout in its empty
     * state: button disabled, details, slippage row and short fee row hidden. It then loads the
     * profile, starts the market-list request (which in turn starts the coin-list request), loads
     * the slippage and deadline settings from SQLite, and installs the amount input filters and
     * the debounced quote watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pex);
        setLightStatusBar();
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(this);
        imgbtn_per_change = findViewById(R.id.imgbtn_per_change);
        imgbtn_per_change.setOnClickListener(this);
        imgbtn_q_min_max = findViewById(R.id.imgbtn_q_min_max);
        imgbtn_q_min_max.setOnClickListener(this);
        imgbtn_q_price = findViewById(R.id.imgbtn_q_price);
        imgbtn_q_price.setOnClickListener(this);
        imgbtn_q_fee = findViewById(R.id.imgbtn_q_fee);
        imgbtn_q_fee.setOnClickListener(this);
        imgbtn_setting = findViewById(R.id.imgbtn_setting);
        imgbtn_setting.setOnClickListener(this);
        imgbtn_valueChange = findViewById(R.id.imgbtn_valueChange);
        imgbtn_valueChange.setOnClickListener(this);
        imgbtn_view = findViewById(R.id.imgbtn_view);
        imgbtn_view.setOnClickListener(this);

        img_user = findViewById(R.id.img_user);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username = findViewById(R.id.txt_username);
        txt_pib = findViewById(R.id.txt_pib);
        txt_eth = findViewById(R.id.txt_eth);
        txt_price_vlaue = findViewById(R.id.txt_price_vlaue);
        txt_from_coin = findViewById(R.id.txt_from_coin);
        txt_to_coin = findViewById(R.id.txt_to_coin);
        txt_slippage = findViewById(R.id.txt_slippage);
        txt_min_max = findViewById(R.id.txt_min_max);
        txt_min_max_value = findViewById(R.id.txt_min_max_value);
        txt_min_max_coin = findViewById(R.id.txt_min_max_coin);
        txt_price = findViewById(R.id.txt_price);
        txt_fee = findViewById(R.id.txt_fee);
        txt_fee_2 = findViewById(R.id.txt_fee_2);
        txt_fee_coin = findViewById(R.id.txt_fee_coin);
        txt_fee_coin_2 = findViewById(R.id.txt_fee_coin_2);
        txt_available_coin = findViewById(R.id.txt_available_coin);
        txt_available_coin_num = findViewById(R.id.txt_available_coin_num);

        linear_invisible = findViewById(R.id.linear_invisible);
        linear_detail = findViewById(R.id.linear_detail);
        linear_slippage = findViewById(R.id.linear_slippage);
        linear_LPFee_1 = findViewById(R.id.linear_LPFee_1);
        linear_LPFee_2 = findViewById(R.id.linear_LPFee_2);

        btn_request = findViewById(R.id.btn_request);
        btn_request.setOnClickListener(this);

        spinner_market = findViewById(R.id.spinner_market);
        spinner_market.setOnItemSelectedListener(this);

        spinner_from_coin = findViewById(R.id.spinner_from_coin);
        spinner_from_coin.setOnItemSelectedListener(this);

        spinner_to_coin = findViewById(R.id.spinner_to_coin);
        spinner_to_coin.setOnItemSelectedListener(this);

        edt_from = findViewById(R.id.edt_from);
        edt_from.setOnClickListener(this);
        edt_to = findViewById(R.id.edt_to);
        edt_to.setOnClickListener(this);

        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        isMarketParsing = false;
        isCoinParsing = false;
        isPriceParsing = false;
        isAddressParsing = false;

        // Clears the PIN-failure flag, so onResume only reacts to a failure that happens after
        // this screen opened.
        Constants.isFailed_at_Pin = false;

        // Disables the request button and hides the quote details until a valid quote arrives.
        setVisibility_GONE(linear_btn_both);
        setVisibility_GONE(linear_slippage_GONE);
        // The key name aside, this hides the short fee row and shows the long one.
        setVisibility_GONE(linear_LPFee_GONE);

        get_profile();
        // The reply reaches parseMarketList, and setting its adapter selects a market. That
        // selection triggers onItemSelected, which requests the coin list.
        get_List(getMarketList, null, null, null, null, null);
        dbHelper = new DbOpenHelper(this);

        // Opens, upgrades and closes the database before the row is inserted and read back in
        // SQLite_Insert.
        SQLite_Init();

        SQLite_Insert();

        // DigitsKeyListener with signed=false and decimal=true accepts only digits and a decimal
        // point. The override adds the 9-character cap to the field's whole text plus the new
        // input. TextView filters also run on setText, which is why edt_calculation clears a field
        // before writing a quote into it.
        edt_from.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false,
                true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A lone "." becomes "0." and input is capped at 9 characters
                String result = edt_from.getText() + source.toString();

                if (result.equals(".")) {
                    return "0.";
                } else if (result.length() > 9) {
                    return "";
                } else {
                    // Within the cap, the stock digit filter decides; it drops a minus sign and
                    // extra decimal points.
                    return super.filter(source, start, end, dest, dstart, dend);
                }

            }
        }});
        edt_to.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false,
                true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A lone "." becomes "0." and input is capped at 9 characters
                String result = edt_to.getText() + source.toString();

                if (result.equals(".")) {
                    return "0.";
                } else if (result.length() > 9) {
                    return "";
                } else {
                    return super.filter(source, start, end, dest, dstart, dend);
                }
            }
        }});

        // Debounced quote trigger for the from field: every change cancels the pending request,
        // and a positive amount schedules an EXACT_INPUT quote one second later.
        edt_from.addTextChangedListener(tt_from = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including programmatic ones, so writing into this field
                // also cancels any pending quote.
                handler.removeCallbacks(runnable);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {
                // Only typing by the user counts. When a quote reply writes into this field while
                // the to field has focus, no new quote is scheduled, which stops the two fields
                // from feeding each other.
                if (edt_from.hasFocus()) {
                    if(s != null && !s.toString().equals("")) {
                        // The filter turns a typed lone "." into "0.", but deleting the zero can
                        // still leave a lone ".", which starts no quote. "0." parses to 0 and
                        // starts no quote.
                        if (!s.toString().equals(".") && Double.parseDouble(s.toString()) > 0) {
                            txt_min_max.setText(getString(R.string.Minimum_received));
                            // With an exact input, the guaranteed figure is the minimum of the to
                            // token, so the label takes the to spinner's symbol; getSelectedItemId
                            // on an ArrayAdapter equals the position.
                            txt_min_max_coin.setText(coinModels.get((int) spinner_to_coin.getSelectedItemId()).symbol);
                            runnable = new Runnable() {
                                public void run() {
                                    showHUD();
                                    // Reads the field again when the request fires, so the amount
                                    // sent is whatever the field holds after the pause.
                                    get_List(getPrice, edt_from.getText().toString(), "", deadlines, slippages, "EXACT_INPUT");
                                }
                            };
                            handler.postDelayed(runnable, 1000);
                            // Marks the from field as the driver; parsePrice then fills edt_to and
                            // computes the minimum received.
                            isCursor_from = true;
                            isCursor_to = false;
                        }
                    }
                    else {
                        isCursor_from = false;
                        isCursor_to = false;
                        hideHUD();
                        setVisibility_GONE(linear_btn_both);
                        edt_to.removeTextChangedListener(tt_to);
                        edt_to.setText("");
                        edt_to.addTextChangedListener(tt_to);
                    }
                }
            }
        });

        // Mirror of tt_from for the to field: a positive amount schedules an EXACT_OUTPUT quote,
        // and the guaranteed figure becomes the maximum of the from token that will be sold.
        edt_to.addTextChangedListener(tt_to = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(runnable);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {
                if (edt_to.hasFocus()) {
                    if(s != null && !s.toString().equals("")) {
                        if (!s.toString().equals(".") && Double.parseDouble(s.toString()) > 0) {
                            txt_min_max.setText(getString(R.string.Maximum_sold));
                            txt_min_max_coin.setText(coinModels.get((int) spinner_from_coin.getSelectedItemId()).symbol);
                            runnable = new Runnable() {
                                public void run() {
                                    showHUD();
                                    get_List(getPrice, "", edt_to.getText().toString(), deadlines, slippages, "EXACT_OUTPUT");
                                }
                            };
                            // This side waits two seconds before requesting, against one second
                            // for the from field.
                            handler.postDelayed(runnable, 2000);
                            isCursor_from = false;
                            // Marks the to field as the driver; parsePrice then fills edt_from
                            // from amountInExe.
                            isCursor_to = true;
                        }
                    }
                    else {
                        isCursor_from = false;
                        isCursor_to = false;
                        hideHUD();
                        setVisibility_GONE(linear_btn_both);
                        // tt_from is detached while edt_from is cleared, so clearing it runs none
                        // of tt_from's callbacks.
                        edt_from.removeTextChangedListener(tt_from);
                        edt_from.setText("");
                        edt_from.addTextChangedListener(tt_from);
                    }
                }
            }
        });
    }

    /**
     * Shows the avatar from preferences when it is not the string "null". Otherwise it shows a
     * colour chosen by name length, capped at index 14, with the user's initials text: a 5-letter
     * name uses g_aryColors[5], and a 20-letter name uses g_aryColors[14].
     */
    public void get_profile() {
        String avatar, user_name;

        avatar = Utility.getReadPref(this).getStringValue("avatar");
        user_name = Utility.getReadPref(this).getStringValue("username");
        if (!avatar.equals("null")) {
            ImageLoader.getInstance().displayImage(avatar, img_user);
            txt_userEmo.setVisibility(View.GONE);
        } else {
            int ret = Math.min(user_name.length(), 14);
            img_user.setBackgroundColor(getColor(Utility.g_aryColors[ret]));
            txt_userEmo.setText(Utility.getUserEmoName(user_name));
        }
        txt_username.setText(user_name);
    }

    /**
     * Opens the database for writing, calls upgrade and closes it again; this runs once, before
     * the settings row is inserted.
     */
    public void SQLite_Init() {
        dbHelper.open_Write();
        dbHelper.upgrade();
        dbHelper.close();
    }

    /**
     * Inserts the starting values slippage "50" and deadline "20", then reads the table back so
     * the fields and the slippage label are filled.
     */
    public void SQLite_Insert() {
        dbHelper.open_Write();
        dbHelper.insertColumn("50", "20"); // 테이블에서 초기에 넣을 컬럼 내용
        dbHelper.close();

        get_SQLite();
    }

    /**
     * Reads every settings row; each one overwrites id, slippages and deadlines, so the last row
     * returned wins. It then shows slippage as a percentage and shows the slippage row only when
     * the value is not the 0.5 default.
     */
    public void get_SQLite() {
        dbHelper.open_Read();
        Cursor cursor = dbHelper.getAllColumns();
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            slippages = cursor.getString(1);
            deadlines = cursor.getString(2);
        }

        // Converts hundredths of a percent to a percentage, rounded down to two decimals: "50"
        // becomes 0.5 and shows "0.5", "125" becomes "1.25".
        mul_slippage = StringFormatter.formatDoubleDown(Double.parseDouble(slippages)/100, "#.##");
        txt_slippage.setText(mul_slippage);

        // The label holds the formatted string, so only a stored value that formats to exactly
        // "0.5" hides the row.
        if(mul_slippage.equals("0.5")) setVisibility_GONE(linear_slippage_GONE);
        else setVisibility_GONE(linear_slippage_VISIBLE);

        cursor.close();
        dbHelper.close();
    }

    /**
     * Despite its name, this applies any of the UI states named by the key constants: enabling or
     * disabling the request button with its matching background, and showing or hiding the
     * details, slippage and fee rows. An unknown key does nothing.
     */
    public void setVisibility_GONE(String btn) {
        switch (btn) {
            // Full reset used whenever amounts are cleared or a request fails: button disabled and
            // greyed, details hidden.
            case linear_btn_both:
                btn_request.setEnabled(false);
                btn_request.setBackground(ContextCompat.getDrawable(context, R.drawable.linear_square_grey_a8a8a8_10));
                linear_detail.setVisibility(View.GONE);
                break;
            case linear_GONE:
                linear_detail.setVisibility(View.GONE);
                break;
            case btn_setEnabled_true:
                btn_request.setEnabled(true);
                btn_request.setBackground(ContextCompat.getDrawable(context, R.drawable.linear_square_colormain_10));
                break;
            case btn_setEnabled_false:
                btn_request.setEnabled(false);
                btn_request.setBackground(ContextCompat.getDrawable(context, R.drawable.linear_square_grey_a8a8a8_10));
                break;
            case linear_slippage_GONE:
                linear_slippage.setVisibility(View.GONE);
                break;
            case linear_slippage_VISIBLE:
                linear_slippage.setVisibility(View.VISIBLE);
                break;
            // The two fee rows are exclusive: one is always shown, and the other hidden.
            case linear_LPFee_GONE:
                linear_LPFee_1.setVisibility(View.GONE);
                linear_LPFee_2.setVisibility(View.VISIBLE);
                break;
            case linear_LPFee_VISIBLE:
                linear_LPFee_1.setVisibility(View.VISIBLE);
                linear_LPFee_2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the request named by txt and sets its parsing flag so succeeded knows how to read the
     * reply. Only getPrice uses the amount, deadline, slippage and exact-type arguments; the
     * others pass nulls. If the stored token is no longer valid, a refresh is requested instead,
     * and its reply is saved in the else branch of succeeded.
     */
    public void get_List(String txt, String from_num, String to_num, String deadline, String slippage, String etype) {
        if (Utility.isLifeToken(this)) {
            access_token = Utility.getReadPref(this).getStringValue("access_token");
            switch (txt) {
                case getMarketList:
                    ServerRequest.getSharedServerRequest().getMarketList(this, this, access_token);
                    isMarketParsing = true;
                    break;
                case getCoinList:
                    ServerRequest.getSharedServerRequest().getCoinList(this, this, access_token, dex_id);
                    isCoinParsing = true;
                    break;
                case getPrice:
                    // Exactly one of from_num and to_num is non-empty here, matching etype:
                    // EXACT_INPUT sends the from amount, EXACT_OUTPUT the to amount.
                    ServerRequest.getSharedServerRequest().getPrice(this, this, access_token, dex_id, from_id, to_id, from_num, to_num, deadline, slippage, etype);
                    isPriceParsing = true;
                    break;
                case getAddress:
                    ServerRequest.getSharedServerRequest().getAddress(this, this, access_token, dex_id, from_id, to_id);
                    isAddressParsing = true;
                    break;
            }
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Builds marketModels from the "dexs" array, skipping any entry whose name throws, and gives
     * entries without an id the value 0. The list is appended to and not cleared, so a second
     * market reply would add duplicates. Setting the adapter then selects position 0 and starts
     * the coin request.
     */
    private void parseMarketList(JSONObject responseObj) {
        if (isMarketParsing) {
            JSONArray jsonArray = responseObj.optJSONArray("dexs");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MarketModel model = new MarketModel();
                        model.id = jsonObject.optInt("id");
                        model.name = jsonObject.getString("name");
                        marketModels.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            isMarketParsing = false;
            setMarket_adapter();
        }
    }

    /**
     * Rebuilds coinModels from the "tokens" array on every coin reply; an entry missing symbol or
     * available is skipped. The list is cleared first because both adapters share it, and a new
     * market must not keep the old market's tokens.
     */
    private void parseCoinList(JSONObject responseObj) {
        if (coinModels.size() != 0) coinModels.clear();
        if (isCoinParsing) {
            JSONArray jsonArray = responseObj.optJSONArray("tokens");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CoinModel model = new CoinModel();
                        model.id = jsonObject.optInt("id");
                        model.symbol = jsonObject.getString("symbol");
                        model.available_coin_num = jsonObject.getDouble("available");
                        coinModels.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            isCoinParsing = false;
            // New adapters select token 0 as from and token 1 as to, so the two sides start on
            // different tokens.
            setCoin_adapter();
        }
    }

    /**
     * Applies a quote: it fills the field that was not typed in, computes the slippage bound, and
     * enables the request button only when the from amount fits the available balance. It also
     * shows the price, colours the price impact and computes the fee. If the user emptied the
     * driving field before the reply arrived, the reply is dropped and the spinner hidden.
     */
    private void parsePrice(JSONObject responseObj) {
        if(isPriceParsing) {
            if (!isCursor_from && !isCursor_to) {
                isPriceParsing = false;
                hideHUD();
                return;
            }
            linear_detail.setVisibility(View.VISIBLE);
            try {
                // Reads the reply through a copy. A missing priceImpact throws before either
                // amount is updated, so the values from the previous quote stay in from_num and
                // to_num.
                JSONObject jsonObject = new JSONObject(responseObj.toString());
                price_impact = jsonObject.getDouble("priceImpact");

                if (isCursor_from && !isCursor_to) {
                    // For exact input the server returns the output amount: typing 10 gives to_num
                    // = amountOutExe, which goes into edt_to and is reduced by slippage to the
                    // minimum received.
                    to_num = jsonObject.getString("amountOutExe");
                    from_num = edt_from.getText().toString();
                    edt_calculation(to_num, edt_to);
                    min_max_calculation(to_num, "min");
                } else if (!isCursor_from && isCursor_to) {
                    // For exact output the server returns the input amount needed: it goes into
                    // edt_from and is raised by slippage to the maximum sold.
                    from_num = jsonObject.getString("amountInExe");
                    to_num = edt_to.getText().toString();
                    edt_calculation(from_num, edt_from);
                    min_max_calculation(from_num, "max");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isPriceParsing = false;
            // Both amounts are null only until a first quote has been parsed successfully; nothing
            // further can be computed without them.
            if (from_num == null || to_num == null) { hideHUD(); return; }

            // Compares against the balance listed for the selected from token: from 12.5 with 10
            // available disables the button, and 8 enables it.
            if (Double.parseDouble(from_num) > coinModels.get((int) spinner_from_coin.getSelectedItemId()).available_coin_num)
                setVisibility_GONE(btn_setEnabled_false);
            else setVisibility_GONE(btn_setEnabled_true);

            // The price is shown as from amount divided by to amount, or the other way round
            // while the direction is toggled. Price impact sets the colour, and the fee is taken
            // from the from amount.
            if (isChanged_per) per_calculation(to_num, from_num);
            else per_calculation(from_num, to_num);
            // The fee is always 0.3% of the from amount, whichever field drove the quote.
            changeTextColor(price_impact);
            LPfee_Calculation(from_num);

            hideHUD();
        }
    }

    /**
     * Reads the "pair" address from the reply and opens the page for the selected market: UniSwap,
     * SushiSwap or KlaySwap. Any other market name opens nothing. If the key is missing, address
     * keeps its previous value.
     */
    private void parseAddress(JSONObject responseObj) {
        if(isAddressParsing) {
            try {
                JSONObject jsonObject = new JSONObject(responseObj.toString());
                address = jsonObject.getString("pair");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (marketModels.get(mSelectedIndex_market).name) {
                case "UniSwap":
                    Utility.openBrowser(context, Constants.uniSwap_url(address));
                    break;
                case "SushiSwap":
                    Utility.openBrowser(context, Constants.sushiSwap_url(address));
                    break;
                case "KlaySwap":
                    Utility.openBrowser(context, Constants.klaySwap_url(address));
                    break;
            }
            isAddressParsing = false;
        }
    }

    /**
     * Wraps marketModels so the closed spinner shows the market name. In the drop-down, the
     * current market is greyed and disabled, so choosing it again does not refetch the coin list.
     */
    public void setMarket_adapter() {
        market_adapter = new ArrayAdapter<MarketModel>(Wallet_Pex_Activity.this, R.layout.spinner_custom_from, marketModels) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_custom_from, parent, false);
                }
                if (marketModels != null) {
                    String coin = marketModels.get(position).name;
                    TextView txt_spinner = (TextView) convertView.findViewById(R.id.txt_spinner);
                    txt_spinner.setText(coin);
                }
                return convertView;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_list_costom, parent, false);
                }

                TextView txt_spinner_list = (TextView) convertView.findViewById(R.id.txt_spinner_list);
                txt_spinner_list.setText(marketModels.get(position).name);
                txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.black));

                if (position == mSelectedIndex_market) {
                    txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.grey_808080));
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == mSelectedIndex_market) return false;
                else return true;
            }
        };
        spinner_market.setAdapter(market_adapter);
    }

    /**
     * Builds two adapters over the same coinModels list. The only difference is the closed-view
     * layout: spinner_custom_from for the from spinner, spinner_custom_to for the to spinner. In
     * both drop-downs, the tokens selected on either side are greyed and disabled, so the user
     * can't pick the same token twice or reselect the current one.
     */
    public void setCoin_adapter() {

        coin_adapter_from = new ArrayAdapter<CoinModel>(Wallet_Pex_Activity.this, R.layout.spinner_custom_from, coinModels) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_custom_from, parent, false);
                }
                if (coinModels != null) {
                    String coin = coinModels.get(position).symbol;
                    TextView txt_spinner = (TextView) convertView.findViewById(R.id.txt_spinner);
                    txt_spinner.setText(coin);
                }
                return convertView;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_list_costom, parent, false);
                }
                TextView txt_spinner_list = (TextView) convertView.findViewById(R.id.txt_spinner_list);
                txt_spinner_list.setText(coinModels.get(position).symbol);
                txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.black));

                if (position == mSelectedIndex_from || position == mSelectedIndex_to) {
                    txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.grey_808080));
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == mSelectedIndex_from || position == mSelectedIndex_to) return false;
                else return true;
            }
        };

        coin_adapter_to = new ArrayAdapter<CoinModel>(Wallet_Pex_Activity.this, R.layout.spinner_custom_from, coinModels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_custom_to, parent, false);
                }
                if (coinModels != null) {
                    String coin = coinModels.get(position).symbol;
                    TextView txt_spinner = (TextView) convertView.findViewById(R.id.txt_spinner);
                    txt_spinner.setText(coin);
                }
                return convertView;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = Inflater.inflate(R.layout.spinner_list_costom, parent, false);
                }
                TextView txt_spinner_list = (TextView) convertView.findViewById(R.id.txt_spinner_list);
                txt_spinner_list.setText(coinModels.get(position).symbol);
                txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.black));

                if (position == mSelectedIndex_from || position == mSelectedIndex_to) {
                    txt_spinner_list.setTextColor(ContextCompat.getColor(context, R.color.grey_808080));
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == mSelectedIndex_from || position == mSelectedIndex_to) return false;
                else return true;
            }
        };

        spinner_from_coin.setAdapter(coin_adapter_from);
        spinner_to_coin.setAdapter(coin_adapter_to);
        // Setting the adapters and these positions fires onItemSelected for each spinner, which
        // fills the coin labels, ids and available balance.
        spinner_from_coin.setSelection(0);
        spinner_to_coin.setSelection(1);
    }

    /**
     * Handles a selection in any of the three spinners, told apart by comparing parent. A market
     * change reloads the coin list and clears both amounts. A token change resets the shown
     * figures to 0, records the new id and position, and, if one field was driving, clears the
     * other field and requests a fresh quote after one second.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String spiner_selected = parent.getItemAtPosition(position).toString();
        if (!spiner_selected.equals("") || !spiner_selected.equals(null)) {
            if (parent == spinner_market) {
                spinner_market_str = spiner_selected;
                mSelectedIndex_market = (int) position;
                // The adapter's item id equals the position, so this is the market just selected;
                // its id scopes the following coin request and every later price and address
                // request.
                dex_id = marketModels.get((int)spinner_market.getSelectedItemId()).id;

                get_List(getCoinList, null, null, null, null, null);
                setVisibility_GONE(linear_GONE);

                // Clearing both fields while neither has focus leaves the watchers idle, and the
                // isCursor flags keep their last values.
                edt_from.setText("");
                edt_to.setText("");
            } else if (parent == spinner_from_coin) {
                spinner_from_coin_str = spiner_selected;
                SelectPosition_from = (int) spinner_from_coin.getSelectedItemId();
                txt_price_vlaue.setText("0");
                txt_min_max_value.setText("0");
                txt_price.setText("0");
                txt_price.setTextColor(ContextCompat.getColor(context, R.color.black));
                txt_fee.setText("0");
                txt_from_coin.setText(spiner_selected);
                // A new token resets the price display to the normal from/to direction.
                isChanged_per = false;
                txt_fee_coin.setText(spiner_selected);
                txt_fee_coin_2.setText(spiner_selected);
                mSelectedIndex_from = position;
                from_id = coinModels.get(position).id;
                txt_available_coin.setText(coinModels.get((int)spinner_from_coin.getSelectedItemId()).symbol);
                // Shows the balance of the newly chosen from token; parsePrice compares the from
                // amount with this same available value.
                txt_available_coin_num.setText(Utility.getConvertedValue(String.valueOf(coinModels.get((int)spinner_from_coin.getSelectedItemId()).available_coin_num), false));
                if(isCursor_from) {
                    edt_to.setText("");
                    txt_min_max_coin.setText(coinModels.get((int)spinner_to_coin.getSelectedItemId()).symbol);
                    // This delayed request is posted without keeping a reference, so the
                    // removeCallbacks in the text watchers can't cancel it.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHUD();
                            get_List(getPrice, edt_from.getText().toString(), "", deadlines, slippages, "EXACT_INPUT");
                        }
                    }, 1000);
                } else if (isCursor_to){
                    edt_from.setText("");
                    txt_min_max_coin.setText(coinModels.get((int)spinner_from_coin.getSelectedItemId()).symbol);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHUD();
                            get_List(getPrice, "", edt_to.getText().toString(), deadlines, slippages, "EXACT_OUTPUT");
                        }
                    }, 1000);
                }
            } else if (parent == spinner_to_coin) {
                spinner_to_coin_str = spiner_selected;
                SelectPosition_to = (int) spinner_to_coin.getSelectedItemId();
                txt_price_vlaue.setText("0");
                txt_min_max_value.setText("0");
                txt_price.setText("0");
                txt_price.setTextColor(ContextCompat.getColor(context, R.color.black));
                txt_fee.setText("0");
                txt_to_coin.setText(spiner_selected);
                isChanged_per = false;
                txt_min_max_coin.setText(spiner_selected);
                mSelectedIndex_to = position;
                to_id = coinModels.get(position).id;
                if(isCursor_from) {
                    edt_to.setText("");
                    txt_min_max_coin.setText(coinModels.get((int)spinner_to_coin.getSelectedItemId()).symbol);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHUD();
                            get_List(getPrice, edt_from.getText().toString(), "", deadlines, slippages, "EXACT_INPUT");
                        }
                    }, 1000);
                } else if (isCursor_to){
                    edt_from.setText("");
                    txt_min_max_coin.setText(coinModels.get((int)spinner_from_coin.getSelectedItemId()).symbol);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHUD();
                            get_List(getPrice, "", edt_to.getText().toString(), deadlines, slippages, "EXACT_OUTPUT");
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Writes a quoted amount into the field that was not typed in, keeping it within the
     * 9-character input limit. The value is first rounded down to at most 7 decimals. Example:
     * data "123.456789123" formats to "123.4567891"; 3 + 7 digits exceeds 8, so the first 9
     * characters of the raw string, "123.45678", are shown. A zero or negative result empties the
     * field and disables the button.
     */
    public void edt_calculation(String data, EditText edittext) {
        String number_str;
        number_str = StringFormatter.formatDoubleDown(Double.parseDouble(data), "#########.#######");
        String[] txtAry = number_str.split("\\.");
        if (Double.parseDouble(number_str) > 0) {
            // An 8-digit integer part leaves room for only a decimal point, so the whole-number
            // part is shown: 12345678.9 becomes "12345678".
            if (txtAry[0].length() == 8) {
                // Emptied first because the input filter counts the current text plus the new
                // text; writing a 9-character value over existing text would exceed the cap, and
                // the filter would reject it.
                edittext.setText("");
                edittext.setText(StringFormatter.formatDoubleDown(Double.parseDouble(data), "#########"));
            } else if (txtAry.length > 1 && txtAry[0].length()+txtAry[1].length() > 8) {
                edittext.setText("");
                edittext.setText(data.substring(0,9));
            } else if (txtAry[0].length() > 8) {
                edittext.setText("");
                edittext.setText(txtAry[0]);
            } else {
                edittext.setText("");
                edittext.setText(number_str);
            }
        }
        else {
            edittext.setText("");
            setVisibility_GONE(linear_btn_both);
        }
    }

    /**
     * Shows num_1 / num_2 rounded down: six decimals when the ratio is between 0 and 1, otherwise
     * four. For example, 0.5 / 2 = 0.25 shows "0.25", and 2 / 0.0004 = 5000 shows "5000".
     * parsePrice and the direction toggle choose the argument order.
     */
    private void per_calculation(String num_1, String num_2) {
        price = Double.parseDouble(num_1)/Double.parseDouble(num_2);
        if(0 < price && price < 1) txt_price_vlaue.setText(StringFormatter.formatDoubleDown(price, "#.######"));
        else txt_price_vlaue.setText(StringFormatter.formatDoubleDown(price, "#.####"));
    }

    /**
     * Applies slippage to a quoted amount: "min" gives data × (1 − s × 0.0001) and "max" gives
     * data × (1 + s × 0.0001), where s is the slippages string. With data 100 and s "50", the
     * minimum is 99.5 and the maximum 100.5. Precision then depends on size: seven decimals below
     * 1, three decimals for a 1–3 digit integer part, and whole numbers from 4 digits up.
     */
    private void min_max_calculation(String data, String txt) {
        if (txt.equals("min")) str_num = String.valueOf(BigDecimal.valueOf(Double.parseDouble(data) - Double.parseDouble(data) * Float.parseFloat(slippages) * 0.0001));
        else if (txt.equals("max")) str_num = String.valueOf(BigDecimal.valueOf(Double.parseDouble(data) + Double.parseDouble(data) * Float.parseFloat(slippages) * 0.0001));
        String[] txtAry = str_num.split("\\.");
        if (str_num.contains(".")) {
            if (Double.parseDouble(str_num) < 1) {
                txt_min_max_value.setText(StringFormatter.formatDoubleDown(Double.parseDouble(str_num), "#.#######"));
            } else if (1 <= txtAry[0].length() && txtAry[0].length() < 4) {
                txt_min_max_value.setText(StringFormatter.formatDoubleDown(Double.parseDouble(str_num), "####.###"));
            } else if (txtAry[0].length() >= 4) {
                txt_min_max_value.setText(StringFormatter.formatDoubleDown(Double.parseDouble(str_num), "#########"));
            }
        } else {
            txt_min_max_value.setText(StringFormatter.formatDoubleDown(Double.parseDouble(str_num), "#########"));
        }
    }

    /**
     * Shows the price impact and colours it by band: above 0 and below 1 is green, and anything
     * under 0.1 reads "< 0.1". Exactly 0, or 1 up to 3, is black; 3 up to 5 is dark orange; above
     * 5 is red.
     */
    public void changeTextColor(Double data) {
        txt_price.setText(data.toString());
        if(0 <data && data < 1) {
            if(data < 0.1) txt_price.setText("< 0.1");
            txt_price.setTextColor(getColor(R.color.fruit_salad));
        } else if((1 <= data && data < 3) || 0 == data) {
            txt_price.setTextColor(getColor(R.color.black));
        } else if (3 <= data && data < 5) {
            txt_price.setTextColor(getColor(R.color.dark_orange));
        } else if (5 < data) {
            txt_price.setTextColor(getColor(R.color.red));
        }
    }

    /**
     * Computes the 0.3% liquidity fee on the from amount: 1000 gives 3. A fee of 1 or more shows
     * in the first row, with three decimals when its whole part has under 5 digits and whole
     * numbers otherwise. A fee below 1 uses the first row with six decimals when its ten-decimal
     * form is under 8 characters; otherwise it moves to the second row with up to ten decimals, so
     * tiny fees don't round to 0.
     */
    public void LPfee_Calculation(String num) {
        String ret = String.valueOf(BigDecimal.valueOf(Double.parseDouble(num) * 0.003));
        if (ret.contains(".")) {
            if (Double.parseDouble(ret) < 1) {
                if(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#.##########").length() < 8) {
                    txt_fee.setText(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#.######"));
                    setVisibility_GONE(linear_LPFee_VISIBLE);
                } else {
                    txt_fee_2.setText(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#.##########"));
                    setVisibility_GONE(linear_LPFee_GONE);
                }
            } else {
                if (StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#").length() < 5) {
                    txt_fee.setText(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#.###"));
                } else {
                    txt_fee.setText(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#"));
                }

                setVisibility_GONE(linear_LPFee_VISIBLE);
            }
        } else {
            txt_fee.setText(StringFormatter.formatDoubleDown(Double.parseDouble(ret), "#"));
            setVisibility_GONE(linear_LPFee_VISIBLE);
        }
    }

    /**
     * Shows a simple titled message with one OK button; the help buttons use it to explain the
     * minimum, price impact and fee figures.
     */
    public void alertDialog_str(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Hides linear_invisible each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        linear_invisible.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs the default back handling, then closes the keyboard, finishes and plays the same exit
     * animation as the back button on screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /**
     * Dispatches every clickable view by identity: back, settings, swap direction, the three help
     * buttons, price direction, view pair, and the request button.
     */
    @Override
    public void onClick(View v) {
        if (v == imgbtn_back) {
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == imgbtn_setting) {
            dialog_pex_setting = new PexSettingBottomSheetDialog(context);
            dialog_pex_setting.setCancelable(true);
            dialog_pex_setting.show();

            dialog_pex_setting.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    get_SQLite();
                    txt_slippage.setText(String.valueOf(mul_slippage));
                    // to_num is non-null once any quote has been applied, so there is an amount to
                    // re-apply slippage to. Only the field with focus decides whether min or max
                    // is recomputed.
                    if(to_num != null) {
                        if (edt_from.hasFocus()) {
                            min_max_calculation(to_num, "min");
                        } else if (edt_to.hasFocus()) {
                            min_max_calculation(from_num, "max");
                        }
                    }
                    // The global flag is cleared before use, so each press of the settings button
                    // causes at most one new quote.
                    if (Constants.isTransactionSettingBtn_Clicked) {
                        Constants.isTransactionSettingBtn_Clicked = false;
                        if (!edt_from.getText().toString().equals("") && !edt_to.getText().toString().equals("")) {
                            if(edt_from.hasFocus()) {
                                showHUD();
                                get_List(getPrice, edt_from.getText().toString(), "", deadlines, slippages, "EXACT_INPUT");
                            }
                            else if (edt_to.hasFocus()) {
                                showHUD();
                                get_List(getPrice, "", edt_to.getText().toString(), deadlines, slippages, "EXACT_OUTPUT");
                            }
                            else {
                                edt_from.setText("");
                                edt_to.setText("");
                                setVisibility_GONE(linear_btn_both);
                            }
                        }
                    }
                }
            });

        } else if (v == imgbtn_valueChange) {
            setVisibility_GONE(linear_GONE);
            edt_from.setText("");
            edt_to.setText("");
            isChanged_value = !isChanged_value;
            spinner_from_coin.setSelection(SelectPosition_to);
            spinner_to_coin.setSelection(SelectPosition_from);
        } else if (v == imgbtn_q_min_max) {
            alertDialog_str(getString(R.string.Minimum_received), getString(R.string.Minimum_received_ex));
        } else if (v == imgbtn_q_price) {
            alertDialog_str(getString(R.string.Price_Impact), getString(R.string.Price_Impact_ex));
        } else if (v == imgbtn_q_fee) {
            alertDialog_str(getString(R.string.Liquidity_Provider_Fee), getString(R.string.Liquidity_Provider_Fee_ex));
        } else if (v == imgbtn_per_change) {
            if (!isChanged_per) {
                isChanged_per = !isChanged_per;
                txt_from_coin.setText(spinner_to_coin.getSelectedItem().toString());
                txt_to_coin.setText(spinner_from_coin.getSelectedItem().toString());
                if (from_num != null && to_num != null) per_calculation(to_num, from_num);
            } else {
                isChanged_per = !isChanged_per;
                txt_from_coin.setText(spinner_from_coin.getSelectedItem().toString());
                txt_to_coin.setText(spinner_to_coin.getSelectedItem().toString());
                if (from_num != null && to_num != null) per_calculation(from_num, to_num);
            }
        } else if (v == imgbtn_view) {
            get_List(getAddress, null, null, null, null, null);
        }
        else if (v == btn_request) {
            Utility.dismissKeyboard(this);
            String str = edt_from.getText().toString() + " " + spinner_from_coin_str + "\n" + " \u2193 " + "\n" + edt_to.getText().toString() + " " + spinner_to_coin_str;
            AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, getString(R.string.re_check), str,
                    getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int id) {
                    if (id == 1) {
                        gotoPin();
                    }
                    dismiss();
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }


    /**
     * With a valid token, it opens the PIN screen with a comma-joined action, for example
     * "request_swap,1,3,5,10,0.5,20,50,EXACT_INPUT": action, dex, from id, to id, from amount, to
     * amount, deadline, slippage and exact type. Otherwise it opens the PIN screen in expired
     * mode.
     */
    public void gotoPin() {
        if(Utility.isLifeToken(this)) {
            // The focused field decides the exact type; if neither has focus, exactType keeps its
            // previous value.
            if (edt_from.hasFocus()) exactType = "EXACT_INPUT";
            else if (edt_to.hasFocus()) exactType = "EXACT_OUTPUT";
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(Wallet_Pex_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("type_action", "request_swap" + "," + dex_id + "," + from_id + "," + to_id
                    + "," + edt_from.getText().toString() + "," + edt_to.getText().toString() + "," + deadlines + "," + slippages + "," + exactType);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else {
            Intent intent = new Intent(Wallet_Pex_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Reacts to results left in global flags by the PIN flow. A success shows a dialog whose
     * button 1 closes this screen; a PIN failure clears the amounts and disables the button. Each
     * flag is reset after use. Then the balances are reloaded, or the PIN screen opens in expired
     * mode when the token is no longer valid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utility.isLifeToken(this)) {
            if (Constants.g_isChanged) {
                AlertVerticalDialog f = new AlertVerticalDialog(this, null,
                        getString(R.string.successfully_requested), null,
                        getString(R.string.okay), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int id) {
                        if (id == 1) {
                            Utility.dismissKeyboard(Wallet_Pex_Activity.this);
                            Wallet_Pex_Activity.this.finish();
                            Wallet_Pex_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        }
                        dismiss();
                    }
                };
                f.setCanceledOnTouchOutside(false);
                f.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                f.show();
                Constants.g_isChanged = false;
            } else if (Constants.isFailed_at_Pin) {
                Constants.isFailed_at_Pin = false;
                edt_from.setText("");
                edt_to.setText("");
                setVisibility_GONE(linear_btn_both);
            }

            String token = Utility.getReadPref(Wallet_Pex_Activity.this).getStringValue("access_token");
            // This request sets no parsing flag; the array reply is handled in succeedGetArray.
            ServerRequest.getSharedServerRequest().getBalances(this, this, token);
        } else {
            Intent intent = new Intent(Wallet_Pex_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Single entry point for object replies. With a valid token, the first set flag picks the
     * parser. Otherwise the reply is taken as a token refresh and saved.
     */
    @Override
    public void succeeded(JSONObject responseObj) {
        if(Utility.isLifeToken(this)) {
            if (isMarketParsing) {
                parseMarketList(responseObj);
            } else if (isCoinParsing) {
                parseCoinList(responseObj);
            } else if (isPriceParsing) {
                parsePrice(responseObj);
            } else if (isAddressParsing) {
                parseAddress(responseObj);
            }
        } else {
            Utility.saveRefreshToken(this, responseObj);
        }
    }
    /**
     * Any failed request hides the spinner. With a valid token, it shows the parsed error, clears
     * both amounts and disables the button. Otherwise it opens the PIN screen in expired mode.
     */
    @Override
    public void failed(String errorMsg, int method) {
        hideHUD();
        if(Utility.isLifeToken(this)) {
            Utility.parseErrorPex(this, errorMsg);
            edt_from.setText("");
            edt_to.setText("");
            setVisibility_GONE(linear_btn_both);
        } else {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(Wallet_Pex_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Shows the available PIB and ETH balances from the array reply, formatted by
     * getConvertedValue. Other symbols are ignored, and a symbol missing from the array is shown
     * as "0". An empty or null array leaves the labels unchanged.
     */
    @Override
    public void succeedGetArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            String pib_available = "0", eth_available = "0";
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    switch (jsonObject.optString("symbol")) {
                        case "PIB":
                            pib_available = jsonObject.optString("available");
                            break;
                        case "ETH":
                            eth_available = jsonObject.optString("available");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            txt_pib.setText(Utility.getConvertedValue(pib_available, false));
            txt_eth.setText(Utility.getConvertedValue(eth_available, false));
        }
    }

}
