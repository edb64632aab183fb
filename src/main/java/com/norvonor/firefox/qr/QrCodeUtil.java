package com.norvonor.firefox.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * Draws a QR code of the given text, black on white, with an optional logo in its centre. The
 * code is square: its side is the width. Returns null when the text cannot be encoded.
 */
public class QrCodeUtil {

    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        return QRCodeEncoder.syncEncodeQRCode(content, width, Color.BLACK, logo);
    }
}
