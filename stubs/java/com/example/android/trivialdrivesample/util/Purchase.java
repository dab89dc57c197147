// Stand-in for the in-app billing sample's purchase record.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	String mSku;
	String mOriginalJson;
	String mSignature;
	String mToken;

	/**
	 * Takes fields as given; the sample's Purchase parses its JSON instead.
	 */
	Purchase(String sku, String originalJson, String signature, String token) {
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
