// Stand-in for China Mobile game billing's result codes (outside SDK, not shipped).
package cn.cmgame.billing.api;

public class BillingResult {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCELLED = 3;
	public static final int EXTRA_SENDSMS_TIMEOUT = 1001;
}
