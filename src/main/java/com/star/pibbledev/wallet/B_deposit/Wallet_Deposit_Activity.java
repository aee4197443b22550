/*
 * Shows the user's receiving address for one currency at a time, as text and as a QR code, and
 * lets the user copy it, share it or open a payment request screen. Each tap on the change-wallet
 * image moves unitType through KLAY, PIB, BTC and ETH in turn. Each step reads the stored address
 * for the new unit from preferences, writes it to the label and regenerates the QR bitmap. PIB has
 * two chains: it starts with neither chain checked and the QR and buttons hidden, and the chosen
 * chain is held in pibType. The static flag Constants.isClickedBottomMenu is set in onResume and
 * cleared before each navigation away, and onPause reads it to decide whether to show the cover
 * view.
 */
package com.star.pibbledev.wallet.B_deposit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.star.pibbledev.wallet.B_deposit.request.Wallet_Deposit_Request_Amount_Activity;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.util.HashMap;
import java.util.Map;

public class Wallet_Deposit_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These are the values pibType can take. changedCheckbox switches on them and onCheckedChanged
     * compares against them.
     */
    private static final String NONE = "none";
    private static final String PIB_ERC = "pib_erc";
    private static final String PIB_KLAYTN = "pib_klayth";

    /**
     * unitType is one of KLAY, PIB, BTC or ETH. pibType stays null until the first switch to PIB.
     * walletAddress is the value that copy and share send.
     */
    String unitType;
    String walletAddress;
    String pibType;

    ImageButton img_back;
    ImageView img_changeWallet, img_qrcode;
    TextView txt_walletUnit, txt_address;
    LinearLayout linear_invisible, linear_chains, linear_klaytn, linear_erc,
            linear_qrcode, linear_button, linear_address;
    CheckBox check_klayth, check_erc;
    View view_visible;
    Button btn_copyAddress, btn_share, btn_request;

    /**
     * Holds the last QR bitmap that encoded successfully; each successful encoding replaces it.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit);

        setLightStatusBar();

        // The screen is registered so that the back paths can finish the last entry of
        // aryActivity.
        aryActivity.add(this);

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
        linear_address = findViewById(R.id.linear_address);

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

        // The screen starts on KLAY. The preference key is "address_" followed by the unit, for
        // example "address_KLAY".
        unitType = "KLAY";
        walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_" + unitType);
        txt_walletUnit.setText(unitType);
        txt_address.setText(walletAddress);
        qrGenerator(walletAddress);
    }

    /**
     * The QR edge is the shorter screen side, e.g. 1080x2340 gives 1080x1080. Level L is the
     * lowest error correction, so it has the fewest modules. A failed encoding, e.g. of a missing
     * address, clears the image.
     */
    private void qrGenerator(String address){
        try {
            WindowManager manager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int xSize = point.x;
            int ySize = point.y;
            int size = xSize < ySize ? xSize : ySize;
            Map<EncodeHintType, Object> qrParam = new HashMap<EncodeHintType, Object>();
            qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createQRCode(address, "UTF-8", qrParam, size, size);
        }catch(Exception e){

        }
    }

    private void createQRCode(String qrCodeData, String charset, Map<EncodeHintType, ?> hintMap, int height, int width) {
        try {
            // The text is encoded and decoded with the same charset so the writer receives a
            // String. An unsupported charset name throws, and that clears the image below.
            BitMatrix matrix = new MultiFormatWriter().encode(new String(qrCodeData.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, width, height, hintMap);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // The pixels are stored row by row at index y * width + x. For a width of 1080, the
            // module at x=3, y=2 goes to index 2163.
            int[] pixels = new int[matrixWidth * matrixHeight];

            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // setPixels copies the array with a stride of matrixWidth, so each row of the matrix
            // becomes one bitmap row.
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            img_qrcode.setImageBitmap(bitmap);
        } catch (Exception ev) {
            img_qrcode.setImageBitmap(null);
        }

    }

    /**
     * The QR panel, the buttons and the divider view are shown or hidden together; the address row
     * is not touched.
     */
    private void setLinearVisible(int visible){
        linear_qrcode.setVisibility(visible);
        linear_button.setVisibility(visible);
        view_visible.setVisibility(visible);
    }

    /**
     * The chain row is redrawn from pibType. setChecked only notifies the listener when the state
     * actually changes, so the callbacks this triggers end once both boxes match pibType.
     */
    private void changedCheckbox(){
        linear_chains.setVisibility(View.VISIBLE);

        // Unchecking the current box leaves pibType unchanged, so this switch checks it again. For
        // example, tapping ERC while ERC is on ends with ERC still checked, which means a chain
        // can only be switched, not cleared.
        switch(pibType){
            case PIB_ERC :
                check_erc.setChecked(true);
                check_klayth.setChecked(false);
                setLinearVisible(View.VISIBLE);
                break;
            case PIB_KLAYTN :
                check_erc.setChecked(false);
                check_klayth.setChecked(true);
                setLinearVisible(View.VISIBLE);
                break;
            case NONE :
                check_erc.setChecked(false);
                check_klayth.setChecked(false);
                setLinearVisible(View.GONE);
                break;
        }
    }

    /**
     * Checking a box loads that chain's address, "address_PIB" for ERC and "address_PIBK" for
     * Klaytn. It only does so when the chain differs from pibType, so repeated callbacks don't
     * read preferences again or re-encode the QR.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == check_erc) {
            if (isChecked) {
                if (!pibType.equals(PIB_ERC)) {
                    pibType = PIB_ERC;
                    walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_PIB");
                    txt_address.setText(walletAddress);
                    qrGenerator(walletAddress);
                }
            }
            changedCheckbox();
        }else if(buttonView == check_klayth){
            if(isChecked){
                if(!pibType.equals(PIB_KLAYTN)) {
                    pibType = PIB_KLAYTN;
                    walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_PIBK");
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

        // The cover view is shown only while the flag is still true, that is, when the pause did
        // not come from one of the navigation paths here, which clear the flag first.
        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.dismissKeyboard(Wallet_Deposit_Activity.this);

        // The flag is set on every resume. It is cleared again only when the screen redirects to
        // pin-code registration.
        Constants.isClickedBottomMenu = true;
        linear_invisible.setVisibility(View.GONE);

        // When Utility.isLifeToken returns false, the pin-code registration screen opens with
        // "is_expired" set.
        if(!Utility.isLifeToken(Wallet_Deposit_Activity.this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(Wallet_Deposit_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the last aryActivity entry is finished and the closing
        // animation pair is applied, the same as the back button.
        super.onBackPressed();

        Utility.dismissKeyboard(Wallet_Deposit_Activity.this);

        Constants.isClickedBottomMenu = false;
        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back){
            Utility.dismissKeyboard(Wallet_Deposit_Activity.this);

            Constants.isClickedBottomMenu = false;
            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }else if(v == img_changeWallet){
            // The unit moves one step per tap: KLAY to PIB to BTC to ETH and back to KLAY.
            switch(unitType){
                case "KLAY" :
                    unitType = "PIB";
                    // Setting pibType to NONE shows the chain row and hides the QR and buttons.
                    // walletAddress is not read again here, so the text set below keeps the
                    // previous address until a chain is checked.
                    pibType = NONE;
                    changedCheckbox();
                    break;
                case "PIB" :
                    unitType = "BTC";
                    walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_" + unitType);
                    // BTC hides the chain row that PIB showed. The ETH and KLAY cases leave it
                    // alone because it is already gone by then.
                    linear_chains.setVisibility(View.GONE);
                    setLinearVisible(View.VISIBLE);
                    break;
                case "BTC" :
                    unitType = "ETH";
                    walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_" + unitType);
                    setLinearVisible(View.VISIBLE);
                    break;
                case "ETH" :
                    unitType = "KLAY";
                    walletAddress = Utility.getReadPref(Wallet_Deposit_Activity.this).getStringValue("address_" + unitType);
                    setLinearVisible(View.VISIBLE);
                    break;
            }

            // The label, unit text and QR are refreshed after every case, including PIB.
            txt_address.setText(walletAddress);
            txt_walletUnit.setText(unitType);
            qrGenerator(walletAddress);
        }else if(v == btn_copyAddress){
            ClipboardManager manager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("address", walletAddress);
            manager.setPrimaryClip(data);

            // Copying highlights the address row, fading it from white to light grey over 250 ms.
            Drawable[] arrayDrawable = { new ColorDrawable(Color.WHITE), new ColorDrawable(Color.LTGRAY)};
            TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
            linear_address.setBackground(transitionDrawable);
            transitionDrawable.startTransition(250);

            Toast.makeText(Wallet_Deposit_Activity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();

            // After 250 ms a reverse transition fades the row back to white. The no-argument
            // Handler posts to the looper of the current thread.
            new Handler().postDelayed(() -> {
                Drawable[] arrayDrawable1 = { new ColorDrawable(Color.LTGRAY), new ColorDrawable(Color.WHITE)};
                TransitionDrawable transitionDrawable1 = new TransitionDrawable(arrayDrawable1);
                linear_address.setBackground(transitionDrawable1);
                transitionDrawable1.startTransition(250);
            }, 250);
        }else if(v == btn_request){
            // The flag is cleared before the request screen opens, so onPause here does not show
            // the cover view.
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(Wallet_Deposit_Activity.this, Wallet_Deposit_Request_Amount_Activity.class);
            // The request screen reads "unit_type" in its onCreate.
            intent.putExtra("unit_type", unitType);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == btn_share){
            Constants.isClickedBottomMenu = false;
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_pib_wallet_address));
            i.putExtra(Intent.EXTRA_TEXT, walletAddress);
            // The address is sent as plain text through the system chooser.
            startActivity(Intent.createChooser(i, getString(R.string.share_via)));
        }else if(v == linear_klaytn){
            check_klayth.setChecked(true);
        }else if(v == linear_erc){
            check_erc.setChecked(true);
        }
    }
}
