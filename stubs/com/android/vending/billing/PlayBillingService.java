/*
 * Stand-in for the Play Store's billing service, which can't be had here. It lists the app's two
 * products from its catalog and answers every buy with an error, so nothing is owned unless a
 * test's own call to setOwned marks it.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers billing calls from memory: support checks always pass, SKU details come from the fixed
 * catalog for inapp queries, and purchases list whatever setOwned added. Every buy, history,
 * consume or extra-params call returns code 3, which the real Play service sends only when billing
 * is unavailable.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	// productId, title, description, price, price in micros
	private static final String[][] CATALOG = {
			{"amp_removeads_unlockarts", "Remove ads and unlock all", "Every art, and no ads", "$2.99", "2990000"},
			{"amp_unlock_arts", "Unlock all arts", "Every art of the library", "$1.99", "1990000"}};
	private final ArrayList<String> owned = new ArrayList<String>();

	public void setOwned(String productId) {
		owned.add(productId);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String json(String... keysAndValues) throws RemoteException {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) json.put(keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new RemoteException(e.getMessage());
		}
		return json.toString();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
		ArrayList<String> details = new ArrayList<String>();
		for (String[] product : CATALOG) {
			if ("inapp".equals(type) && skusBundle.getStringArrayList("ITEM_ID_LIST").contains(product[0])) {
				details.add(json("productId", product[0], "type", type, "title", product[1], "description", product[2],
						"price", product[3], "price_amount_micros", product[4], "price_currency_code", "USD"));
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
		ArrayList<String> data = new ArrayList<String>();
		for (String productId : "inapp".equals(type) ? owned : new ArrayList<String>()) {
			// The purchase token is just the productId, unlike Play, which issues its own tokens.
			data.add(json("productId", productId, "purchaseToken", productId));
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		// This list stays empty, unlike Play, which gives one signature for each purchase.
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return response(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		return response(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return response(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return response(BILLING_UNAVAILABLE);
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return BILLING_UNAVAILABLE;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return BILLING_UNAVAILABLE;
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return BILLING_UNAVAILABLE;
	}
}
