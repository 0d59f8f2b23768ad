/*
 * Checks whether the cached U-point account can cover an amount given in yuan, and maps the result
 * codes to Chinese messages. Both checkAmount and getUPointDesc read PreProcessInfo.UPayInfo from
 * AppConfig for the current game id under "data_upay_info". Status "B" counts as frozen and "A" as
 * normal.
 */
package cn.uc.paysdk.core.paytype.upay.direct;

import cn.uc.paysdk.core.preprocess.PreProcessInfo;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;

import java.math.BigDecimal;

public class UPayErrors {

	private UPayErrors() {
	}

	/**
	 * 支付金额小于最小金额
	 */
	public static final int ERR_BELOW_MIN_AMOUNT = -1;

	/**
	 * 不存在U点账户
	 */
	public static final int ERR_NO_UPOINT_ACCOUNT = -2;

	/**
	 * U点余额不足
	 */
	public static final int ERR_INSUFFICIENT_BALANCE = -3;

	/**
	 * 账户冻结
	 */
	public static final int ERR_ACCOUNT_FROZEN = -4;

	/**
	 * 账户状态异常，既不存在、也不冻结
	 */
	public static final int ERR_ABNORMAL_STATUS = -5;

	public static final int STATUS_OK = 0;

	/**
	 * 获取错误信息
	 * 
	 * @param errCode 错误码
	 * @return 错误信息，未知错误码返回空字符串
	 */
	public static String getErrorMessage(int errCode) {
		String errMsg = "";
		switch (errCode) {
		case ERR_ABNORMAL_STATUS:
			errMsg = "U点状态不正常";
			break;
		case ERR_ACCOUNT_FROZEN:
			errMsg = "账户已冻结";
			break;
		case ERR_INSUFFICIENT_BALANCE:
			errMsg = "U点余额不足";
			break;
		case ERR_NO_UPOINT_ACCOUNT:
			errMsg = "无U点账户信息";
			break;
		case ERR_BELOW_MIN_AMOUNT:
			errMsg = "小于最小金额";
			break;
		default:
			break;
		}
		return errMsg;
	}

	/**
	 * 获取U点余额描述，账户不存在或已冻结时返回空字符串
	 * 
	 * @return U点余额描述
	 */
	public static String getUPointDesc() {
		String desc = "";
		PreProcessInfo.UPayInfo upayInfo = (PreProcessInfo.UPayInfo) AppConfig
				.getConfig(PaySdk.gameId, "data_upay_info");
		// An absent account or status B gives ""; otherwise the balance is formatted by
		// AmountFormatter and wrapped in brackets with the U-point unit.
		if (upayInfo != null && !upayInfo.status.equalsIgnoreCase("B")) {
			desc = "("
					+ AmountFormatter.format(String.valueOf(upayInfo.balance),
							false, 1) + "U点)";
		}
		return desc;
	}

	/**
	 * 支付前检查金额是否大于余额
	 * 
	 * @param strPayAmount
	 *            人民币金额
	 * @return 检查结果码，STATUS_OK 表示可以支付
	 */
	public static int checkAmount(String strPayAmount) {
		// The yuan amount is rounded half-up to two places and then multiplied by ten, so "1.005"
		// becomes 1.01 and then 10.1 U points to compare with the balance. A non-numeric string
		// throws NumberFormatException.
		BigDecimal bgAmount = new BigDecimal(strPayAmount);
		bgAmount = bgAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
		double payAmount = bgAmount.multiply(new BigDecimal(10))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		PreProcessInfo.UPayInfo mUPayInfo = (PreProcessInfo.UPayInfo) AppConfig
				.getConfig(PaySdk.gameId, "data_upay_info");
		// 判状态
		if (mUPayInfo == null) {
			return UPayErrors.ERR_NO_UPOINT_ACCOUNT;// 不存在U点账户
		}
		// The balance is checked before the status, so a frozen account with too little balance
		// reports insufficient balance. A zero balance fails even for a zero amount.
		if (mUPayInfo.balance.doubleValue() < payAmount || 
				mUPayInfo.balance.doubleValue() == 0) {
			return UPayErrors.ERR_INSUFFICIENT_BALANCE;// U点余额不足
		}
		if (mUPayInfo.status.equalsIgnoreCase("B")) {
			return UPayErrors.ERR_ACCOUNT_FROZEN;// 账户冻结
		}

		if (mUPayInfo.status.equalsIgnoreCase("A")) {
			return UPayErrors.STATUS_OK;// 账户状态正常
		}

		// Reached for any status other than A or B.
		return UPayErrors.ERR_ABNORMAL_STATUS;
	}

}
