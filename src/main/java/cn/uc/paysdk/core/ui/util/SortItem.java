package cn.uc.paysdk.core.ui.util;

/**
 * A pay type with its sort weight.
 */
public class SortItem {
	private final String payType;
	private final float value;

	public SortItem(String payType, float value) {
		this.payType = payType;
		this.value = value;
	}

	public String getPayType() {
		return payType;
	}

	public float getValue() {
		return value;
	}
}
