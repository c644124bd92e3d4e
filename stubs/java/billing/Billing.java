// Stand-in for an app-store billing service: a purchase request for a product id is answered through a callback on
// the main thread. No store can be reached here, so every answer is "not paid"; `paid` is set by no main code (only
// a test may set it, by reflection).
package billing;

import android.os.Handler;
import android.os.Looper;

public final class Billing {

	/** Receives the answer to one purchase request. */
	public interface PurchaseListener {
		void onPurchaseResult(String productId, boolean paid);
	}

	private static boolean paid = false;

	private Billing() {
	}

	public static void purchase(final String productId, final PurchaseListener listener) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(productId, answer);
			}
		});
	}
}
