/*
 * Carries the inputs of one operator payment from the caller to AbstractIspSdk.pay and the doPay
 * implementations. All fields are strings, and only tradeId is set by the payment code itself.
 */
package cn.uc.paysdk.core.order3;

import java.io.Serializable;

/**
 * <pre>
 * Definition : 调用运营商计费接口的订单请求
 * </pre>
 * 
 */
public class PayRequest implements Serializable {

    /**
     * A fixed serialization id, so serialized instances stay compatible as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = 3702732387084245490L;

    /**
     * 商品名称
     */
    protected String productName;

    /**
     * 商品价格
     */
    protected String productPrice;

    /**
     * 计费点paycode
     */
    protected String paycode;

    /**
     * CP透传的信息
     */
    protected String attachInfo;

    /**
     * 订单号
     */
    protected String cpOrderId;

    /**
     * 运营商标识
     */
    protected String operMark;

    /**
     * 游戏编号
     */
    protected String gameId;

	/**
	 * 订单交易号
	 */
	private String tradeId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Used as the billing point in both backends and copied to the order record's billCode.
     */
    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

	public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getOperMark() {
        return operMark;
    }

    public void setOperMark(String operMark) {
        this.operMark = operMark;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

	/**
	 * pay calls this with a fresh hyphen-free UUID before doPay, so tradeId stays null until then.
	 * Unlike the other fields it is private, so subclasses reach it only through these accessors.
	 */
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getTradeId() {
        return tradeId;
    }

}
