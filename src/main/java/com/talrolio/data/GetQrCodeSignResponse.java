/*
 * Response holder with a GetQrCodeSignData payload and a Base64 string qr_avatar_image, which
 * getQr_avatar_image turns into an Android Bitmap.
 */
package com.talrolio.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import base.BaseResponse;

public class GetQrCodeSignResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	GetQrCodeSignData data;

	public GetQrCodeSignData getData() {
		return data;
	}

	public void setData(GetQrCodeSignData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	String qr_avatar_image;
	public Bitmap getQr_avatar_image() {
		if (qr_avatar_image == null) {
			return null;
		}
		// Decodes afresh on every call, with no caching. Base64.decode throws
		// IllegalArgumentException on malformed input. decodeByteArray returns null when the bytes
		// are not a decodable image.
		byte[] image = Base64.decode(qr_avatar_image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}
