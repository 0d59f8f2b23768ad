/*
 * Shared constants for operator SDK payments: operator ids, billing codes, numeric pay results,
 * third-party SDK class names and two-digit status strings, with toStatusCode mapping results to
 * those strings.
 */
package cn.uc.paysdk.core.order3;

/**
 * 运营商支付常用变量
 * 
 * 
 */
public class OperatorCodes {

	/* 运营商: CM(中国移动),CU(中国联通)，CT(中国电信)，CM_NJ(中国移动南京基地) */
	public static final String OPERATOR_CM = "CM";
	public static final String OPERATOR_CU = "CU";
	public static final String OPERATOR_CT = "CT";
	public static final String OPERATOR_CM_NJ = "CM_NJ";

	/* 计费点 */
	public static final String CHANNEL_CODE_990 = "990";
	public static final String CHANNEL_CODE_991 = "991";
	public static final String CHANNEL_CODE_992 = "992";
	public static final String CHANNEL_CODE_993 = "993";
	/* 支付结果 */
	public static final int PAY_RESULT_UNKNOWN = -1;
	/**
	 * Numeric values stored as pay_result by OperatorOrderDao.updateFinishTime and turned back
	 * into status strings by toStatusCode.
	 */
	public static final int PAY_RESULT_SUCCESS = 1;
	public static final int PAY_RESULT_FAIL = 0;
	public static final int PAY_RESULT_CANCEL = 2;

	/**
	 * Starts from STATUS_SUCCESS: 0 gives "01", 1 gives "00", 2 gives "03", and any other value,
	 * PAY_RESULT_UNKNOWN (-1) included, keeps "00".
	 */
	public static String toStatusCode(int payResult) {
		String ret = STATUS_SUCCESS;
		switch (payResult) {
		case PAY_RESULT_FAIL:
			ret = STATUS_FAIL;
			break;
		case PAY_RESULT_SUCCESS:
			ret = STATUS_SUCCESS;
			break;
		case PAY_RESULT_CANCEL:
			ret = STATUS_OTHER;
			break;
		}
		return ret;
	}

	/** 最大保留记录个数 */
	public static final int MAX_KEEP_RECORDS = 50;
	/** MM三方SDK完整类名 */
	public static final String SDK_CLASS_MM = "mm.purchasesdk.Purchase";
	/** CMGAME三方SDK完整类名 */
	public static final String SDK_CLASS_CMGAME = "cn.cmgame.billing.api.GameInterface";
	/** UNICOM三方SDK完整类名 */
	public static final String SDK_CLASS_UNICOM = "com.unicom.dcLoader.Utils";
	/* EGAME三方SDK完整类名 */
	public static final String SDK_CLASS_EGAME = "cn.egame.terminal.paysdk.EgamePayListener";
	/* 支付结果码 */
	public static final String STATUS_SUCCESS = "00";
	public static final String STATUS_FAIL = "01";
	public static final String STATUS_CANCEL = "02";
	public static final String STATUS_OTHER = "03";
}
