package standin.store;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play and ONE store billing services, which can't be had here. Every
 * purchase is answered unpaid (cancelled) unless a test's own call to setPaid gave a price.
 */
public class Store {

	public static final String CODE_CANCELLED = "1";

	// Listener
	public interface Listener {
		void didPurchase(Purchase purchase);
		void didCancel(String code, String message);
	}

	// Purchase
	public static class Purchase {
		public String token, receipt, packageName, productID, price, currency, transactionID;
	}

	private static String mPrice = null;
	private static String mCurrency = null;
	private static int mOrders = 0;

	// setPaid: tests only; a null price makes purchases unpaid again
	public static void setPaid(String price, String currency) {
		mPrice = price;
		mCurrency = currency;
	}

	public static void purchase(Context context, String productID, boolean googlePlay, Listener listener) {
		if (mPrice == null) {
			listener.didCancel(CODE_CANCELLED, "The user cancelled the purchase.");
			return;
		}
		Purchase purchase = new Purchase();
		purchase.token = UUID.randomUUID().toString();
		purchase.packageName = context.getPackageName();
		purchase.productID = productID;
		purchase.price = mPrice;
		purchase.currency = mCurrency;
		purchase.transactionID = (googlePlay ? "GPA." : "ONE.") + (++mOrders);
		Map<String, String> receipt = new HashMap<String, String>();
		receipt.put("orderId", purchase.transactionID);
		receipt.put("packageName", purchase.packageName);
		receipt.put("productId", productID);
		receipt.put("purchaseToken", purchase.token);
		purchase.receipt = new JSONObject(receipt).toString();
		listener.didPurchase(purchase);
	}
}
