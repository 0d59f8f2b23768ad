/*
 * Turns the auth service's JSON reply into an AuthResponse and pushes parts of it into
 * process-wide state. parseAuth checks the status, accepts only two secure modes, and verifies an
 * RSA signature over status, secure_mode and rsp_data. It then hands rsp_data to
 * processResponseData and caches the finished response per game id in
 * QueryStateCache.responseCache. processResponseData sets menu links in MenuFactory, the contact,
 * channel list, client-notify flag, operator phone regexes and delivery method, and builds a
 * PayCategoryConfig from pay_cfg_info. Each category in that config is parsed by
 * parseCategoryDetail, which attaches card rules to category "3" and a CategoryRule to every other
 * category.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.model.ErrorCodeMapper;
import cn.uc.paysdk.core.order.category.CardInfo;
import cn.uc.paysdk.core.order.category.CardRule;
import cn.uc.paysdk.core.preprocess.CategoryRule;
import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.preprocess.SortFactor;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.store.ChannelListStore;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.data.menu.MenuFactory;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.crypto.RsaSigner;
import cn.uc.paysdk.framework.common.sign.ParamSignUtils;
import cn.uc.paysdk.framework.common.sign.QueryStringBuilder;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auth请求结果
 */
public class AuthResponse {
    private static final String TAG = "AuthResponse";

    /**
     * AuthService返回验证状态
     */
    private String authStatus;

    /**
     * AuthService返回证书类型
     */
    private String secureMode;

    /**
     * AuthService返回数据的签名结果
     */
    private String sign;

    /**
     * AuthService 返回业务数据解释出来的支付渠道签约信息
     */
    private String channelList;

    /**
     * 服务商通知（配置）
     */
    private boolean clientNotify;

    /**
     * 客服联系方式（默认为空）
     */
    private String contact;

    /**
     * Built only by processResponseData, and only after the -262 check passes. It has no setter,
     * so only this class assigns it, and it stays null when parsing stops before that point.
     */
    private PayCategoryConfig payConfig;

    /**
     * 发货方式
     */
    private String deliveryMethod = "1";

    /**
     * Holds the parsed pay configuration: category list, sort factor and recommendation rule. When
     * pay_cfg_info has several entries, each later entry overwrites the fields set by the one
     * before it.
     */
    public static class PayCategoryConfig{
        private List<PayCategory> payCategoryDetails;
        private SortFactor sortFactor;
        private JSONArray recommendRule;

        public List<PayCategory> getPayCategoryDetails(){
            return payCategoryDetails;
        }

        public void setPayCategoryDetails(List<PayCategory> payCategoryDetail){
            payCategoryDetails = payCategoryDetail;
        }

        public SortFactor getSortFactor(){
            return sortFactor;
        }

        public void setSortFactor(SortFactor payTypySortFactor){
            sortFactor = payTypySortFactor;
        }

        public JSONArray getRecommendRule(){
            return recommendRule;
        }
        
        public void setRecommendRule(JSONArray recommendRule){
            this.recommendRule = recommendRule;
        }

    }
    /**
     * Throws JSONException when a required key is absent: status, secure_mode, sign and rsp_data,
     * or error_code and error_msg on failure. Nothing is stored on auth until the signature has
     * been checked.
     */
    public static AuthResponse parseAuth(String gameId, String json) throws JSONException, SDKError {
        AuthResponse auth = new AuthResponse();
        //解析auth返回数据
        JSONObject rsp = new JSONObject(json);
        // status=ok
        String status = rsp.getString("status");
        // The status comparison ignores case, so "OK" passes. Any other value takes the error
        // branch, which caches error_msg in AuthService before throwing.
        if (rsp.getString("status") == null
                || (!status.equalsIgnoreCase("ok") )) {
            //返回状态不是成功
            String errorCode = rsp.getString("error_code");
            String errorMsg = rsp.getString("error_msg");
            // The mapped code becomes the SDKError code; the raw error_code string appears only in
            // the message text.
            int code = ErrorCodeMapper.mapErrorCode(errorCode);
            AuthService.setCachedErrorMsg(errorMsg);
            throw new SDKError("Auth Server return error. status is not ok.code: "
                    + errorCode + "; msg:" + rsp.getString("error_msg"),
                    code);
        }
        String secureMode = rsp.getString("secure_mode");
        // Only the mode in ParamSignUtils.DEFAULT_SECURE_MODE or "RSA_BIZ" is accepted, ignoring
        // case; anything else throws -260.
        if (!secureMode.equalsIgnoreCase(ParamSignUtils.DEFAULT_SECURE_MODE)
                && !secureMode.equalsIgnoreCase("RSA_BIZ")) {
            throw new SDKError("SDK not support " + secureMode + " secure mode.",
                    -260);
        }

        String sign = rsp.getString("sign");
        String rspData = rsp.getString("rsp_data");

        // verify sign
        Map<String, String> signDataMap = new HashMap<String, String>();
        signDataMap.put("status", status);
        signDataMap.put("secure_mode", secureMode);
        signDataMap.put("rsp_data", rspData);
        // The signed string is built from exactly these three fields, and sign itself is excluded.
        // Renaming a key here makes every valid reply fail verification.
        String signData = QueryStringBuilder.build(signDataMap);
        // Verified with the public key held in IShareVarsOperater. A mismatch logs an init error
        // under the global game id and throws -259 before any field of auth is set.
        boolean verifyPass = RsaSigner.verify(signData, sign, IShareVarsOperater.getPUBLIC_KEY());
        if (!verifyPass) {
            //验签错误
            Logger.markError("init", "init.auth_signature_error", IShareVarsOperater.getGAME_ID());
            throw new SDKError("Verify signature occur error,invalid data.",
                    -259);
        }

        //填充返回值
        auth.setAuthStatus(rsp.getString("status"));
        auth.setSecureMode(rsp.getString("secure_mode"));
        auth.setSign(rsp.getString("sign"));

        // 业务数据
        String data = rsp.getString("rsp_data");
        // Runs only after verification, so the menu links, stored contact, channel list and
        // regexes are updated only from signed data. Throws -261 for an empty body and -262 for an
        // empty pay_cfg_info.
        processResponseData(gameId, auth, data);

        //请求成功结果缓存起来
        synchronized (QueryStateCache.responseCache) {
            // Locks the shared map while it replaces this gameId's entry. A response is cached
            // only when the signature check and processResponseData both finished without
            // throwing.
            if(QueryStateCache.responseCache.containsKey(gameId)) {
                QueryStateCache.responseCache.remove(gameId);
            }

            QueryStateCache.responseCache.put(gameId, auth);
        }

        return auth;
    }

    /**
     * Mutates auth and static state (MenuFactory, UserDataStore, ChannelListStore, PhoneUtil) step
     * by step. A throw partway through leaves the earlier updates in place. Empty data throws -261
     * before anything changes.
     */
    public static void processResponseData(String gameId, AuthResponse auth, String data) throws JSONException, SDKError {
        if(TextUtils.isEmpty(data)) {
            throw new SDKError("Auth body is empty.", -261);
        }
        JSONObject authJson = new JSONObject(data);

        String brandId = authJson.optString("brand_id");
        // init runs before the links are replaced. optString yields "" for an absent key, so a
        // missing link clears the previous value.
        MenuFactory.init();
        MenuFactory.myVoucherLink = authJson.optString("my_voucher_link");
        MenuFactory.myRecordLink = authJson.optString("my_record_link");
        MenuFactory.feedbackLink = authJson.optString("feedback_link");

        Logger.logInfo(TAG, "processResponseData", authJson.toString());
        // Example: a voucher link L with brand_id 7 becomes L?brandId=7. An empty link stays
        // empty.
        if (!TextUtils.isEmpty(MenuFactory.myVoucherLink)) {
            MenuFactory.myVoucherLink = MenuFactory.myVoucherLink + "?brandId=" + brandId;
        }
        // Because the builder starts with "?", a record link L becomes
        // L?brandId=7&clientGameId=G&bizId=B, using the PaySdk statics for G and B.
        StringBuilder extraParams = new StringBuilder("?");
        if (!TextUtils.isEmpty(MenuFactory.myRecordLink)) {
            extraParams.append("brandId=" + brandId);
            extraParams.append("&clientGameId=" + PaySdk.gameId);
            extraParams.append("&bizId=" + PaySdk.bizId);
            MenuFactory.myRecordLink = MenuFactory.myRecordLink + extraParams.toString();
        }

        //处理支付配置信息
        String payConfigInfo = authJson.getString("pay_cfg_info");
        // getString above already throws JSONException when pay_cfg_info is missing. A value that
        // is present but empty throws -262.
        if(TextUtils.isEmpty(payConfigInfo)) {
            throw new SDKError("Auth pay type body is empty.", -262);
        }

        Logger.logInfo(TAG, "processResponseData", payConfigInfo);
        auth.payConfig = new PayCategoryConfig();
        String csContact = authJson.optString("cs_contact");
        // A JSON null arrives as the text "null" and is skipped. An absent key gives "", which is
        // still stored on auth and in UserDataStore.
        if (csContact != null && !csContact.equalsIgnoreCase("null")) {
            auth.setContact(csContact);
            UserDataStore.setCsContact(PaySdk.appContext, csContact);
        }

        // The channel list is kept as raw text on auth and also persisted; an absent key saves "".
        String channelList = authJson.optString("oper_channel");
        auth.setChannelList(channelList);
        //存到本地
        ChannelListStore.saveChannelList(PaySdk.appContext, channelList);
        parseClientNotify(authJson, auth);
        String phoneRegex = authJson.optString("phone_regex");
        if (!TextUtils.isEmpty(phoneRegex)) {
            // Every '/' is removed and each backslash is doubled, so the JSONObject parser keeps
            // the backslashes in the patterns. Example: the text \d becomes \\d, which parses back
            // to \d.
            phoneRegex = phoneRegex.replace("/", "");
            phoneRegex = phoneRegex.replace("\\", "\\\\");
            JSONObject obj = null;
            // A malformed regex object is only printed. The operator regexes keep their earlier
            // values and parsing continues. A key missing from the object passes "" to
            // setOperatorRegex.
            try {
                obj = new JSONObject(phoneRegex);
                String cmRegex = obj.optString("cm");
                String cuRegex = obj.optString("cu");
                String ctRegex = obj.optString("ct");
                PhoneUtil.setOperatorRegex(PhoneUtil.Operator.CHINA_MOBILE, cmRegex);
                PhoneUtil.setOperatorRegex(PhoneUtil.Operator.CHINA_UNICOM, cuRegex);
                PhoneUtil.setOperatorRegex(PhoneUtil.Operator.CHINA_TELECOM, ctRegex);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        String delivery_method = authJson.optString("delivery_method");
        // Replaces the default "1" even when delivery_method is absent, in which case the value
        // becomes "".
        auth.setDeliveryMethod(delivery_method);
        // Malformed pay config JSON is printed, not thrown. payConfig then keeps whatever was set
        // before the failure, which may be nothing.
        try {
            JSONArray paydata = new JSONArray(payConfigInfo);
            for (int i = 0; i < paydata.length(); i++) {
                JSONObject payCfg = paydata.getJSONObject(i);

                if (payCfg != null) {
                    JSONArray pay_ctg = payCfg.getJSONArray("pay_ctg");
                    List<String> categoryStrArray = new ArrayList<>();
                    // pay_ctg is an ordered list of category ids. The same order drives the detail
                    // list and the fallback in getPayRecommend.
                    for(int j = 0;j<pay_ctg.length();j++){
                        categoryStrArray.add(pay_ctg.getString(j));
                    }

                    auth.payConfig.setRecommendRule(getPayRecommend(categoryStrArray, payCfg));
                    JSONObject payCtgList = payCfg.getJSONObject("pay_ctg_list");
                    //解析payCtgDetail
                    List<PayCategory> payCategoryDetailList = new ArrayList<>();
                    int processType = 0;
                    for(String cat : categoryStrArray){

                        // Each id is looked up in pay_ctg_list. An id that fails to parse is
                        // skipped, so the detail list can be shorter than pay_ctg.
                        processType = processType | parseCategoryDetail(cat, processType, payCtgList, payCategoryDetailList);
                        
                    }
                    auth.payConfig.setPayCategoryDetails(payCategoryDetailList);
                    
                    // sort_factor is optional; when the key is missing, null is passed to
                    // SortFactor.fromJson.
                    JSONObject sort_factor = payCfg.optJSONObject("sort_factor");
                    SortFactor sortFactor = SortFactor.fromJson(sort_factor);
                    auth.payConfig.setSortFactor(sortFactor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When pay_recommend exists, it is returned and the finally block still logs "0", because
     * lastPayCtg has not been set yet. Otherwise the first pay_ctg id is logged ("0" for an empty
     * list) and null is returned.
     */
    private static JSONArray getPayRecommend(List<String> categoryStrArray, JSONObject payCfg) {
        String lastPayCtg = "0";
        try {
            if(payCfg.has("pay_recommend")) {
                return payCfg.getJSONArray("pay_recommend");
            }
            if(categoryStrArray.size() > 0) {
                lastPayCtg = categoryStrArray.get(0);
            }
            
        }catch(Throwable e) {
            Logs.d(TAG, e.getMessage());
        }finally {
            ActionLogUtils.logLastPay(lastPayCtg);
        }
            
        return null;
        
    }

    /**
     * Builds one PayCategory from pay_ctg_list[cat]: the trimmed id, the name, the values as
     * doubles and pay_type_list, then a rule. Any exception, such as a missing name or a
     * non-numeric value, drops the whole category, because adding it to the list is the last step.
     * Returns processType unchanged.
     */
    private static int parseCategoryDetail(String cat, int processType, JSONObject payCtgList, List<PayCategory> payCategoryDetailList) {
        try {
            JSONObject categroyDetail = payCtgList.getJSONObject(cat);
            PayCategory payCategory;

            if(cat.trim().equals("3")){
                payCategory = new PayCategory(cat.trim());
            }else {
                payCategory = new PayCategory(cat.trim());
            }
            payCategory.setCategoryId(cat.trim());
            payCategory.setName(categroyDetail.getString("name"));

            JSONArray valueArray = categroyDetail.getJSONArray("values");
            List<Double> valueList = new ArrayList<>();
            for (int k = 0; k < valueArray.length(); k++){
                valueList.add(valueArray.getDouble(k));
            }
            payCategory.setAmounts(valueList);

            JSONArray payTypeList = categroyDetail.getJSONArray("pay_type_list");
            List<String> payTypes = new ArrayList<>();
            for (int k = 0; k < payTypeList.length(); k++){
                payTypes.add(payTypeList.getString(k));
            }
            payCategory.setPayTypeList(payTypes);

            //解析支付类别参数规则
            JSONObject rule = categroyDetail.optJSONObject("rule");
            if (rule != null) {
                // Category "3", compared ignoring case, gets a CardRule keyed by pay type; every
                // other category gets a CategoryRule. Without a rule object, no rule is set.
                if(payCategory.getCategoryId().equalsIgnoreCase("3")) {
                    parseCardRule(rule, (PayCategory<CardRule>) payCategory);
                } else {
                    parsePayCategoryRule(rule, payCategory);
                }
            }
            payCategoryDetailList.add(payCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processType;
    }

    /**
     * For each pay type, reads rule[payType] into a CardInfo tagged with that type. Pay types
     * missing from rule are skipped, and a CardRule is set even when no card matched. This depends
     * on setPayTypeList having run first.
     */
    private static void parseCardRule(JSONObject rule, PayCategory<CardRule> payCategory) {
        if(rule != null && payCategory != null) {
            List<CardInfo> cardInfoList = new ArrayList<>();
            List<String> cardTypes = payCategory.getPayTypeList();
            for(String cardType:cardTypes) {
                JSONObject cardRule;
                try {
                    cardRule = rule.getJSONObject(cardType);
                    CardInfo cardInfo = CardInfo.fromJson(cardRule);
                    if (cardInfo != null) {
                        cardInfo.setCardType(cardType);
                        cardInfoList.add(cardInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CardRule cardRules = new CardRule();
            cardRules.setCardInfoList(cardInfoList);
            payCategory.setRule(cardRules);
        }
    }

    private static void parsePayCategoryRule(JSONObject rule, PayCategory payCategory) {
        if(rule != null && payCategory != null) {
            //解析支付类别参数规则
            CategoryRule mPayCategoryRule = new CategoryRule();

            //外界支付行为限制
            JSONArray selectTypeArray = rule.optJSONArray("select_type");
            // A missing or empty select_type leaves selectTypes unset. Non-integer entries become
            // 0 through optInt.
            if (selectTypeArray != null && selectTypeArray.length() > 0) {
                int[] selectTypes = new int[selectTypeArray.length()];
                for (int k = 0; k < selectTypeArray.length(); k++) {
                    selectTypes[k] = selectTypeArray.optInt(k);
                }
                mPayCategoryRule.setSelectTypes(selectTypes);
            }

            //限额
            Double amt = rule.optDouble("amt");
            // optDouble returns NaN when amt is missing or not a number, and that NaN is stored as
            // the amount.
            mPayCategoryRule.setAmount(amt);

            //校验运营商，过滤无效运营商
            JSONArray invalidOperatorsArray = rule.optJSONArray("invalid_operators");
            // A missing or empty invalid_operators leaves the field unset. Entries are read with
            // optString.
            if (invalidOperatorsArray != null && invalidOperatorsArray.length() > 0) {
                String[] invalidOperators = new String[invalidOperatorsArray.length()];
                for (int k = 0; k < invalidOperatorsArray.length(); k++) {
                    invalidOperators[k] = invalidOperatorsArray.optString(k);
                }
                mPayCategoryRule.setInvalidOperators(invalidOperators);
            }

            payCategory.setRule(mPayCategoryRule);
        }
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String status) {
        this.authStatus = status;
    }

    public String getSecureMode() {
        return secureMode;
    }

    public void setSecureMode(String secure_mode) {
        this.secureMode = secure_mode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getChannelList() {
        return channelList;
    }

    public void setChannelList(String channelList) {
        this.channelList = channelList;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public boolean isClientNotify() {
        return clientNotify;
    }

    public void setClientNotify(boolean clientNotify) {
        this.clientNotify = clientNotify;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public PayCategoryConfig getPayConfig() {
        return payConfig;
    }

    /**
     * Only "N", in any case, turns notification off. An absent key or any other value, including
     * "", turns it on. Example: "n" gives false and "Y" gives true.
     */
    private static void parseClientNotify(JSONObject authJson, AuthResponse auth) {
        try {
            String clientNotify = authJson.optString("client_notify");
            if (clientNotify.equalsIgnoreCase("N")) {
                auth.setClientNotify(false);
            } else {
                auth.setClientNotify(true);
            }
        } catch (Exception e) {
        }
    }
}
