/*
 * Shows the user's wallet home: a profile header, token totals fetched from the server, and a
 * horizontally paged balance area. The first page is a PibbleBalances_LinearLayout, and an
 * optional second page holds balances from a cold wallet reached through ScwService. Each onResume
 * with a live token requests the "me" profile, and the reply reaches succeeded, which feeds
 * parsingBalance. Each onStart binds the cold wallet service; its connection callback runs
 * checkSamsungWallet, which may add the second page and then chain getXPubKeyWallet and
 * updatePubKey to derive an address for that page. A touch listener snaps the scroller to whole
 * pages and keeps the two page dots in step.
 */
package com.star.pibbledev.wallet.A_wallet_main.old;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsung.android.sdk.coldwallet.ICWWallet;
import com.samsung.android.sdk.coldwallet.ScwService;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ETHUtil;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.A_wallet_main.old.items.PibbleBalances_LinearLayout;
import com.star.pibbledev.wallet.A_wallet_main.old.items.SamsungBalances_LinearLayout;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.Arrays;
import org.web3j.crypto.Keys;

public class Wallet_Home_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    ImageView img_user, img_dot1, img_dot2;
    TextView txt_userEmo, txt_username, txt_pib, txt_prb, txt_pgb;


    HorizontalScrollView scroll_balance;
    LinearLayout linear_invisible, linear_dots;

    LinearLayout linear_balances, linear_addSamsungWallet;


    /**
     * Last component of the derivation path built in getXPubKeyWallet; with the default 0 the key
     * is requested for the path ending in /0.
     */
    protected int index = 0;
    /**
     * Tells onStop whether mServiceConnection must be unbound; it is set from bindService's return
     * value and again when the connection arrives.
     */
    private boolean mIsBound = false;

    PibbleBalances_LinearLayout pibbleBalancesLinearLayout;
    SamsungBalances_LinearLayout samsungBalancesLinearLayout;

    /**
     * Together with CWS_PKG_NAME this names the exact service component that onStart binds to.
     */
    public static final String CWS_CLASS_NAME = "com.samsung.android.coldwalletservice.core.CWWalletService";
    private static final String CWS_PKG_NAME = "com.samsung.android.coldwalletservice";
    /**
     * BIP-44 style path prefix whose coin type 60 is the Ethereum one; index is appended to select
     * the address key.
     */
    public final static String HD_PATH_ETH = "m/44'/60'/0'/0/";

    /**
     * onServiceConnected is the only place the cold wallet check starts, so the second page is
     * considered only after a successful bind; a disconnect leaves all state as it is.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIsBound = true;
            checkSamsungWallet();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_home_old);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_userEmo = (TextView) findViewById(R.id.txt_userEmo);
        txt_username = (TextView) findViewById(R.id.txt_username);
        txt_pib = (TextView) findViewById(R.id.txt_pib);
        txt_prb = (TextView) findViewById(R.id.txt_prb);
        txt_pgb = (TextView) findViewById(R.id.txt_pgb);

        img_user = (ImageView) findViewById(R.id.img_user);
        img_dot1 = (ImageView) findViewById(R.id.img_dot1);
        img_dot2 = (ImageView) findViewById(R.id.img_dot2);

        scroll_balance = (HorizontalScrollView) findViewById(R.id.scroll_balance);

        linear_invisible = (LinearLayout) findViewById(R.id.linear_invisible);
        linear_balances = (LinearLayout) findViewById(R.id.linear_balances);

        linear_addSamsungWallet = (LinearLayout) findViewById(R.id.linear_addSamsungWallet);
        linear_addSamsungWallet.setOnClickListener(this);

        linear_dots = (LinearLayout) findViewById(R.id.linear_dots);

        linear_addSamsungWallet.setVisibility(View.GONE);
        linear_dots.setVisibility(View.GONE);


        // Both values come from stored preferences; the avatar uses the literal text "null" to
        // mean there is no picture.
        String strAvatar = Utility.getReadPref(this).getStringValue("avatar");
        String strUsername = Utility.getReadPref(this).getStringValue("username");

        if (!strAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(strAvatar, img_user);
            txt_userEmo.setVisibility(View.GONE);
        } else {
            // Without an avatar, the background color is picked by username length capped at 14.
            // For example, "alice" selects g_aryColors[5], while any name of 14 or more characters
            // uses entry 14.
            int nIndex = Math.min(strUsername.length(), 14);
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[nIndex]));
            txt_userEmo.setVisibility(View.VISIBLE);
            txt_userEmo.setText(Utility.getUserEmoName(strUsername));
        }

        txt_username.setText(strUsername);

        //region Pibble & Samsung Balance
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each balance page is given Constants.g_deviceWidth as its width; the second page created
        // in checkSamsungWallet uses the same sizing.
        pibbleBalancesLinearLayout = new PibbleBalances_LinearLayout(this);
        pibbleBalancesLinearLayout.setLayoutParams(params);
        linear_balances.addView(pibbleBalancesLinearLayout);

        // Snap the balance scroller to whole pages when the finger is lifted
        scroll_balance.setOnTouchListener(new View.OnTouchListener() {
            // down_scrollX is overwritten on every move event, so it holds the position at the
            // last move before the finger lifts, and the direction comes from that final stretch
            // only.
            int down_scrollX;
            int up_scrollX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    down_scrollX = scroll_balance.getScrollX();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    up_scrollX = scroll_balance.getScrollX();
                    int width = scroll_balance.getMeasuredWidth();
                    // Rounds the lifted position to the nearest page, then shifts one page in the
                    // direction of the last movement. With width 1080, lifting at 700 after a last
                    // move at 600 gives (540+700)/1080 = 1, plus one for the rightward motion, so
                    // offset 2 and the animation targets x = 2160.
                    int offset = (width / 2 + up_scrollX) / width;

                    // When the last move left the position unchanged, no shift is added and the
                    // scroller settles on the nearest page.
                    if ((up_scrollX - down_scrollX) > 0)
                        offset = offset + 1;
                    else if ( (up_scrollX - down_scrollX) < 0 )
                        offset = offset - 1;

                    int x = offset * width;

                    // Animates the view's scrollX property over 300 ms instead of jumping straight
                    // to the target.
                    ObjectAnimator animX = ObjectAnimator.ofInt(scroll_balance, "scrollX", x);
                    animX.setDuration(300);
                    animX.start();

                    // The offset is clamped to 0 or 1 only after x is computed, so just the two
                    // dot states are used; in the example above, offset 2 highlights the second
                    // dot.
                    if (offset == -1) {
                        offset = 0;
                    } else if (offset == 2) {
                        offset = 1;
                    }
                    animationScrollPager(offset);
                    // Returning true consumes the lift, so the view's own handling of it,
                    // including any fling, does not run and cannot fight the animation.
                    return true;
                }
                return false;
            }
        });
    }

    //region Animation for Balance Pager
    private void animationScrollPager(int nIndex) {
        // 0 highlights the first dot, 1 the second, and 2 turns both grey.
        switch (nIndex) {
            case 0:
                img_dot1.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_colormain));
                img_dot2.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_light_gray));
                break;
            case 1:
                img_dot1.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_light_gray));
                img_dot2.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_colormain));
                break;
            case 2:
                img_dot1.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_light_gray));
                img_dot2.setImageDrawable(AppCompatResources.getDrawable(this,
                        R.drawable.linear_oval_light_gray));
                break;
        }
    }


    //region PIbble Wallet
    private void parsingBalance(JSONObject object) {
        // A null reply leaves every view unchanged.
        if (object == null)
            return;

        // The whole reply goes to ParseUtility.WalletModel before the balances are read here.
        ParseUtility.WalletModel(object, this);

        JSONArray jsonArray = object.optJSONArray("balances");
        // If "balances" is missing or empty, the header totals and the first page keep their
        // previous values, but the invoice badge below is still updated.
        if (jsonArray != null && jsonArray.length() > 0) {
            // Any symbol absent from the reply is shown as "0".
            String strPrb = "0";
            String strPib = "0";
            String strEth = "0";
            String strBtc = "0";
            String strKlay = "0";
            String strPgb = "0";

            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonChild = (JSONObject) jsonArray.get(i);

                    String strName = jsonChild.optString("symbol");
                    // optString yields an empty string for a missing key instead of throwing.
                    String strVal = jsonChild.optString("available");

                    // Symbols map to an index and the index to a variable. An unrecognised symbol
                    // keeps -1 and is skipped, and a symbol listed twice ends with the later
                    // entry's value.
                    int nIndex = -1;
                    switch (strName) {
                        case "PRB":
                            nIndex = 0;
                            break;
                        case "PGB":
                            nIndex = 1;
                            break;
                        case "KLAY":
                            nIndex = 2;
                            break;
                        case "PIB":
                            nIndex = 3;
                            break;
                        case "BTC":
                            nIndex = 4;
                            break;
                        case "ETH":
                            nIndex = 5;
                            break;
                    }

                    switch (nIndex) {
                        case 0:
                            strPrb = strVal;
                            break;
                        case 1:
                            strPgb = strVal;
                            break;
                        case 2:
                            strKlay = strVal;
                            break;
                        case 3:
                            strPib = strVal;
                            break;
                        case 4:
                            strBtc = strVal;
                            break;
                        case 5:
                            strEth = strVal;
                            break;
                    }
                } catch (JSONException e) {
                    // A JSON failure on one entry is logged, and the loop moves on to the next
                    // entry.
                    e.printStackTrace();
                }
            }

            // Only PIB, PRB and PGB have header text views, while KLAY, PIB, BTC and ETH go to the
            // first page, so PIB appears in both places.
            txt_pib.setText(Utility.getConvertedValue(strPib, false));
            txt_prb.setText(Utility.getConvertedValue(strPrb, false));
            txt_pgb.setText(Utility.getConvertedValue(strPgb, false));

            pibbleBalancesLinearLayout.setValues(strKlay, strPib, strBtc, strEth);
        }

        // optInt returns 0 when the count is missing, and that zero is passed to the badge.
        int nNotice = object.optInt("active_invoice_count");
        pibbleBalancesLinearLayout.setBadgeNumber(nNotice);
    }


    //region Activity Method
    @Override
    protected void onStart() {
        super.onStart();

        // Bound on every start and paired with unbindService in onStop. mIsBound turns true as
        // soon as the bind request is accepted.
        Intent intent = new Intent();
        // The ICWWallet action plus the explicit package and class identify the service;
        // BIND_AUTO_CREATE starts it if it is not running.
        intent.setAction(ICWWallet.class.getName());
        intent.setClassName(CWS_PKG_NAME, CWS_CLASS_NAME);
        mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Covers the screen with linear_invisible when leaving while isClickedBottomMenu is set;
        // onResume hides it again only when the token check passes.
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds at most once per bind, clearing the flag before the call.
        if (mIsBound) {
            mIsBound = false;
            unbindService(mServiceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A live token clears the cover and asks the server for the "me" profile; the answer comes
        // back to succeeded or failed through this activity as RequestListener.
        if (Utility.isLifeToken(this) == true) {

            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);

            String strAccessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfileFromUsername(this, this, strAccessToken, "me");

        } else {
            // Otherwise the flag is cleared and the PIN code screen opens with is_expired set,
            // leaving this activity beneath it.
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Same exit path as img_back: it returns to an existing DashboardActivity, clearing
        // activities above it, and finishes this one.
        Constants.isClickedBottomMenu = false;

        Intent intent = new Intent(this, DashboardActivity.class);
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
        } else if (view == linear_addSamsungWallet) {
            // Open the Samsung cold wallet app
            Uri uri = Uri.parse("coldwallet://launch?action=main");
            // Launches the cold wallet app through its deep link in a new task.
            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setAction(Intent.ACTION_VIEW);
            intent1.setData(uri);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        }
    }


    @Override
    public void succeeded(JSONObject objResult) {
        // The token is checked again when the reply arrives; with an expired token the reply is
        // dropped.
        if (Utility.isLifeToken(this) == true) {
            parsingBalance(objResult);
        }
    }

    @Override
    public void failed(String strError, int nMethodTag) {
        // With a live token, the error text goes to Utility.parseError; otherwise the failure is
        // handled as an expired session and the PIN screen opens.
        if (Utility.isLifeToken(this) == true) {
            Utility.parseError(Wallet_Home_Activity.this, strError);
        } else {
            Intent intent = new Intent(Wallet_Home_Activity.this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /***  Samsung Wallet ************************************************************************************************/
    private void checkSamsungWallet() {
        ScwService scwService = ScwService.getInstance();

        // A null instance means there is no cold wallet support, so both the add-wallet entry and
        // the page dots stay hidden.
        if (scwService == null) {
            linear_addSamsungWallet.setVisibility(View.GONE);
            linear_dots.setVisibility(View.GONE);
        } else {
            // Utility.getSeedHash decides whether a wallet seed exists; without one, the
            // add-wallet entry is offered instead of the second page.
            boolean isWallet = Utility.getSeedHash();

            if (isWallet == true) {
                // The update check answers through a callback. A required update opens the store
                // page for the service package, and nothing else is done.
                scwService.checkForMandatoryAppUpdate(new ScwService.ScwCheckForMandatoryAppUpdateCallback() {
                    @Override
                    public void onMandatoryAppUpdateNeeded(boolean isNeeded) {
                        if (isNeeded) {
                            Uri uri = Uri.parse("samsungapps://ProductDetail/com.samsung.android.coldwalletservice");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            linear_addSamsungWallet.setVisibility(View.GONE);
                            // The dots being GONE marks that the second page has not been added
                            // yet. Every onStart rebinds and reconnects, so this check keeps a
                            // repeat connection from adding another page. The view work is posted
                            // to the UI thread.
                            if (linear_dots.getVisibility() == View.GONE) {
                                runOnUiThread(() -> {
                                    linear_dots.setVisibility(View.VISIBLE);

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.g_deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    samsungBalancesLinearLayout = new SamsungBalances_LinearLayout(Wallet_Home_Activity.this);
                                    samsungBalancesLinearLayout.setLayoutParams(params);
                                    linear_balances.addView(samsungBalancesLinearLayout);
                                });
                            }

                            // The key request runs after every passed check, even when the page
                            // already exists, so the address is fetched again.
                            getXPubKeyWallet();
                        }
                    }
                });
            } else {
                // No seed: only the add-wallet entry is shown, and tapping it opens the cold
                // wallet app through onClick.
                linear_addSamsungWallet.setVisibility(View.VISIBLE);
                linear_dots.setVisibility(View.GONE);
            }
        }
    }

    private void getXPubKeyWallet() {
        ScwService.ScwGetExtendedPublicKeyListCallback getExtendedPublicKeyListCallback = new ScwService.ScwGetExtendedPublicKeyListCallback() {
            @Override
            public void onSuccess(@NonNull List<byte[]> compPubKeyList) {
                // Only the first returned key is used, matching the single path requested below.
                updatePubKey( compPubKeyList.get(0) );
            }

            @Override
            public void onFailure(int err, @NonNull String errMsg) {
                // A failure shows only a toast with the service's message, and the second page
                // then gets no address.
                Toast.makeText(Wallet_Home_Activity.this,
                        String.format(Locale.ENGLISH, "onResponse error = %s", errMsg), Toast.LENGTH_LONG).show();
            }
        };

        // One path is requested; with index 0 it is HD_PATH_ETH followed by 0.
        ArrayList<String> paths = new ArrayList<>(1);

        paths.add(HD_PATH_ETH + index);

        ScwService.getInstance().getExtendedPublicKeyList(getExtendedPublicKeyListCallback, paths);
    }

    private void updatePubKey(byte[] compPubKey) {
        // decompress 33 byte compressed public key
        byte[] decompressedKey = ETHUtil.decompressCompressedKey(Arrays.copyOfRange(compPubKey, 0, 33));
        // If decompression yields null, nothing is loaded or saved.
        if (decompressedKey != null) {
            // web3j Keys.getAddress hashes the uncompressed public key and keeps its last 20
            // bytes, which Utility.toHexString turns into the address string.
            String strPubKey = Utility.toHexString(Keys.getAddress(decompressedKey));

            runOnUiThread(() -> {
                // The page may not exist yet because its creation is posted separately. In that
                // case the load is skipped, but the address is still saved.
                if (samsungBalancesLinearLayout != null) {
                    samsungBalancesLinearLayout.getSamsungWalletBalances(strPubKey);
                }
            });

            // Stored under "samsung_eth" in the saved preferences.
            Utility.getSavedPref(Wallet_Home_Activity.this).saveString("samsung_eth", strPubKey);
        }
    }

}
