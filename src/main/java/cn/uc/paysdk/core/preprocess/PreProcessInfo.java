/*
 * Holds the data returned for the pay process: a timestamp, bank cards, pay-account info, ads, H5
 * pay info and sign info. parse fills only the timestamp from JSON. The other fields stay null
 * until their setters are called, and the nested classes each build their own part from a JSON
 * object.
 */
package cn.uc.paysdk.core.preprocess;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.AlipaySignInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理流程封装
 */

public class PreProcessInfo {

    public static final String BANKCARD_INFO_KEY = "bankcard_info";
    public static final String H5_PAY_INFO_KEY = "h5_pay_info";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String REDUCE_INFO_KEY = "reduce_info";
    public static final String VOUCHER_INFO_KEY = "voucher_info";

    private String timestamp;

    private List<BankCardInfo> bankCards;

    private UPayInfo uPayInfo;

    private List<AdInfo> adsInfo;

    private H5PayInfo h5PayInfo;

    private AlipaySignInfo payInfo = null;

    /**
     * A missing timestamp key throws JSONException, which is caught here, so the object is still
     * returned with a null timestamp. A null json argument throws NullPointerException, which is
     * not caught.
     */
    public static PreProcessInfo parse(JSONObject json) {
        PreProcessInfo info = new PreProcessInfo();
        try {
            info.setTimestamp(json.getString(TIMESTAMP_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public UPayInfo getUPayInfo() {
        return uPayInfo;
    }

    public void setUPayInfo(UPayInfo uPayInfo) {
        this.uPayInfo = uPayInfo;
    }

    public List<BankCardInfo> getBankCards() {
        return bankCards;
    }

    public void setBankCards(List<BankCardInfo> bandCardInfo) {
        this.bankCards = bandCardInfo;
    }

    public H5PayInfo getH5PayInfo() {
        return h5PayInfo;
    }

    public void setH5PayInfo(H5PayInfo h5PayInfo) {
        this.h5PayInfo = h5PayInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timeStamp) {
        this.timestamp = timeStamp;
    }

    public List<AdInfo> getAdsInfo() {
        return adsInfo;
    }

    public void setAdsInfo(List<AdInfo> adsInfo) {
        this.adsInfo = adsInfo;
    }

    /**
     * H5支付信息
     */
    public static class H5PayInfo {
        private static final String RESULT_KEY = "result";
        private static final String ORDER_ID_KEY = "order_id";
        private static final String USER_ID_KEY = "user_id";
        private static final String PRD_NAME_KEY = "prd_name";
        private static final String ORDER_AMT_KEY = "order_amt";
        private static final String NOTIFY_URL_KEY = "notify_url";
        private static final String ATTACH_INFO_KEY = "attach_info";

        public String result;
        public String orderId;
        public String userId;
        public String prdName;
        public String orderAmount;
        public String notifyUrl;
        public String attachInfo;

        /**
         * Returns null for null input. Only "result" is required, since getString throws when the
         * key is absent. The other keys use optString, which gives "" when missing.
         */
        public static H5PayInfo parse(JSONObject json) throws JSONException {
            if (json == null) {
                return null;
            }
            H5PayInfo info = new H5PayInfo();
            info.result = json.getString(RESULT_KEY);
            info.orderId = json.optString(ORDER_ID_KEY);
            info.userId = json.optString(USER_ID_KEY);
            info.prdName = json.optString(PRD_NAME_KEY);
            info.orderAmount = json.optString(ORDER_AMT_KEY);
            info.notifyUrl = json.optString(NOTIFY_URL_KEY);
            info.attachInfo = json.optString(ATTACH_INFO_KEY);

            return info;
        }

    }

    /**
     * 支付帐户信息
     */
    public static class UPayInfo implements Parcelable {
        private static final String BALANCE_KEY = "balance";
        private static final String STATUS_KEY = "status";
        public Double balance;
        public String status;

        /**
         * Reads the balance and then the status, in the same order writeToParcel writes them.
         * Changing one order without the other mixes up the fields.
         */
        public UPayInfo(Parcel in) {
            this.balance = in.readDouble();
            this.status = in.readString();
        }

        /**
         * Defaults used when no data is parsed: zero balance and status "B".
         */
        public UPayInfo() {
            balance = 0.0d;
            status = "B";
        }

        /**
         * Balance is read as a string and converted, so "12.50" becomes 12.5. A non-numeric value
         * throws NumberFormatException, which is unchecked and not declared in the throws clause.
         */
        public static UPayInfo parse(JSONObject json) throws JSONException {
            if (json == null) {
                return null;
            }
            UPayInfo info = new UPayInfo();
            info.balance = Double.parseDouble(json.getString(BALANCE_KEY));
            info.status = json.getString(STATUS_KEY);
            return info;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written to the parcel, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.balance);
            dest.writeString(this.status);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild instances. It delegates to the Parcel
         * constructor.
         */
        public static final Creator<UPayInfo> CREATOR = new Creator<UPayInfo>() {
            @Override
            public UPayInfo createFromParcel(Parcel source) {
                return new UPayInfo(source);
            }

            @Override
            public UPayInfo[] newArray(int size) {
                return new UPayInfo[size];
            }
        };

    }

    /**
     * 银行卡信息
     */
    public static class BankCardInfo {
        private static final String BIND_ID_KEY = "bind_id";
        private static final String LAST_NO_KEY = "last_no";
        private static final String BANK_NAME_KEY = "bank_name";
        private static final String CARD_TYPE_KEY = "card_type";
        private static final String PHONE_KEY = "phone";

        public String bindId;
        public String lastNo;
        public String bankName;
        public String cardType;
        public String phone;

        /**
         * bind_id, last_no and bank_name are required and throw JSONException if absent. card_type
         * and phone default to "" when missing. A null json returns null.
         */
        public static BankCardInfo parse(JSONObject json) throws JSONException {
            if (json == null) {
                return null;
            }
            BankCardInfo info = new BankCardInfo();
            info.bindId = json.getString(BIND_ID_KEY);
            info.lastNo = json.getString(LAST_NO_KEY);
            info.bankName = json.getString(BANK_NAME_KEY);
            info.cardType = json.optString(CARD_TYPE_KEY);
            info.phone = json.optString(PHONE_KEY);
            return info;
        }
    }

}
