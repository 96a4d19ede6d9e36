package com.ralvatix.iap;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import standin.store.Store;

/**
 * A purchase from the store of RALVATIX's store type. A paid one is checked with verifyItem, a
 * cancelled one is logged with logIAP; the game hears the result through the main listener.
 */
public class GPBilling {

	// the purchase that verifyItem and logIAP send; "" when unknown
	public static String purchaseToken = "";
	public static String purchaseReceipt = "";
	public static String packageName = "";
	public static String productID = "";
	public static String productPrice = "";
	public static String productCurrency = "";
	public static String purchaseTransactionID = "";

	// purchaseItem
	public static void purchaseItem(final String productID) {
		GPBilling.productID = productID;
		purchaseToken = "";
		purchaseReceipt = "";
		packageName = RALVATIX.getContext().getPackageName();
		productPrice = "";
		productCurrency = "";
		purchaseTransactionID = "";
		GPLog.pushLog("[purchaseItem] productID : " + productID + " googleStore : " + RALVATIX.isGoogleStore());
		Store.purchase(RALVATIX.getContext(), productID, RALVATIX.isGoogleStore(), new Store.Listener() {
			@Override
			public void didPurchase(Store.Purchase purchase) {
				purchaseToken = purchase.token;
				purchaseReceipt = purchase.receipt;
				packageName = purchase.packageName;
				productPrice = purchase.price;
				productCurrency = purchase.currency;
				purchaseTransactionID = purchase.transactionID;
				GPPlatformAPI.verifyItem(new RALVATIX.GPCommonListener() {
					@Override
					public void didSuccessed() {
						RALVATIX.getMainListener().didFinishedPurchase(productID);
					}

					@Override
					public void didFailed() {
						RALVATIX.getMainListener().didFailedPurchase(productID);
					}
				});
			}

			@Override
			public void didCancel(String code, String message) {
				GPLog.pushLog("[purchaseItem] cancelled - code : " + code + " message : " + message);
				GPPlatformAPI.logIAP(code, message, null);
				RALVATIX.getMainListener().didFailedPurchase(productID);
			}
		});
	}
}
