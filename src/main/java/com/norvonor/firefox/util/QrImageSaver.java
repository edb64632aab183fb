package com.norvonor.firefox.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * Puts the seller's Alipay payment QR into the gallery, so the buyer can scan it from Alipay's
 * album. The order screen keeps only the code's last path segment, so the QR is drawn again from it.
 */
public class QrImageSaver {

	public static boolean hasStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void saveQr(Context context, String qrCodeId) {
		Bitmap qr = QRCodeEncoder.syncEncodeQRCode("https://qr.alipay.com/" + qrCodeId, 400);
		MediaStore.Images.Media.insertImage(context.getContentResolver(), qr, qrCodeId, null);
	}
}
