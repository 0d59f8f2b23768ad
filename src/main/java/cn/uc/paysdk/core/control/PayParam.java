/*
 * Serializable holder for the parameters of one payment request: game, trade and order
 * identifiers, amount, product and notify details, card and recharge-card data, privilege and
 * voucher values, plus a list of PayCategory objects. Almost every accessor stores and returns its
 * field unchanged. The exception is getOrderAmount, which runs the stored string through
 * StringUtil.formatAmount on each read, so it can differ from what was set. Some fields start with
 * non-null defaults (contractId and lastPayType empty, bizId "JY", both boolean flags false), so a
 * fresh instance returns those values instead of null.
 */
package cn.uc.paysdk.core.control;

import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.utils.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PayParam implements Serializable {

	/**
	 * Fixed at 1 so serialized instances keep deserializing across compatible field changes;
	 * changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	private String gameId;
	private String tradeId;
	private String orderId;
	private String orderAmount;
	private String productName;
	private String appName;
	private String notifyUrl;
	//透传字段
	private String attachInfo;
	private String payMethods;
	private String cardNo;
	private String bindId;
	private String cardType;
	private String contractId="";
	private String bizId="JY";
	private String payType;
	
	private String buyDetail;
	/**
	 * A raw Map with no key or value types, so callers must cast whatever entries they read.
	 */
	private Map voucherInfo;
	/**
	 * A primitive, so it reads 0.0 until set, never null, unlike the String privilegeAmount.
	 */
	private double voucherAmount;
	
	/**
	 * Null until setCategorys is called; the getter returns this same list reference, so changes
	 * made through it change this object.
	 */
	private List<PayCategory<?>> categorys=null;
	/**
	 * Nothing here ties this string to the categorys list; setting one never updates the other.
	 */
	private String payCategorys;
	private boolean useAlipayQuick=false;
	
	public Map getVoucherInfo() {
		return voucherInfo;
	}

	public void setVoucherInfo(Map voucherInfo) {
		this.voucherInfo = voucherInfo;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	private boolean usedDpay=false;
	private String scene;
	
	private String lastPayType = "";
	
	private String recommandPayType = "";
	
	
	/**
	 * SdkViewCtrl.refreshPayView compares this with "1" and "2" to pick a direct-pay method; any
	 * other value, including null, means no direct pay.
	 */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isUsedDpay() {
		return usedDpay;
	}

	public void setUsedDpay(boolean usedDpay) {
		this.usedDpay = usedDpay;
	}
	
	public String getRechargeCardNo() {
		return rechargeCardNo;
	}

	public void setRechargeCardNo(String rechargeCardNo) {
		this.rechargeCardNo = rechargeCardNo;
	}

	public String getRechargeCardPassword() {
		return rechargeCardPassword;
	}

	public void setRechargeCardPassword(String rechargeCardPassword) {
		this.rechargeCardPassword = rechargeCardPassword;
	}

	public String getRechargeCardValue() {
		return rechargeCardValue;
	}

	public void setRechargeCardValue(String rechargeCardValue) {
		this.rechargeCardValue = rechargeCardValue;
	}
	/**
	 * These recharge-card fields, like privilegeId and privilegeAmount below, are declared after
	 * their accessors; Java field order does not affect this, and all of them are null until set.
	 */
	private String rechargeCardNo=null;
	private String rechargeCardPassword=null;
	private String rechargeCardValue=null;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Formats on every read while the setter stores the raw text, so toString prints the
	 * unformatted orderAmount and two reads go through formatAmount twice.
	 */
	public String getOrderAmount() {
		String amount = StringUtil.formatAmount(orderAmount);
		return amount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * SdkViewCtrl.show2 calls length() on this value and splits it on commas into method names, so
	 * it must be non-null there. For example, "a,b" gives ["a","b"], and an empty string gives no
	 * list.
	 */
	public String getPayMethods() {
		return payMethods;
	}

	public void setPayMethods(String payMethods) {
		this.payMethods = payMethods;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getAttachInfo() {
		return attachInfo;
	}

	public void setAttachInfo(String attachInfo) {
		this.attachInfo = attachInfo;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String getBindId() {
		return bindId;
	}
	
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	
	

	@Override
	public String toString() {
		// Omits contractId, bizId, payType, the voucher fields, categorys, payCategorys, usedDpay,
		// lastPayType and recommandPayType, and prints orderAmount as stored rather than
		// formatted.
		return "PayParam [tradeId=" + tradeId + ", gameId=" + gameId
				+ ", orderId=" + orderId + ", orderAmount=" + orderAmount
				+ ", productName=" + productName + ", appName=" + appName
				+ ", notifyUrl=" + notifyUrl + ", attachInfo=" + attachInfo
				+ ", payMethods=" + payMethods + ", cardNo=" + cardNo
				+ ", bindId=" + bindId + ", cardType=" + cardType
				+ ", rechargeCardNo=" + rechargeCardNo
				+ ", rechargeCardPassword=" + rechargeCardPassword
				+ ", rechargeCardValue=" + rechargeCardValue
				+ ", privilegeId=" + privilegeId
				+ ", privilegeAmount=" + privilegeAmount + ", scene=" + scene
				+ ", buyDetail=" + buyDetail + ", useAlipayQuick="+useAlipayQuick+"]";
	}

	private String privilegeId=null;
	private String privilegeAmount=null;

	public String getPrivilegeAmount() {
		return privilegeAmount;
	}

	public void setPrivilegeAmount(String privilegeAmount) {
		this.privilegeAmount = privilegeAmount;
	}

	public String getPrivilegeId() {
		return privilegeId;
	}

	public void setPrivilegeId(String privilege) {
		this.privilegeId = privilege;
	}

	public String getBuyDetail() {
		return buyDetail;
	}

	public void setBuyDetail(String buyDetail) {
		this.buyDetail = buyDetail;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
	
	public boolean isUseAlipayQuick() {
		return useAlipayQuick;
	}

	public void setUseAlipayQuick(boolean flag) {
		this.useAlipayQuick = flag;
	}

	public String getPayCategorys() {
		return payCategorys;
	}

	public void setPayCategorys(String payCategorys) {
		this.payCategorys = payCategorys;
	}

	public List<PayCategory<?>> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<PayCategory<?>> categorys) {
		this.categorys = categorys;
	}

	public String getLastPayType() {
		return lastPayType;
	}

	public void setLastPayType(String lastPayType) {
		this.lastPayType = lastPayType;
	}

	public String getRecommandPayType() {
		return recommandPayType;
	}

	public void setRecommandPayType(String recommandPayType) {
		this.recommandPayType = recommandPayType;
	}


}
