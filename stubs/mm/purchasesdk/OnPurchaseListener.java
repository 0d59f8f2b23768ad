// Stand-in for China Mobile MM billing's purchase listener interface (outside SDK, not shipped).
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	/** Result-map key of the billing code. */
	String PAYCODE = "Paycode";
	/** Result-map key of the operator's order id. */
	String ORDERID = "OrderId";

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onInitFinish(String code);

	void onBillingFinish(String code, HashMap<String, Object> resultMap);

	void onQueryFinish(String code, HashMap<String, Object> resultMap);

	void onUnsubscribeFinish(String code);
}
