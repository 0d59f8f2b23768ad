package cn.uc.paysdk.core.preprocess;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Rule of a non-card category: allowed select types, amount limit and the operator blacklist
 * (operator codes CM, CM_NJ, CU, CT).
 */
public class CategoryRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] selectTypes;
	private Double amount;
	private String[] invalidOperators;

	public int[] getSelectTypes() {
		return selectTypes;
	}

	public void setSelectTypes(int[] selectTypes) {
		this.selectTypes = selectTypes;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String[] getInvalidOperators() {
		return invalidOperators;
	}

	public void setInvalidOperators(String[] invalidOperators) {
		this.invalidOperators = invalidOperators;
	}

	@Override
	public String toString() {
		return "CategoryRule{selectTypes=" + Arrays.toString(selectTypes) + ", amount=" + amount
				+ ", invalidOperators=" + Arrays.toString(invalidOperators) + "}";
	}
}
