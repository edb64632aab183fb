/*
 * Scans one QR code with the camera view and hands the decoded text back to the caller as a
 * result, then closes. Creation makes this activity the view's delegate and requests the camera
 * permission if it is missing. The camera starts in onStart when the permission is already held,
 * or in the permission callback once it is granted. onStop stops the camera and onDestroy releases
 * the view, so returning to the screen restarts scanning through onStart.
 */
package com.norvonor.firefox.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * QR scanner: shows the camera preview and returns the first scanned text under extra "id". It
 * asks for the camera permission first and closes without a result when it is refused.
 */
public class MipcaActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZXingView zXingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca);
        zXingView = (ZXingView) findViewById(R.id.zxingview);
        zXingView.setDelegate(this);
        // The result handler reads only the first grant and does not check this request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start this is skipped while the permission request is pending, and the
        // grant callback starts the camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            zXingView.startCamera();
            zXingView.startSpotAndShowRect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as from an interrupted request, counts as a refusal and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            zXingView.startCamera();
            zXingView.startSpotAndShowRect();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Stopping here keeps the camera from staying open while the screen is hidden; onStart
        // opens it again.
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The caller reads the text under the extra key "id"; finishing at once means only the
        // first decoded code is returned.
        setResult(RESULT_OK, new Intent().putExtra("id", result));
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Closes without setting a result, so the caller gets the activity's default cancelled
        // result.
        show(getString(R.string.openCameraError));
        finish();
    }
}
