package cn.uc.paysdk.core.paytype.bankcard.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.paysdk.core.preprocess.JsonResult;
import cn.uc.paysdk.core.preprocess.PreProcessInfo;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * One bound bank card, plus the process-wide list of the user's bound cards.
 */
public class BankCardInfo {
	private static final String TAG = "BankCardInfo";
	private static final String BANKCARD_INFO = "bankcard_info";

	/** The user's bound cards (filled by the pre-pay reply or the bankquick.query reply). */
	public static List<BankCardInfo> cardList = new ArrayList<BankCardInfo>();

	/** False while the card query runs, true once its reply is parsed. */
	public static boolean loaded = false;

	private String bankName;
	private String bindId;
	private String lastNo;
	private String cardType;
	private String phone;

	/**
	 * Fills cardList from the bankquick.query reply; rsp_data is the card array, or an object
	 * holding it under "bankcard_info".
	 */
	public static void parse(String resultData) {
		try {
			JsonResult result = new JsonResult(resultData);
			if (result.isSuccess() && result.getData() != null) {
				String data = result.getData().toString().trim();
				JSONArray array = data.startsWith("[") ? new JSONArray(data)
						: new JSONObject(data).optJSONArray(BANKCARD_INFO);
				List<BankCardInfo> cards = new ArrayList<BankCardInfo>();
				for (int i = 0; array != null && i < array.length(); i++) {
					PreProcessInfo.BankCardInfo item = PreProcessInfo.BankCardInfo.parse(array.getJSONObject(i));
					BankCardInfo card = new BankCardInfo();
					card.setBankName(item.bankName);
					card.setBindId(item.bindId);
					card.setLastNo(item.lastNo);
					card.setCardType(item.cardType);
					card.setPhone(item.phone);
					cards.add(card);
				}
				cardList.clear();
				cardList.addAll(cards);
			}
		} catch (Exception e) {
			Logs.w(TAG, "parse bank card info failed: " + e);
		}
		loaded = true;
	}

	public static void clear() {
		cardList.clear();
		loaded = false;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getLastNo() {
		return lastNo;
	}

	public void setLastNo(String lastNo) {
		this.lastNo = lastNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
