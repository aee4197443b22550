/*
 * Full-screen camera scanner. It asks for camera permission if it is missing and embeds a
 * ZXingScannerView with a custom view finder in relative_qr. The first decode with non-empty text
 * is stored in the static Constants.g_QRCodeScanResult, and the screen then closes. The camera
 * follows the activity lifecycle: it is stopped in onPause and onDestroy and restarted in
 * onResume. isCameraPaused records the pause, and isFlash records the torch state to restore.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Wallet_Withdraw_QRCodeScan extends BaseActivity implements ZXingScannerView.ResultHandler, View.OnClickListener{

    /**
     * Request code that ties the permission request to its result callback.
     */
    public static final int requestCamera = 1;
    private ZXingScannerView mScannerView;
    public boolean isFlash;
    private boolean isCameraPaused;

    ImageButton img_back;

    RelativeLayout relative_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_qrcodescan);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        relative_qr = findViewById(R.id.relative_qr);

        // The request is asynchronous, so createQR runs and starts the camera at once. A later
        // grant restarts the camera in onRequestPermissionsResult.
        if (checkPermission()) {
            requestPermission();
        }

        createQR();
    }

    private void createQR() {
        // The anonymous subclass replaces the library's default view finder with
        // WalletWithdrawQRScannerView.
        mScannerView = new ZXingScannerView(this){
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new WalletWithdrawQRScannerView(context);
            }
        };
        relative_qr.addView(mScannerView);

        // The handler must be set before decoding starts so handleResult receives the results.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

        mScannerView.getBackgroundTintMode();

        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.ITF);

        mScannerView.getMatrix();

        mScannerView.setFormats(ZXingScannerView.ALL_FORMATS);

        // The flash starts off, so onResume does not turn it on.
        isFlash = false;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCamera);
    }

    // True when the camera permission has not been granted yet
    private boolean checkPermission() {
        return ( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case requestCamera :
                // grantResults is empty when the request is cancelled, and then nothing happens.
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission) {
                        // Stopping and starting again reopens the camera now that access is
                        // granted.
                        mScannerView.stopCamera();
                        mScannerView.startCamera();
                        isCameraPaused = false;
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        // After "don't ask again" this returns false, so only the toast is shown.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestAlert("You need to allow the camera access", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},requestCamera);
                                }
                            });
                        }
                    }
                }
        }
    }

    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    public void requestAlert(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener).setNegativeButton("Cancel", null).create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flash is turned off before the camera is released. isCameraPaused then tells
        // onResume to reopen it.
        if (isFlash) {
            mScannerView.setFlash(false);
        }
        mScannerView.stopCamera();
        isCameraPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when isCameraPaused is false, so the camera
        // started in createQR is not started a second time.
        if (isCameraPaused) {
            isCameraPaused = false;
            mScannerView.startCamera();
        }
        if (isFlash) {
            mScannerView.setFlash(true);
        }
        // Registers this activity as the handler again and resumes decoding of the preview.
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null result or empty text shows a toast and resumes the preview, so scanning
        // continues.
        if (rawResult != null && !rawResult.getText().isEmpty()) {
            Constants.g_QRCodeScanResult = rawResult.getText();
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else {
            Toast.makeText(this, getString(R.string.scanning_cancled), Toast.LENGTH_SHORT).show();
            mScannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }
}
