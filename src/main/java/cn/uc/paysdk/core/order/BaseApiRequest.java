/*
 * Builds, signs and posts one gateway request for a subclass, then hands the raw reply back to
 * that subclass. requestQuery and requestOrder run the same sequence. First the subclass's
 * prepareParams fills its own fields, then addCommonParams adds form fields plus device and
 * session values. sendRequest then serializes params into req_data, signs the form, posts it with
 * DNS fallback and logs timing and the DNS outcome. params and formParams are instance state
 * filled across these calls, so each step relies on the earlier ones having run on the same
 * object; buildRequestBody's return value becomes the result.
 */
package cn.uc.paysdk.core.order;

import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.channel.AliPayChannel;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.crypto.RsaSigner;
import cn.uc.paysdk.framework.common.dns.DnsLog;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.common.http.HttpPoster;
import cn.uc.paysdk.framework.common.sign.ParamSignUtils;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply prepareParams and buildRequestBody, and the public request methods fix the
 * order in which they run.
 */
public abstract class BaseApiRequest implements PayRequestService {

    private static final String TAG = "CommonAPIService";

    /**
     * Stays -1 unless a subclass sets it; only the value 65673 makes addCommonParams forward a
     * bind_id from extras.
     */
    protected int bizCode = -1;

    /**
     * With the default -1 every bit is set, so -1 & 0x10 gives 16 and addRealNameParams adds its
     * Alipay fields unless a subclass clears that bit.
     */
    protected int flags = -1;

    protected String serviceName;

    /**
     * May stay null; addCommonParams checks for null before reading bind_id from it.
     */
    protected Bundle extras;

    /**
     * JSON body fields, serialized whole into the req_data form field when sendRequest starts, so
     * anything put after that point is not sent.
     */
    protected JSONObject params;

    /**
     * Outer form fields posted to the gateway; sendRequest adds req_data and then sign to this
     * same map.
     */
    protected HashMap<String, String> formParams;

    protected String responseBody;

    private String serviceId;

    /**
     * 请求网关的路径
     */
    protected String url = PaySdk.gatewayUrl;

    /**
     * Both containers start empty so subclasses can write into them from prepareParams.
     */
    public BaseApiRequest() {
        this.params = new JSONObject();
        this.formParams = new HashMap<String, String>();
    }

    /**
     * 设定SERVICE ID
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 获取设定的SERVICE ID
     */
    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * 获取业务代码
     */
    public int getBizCode() {
        return bizCode;
    }

    protected abstract String buildRequestBody(String gameID) throws JSONException, SDKError;

    /**
     * Must run after params and formParams are filled. The signature is computed over the form
     * fields including req_data and only then added as sign, so req_data has to be in place first.
     */
    protected String sendRequest(String gameID) throws SDKError, NullPointerException, ClientProtocolException, JSONException,
            IOException, IllegalStateException {

        String reqData = params.toString();
        String sign;

        // Logs the params with sid and st removed, via redactedRequestData.
        Logger.logInfo(getClass().getSimpleName(), "requestServer", "req: " + url + "para" + redactedRequestData());

        formParams.put("req_data", reqData);
        String signData = ParamSignUtils.buildSignData(formParams, null, false);
        // The signature covers every form field put so far, req_data included, but not sign
        // itself, which is added next.
        sign = RsaSigner.sign(signData, IShareVarsOperater.getPRIVATE_KEY());
        formParams.put("sign", sign);
        HttpPoster connection = new HttpPoster(IShareVarsOperater.getGlobalContext());

        // Maps each DNS/HTTP event id to an action name and logs it with the url, ip, whether DNS
        // was used and the reason; an id the switch does not list keeps net_start_req.
        connection.setListener(new HttpPoster.ResponseListener() {
            @Override
            public void onRequestEvent(int eventId, String requestUrl, String ip, boolean usedns, String reason) {
                StringBuilder requestEventDetail = new StringBuilder();
                requestEventDetail.append("url=");
                requestEventDetail.append(requestUrl).append("&");
                requestEventDetail.append("ip=").append(ip).append("&");
                requestEventDetail.append("userdns=").append(usedns).append("&");
                requestEventDetail.append("reason=").append(reason);
                String action = "net_start_req";
                switch (eventId) {
                    case 0:
                        action = "net_start_req";
                        break;
                    case 2:
                        action = "net_start_use_cache_ip";
                        break;
                    case 6:
                        action = "net_use_cache_ip_fail";
                        break;
                    case 4:
                        action = "net_use_cache_ip_suc";
                        break;
                    case 7:
                        action = "net_use_houyi_ip_fail";
                        break;
                    case 5:
                        action = "net_use_houyi_ip_suc";
                        break;
                    case 8:
                        action = "net_get_dns_fail";
                        break;
                    case 3:
                        action = "net_suc";
                        break;
                    case 1:
                        action = "net_fail";
                        break;

                }
                Logs.logDeferred(TAG, action, requestEventDetail.toString(), PaySdk.gameId);
                DebugLog.log("HTTPDNS_API",
                        "action=" + action + ",detail:" + requestEventDetail.toString());
            }
        });
        long requestStartTime = System.currentTimeMillis();

        DnsLog ucdnsLog = new DnsLog();
        // DnsLog collects the DNS outcome during the post and is read right after to mark ucdns
        // success or failure.
        byte[] content = connection.postWithDnsFallback(url, formParams, ucdnsLog);

        // Wall-clock time of the post alone, logged together with the service name and the HTTP
        // status.
        long durationreq = System.currentTimeMillis() - requestStartTime;

        ActionLogUtils.logRequestTime(url, serviceName, durationreq, connection.getStatusCode());

        if (ucdnsLog.isSuccess()) {
            Logger.markSuccessReason("ucdns", ucdnsLog.getDetail(), gameID);
        } else {
            Logger.markFail("ucdns", ucdnsLog.getDetail() + ";reason:" + ucdnsLog.getReason(), gameID);
        }

        // A null body or a zero-length one both raise SDKError -257 before any decoding is tried.
        if (content == null || content.length <= 0) {
            throw new SDKError(
                    "network occur error,please make sure network is connected.",
                    -257);
        }
        Logger.logInfo(getClass().getSimpleName(), "requestServer", "req:" + redactedRequestData());

        // The decoded body is kept in responseBody; the subclass's buildRequestBody gives the result.
        this.responseBody = new String(content, "UTF-8");
        return buildRequestBody(this.responseBody);
    }

    // 日志中不输出会话凭证
    private String redactedRequestData() {
        // Works on a copy parsed from the text of params, so removing sid and st leaves the
        // request untouched; if parsing fails the log gets an empty string instead of the data.
        try {
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("sid");
            copy.remove("st");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    protected abstract void prepareParams();

    /**
     * Puts service, version, game_id, biz_id and secure_mode into the form and device, app and
     * session values into params. put replaces any same-named key a subclass set in prepareParams.
     * Optional values such as sid, st, phone, imsi, imei and mac are added only when non-empty, so
     * an empty one is left out rather than sent blank.
     */
    protected void addCommonParams(String gameID) {
        formParams.put("service", this.serviceName);
        formParams.put("version", "1.0");
        formParams.put("game_id", gameID);
        formParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
        // Any signMode other than 1 uses the default mode.
        if (PaySdk.signMode != 1) {
            formParams.put("secure_mode", ParamSignUtils.DEFAULT_SECURE_MODE);
        } else {
            formParams.put("secure_mode", "RSA_BIZ");
        }

        try {
            params.put("game_ver", IShareVarsOperater.getAPP_VERSION_CODE());
            params.put("game_sdk_ver", IShareVarsOperater.getGAME_SDK_VER());
            params.put("pay_sdk_ver", IShareVarsOperater.getSDK_VERSION());
            params.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
            params.put("operator", IShareVarsOperater.getSIM_OPERATOR());
            params.put("user_id", IShareVarsOperater.getUSER_ID());
            params.put("ucid", IShareVarsOperater.getUCID());
            params.put("utdid", IShareVarsOperater.getUTDID());
            params.put("iccid", IShareVarsOperater.getICCID());

            if (!TextUtils.isEmpty(IShareVarsOperater.getSESSION_ID()))
                params.put("sid", IShareVarsOperater.getSESSION_ID());
            if (!TextUtils.isEmpty(IShareVarsOperater.getSERVICE_TICKET()))
                params.put("st", IShareVarsOperater.getSERVICE_TICKET());
            if (!TextUtils.isEmpty(PaySdk.maskedPhone))
                params.put("phone", PaySdk.maskedPhone);
            if (!TextUtils.isEmpty(PaySdk.imsi))
                params.put("imsi", PaySdk.imsi);
            if (!TextUtils.isEmpty(PaySdk.imei))
                params.put("imei", PaySdk.imei);
            if (!TextUtils.isEmpty(PaySdk.mac))
                params.put("mac", PaySdk.mac);
            params.put("model", PaySdk.model);
            params.put("os", PaySdk.osVersion);
            params.put("os_ver", PaySdk.osVersion);

            // 该业务需要携带绑定ID
            if (this.bizCode == 65673
                    && this.extras != null && this.extras.containsKey("bind_id")) {
                params.put("bind_id", this.extras.getString("bind_id"));
            }

            addRealNameParams();
        } catch (JSONException ex) {
            // A JSONException stops the remaining puts, including bind_id and the real-name
            // fields, but is only printed, so the request still goes out with what was added so
            // far.
            ex.printStackTrace();
        }
    }

    // 需要实名信息时附加支付宝相关参数
    private void addRealNameParams() {
        // Tests bit 0x10: flags 0x12 gives 0x10, which is above zero and adds the fields, while
        // flags 0x02 gives 0 and adds none.
        final int haveRealName = flags & 0x10;
        if (haveRealName > 0) {
            boolean installedAlipay = ActivityUtils.isAppInstalled(
                    PaySdk.appContext, "com.eg.android.AlipayGphone");
            boolean supportAlipayAuth = AliPayChannel.isAuthTaskAvailable();
            // Client time in milliseconds since the epoch, sent as a string like the two Alipay
            // flags.
            long time = (new Date()).getTime();
            try {
                params.put("client_timestamp", String.valueOf(time));
                params.put("client_install_alipay", String.valueOf(installedAlipay));
                params.put("client_support_alipay_auth", String.valueOf(supportAlipayAuth));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String requestQuery(String gameid) throws SDKError, ClientProtocolException, JSONException, IOException, IllegalStateException {
        // prepareParams runs before addCommonParams, so the common keys win over subclass keys of
        // the same name.
        prepareParams();
        addCommonParams(gameid);
        return sendRequest(gameid);
    }

    @Override
    public String requestOrder(String gameid, String dedType, String buyDetail, String orderAmt) throws SDKError, ClientProtocolException, IOException, JSONException, IllegalStateException {
        prepareParams();
        addCommonParams(gameid);
        // The order fields go in after the common ones and overwrite any same-named key set
        // earlier.
        params.put("scene", dedType);
        params.put("buy_detail", buyDetail);
        params.put("order_amt", orderAmt);
        return sendRequest(gameid);
    }
}
