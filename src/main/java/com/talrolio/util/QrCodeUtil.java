/*
 * Creates a square QR code bitmap with ZXing and can draw a smaller bitmap over its centre.
 * createQrCode copies the bit matrix into black and white pixels. scaleBitmap squares a logo to
 * the wanted size. addLogo then draws it in the middle, which high error correction lets the code
 * survive. resizeBitmap and drawPortrait are plain aliases.
 */
package com.talrolio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成，以及在中心画 logo / 头像
 */
public class QrCodeUtil {
	/** size×size 的黑白二维码（可修改的 Bitmap），内容按 UTF-8 编码，容错级别 H 以便中心覆盖 logo */
	public static Bitmap createQrCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A quiet-zone margin of one module instead of ZXing's wider default leaves more of the
		// square for the code itself.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			// ZXing scales the code to fill size x size and pads the rest with white.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are stored row by row, so index y * size + x matches the x, y order
					// of BitMatrix.get.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Returns null when encoding fails, for example when the content exceeds QR capacity,
			// so callers must handle null.
			return null;
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		// Forces a square, so a non-square bitmap is stretched; null passes through as null.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		return scaleBitmap(bitmap, size);
	}

	/** 把 logo 画在二维码中心 */
	public static void addLogo(Bitmap qrCode, Bitmap logo, int size) {
		// Centres the logo by offset: a 300 qrCode with a 60 logo draws at 120,120. The qrCode
		// bitmap must be mutable, which the one from createQrCode is.
		if (logo != null) new Canvas(qrCode).drawBitmap(logo, (size - logo.getWidth()) / 2f, (size - logo.getHeight()) / 2f, null);
	}

	public static void drawPortrait(Bitmap qrCode, Bitmap portrait, int size) {
		addLogo(qrCode, portrait, size);
	}
}
