/*
 * Drives the deposit screen through Robolectric, starting from the wallet's home. It checks that
 * the address shown, the address encoded in the QR code, and the address copied or shared all
 * match the stub store's wallet for the current coin. Each test builds its own user with
 * walletUser, opens the wallet through the PIN screen, taps deposit and follows the new activity.
 * qrText reads the QR image back with ZXing, so the code is checked by its content rather than its
 * pixels. Each tap on img_changeWallet steps the coin from KLAY to PIB and then to BTC.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.star.pibbledev.R;
import com.star.pibbledev.wallet.B_deposit.WalletDepositActivity;

import org.junit.Test;

import stubserver.Store;

/** The deposit screen shows each coin's address as text and as a QR code, copies it and shares it. */
public class WalletDepositTest extends WalletJobTest {

    @Test
    public void depositShowsEachAddressAndItsQrCode() throws Exception {
        Store.User user = walletUser("deposit", "9753");
        openWallet(user);
        click(R.id.txt_deposit);
        follow(WalletDepositActivity.class);

        // The screen opens on KLAY, and both txt_address and the decoded QR code must equal the
        // store's KLAY address.
        assertEquals("KLAY", text(R.id.txt_walletUnit));
        assertEquals(user.wallets.get("KLAY"), text(R.id.txt_address));
        assertEquals(user.wallets.get("KLAY"), qrText());

        // PIB asks for its chain first: the QR code waits until one is picked.
        click(R.id.img_changeWallet);
        assertEquals("PIB", text(R.id.txt_walletUnit));
        assertEquals(View.GONE, view(R.id.linear_qrcode).getVisibility());
        // One coin has two addresses here: choosing the Klaytn chain shows the PIBK wallet's
        // address, and choosing ERC shows the PIB wallet's.
        click(R.id.linear_klaytn);
        assertEquals(user.wallets.get("PIBK"), text(R.id.txt_address));
        assertEquals(user.wallets.get("PIBK"), qrText());
        click(R.id.linear_erc);
        assertEquals(user.wallets.get("PIB"), text(R.id.txt_address));
        assertEquals(user.wallets.get("PIB"), qrText());

        // BTC has a single chain, so the chain picker is hidden and the QR code appears at once.
        click(R.id.img_changeWallet);
        assertEquals("BTC", text(R.id.txt_walletUnit));
        assertEquals(View.GONE, view(R.id.linear_chains).getVisibility());
        assertEquals(user.wallets.get("BTC"), qrText());

        // The copy button puts the BTC address into the first item of the clipboard's primary clip
        // and shows the copied toast.
        click(R.id.btn_copyAddress);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.wallets.get("BTC"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), lastToast());

        // Sharing starts a chooser whose wrapped intent carries the address as EXTRA_TEXT;
        // getNextStartedActivity takes that chooser off Robolectric's list of started activities.
        click(R.id.btn_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(user.wallets.get("BTC"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTurnedDepositScreenShowsItsCoinsAddress() {
        Store.User user = walletUser("depositturn", "9753");
        openWallet(user);
        click(R.id.txt_deposit);
        follow(WalletDepositActivity.class);
        click(R.id.img_changeWallet);
        click(R.id.linear_erc);

        top().recreate(); // the phone is turned: the screen is made anew and opens on KLAY
        idle();
        // The ERC choice made before recreation is gone, so the unit and address are KLAY's again.
        assertEquals("KLAY", text(R.id.txt_walletUnit));
        assertEquals(user.wallets.get("KLAY"), text(R.id.txt_address));
    }

    @Test
    public void aCoinWithoutAnAddressShowsNoOtherCoinsQrCode() {
        Store.User user = walletUser("depositnobtc", "9753");
        // The BTC address is removed from the store under its lock, as every store access in these
        // tests is, before the wallet loads.
        synchronized (store()) {
            user.wallets.remove("BTC");
        }
        openWallet(user);
        click(R.id.txt_deposit);
        follow(WalletDepositActivity.class);
        click(R.id.img_changeWallet);
        // A QR code is drawn for PIB on Klaytn first, so any stale image would still be on screen
        // when BTC comes up.
        click(R.id.linear_klaytn);

        click(R.id.img_changeWallet);
        assertEquals("BTC", text(R.id.txt_walletUnit));
        // With no BTC address, the image view keeps a BitmapDrawable whose bitmap is null rather
        // than the PIBK code drawn before.
        assertNull(((BitmapDrawable) ((ImageView) view(R.id.img_qrcode)).getDrawable()).getBitmap());
    }

    /** Reads the QR code on the screen. */
    private String qrText() throws Exception {
        ImageView image = view(R.id.img_qrcode);
        // A missing or non-bitmap drawable fails here with an assertion rather than with a
        // ClassCastException on the next line.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are copied out as ARGB ints with a row stride equal to the width, handed to
        // ZXing as a luminance source and binarized before decoding. If no code is found, decode
        // throws and the test fails.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
