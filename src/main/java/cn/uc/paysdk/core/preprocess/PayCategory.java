package cn.uc.paysdk.core.preprocess;

import java.io.Serializable;
import java.util.List;

/**
 * One server payment category (its id equals the ChannelCodes channel, e.g. "2" Alipay, "3"
 * card, "5" SMS): name, allowed amounts, pay-type names and rule.
 *
 * @param <T> the rule type, CardRule for category "3", CategoryRule for the others
 */
public class PayCategory<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String name;
	private List<Double> amounts;
	private List<String> payTypeList;
	private T rule;

	public PayCategory(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Double> getAmounts() {
		return amounts;
	}

	public void setAmounts(List<Double> amounts) {
		this.amounts = amounts;
	}

	public List<String> getPayTypeList() {
		return payTypeList;
	}

	public void setPayTypeList(List<String> payTypeList) {
		this.payTypeList = payTypeList;
	}

	public T getRule() {
		return rule;
	}

	public void setRule(T rule) {
		this.rule = rule;
	}

	@Override
	public String toString() {
		return "PayCategory{categoryId='" + categoryId + "', name='" + name + "', amounts=" + amounts
				+ ", payTypeList=" + payTypeList + ", rule=" + rule + "}";
	}
}
