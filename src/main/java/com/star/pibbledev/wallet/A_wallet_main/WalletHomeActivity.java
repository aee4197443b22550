/*
 * Shows the signed-in user's avatar or a colored initials badge, the user's name and four token
 * balances, with a pager of wallet pages below them. onCreate fills the header from stored
 * preferences and attaches the pager adapter. onResume either fetches balances or, when the access
 * token is no longer live, opens the PIN screen with is_expired set. The server answers through
 * the RequestListener callbacks, and succeedGetArray routes the array to parsingBalances by
 * requestType. onStart binds a cold wallet service once, and its connection callback resizes the
 * pager to one or two pages.
 */
package com.star.pibbledev.wallet.A_wallet_main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsung.android.sdk.coldwallet.ICWWallet;
import com.samsung.android.sdk.coldwallet.ScwService;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHomeActivity extends BaseActivity implements View.OnClickListener, RequestListener{

    public static final String TAG = "pbbWalletHomeActivity";

    ViewPager2 viewPager;
    WalletViewPagerAdapter pagerAdapter;
    ImageView img_user;
    TextView txt_userEmo;
    TextView txt_username, txt_pib, txt_prb, txt_pgb, txt_aicredit;
    LinearLayout linear_invisible;
    ImageButton img_back;

    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    /**
     * Set just before a request is sent so that succeedGetArray knows which parser the reply
     * belongs to; only REQUEST_GET_BALANCES is used here.
     */
    String requestType;
    /**
     * Becomes true the first time onStart binds the service, so later onStart calls skip binding
     * and onDestroy knows it must unbind.
     */
    boolean isCheckedSamsungWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_home);
        setLightStatusBar();

        MLog.h(TAG + ", onCreate...");

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_userEmo = (TextView)findViewById(R.id.txt_userEmo);

        txt_username = (TextView)findViewById(R.id.txt_username);
        txt_pib = (TextView)findViewById(R.id.txt_pib);
        txt_prb = (TextView)findViewById(R.id.txt_prb);
        txt_pgb = (TextView)findViewById(R.id.txt_pgb);
        txt_aicredit = (TextView)findViewById(R.id.txt_aicredit);
        img_user = (ImageView) findViewById(R.id.img_user);
        linear_invisible = (LinearLayout)findViewById(R.id.linear_invisible);

        viewPager = (ViewPager2)findViewById(R.id.viewPager);

        String avatar_url = Utility.getReadPref(this).getStringValue("avatar");
        String username = Utility.getReadPref(this).getStringValue("username");

        // The stored avatar is compared with the text "null", so a preference holding that word
        // counts as no avatar and the initials badge is shown instead.
        if (!avatar_url.equals("null")) {
            ImageLoader.getInstance().displayImage(avatar_url, img_user);
            txt_userEmo.setVisibility(View.GONE);
        }
        else {
            // The username length, capped at 14, picks the badge color, so indexes run from 0 to
            // 14. For example, a 5-letter name uses g_aryColors[5], and any name of 14 or more
            // letters uses g_aryColors[14].
            int count = Math.min(username.length(), 14);
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[count]));
            txt_userEmo.setVisibility(View.VISIBLE);
            txt_userEmo.setText(Utility.getUserEmoName(username));
        }

        txt_username.setText(username);

        pagerAdapter = new WalletViewPagerAdapter(this);
        initPagerAdapter();
    }

    private void initPagerAdapter()
    {
        // Clearing the adapter before setting it again makes the pager drop its current pages and
        // ask the adapter for its item count afresh, which is how a new count from
        // checkSamsungWallet takes effect.
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Sends the balance request only when online; offline it does nothing and the previous values
     * stay on screen. The token check is repeated here even though onResume has already made it.
     */
    private void getBalances() {
        if (Utility.isOnNetwork(this)) {
            if (Utility.isLifeToken(this)) {
                // Marks this screen as reached normally, which lets onPause show linear_invisible;
                // paths that navigate away on purpose clear the flag first.
                Constants.isClickedBottomMenu = true;
                linear_invisible.setVisibility(View.GONE);

                requestType = REQUEST_GET_BALANCES;

                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
            }
            else {
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
                intent.putExtra("is_expired", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Each symbol starts at "0", so a token missing from the reply still shows zero. For example,
     * [{"symbol":"PIB","available":"12.5"}] gives PIB 12.5 and gives PRB, PGB and AICREDIT 0.
     */
    private void parsingBalances(JSONArray objResult) {
        if (objResult == null || objResult.length() <= 0) {
            MLog.e(TAG + ", parsingBalance : objResult is null or objResult is empty! just return!");
            return;
        }

        MLog.h(TAG + ", parsingBalances : objResult=" + objResult.toString());

        String str_prb = "0";
        String str_pgb = "0";
        String str_pib = "0";
        String str_credit = "0";

        try {
            // Symbols other than these four are ignored, and if a symbol appears twice the later
            // entry wins.
            for (int i = 0; i < objResult.length(); i++) {
                JSONObject obj_balance = (JSONObject)objResult.get(i);
                if (obj_balance == null)
                    continue;

                String str_token = obj_balance.optString("symbol");

                switch (str_token) {
                    case "PIB":
                        str_pib = obj_balance.optString("available");
                        break;
                    case "PRB":
                        str_prb = obj_balance.optString("available");
                        break;
                    case "PGB":
                        str_pgb = obj_balance.optString("available");
                        break;
                    case "AICREDIT":
                        str_credit = obj_balance.optString("available");
                        break;
                    default:
                        break;
                }
            }
        }
        catch (JSONException e) {
            // A JSON error ends the loop early. Values read so far are kept, the rest stay at
            // their defaults, and the labels below are still updated.
            MLog.e(TAG + ", parsingBalances : e=" + e.getMessage());
        }

        MLog.h(TAG + ", parsingBalances : str_prb=" + str_prb + ", str_pgb=" + str_pgb + ", str_pib=" + str_pib + ", str_credit=" + str_credit);

        // This runs after the loop, so all four labels change together, each formatted through
        // getConvertedValue.
        txt_pib.setText(Utility.getConvertedValue(str_pib, false));
        txt_prb.setText(Utility.getConvertedValue(str_prb, false));
        txt_pgb.setText(Utility.getConvertedValue(str_pgb, false));
        txt_aicredit.setText(Utility.getConvertedValue(str_credit, false));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, so this guard binds the service only once
        // per activity instance.
        if (isCheckedSamsungWallet)
            return;

        isCheckedSamsungWallet = true;

        // Bind the Samsung cold wallet service once to decide how many wallet pages to show
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(ICWWallet.class.getName());
        serviceIntent.setClassName("com.samsung.android.coldwalletservice", "com.samsung.android.coldwalletservice.core.CWWalletService");
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The page count is decided only after the binding connects; until then the pager
            // keeps the count the adapter started with.
            checkSamsungWallet();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // While the flag is set, linear_invisible covers the content during the pause; onResume
        // hides it again when the token is still live.
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With a live token, the flag is set and balances are fetched on every return to the
        // screen. Otherwise the PIN screen opens with is_expired and no request is made.
        if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
            getBalances();
        }
        else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        // The service bound once in onStart is released with this screen.
        if (isCheckedSamsungWallet)
            unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cleared before leaving so that the pause which follows does not show linear_invisible.
        Constants.isClickedBottomMenu = false;
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP reuses a DashboardActivity already in the task and removes the activities
        // above it; finish then closes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        if (objResult == null) {
            MLog.e(TAG + ", succeedGetArray : objResult is null");
            return;
        }

        // Replies are matched to the pending request type, and a reply for any other type is
        // ignored.
        switch (requestType) {
            case REQUEST_GET_BALANCES:
                parsingBalances(objResult);
                break;
            default:
                break;
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed : strError=" + strError + ", errorCode=" + errorCode + ", requestType=" + requestType);

        // With a live token, the error is shown through parseError; with an expired one, the PIN
        // screen opens instead, as in onResume.
        if (Utility.isLifeToken(this))
            Utility.parseError(this, strError);
        else {
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void checkSamsungWallet()
    {
        ScwService scwService = ScwService.getInstance();
        if (scwService != null) {
            // A non-null ScwService instance enables a second pager page, otherwise only one page
            // is shown. The adapter is then re-attached so the new count applies.
            pagerAdapter.setItemCount(2);
        } else {
            pagerAdapter.setItemCount(1);
        }

        initPagerAdapter();
    }
}
