/*
 * A deposit screen that shows one of the user's stored receive addresses as text and as a QR code,
 * with copy, share and request-amount actions. It starts on KLAY, and img_changeWallet cycles the
 * coin from KLAY to PIB, BTC, ETH and back to KLAY, reading each address from preferences. PIB
 * adds a chain choice: the two checkboxes set pibType, which picks between the address_PIB and
 * address_PIBK entries, and changedCheckbox redraws both boxes and the QR area from pibType.
 * onResume checks the token and sends the user to PIN entry when it has expired. The static
 * Constants.isClickedBottomMenu flag decides whether onPause shows the cover view.
 */
package com.star.pibbledev.wallet.B_deposit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.B_deposit.request.WalletDepositRequestAmountActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 클레이, Pibble, 비트코인, 이더리움 입금
 * 클레이인 경우에는 ERC 체크박스 숨김
 * pibble 입금인 경우 : ERC, 클레이 체크박스 노출
 * 비트코인인 경우 : ERC, 클레이 노출하지 않음
 * 이더리움인 경우 : ERC, 클레이 노출하지 않음
 */

public class WalletDepositActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ImageButton img_back;
    ImageView img_changeWallet;

    ImageView img_qrcode;

    TextView txt_walletUnit;
    TextView txt_address;

    LinearLayout linear_invisible;
    LinearLayout linear_chains;
    LinearLayout linear_klaytn;
    CheckBox check_klayth;
    LinearLayout linear_erc;
    CheckBox check_erc;
    LinearLayout linear_qrcode;
    LinearLayout linear_button;

    View view_visible;

    Button btn_copyAddress;
    Button btn_share;
    Button btn_request;

    /**
     * The current coin, one of KLAY, PIB, BTC or ETH. onClick's switch cycles through them in that
     * order, and the value is passed to the request screen.
     */
    String unitType;
    /**
     * The chain choice, used only while unitType is PIB: one of the three constants below, or null
     * before the first switch to PIB.
     */
    String pibType;
    String walletAddress;

    private static final String PIB_KLAYTN = "pib_klayth";
    private static final String PIB_ERC = "pib_erc";
    private static final String NONE = "none";

    /**
     * The last rendered QR image, replaced on every successful encode.
     */
    Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_changeWallet = findViewById(R.id.img_changeWallet);
        img_changeWallet.setOnClickListener(this);

        img_qrcode = findViewById(R.id.img_qrcode);
        txt_walletUnit = findViewById(R.id.txt_walletUnit);
        txt_address = findViewById(R.id.txt_address);

        linear_invisible = findViewById(R.id.linear_invisible);

        linear_chains = findViewById(R.id.linear_chains);
        linear_klaytn = findViewById(R.id.linear_klaytn);
        linear_klaytn.setOnClickListener(this);
        linear_erc = findViewById(R.id.linear_erc);
        linear_erc.setOnClickListener(this);

        linear_qrcode = findViewById(R.id.linear_qrcode);
        linear_button = findViewById(R.id.linear_button);

        // The boxes don't restore their state: a recreated screen starts on KLAY with pibType unset.
        check_klayth = findViewById(R.id.check_klayth);
        check_klayth.setSaveEnabled(false);
        check_klayth.setOnCheckedChangeListener(this);
        check_erc = findViewById(R.id.check_erc);
        check_erc.setSaveEnabled(false);
        check_erc.setOnCheckedChangeListener(this);

        view_visible = findViewById(R.id.view_visible);

        btn_copyAddress = findViewById(R.id.btn_copyAddress);
        btn_copyAddress.setOnClickListener(this);
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_request = findViewById(R.id.btn_request);
        btn_request.setOnClickListener(this);

        unitType = "KLAY";
        walletAddress = Utility.getReadPref(this).getStringValue("address_KLAY");

        txt_walletUnit.setText(unitType);
        txt_address.setText(walletAddress);

        qrGenerator(walletAddress);

    }

    private void qrGenerator(String address) {
        // A failure here is swallowed, and img_qrcode then keeps whatever bitmap it already had.
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            int height;
            int width;

            // API 30 and later use WindowMetrics, because Display.getSize is deprecated there;
            // older versions use the full display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // usable area without navigation bar and display cutout
                WindowMetrics windowMetrics = windowManager.getMaximumWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                Rect bounds = windowMetrics.getBounds();
                width = bounds.width() - insets.right - insets.left;
                height = bounds.height() - insets.top - insets.bottom;
            } else {
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);

                width = size.x;
                height = size.y;
            }

            // The QR is a square as wide as the shorter screen side; for example, 1080 by 2400
            // usable pixels gives a 1080 by 1080 code.
            int smallerDimension = Math.min(width, height);

            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            // Level L is the lowest error correction, which gives the fewest modules for a given
            // address length.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createQRCode(address, "UTF-8", hintMap, smallerDimension, smallerDimension);
        } catch (Exception e) {
            // 오류 발생.
        }
    }

    /**
     * Encodes qrCodeData into a black-on-white bitmap and sets it on img_qrcode; any failure
     * clears the image instead.
     */
    private void createQRCode(String qrCodeData, String charset, Map<EncodeHintType, ?> hintMap, int qrCodeHeight, int qrCodeWidth) {
        try {
            // The encoder can return a matrix larger than requested, so the bitmap below is sized
            // from the matrix rather than from the arguments.
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(qrCodeData.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeHeight, hintMap);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            // Pixels are stored row by row, so module (x, y) lands at y * width + x; for example,
            // in a 200-wide matrix, (5, 2) is index 405.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            img_qrcode.setImageBitmap(bitmap);
        } catch (Exception ee) {
            // 오류 발생.
            img_qrcode.setImageBitmap(null);
        }
    }


    /**
     * Shows or hides the QR block, the buttons and view_visible together, so the address actions
     * appear only when an address is chosen.
     */
    private void setLinearVisible(int visibility) {
        linear_qrcode.setVisibility(visibility);
        linear_button.setVisibility(visibility);
        view_visible.setVisibility(visibility);
    }

    /**
     * Rebuilds both checkboxes from pibType, so a tap that unchecks the ticked box is undone here.
     * Each setChecked that changes a box fires onCheckedChanged again, which calls back here; the
     * second pass finds both boxes already matching and stops. NONE, set when PIB is first chosen,
     * leaves both boxes unchecked and hides the QR and buttons until a chain is picked.
     */
    private void changedCheckbox() {
        linear_chains.setVisibility(View.VISIBLE);
        switch (pibType) {
            case PIB_KLAYTN:
                check_erc.setChecked(false);
                check_klayth.setChecked(true);
                setLinearVisible(View.VISIBLE);
                break;
            case PIB_ERC:
                check_erc.setChecked(true);
                check_klayth.setChecked(false);
                setLinearVisible(View.VISIBLE);
                break;
            case NONE:
                check_erc.setChecked(false);
                check_klayth.setChecked(false);
                setLinearVisible(View.GONE);
                break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                                  일반 overrides                                        //
    //                                                                                       //
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked event reloads the address and QR only when the chain actually changes, and an
        // unchecked event still runs changedCheckbox, which restores the box from pibType. For
        // example, tapping the ticked ERC box sends false, pibType stays PIB_ERC and the box is
        // checked again.
        if (buttonView == check_erc) {
            if (isChecked) {
                if (!pibType.equals(PIB_ERC)) {
                    pibType = PIB_ERC;
                    // ERC reads address_PIB and Klaytn reads address_PIBK.
                    walletAddress = Utility.getReadPref(this).getStringValue("address_PIB");
                    txt_address.setText(walletAddress);
                    qrGenerator(walletAddress);
                }
            }
            changedCheckbox();
        } else if (buttonView == check_klayth) {
            if (isChecked) {
                if (!pibType.equals(PIB_KLAYTN)) {
                    pibType = PIB_KLAYTN;
                    walletAddress = Utility.getReadPref(this).getStringValue("address_PIBK");
                    txt_address.setText(walletAddress);
                    qrGenerator(walletAddress);
                }
            }
            changedCheckbox();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cover view is shown only while the flag is still true, that is, when no in-screen
        // action cleared it before leaving.
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);

        // A live token hides the cover and sets the flag again; an expired one clears the flag and
        // opens PIN registration with is_expired set, leaving the cover unchanged.
        if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
        } else {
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
        Utility.dismissKeyboard(this);
        Constants.isClickedBottomMenu = false;
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Utility.dismissKeyboard(this);
            // Clearing the flag before finish keeps onPause from showing the cover while the
            // screen slides out.
            Constants.isClickedBottomMenu = false;
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_changeWallet) {
            switch (unitType) {
                // walletAddress is not reloaded here; changedCheckbox with NONE hides the QR and
                // buttons until a chain box loads a PIB address.
                case "KLAY":
                    unitType = "PIB";
                    pibType = NONE;
                    changedCheckbox();
                    break;
                case "BTC":
                    unitType = "ETH";
                    walletAddress = Utility.getReadPref(this).getStringValue("address_ETH");
                    setLinearVisible(View.VISIBLE);
                    break;
                case "ETH":
                    unitType = "KLAY";
                    walletAddress = Utility.getReadPref(this).getStringValue("address_KLAY");
                    setLinearVisible(View.VISIBLE);
                    break;
                case "PIB":
                    unitType = "BTC";
                    walletAddress = Utility.getReadPref(this).getStringValue("address_BTC");
                    // BTC hides the chain row that PIB showed, and ETH and KLAY leave it hidden.
                    linear_chains.setVisibility(View.GONE);
                    setLinearVisible(View.VISIBLE);
                    break;
            }
            // Runs for every case, so the unit label, address text and QR are refreshed after each
            // switch.
            txt_address.setText(walletAddress);
            txt_walletUnit.setText(unitType);
            qrGenerator(walletAddress);
        } else if (v == btn_copyAddress) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("address", walletAddress);
            clipboard.setPrimaryClip(clip);

            // Fades the address background to the highlight colour over 250 ms, then the delayed
            // runnable fades it back over another 250 ms, giving a half-second flash.
            ColorDrawable[] originalColor = {new ColorDrawable(getColor(R.color.app_back_main)), new ColorDrawable(getColor(R.color.app_back_sub2))};
            TransitionDrawable trans = new TransitionDrawable(originalColor);
            txt_address.setBackground(trans);
            trans.startTransition(250);

            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> {
                ColorDrawable[] changedColor = {new ColorDrawable(getColor(R.color.app_back_sub2)), new ColorDrawable(getColor(R.color.app_back_main))};
                TransitionDrawable trans2 = new TransitionDrawable(changedColor);
                txt_address.setBackground(trans2);
                trans2.startTransition(250);
            }, 250);
        } else if (v == btn_request) {
            // Cleared before leaving so that onPause does not show the cover behind the next
            // screen.
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletDepositRequestAmountActivity.class);
            intent.putExtra("unit_type", unitType);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == btn_share) {
            // Cleared for the share chooser too; the subject uses R.string.my_pib_wallet_address
            // whatever the coin.
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_pib_wallet_address));
            intent.putExtra(Intent.EXTRA_TEXT, walletAddress);
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        } else if (v == linear_klaytn) {
            // Tapping a chain row checks its box, which runs the same onCheckedChanged path as
            // tapping the box itself when it is not already checked.
            check_klayth.setChecked(true);
        } else if (v == linear_erc) {
            check_erc.setChecked(true);
        }
    }
}
