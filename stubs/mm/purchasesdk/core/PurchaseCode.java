// Stand-in for China Mobile MM billing's result codes (outside SDK, not shipped). The values are
// the ones the SDK adapters in this project test against.
package mm.purchasesdk.core;

public class PurchaseCode {
	public static final String BILL_ORDER_OK = "1030000";
	public static final String AUTH_OK = "1020000";
	public static final String WEAK_ORDER_OK = "1090003";
	public static final String BILL_CANCEL_FAIL = "1030008";
	public static final String WEAK_BILL_CANCEL_FAIL = "1090005";
}
