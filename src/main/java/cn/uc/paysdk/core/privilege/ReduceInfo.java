/*
 * Keeps the shared, static selection state for payment discounts: the reduce events, the voucher
 * list, and the combined privileges list shown for the current pay type. Each change is mirrored
 * into the PayParam cached for PaySdk.gameId, which holds the chosen reduce's amount and id, a map
 * of voucher id to value, and the summed voucher amount. machineSelect builds the default
 * selection for a pay type, and choosePrivilege, cancelSelect and adjustAfterDiscount change it
 * afterwards. computeDiscount reads both the checked flags and the PayParam to get the total
 * deduction, capped at the order amount. Picking a reduce unchecks the vouchers, and picking a
 * voucher unchecks the first reduce in the list.
 */
package cn.uc.paysdk.core.privilege;

import android.text.TextUtils;

import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 优惠
 */
public class ReduceInfo {
    private static final String TAG = "ReduceInfo";
    /**
     * Cap on how many vouchers the default rules pick, and on how many entries the PayParam
     * voucher map may hold before a stacking pick is refused.
     */
    public static final int MAX_SELECT_COUNT = 10;

    /** 立减活动 */
    private static List<ReduceEvent> reduceEvents = new ArrayList<ReduceEvent>();

    public static List<ReduceEvent> getReduceEvents() {
        return reduceEvents;
    }

    public static void setReduceEvents(List<ReduceEvent> es) {
        // Replacing the list also persists it through CardStatus, unlike addReduceEvent, which
        // only appends in memory.
        reduceEvents = es;
        saveReduceEvents();
    }

    /** 代金券列表 */
    public static List<Voucher> vouchers = new ArrayList<Voucher>();

    /** 优惠列表 */
    public static List<Privilege> privileges = new ArrayList<Privilege>();

    /** 立减优惠部分 */
    public static Long reduceTotal = 0L;

    /**
     * 从立减优惠中找到渠道对应的优惠
     *
     * @param payType
     * @return
     */
    public static Privilege findPrivilege(String payType) {
        // Returns null when the name matches no pay method or the method carries no privilege;
        // callers treat null as no reduce for this channel.
        PayMethod payMethod = PayMethod.findByName(payType);
        Privilege pr = null;
        if (payMethod != null) {
            pr = payMethod.getPrivilege();
        }
        return pr;
    }

    /**
     * 首次选择， 机选
     *
     * @param payType
     */
    public synchronized static void machineSelect(String payType) {
        //短信、运营商
        boolean selected = handleSelectSmsPay(payType);
        // SMS and operator channels get no discounts, so the full reset in handleSelectSmsPay is
        // the whole result.
        if (selected) {
            return;
        }
        // Start from an empty selection so checked flags left from a previous pay type are dropped
        // before choosing again.
        clearSelection();
        privileges.clear();

        Logger.logInfo(TAG, "machineSelect", "开始机选;");
        // The PayParam mirror is reset too, since applyVoucher and markSelected add onto whatever
        // is stored there.
        PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeAmount(null);
        PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeId(null);
        PayParamCache.getPayParam(PaySdk.gameId).setVoucherInfo(null);
        PayParamCache.getPayParam(PaySdk.gameId).setVoucherAmount(0d);
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "优惠", "machineSelect，清空立减：" + PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount());

        boolean selectedFlag = selectReduce(payType);

        // The channel's reduce wins over vouchers: vouchers are auto-picked only when this pay
        // type has no reduce; otherwise they are appended unchecked after the reduce that
        // markSelected put at index 0.
        if (!selectedFlag) {
            selectVouchers();
        } else {
            privileges.addAll(vouchers);
            Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelect", "sPrivileges.addAll(sVouchers);");
        }
    }

    /** 处理运营商、 短信等特殊渠道， 清空所有选择 */
    private static boolean handleSelectSmsPay(String payType) {
        boolean result = false;
        // Matching is by name string, so a null payType falls through and returns false.
        if (PayMethod.SMS_UNIFY.getName().equals(payType)
                || PayMethod.OPERATOR_CHINA_MOBILE.getName().equals(payType)
                || PayMethod.OPERATOR_CHINA_UNICOM.getName().equals(payType)
                || PayMethod.OPERATOR_CHINA_TELECOM.getName().equals(payType)) {
            result = true;
            clearSelection();
            privileges.clear();

            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeAmount(null);
            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeId(null);
            PayParamCache.getPayParam(PaySdk.gameId).setVoucherInfo(null);
            PayParamCache.getPayParam(PaySdk.gameId).setVoucherAmount(0d);
            Logger.logInfo("TAG_FOR_PREFERENTIAL", "优惠", "handleSelectSmsPay，清空立减：" + PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount());
        }

        return result;
    }

    private static void clearSelection() {
        for (ReduceEvent event : reduceEvents) {
            // Assumes every reduce event carries a non-null privilege.
            event.getPrivilege().setChecked(false);
        }

        for (Voucher voucher : vouchers) {
            voucher.setChecked(false);
        }

        for (Privilege pr : privileges) {
            pr.setChecked(false);
        }
    }

    /*
     * 从立减优惠中选选择
     */
    private static boolean selectReduce(String payType) {
        Privilege pr = findPrivilege(payType);
        boolean result = markSelected(pr);
        return result;
    }

    private static boolean markSelected(Privilege pr) {
        boolean result = false;
        if (pr != null) {
            pr.setChecked(true);
            result = true;

            // The guard keeps a reselected reduce from being listed twice; new entries go to the
            // front so the reduce leads the list.
            if (!privileges.contains(pr)) {
                privileges.add(0, pr);
            }

            // Stored as a string, e.g. value 3.0 becomes "3.0", which hasStoredReduce and
            // computeDiscount parse back.
            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeAmount(pr.getValue() + "");
            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeId(pr.getId());
            Logger.logInfo(TAG, "优惠", "选中立减;" + pr.getValue());
        }
        return result;
    }

    public static void cancelSelect(String payType) {
        boolean selected = handleSelectSmsPay(payType);
        if (selected) {
            return;
        }

        // Only the first reduce entry is removed; the break right after remove ends the loop, so
        // the list is not changed under a running iterator.
        if (!privileges.isEmpty()) {
            for (Privilege pr : privileges) {
                if (pr.getType() == Privilege.TYPE_REDUCE) {
                    privileges.remove(pr);
                    break;
                }
            }

            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeAmount(null);
            PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeId(null);

            boolean voucherExist = false;
            for (Voucher vou : vouchers) {
                if (vou.isChecked()) {
                    voucherExist = true;
                    break;
                }
            }
            // With no voucher checked, the channel's reduce is selected again; with vouchers
            // checked they keep priority, and the reduce goes back to the front unchecked so it is
            // still offered.
            if (!voucherExist) {
                selectReduce(payType);
            } else {
                PayMethod payMethod = PayMethod.findByName(payType);

                Privilege pr = payMethod.getPrivilege();
                if (pr != null) {
                    pr.setChecked(false);
                    privileges.add(0, pr);
                }
            }
        } else {
            // An empty list means nothing has been chosen yet, so the full default selection runs.
            machineSelect(payType);
        }
    }

    /** 机选代金券 */
    public static void selectVouchers() {
        // The list and the PayParam voucher totals are cleared first because applyVoucher
        // accumulates into them; afterwards the whole voucher list is appended, so unpicked
        // vouchers stay visible unchecked.
        privileges.clear();
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "sPrivileges.clear();");

        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        payParam.setVoucherInfo(null);
        payParam.setVoucherAmount(0d);
        List<Voucher> pickVouchers = pickVouchers(payParam);
        for (Voucher voucher : pickVouchers) {
            applyVoucher(voucher);
        }

        privileges.addAll(vouchers);
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "sPrivileges.addAll(sVouchers);");
    }

    /**
     * 使用默认规则选择代金券（选中代金券不超过订单金额；不超过10张）
     *
     * @param payParam
     * @return
     */
    private static List<Voucher> pickVouchers(PayParam payParam) {
        // Walks the vouchers in list order and skips unavailable ones. The limit is tested before
        // each add, so the last voucher taken may push the sum past the order amount: for an order
        // of 10 with vouchers 6 and 6, both are taken, because 6 < 10 before the second is added.
        // A non-stacking voucher is taken only when it is first in the list, and then the walk
        // stops.
        List<Voucher> vouchers2 = new ArrayList<Voucher>();
        for (int i = 0; i < vouchers.size(); i++) {
            boolean overLimit = isLimitReached(vouchers2, payParam.getOrderAmount());
            if (overLimit) {
                break;
            }

            Voucher voucher = vouchers.get(i);
            if (voucher.isAvailable()) {
                // Null or any value other than FLAG_YES counts as non-stacking.
                if (!Voucher.FLAG_YES.equals(voucher.getSuperposition())) {
                    if (i == 0) {
                        vouchers2.add(voucher);
                        break;
                    }
                } else {
                    vouchers2.add(voucher);
                }

            }
        }
        return vouchers2;
    }

    /** 是否已经超过支撑限制 */
    private static boolean isOverLimit(PayParam payParam) {
        //已选金额
        double overSel = payParam.getVoucherAmount();
        //原订单 金额
        String originAmount = payParam.getOrderAmount();
        // Unlike isLimitReached, this checks the live PayParam state. It is true once the stored
        // voucher amount reaches the order amount (order "20" with 20.0 selected) or once the
        // voucher map already holds MAX_SELECT_COUNT entries. The order amount must parse as a
        // double.
        boolean overLimit = false;
        if ((overLimit = Double.parseDouble(originAmount) <= overSel)) {
            Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "选中超过总金额了");
        } else {
            Map<String, Double> voucherInfo = payParam.getVoucherInfo();
            if ((overLimit = (voucherInfo != null && voucherInfo.size() >= MAX_SELECT_COUNT))) {
                Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "选中超过十个了");
            }
        }
        return overLimit;
    }

    /** 是否已经超过支撑限制 */
    private static boolean isLimitReached(List<Voucher> selectedVs, String orderAmount) {
        // Sums a candidate list rather than the PayParam, so pickVouchers can test a selection
        // without applying it.
        boolean overLimit = false;
        //已选金额
        BigDecimal overSel = new BigDecimal(0);
        for (Voucher voucher : selectedVs) {
            overSel = overSel.add(new BigDecimal(voucher.getValue()));
        }

        if ((overLimit = (Double.parseDouble(orderAmount) <= overSel.doubleValue()))) {
            Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "选中超过总金额了");
        } else if ((overLimit = (selectedVs.size() >= MAX_SELECT_COUNT))) {
            Logger.logInfo("TAG_FOR_PREFERENTIAL", "machineSelectVoucher", "选中超过十个了");
        }

        return overLimit;
    }

    /** 选中代金券并累加代金券金额 */
    private static void applyVoucher(Voucher voucher) {
        //选中代金券
        voucher.setChecked(true);

        // A null map is created on first use. The map is keyed by voucher id, so applying the same
        // voucher twice keeps one entry while its value is added to the amount again.
        Map<String, Double> voucherInfo = PayParamCache.getPayParam(PaySdk.gameId).getVoucherInfo();
        if (voucherInfo == null) {
            voucherInfo = new HashMap<String, Double>();
        }
        voucherInfo.put(voucher.getId(), voucher.getValue());
        PayParamCache.getPayParam(PaySdk.gameId).setVoucherInfo(voucherInfo);

        double voucherAmount = PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount();
        // Only the voucher value is rounded to two decimals before adding; e.g. stored 5.0 plus
        // value 2.125 gives 5.0 + 2.13 = 7.13.
        voucherAmount = new BigDecimal(voucherAmount).add(new BigDecimal(voucher.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
        PayParamCache.getPayParam(PaySdk.gameId).setVoucherAmount(voucherAmount);
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "优惠", "选中代金券，代金券变为：" + PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount());
    }

    public static boolean hasDiscount(String paytype, boolean needLog) {
        // The discount is computed against the cached order amount for this pay type; any positive
        // result, even 0.01, counts.
        String discount = computeDiscount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), paytype);
        return Double.parseDouble(discount) > 0;
    }

    public static boolean hasDiscountFor(List<PayMethod> methods) {
        boolean result = false;
        // Stops at the first method with a discount; a null or empty list gives false.
        if (methods != null) {
            for (PayMethod payMethod : methods) {
                result = hasDiscount(payMethod.getName(), false);
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    public static String computeDiscount(String originAmount, String paytype) {
        // The total deduction is the stored voucher amount plus a reduce. With a pay type, the
        // reduce counts only if that channel's privilege is checked; with an empty or null pay
        // type, the stored PrivilegeAmount string is used instead.
        double voucherAmount = PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount();
        BigDecimal dc = new BigDecimal(voucherAmount);
        if (!TextUtils.isEmpty(paytype)) {
            Privilege reduPrivilege = findPrivilege(paytype);
            if (reduPrivilege != null && reduPrivilege.isChecked()) {
                dc = dc.add(new BigDecimal(reduPrivilege.getValue()));
            }
        } else {
            String amount = PayParamCache.getPayParam(PaySdk.gameId).getPrivilegeAmount();
            if (!TextUtils.isEmpty(amount)) {
                dc = dc.add(new BigDecimal(Double.parseDouble(amount)));
            }
        }

        //判断是否超过最高抵扣金额
        if (dc.subtract(new BigDecimal(Double.parseDouble(originAmount))).doubleValue() > 0) {
            // Capped at the order amount: vouchers 5 plus a checked reduce 3 on order "6" gives 8,
            // which is capped to 6 and returned with two decimals, rounded half up, as "6.00".
            dc = new BigDecimal(originAmount);
        }

        return dc.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 已选中的优惠 */
    public static List<Privilege> getSelectedPrivileges() {
        // Keeps list order, so a reduce placed at index 0 comes first; choosePrivilege reads
        // element 0 of this result.
        List<Privilege> results = new ArrayList<Privilege>();
        for (Privilege pr : privileges) {
            if (pr.isChecked()) {
                results.add(pr);
            }
        }

        return results;
    }

    /*
     * 查询可用的优惠
     * */
    public static List<Privilege> getAvailablePrivileges() {
        // Availability depends on the type: always true for a base Privilege, and status and
        // minimum order checks for a Voucher.
        List<Privilege> results = new ArrayList<Privilege>();
        for (Privilege pr : privileges) {
            if (pr.isAvailable()) {
                results.add(pr);
            }
        }
        return results;
    }


    /**
     * 选中优惠
     *
     * @param pr
     * @return
     */
    public static boolean choosePrivilege(Privilege pr) {
        // Any privilege whose type is not TYPE_REDUCE must be a Voucher, since it is cast below.
        if (pr.getType() == Privilege.TYPE_REDUCE) {
            markSelected(pr);
            unselectAllVouchers();//反选
        } else {
            // Scans every entry for a checked reduce; the loop does not break, but the result is
            // the same.
            boolean reduSelected = false;
            for(Privilege privilege: privileges) {
                if(privilege.getType() == Privilege.TYPE_REDUCE && privilege.isChecked()) {
                    reduSelected = true;
                }
            }
            //已选优惠列表
            List<Privilege> selPrivileges = getSelectedPrivileges();
            //优惠超过全部的情况
            if (!selPrivileges.isEmpty()) {
                // The stacking limit applies only when the first selected item is a voucher, both
                // it and the new voucher are FLAG_YES, and no reduce is checked. In that case a
                // full PayParam (amount reached or ten entries) makes the call return false
                // without changing anything.
                Privilege privil0 = selPrivileges.get(0);
                if ((privil0 instanceof Voucher) && Voucher.FLAG_YES.equals(((Voucher) pr).getSuperposition())
                        && Voucher.FLAG_YES.equals(((Voucher) privil0).getSuperposition())) {
                    if (!reduSelected) {
                        //已选金额大于订单金额
                        if (isOverLimit(PayParamCache.getPayParam(PaySdk.gameId))) {
                            return false;
                        }
                    }
                }
            }
            // Apply first, then uncheck the first reduce. A non-stacking pick unchecks every other
            // voucher, while a stacking pick unchecks only those flagged FLAG_NO.
            applyVoucher((Voucher) pr);
            selectFirstReduce();

            if (!Voucher.FLAG_YES.equals(((Voucher) pr).getSuperposition())) {
                unselectOthers(pr.getId());
            } else {
                unselectNoSuperposition();
            }
        }

        return true;
    }

    private static void unselectNoSuperposition() {
        for (Privilege privilege : privileges) {
            // Only an explicit FLAG_NO matches, so a voucher with a null flag stays checked.
            if (privilege.getType() == Privilege.TYPE_VOUCHER && Voucher.FLAG_NO.equals(((Voucher)privilege).getSuperposition())) {
                unselectPrivilege(privilege);
            }
        }
    }

    private static void unselectOthers(String selectId) {
        for (Privilege privilege : privileges) {
            // Compares ids, so every voucher with a different id is passed on, including unchecked
            // ones, which unselectPrivilege ignores.
            if (privilege.getType() == Privilege.TYPE_VOUCHER && !selectId.equals(privilege.getId())) {
                unselectPrivilege(privilege);
            }
        }
    }

    /** 取消第一个立减的选中 */
    private static void selectFirstReduce() {
        // Unchecks the first reduce entry only; with the reduce at index 0, that is the channel's
        // reduce.
        for (Privilege privilege : privileges) {
            if (privilege.getType() == Privilege.TYPE_REDUCE) {
                unselectPrivilege(privilege);
                break;
            }
        }
    }

    private static void unselectAllVouchers() {
        for (Privilege privilege : privileges) {
            if (privilege.getType() == Privilege.TYPE_VOUCHER) {
                unselectPrivilege(privilege);
            }
        }
    }

    /**
     * 调整选中列表
     * @param pr
     * @return true: 已处理
     */
    public static boolean adjustAfterDiscount(Privilege pr) {
        // Returns false for a reduce so the caller handles it. For a voucher, it unchecks it and
        // then recomputes the discount with a null pay type, which reads the stored
        // PrivilegeAmount. If that discount is zero or less, it checks the first reduce in the
        // list.
        boolean handled = true;
        if (pr.getType() == Privilege.TYPE_REDUCE) {
            handled = false;
        } else {
            unselectPrivilege(pr);
            String discount = computeDiscount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), null);
            if (!TextUtils.isEmpty(discount)) {
                double orderDiscount = Double.parseDouble(discount);
                //没有优惠时，选中第一个立减
                if (orderDiscount <= 0) {
                    for (Privilege privilege : privileges) {
                        if (privilege.getType() == Privilege.TYPE_REDUCE) {
                            markSelected(privilege);
                            break;
                        }
                    }
                }
            }
        }

        return handled;
    }

    private static void unselectPrivilege(Privilege privilege) {
        // Only checked entries are undone, so the sweeping loops above can pass unchecked items
        // without subtracting amounts twice.
        if (privilege.isChecked()) {
            privilege.setChecked(false);
            if (privilege.getType() == Privilege.TYPE_REDUCE) {
                PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeAmount(null);
                PayParamCache.getPayParam(PaySdk.gameId).setPrivilegeId(null);
            } else {
                Map<String, Double> voucherInfo = PayParamCache.getPayParam(PaySdk.gameId).getVoucherInfo();
                if (voucherInfo != null && !voucherInfo.isEmpty()) {
                    voucherInfo.remove(privilege.getId());

                    double voucherAmount = PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount();
                    // The voucher's raw value is subtracted and the result rounded to two
                    // decimals, e.g. 7.5 minus 2.25 stores 5.25.
                    voucherAmount = new BigDecimal(voucherAmount).subtract(new BigDecimal(privilege.getValue())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    PayParamCache.getPayParam(PaySdk.gameId).setVoucherAmount(voucherAmount);
                }
            }
        }
    }

    public synchronized static boolean hasSelectedAmount() {
        // Looks only at the voucher amount; a checked reduce alone gives false.
        double voucherAmount = PayParamCache.getPayParam(PaySdk.gameId).getVoucherAmount();

        boolean result = voucherAmount > 0;
        return result;
    }

    /**
     * 是否存在以前的立减
     *
     * @return
     */
    public synchronized static boolean hasStoredReduce() {
        // A null or empty stored amount counts as 0; a non-numeric string throws
        // NumberFormatException.
        String amountS = PayParamCache.getPayParam(PaySdk.gameId).getPrivilegeAmount();
        double amount = 0;
        if (!TextUtils.isEmpty(amountS)) {
            amount = Double.parseDouble(amountS);
        }

        Logger.logInfo(TAG, "machineSelect", "读取立减：" + amountS);
        boolean result = amount > 0;
        return result;
    }

    public static void saveReduceEvents() {
        CardStatus.save(reduceEvents);
    }

    public static void clearReduceEvents() {
        // The null check covers a list set to null through setReduceEvents; CardStatus.clear runs
        // either way.
        if(reduceEvents != null) {
            reduceEvents.clear();
        }

        CardStatus.clear();
    }

    public static void clearAll() {
        // Empties only the events and vouchers; privileges and the PayParam mirror are left as
        // they are.
        clearReduceEvents();
        if(vouchers != null) {
            vouchers.clear();
        }
    }

    public static void addReduceEvent(ReduceEvent e) {
        // Appends in memory only; nothing is saved until saveReduceEvents or setReduceEvents runs.
        if (reduceEvents == null) {
            reduceEvents = new ArrayList<ReduceEvent>();
        }

        reduceEvents.add(e);
    }

    /**
     * 过滤掉不适用的优惠
     *
     * @param mPayType
     */
    public static List<ReduceEvent> filterEvents(String mPayType) {
        // Returns null, not an empty list, for the three operator methods. Otherwise an event
        // passes if its mainPays is empty or contains the method's parent category id as a
        // substring. For an unknown pay type the search string is empty, which every string
        // contains, so all events pass.
        PayMethod payMethod = PayMethod.findByName(mPayType);
        String searchPay = "";
        if (payMethod != null) {
            searchPay = payMethod.getParent().getCategoryId();
        }

        List<ReduceEvent> events = null;
        if (PayMethod.OPERATOR_CHINA_MOBILE.equals(payMethod)
                || PayMethod.OPERATOR_CHINA_TELECOM.equals(payMethod)
                || PayMethod.OPERATOR_CHINA_UNICOM.equals(payMethod)) {
        } else {
            events = new ArrayList<ReduceEvent>();
            for (ReduceEvent event : reduceEvents) {
                if (TextUtils.isEmpty(event.getMainPays())) {
                    events.add(event);
                } else if (event.getMainPays() != null && event.getMainPays().contains(searchPay)) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    public static BigDecimal totalVoucherAmount() {
        // Sums what the default rules would pick without checking or storing anything, so the
        // figure can exceed the order amount just as pickVouchers can.
        List<Voucher> pickVouchers = pickVouchers(PayParamCache.getPayParam(PaySdk.gameId));
        BigDecimal total = new BigDecimal(0);
        for (Voucher v : pickVouchers) {
            total = total.add(new BigDecimal(v.getValue()));
        }

        return total;
    }
}
