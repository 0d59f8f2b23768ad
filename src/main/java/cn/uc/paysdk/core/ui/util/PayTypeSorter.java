/*
 * Orders pay type names for display by a score built from the server's SortFactor and locally
 * stored per-family payment counters, and records those counters after payments. sortPayTypes
 * scores each type through calcSortValue, which reads counters via readPayTypeCount and totals via
 * getSumCount, then sorts by score, highest first. recordPayment feeds the same UserDataStore keys
 * through incrementPayTypeCount and saves the last successful channel. The two sum caches are
 * static state shared by all callers and are refreshed only on the first item of each sort.
 */
package cn.uc.paysdk.core.ui.util;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.preprocess.SortFactor;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.model.ChannelCodes;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 支付方式排序：根据服务端下发的排序因子，结合本地记录的各支付方式支付次数、成功次数以及上次支付通道计算权重，并按权重排序。
 * <p/>
 * 订单支付后，记录该支付方式对应的次数。
 */

public class PayTypeSorter
{
    private static final String SORT_LOG_TAG = "CalculateSort";
    /**
     * UserDataStore key holding the channel code of the most recent successful payment;
     * recordPayment writes it and calcSortValue compares against it.
     */
    private static final String LAST_PAY_CTG_KEY = "last_pay_ctg";
    /**
     * Each family has a count key and a success key storing a decimal string; values go through
     * parseIntSafe, so a missing or malformed entry counts as 0.
     */
    private static final String SMS_COUNT_KEY = "sms_pay_count";
    private static final String SMS_SUCCESS_KEY = "sms_pay_success";
    private static final String ALIPAY_COUNT_KEY = "alipay_count";
    private static final String ALIPAY_SUCCESS_KEY = "alipay_success";
    private static final String BANK_COUNT_KEY = "bank_count";
    private static final String BANK_SUCCESS_KEY = "bank_success";
    private static final String WECHAT_COUNT_KEY = "wechat_count";
    private static final String WECHAT_SUCCESS_KEY = "wechat_success";
    private static final String UPAY_COUNT_KEY = "upay_count";
    private static final String UPAY_SUCCESS_KEY = "upay_success";
    private static final String CARDPAY_COUNT_KEY = "cardpay_count";
    private static final String CARDPAY_SUCCESS_KEY = "cardpay_success";
    private static final String QQ_COUNT_KEY = "qq_count";
    private static final String QQ_SUCCESS_KEY = "qq_success";

    /**
     * Maps a pay method name (column 0) to its count key (column COUNT_INDEX = 1) and success key
     * (column SUCCESS_INDEX = 2). Several methods share one pair, e.g. ALIPAY_207 and ALIPAY_211
     * both use the alipay keys, so their numbers add up together; only the first matching row is
     * used.
     */
    private static String[][] PAY_TYPE_COUNT_TABLE = {
            {PayMethod.ALIPAY_207.getName(), ALIPAY_COUNT_KEY, ALIPAY_SUCCESS_KEY},
            {PayMethod.ALIPAY_211.getName(), ALIPAY_COUNT_KEY, ALIPAY_SUCCESS_KEY},
            {PayMethod.ALIPAY_BANK.getName(), BANK_COUNT_KEY, BANK_SUCCESS_KEY},
            {PayMethod.BANK.getName(), BANK_COUNT_KEY, BANK_SUCCESS_KEY},
            {PayMethod.WECHAT.getName(), WECHAT_COUNT_KEY, WECHAT_SUCCESS_KEY},
            {PayMethod.NOW_WECHAT_SDK.getName(), WECHAT_COUNT_KEY, WECHAT_SUCCESS_KEY},
            {PayMethod.WECHAT_H5PAY.getName(), WECHAT_COUNT_KEY, WECHAT_SUCCESS_KEY},
            {PayMethod.SMS_UNIFY.getName(), SMS_COUNT_KEY, SMS_SUCCESS_KEY},
            {PayMethod.UPOINTER_PAY_102.getName(), UPAY_COUNT_KEY, UPAY_SUCCESS_KEY},
            {PayMethod.CARD_PAY_UNIFY.getName(), CARDPAY_COUNT_KEY, CARDPAY_SUCCESS_KEY},
            {PayMethod.QQ_H5PAY.getName(), QQ_COUNT_KEY, QQ_SUCCESS_KEY},
    };
    /**
     * One row per key pair, each listed once, so the totals in getSumCount count a shared key only
     * once. Its columns sit one to the left of PAY_TYPE_COUNT_TABLE's, hence index - 1 when
     * reading.
     */
    private static String[][] SUMMARY_KEY_TABLE = {
            {ALIPAY_COUNT_KEY, ALIPAY_SUCCESS_KEY},
            {BANK_COUNT_KEY, BANK_SUCCESS_KEY},
            {WECHAT_COUNT_KEY, WECHAT_SUCCESS_KEY},
            {SMS_COUNT_KEY, SMS_SUCCESS_KEY},
            {UPAY_COUNT_KEY, UPAY_SUCCESS_KEY},
            {CARDPAY_COUNT_KEY, CARDPAY_SUCCESS_KEY},
            {QQ_COUNT_KEY, QQ_SUCCESS_KEY}
    };

    /**
     * Column indexes into PAY_TYPE_COUNT_TABLE; callers of recordPayment pass one of them to
     * choose which counter to bump.
     */
    public static final int COUNT_INDEX = 1;
    public static final int SUCCESS_INDEX = 2;

    /**
     * Totals over SUMMARY_KEY_TABLE kept between calls; they are refreshed only when getSumCount
     * gets needUpdate.
     */
    private static int sumCountCache = 0;
    private static int sumSuccessCache = 0;

    /**
     * Returns the stored counter for paytype in the given column, or 0 when the name is in no row
     * or the stored value is not an integer.
     */
    private static int readPayTypeCount(Context context, int index, String paytype) {
        int value = 0;
        for (String[] strings : PAY_TYPE_COUNT_TABLE) {
            if (paytype.equals(strings[0])) {
                String count = UserDataStore.getValue(context, strings[index]);
                value = parseIntSafe(count);
                break;
            }
        }
        return value;
    }

    /**
     * With needUpdate, resets and re-sums the selected total from storage; otherwise returns the
     * cached value. Example: alipay_count "3", wechat_count "1" and the rest missing give
     * sumCountCache 4.
     */
    private static int getSumCount(Context context, int index, boolean needUpdate) {
        if (needUpdate) {
            if (index == COUNT_INDEX) {
                sumCountCache = 0;
            } else {
                sumSuccessCache = 0;
            }
            for (String[] strings : SUMMARY_KEY_TABLE) {
                // index 1 reads column 0 (count key), index 2 reads column 1 (success key).
                String count = UserDataStore.getValue(context, strings[index - 1]);
                if (index == COUNT_INDEX) {
                    sumCountCache += parseIntSafe(count);
                } else {
                    sumSuccessCache += parseIntSafe(count);
                }
            }
        }
        Logs.d(SORT_LOG_TAG, "mSumCountCache=" + sumCountCache + ";mSumSuccessCache=" + sumSuccessCache);
        return index == COUNT_INDEX ? sumCountCache : sumSuccessCache;
    }

    /**
     * Read-modify-write of one counter; a missing value starts from 0, so the first call stores
     * "1". A name in no row changes nothing.
     */
    private static void incrementPayTypeCount(Context context, int index, String paytype) {
        for (String[] strings : PAY_TYPE_COUNT_TABLE) {
            if (paytype.equals(strings[0])) {
                String count = UserDataStore.getValue(context, strings[index]);
                int temp = parseIntSafe(count);
                temp++;
                UserDataStore.putValue(context, strings[index], new StringBuilder().append("").append(temp).toString());
                break;
            }
        }
    }

    /**
     * Operator methods are folded into SMS_UNIFY and card methods into CARD_PAY_UNIFY before
     * counting, because those unified names are the ones with rows in the table.
     */
    public static void recordPayment(Context context, int index, String paytype) {
        String type = paytype;
        if (PayCtrlFilter.isOperatorMethod(PayMethod.findByName(type))) {
            type = PayMethod.SMS_UNIFY.getName();
        } else if (PayCtrlFilter.isCardMethod(PayMethod.findByName(type))) {
            type = PayMethod.CARD_PAY_UNIFY.getName();
        }
        if (index == SUCCESS_INDEX) {
            // The last-channel marker is written only for SUCCESS_INDEX, and from the channel of
            // the unmapped paytype.
            String payctgCode = ChannelCodes.channelOf(PayMethod.findByName(paytype));
            UserDataStore.putValue(context, LAST_PAY_CTG_KEY, payctgCode);
        }
        incrementPayTypeCount(context, index, type);
    }

    /**
     * Returns 0 when no AuthResponse is cached for the current game. Otherwise the score adds the
     * channel bonus, the last-pay bonus, the reduce bonus when isReduce, and the count and success
     * factors weighted by this type's share of the totals.
     */
    private static float calcSortValue(Context context, String paytype, boolean isReduce, boolean needUpdate) {
        float value = 0f;
        AuthResponse response = QueryStateCache.responseCache.get(PaySdk.gameId);
        if (response != null) {
            SortFactor factor = response.getPayConfig().getSortFactor();
            if (!TextUtils.isEmpty(factor.getChannelFactor())) {
                // ChannelFactor has the form "<channel>:<number>"; e.g. "A:0.5" adds 0.5 to every
                // type whose channel code is A.
                int index = factor.getChannelFactor().indexOf(":");
                String payctg = factor.getChannelFactor().substring(0, index).trim();
                String payctgCode = ChannelCodes.channelOf(PayMethod.findByName(paytype.trim()));
                if (payctg.equals(payctgCode)) {
                    String factor1 = factor.getChannelFactor().substring(index + 1);
                    value += parseFloatSafe(factor1);
                }
            }

            // Adds the last-pay factor when this type's channel matches the one saved on the last
            // successful payment.
            String lastpayctgClient = UserDataStore.getValue(context, LAST_PAY_CTG_KEY);
            String lastpayctgServer = ChannelCodes.channelOf(PayMethod.findByName(paytype));
            if (lastpayctgClient.equals(lastpayctgServer)) {
                value += factor.getLastPayFactor();
            }
            if (isReduce) {
                value += factor.getReduceFactor();
            }
            // Example: count 3 of a total 6 with a count factor of 4 adds 4 * 3 / 6 = 2. The count
            // > 0 check skips the term, and its division, for a type with no records.
            int count = readPayTypeCount(context, COUNT_INDEX, paytype);
            int countsum = getSumCount(context, COUNT_INDEX, needUpdate);
            if (count > 0) {
                value += (factor.getCountFactor() * count) / countsum;
            }
            int success = readPayTypeCount(context, SUCCESS_INDEX, paytype);
            int sumSucc = getSumCount(context, SUCCESS_INDEX, needUpdate);
            if (success > 0) {
                value += (factor.getSuccessFactor() * success) / sumSucc;
            }
            Logs.d(SORT_LOG_TAG, new StringBuilder().append("paytype =").append(paytype).append(";value = ").append(value).toString());
        }
        return value;
    }

    /**
     * Returns a new array ordered by score, highest first, or the input array itself when there is
     * no cached response, no sort factor, or fewer than two entries.
     */
    public static String[] sortPayTypes(Context context, String[] payTypeList) {
        AuthResponse response = QueryStateCache.responseCache.get(PaySdk.gameId);
        if (response != null && response.getPayConfig().getSortFactor() != null && payTypeList.length >= 2) {
            Logs.d(SORT_LOG_TAG, "sortPayTypes start");
            List<SortItem> mSortList = new ArrayList<SortItem>();
            // Only the first calcSortValue call re-reads the totals from storage; later items
            // reuse the cached sums, so every item in one sort is scored against the same totals.
            boolean needUpdate = true;
            for (String type : payTypeList) {
                boolean isReduce = ReduceInfo.hasDiscount(type, false);
                String paytype = type;
                // Operator methods are scored under SMS_UNIFY, where recordPayment keeps their
                // counters, but the original type name is what goes into the result.
                if (PayCtrlFilter.isOperatorMethod(PayMethod.findByName(type))) {
                    paytype = PayMethod.SMS_UNIFY.getName();
                }
                float value = calcSortValue(context, paytype, isReduce, needUpdate);
                needUpdate = false;
                mSortList.add(new SortItem(type, value));
            }
            // Descending by score; Collections.sort is stable, so types with equal scores keep
            // their input order.
            Collections.sort(mSortList, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareItems((SortItem) o, (SortItem) o1);
                }

                public int compareItems(SortItem o1, SortItem o2) {
                    return Float.compare(o2.getValue(), o1.getValue());
                }
            });
            String[] sortPayType = new String[payTypeList.length];
            for (int i = 0; i < sortPayType.length; i++) {
                sortPayType[i] = mSortList.get(i).getPayType();
            }
            payTypeList = sortPayType;
            Logs.d(SORT_LOG_TAG, "sortPayTypes end");
        }
        return payTypeList;
    }

    /**
     * Returns 0 for null, empty or non-numeric input instead of throwing.
     */
    public static int parseIntSafe(String str) {
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Returns 0.0f for null, empty or non-numeric input instead of throwing.
     */
    public static float parseFloatSafe(String str) {
        float ret = 0.0f;
        try {
            ret = Float.parseFloat(str);
        } catch (Exception ignored) {
        }
        return ret;
    }
}
