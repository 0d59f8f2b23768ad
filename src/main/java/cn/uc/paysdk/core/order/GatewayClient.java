/*
 * Sends one signed request to the payment gateway and turns the reply into a GatewayResult. A
 * caller's RequestBuilder supplies the service name, secure mode and JSON body. buildAndSubmit
 * wraps these in fixed form fields and signs them, then postRequest posts with DNS fallback,
 * checks status, verifies the response signature and parses rsp_data. Failures are mapped to
 * GatewayResult codes rather than thrown. submit adds a network check in front, and request
 * returns only the verified data or null.
 */
package cn.uc.paysdk.core.order;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.uc.paysdk.core.model.ErrorCodeMapper;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.framework.common.crypto.RsaSigner;
import cn.uc.paysdk.framework.common.dns.DnsLog;
import cn.uc.paysdk.framework.common.http.HttpPoster;
import cn.uc.paysdk.framework.common.sign.ParamSignUtils;
import cn.uc.paysdk.framework.common.sign.QueryStringBuilder;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装网关请求逻辑，调用方通过 RequestBuilder 提供自己的请求参数
 */
public class GatewayClient {
    public static final String RSA_MODE = "RSA";
    public static final String MD5_MODE = "MD5";
    public static final String RSA_BIZ_MODE = "RSA_BIZ";
    private static final String TAG = "GatewayService";

    /**
     * Implemented by each caller: buildParams fills the req_data JSON, and getSecureMode decides
     * how the request is signed and whether an MD5 reply is accepted.
     */
    public interface RequestBuilder {
        void buildParams(JSONObject jsonObject) throws JSONException;

        String getServiceName();

        String getSecureMode();
    }

    /**
     * 提交请求
     */
    public static GatewayResult submit(Context context, String gameID, RequestBuilder builder) {
        // Without a network it returns CODE_NETWORK_ERROR at once; the public buildAndSubmit
        // overloads skip this check.
        if (!NetworkUtil.isNetworkAvailable(PaySdk.appContext)) {
            return GatewayResult.failure(GatewayResult.CODE_NETWORK_ERROR);
        }
        return buildAndSubmit(context, gameID, builder);
    }

    public static GatewayResult buildAndSubmit(Context context, String gameID, RequestBuilder builder) {
        return buildAndSubmit(context, gameID, builder, PaySdk.gatewayUrl);
    }

    /**
     * Posts one request to the given gateway url for the current game.
     *
     * @return the verified rsp_data, or null on any failure
     */
    public static JSONObject request(Context context, String url, RequestBuilder builder) {
        // Uses the current game id; every failure code, a gateway error included, collapses to
        // null, so the caller cannot tell the reasons apart.
        GatewayResult result = buildAndSubmit(context, PaySdk.gameId, builder, url);
        return result.isSuccess() ? result.getData() : null;
    }

    private static GatewayResult buildAndSubmit(Context context, String gameID, RequestBuilder builder, String url) {
        // 请求的参数部分组装
        HashMap<String, String> params = new HashMap<>();
        // 添加固定的参数部分
        params.put("service", builder.getServiceName());
        params.put("version", "1.0");
        // A null or empty gameID falls back to PaySdk.gameId, which is then also the id used in
        // the logs below.
        if (TextUtils.isEmpty(gameID)) {
            gameID = PaySdk.gameId;
        }
        params.put("game_id", gameID);
        params.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
        params.put("secure_mode", builder.getSecureMode());

        JSONObject requstParams = new JSONObject();
        // A builder exception is logged and the request continues with whatever fields were put
        // before it.
        try {
            builder.buildParams(requstParams);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logs.e("GatewayService", 6049, "buildRequestParams JSONException:" + e1.getMessage(), gameID);
        }
        String requestString = requstParams.toString();
        params.put("req_data", requestString);
        //对请求数据签名
        String requestSignData = ParamSignUtils.buildSignData(params, null, false);
        String requestSign = null;
        // MD5 mode hashes the sign data with PaySdk.secretB appended; every other mode, RSA_BIZ
        // included, is RSA-signed with secretB.
        if (MD5_MODE.equalsIgnoreCase(builder.getSecureMode())) {//md5
            requestSign = CryptoUtil.md5(requestSignData
                    + PaySdk.secretB);
        } else {
            // If RSA signing throws, the error is logged, sign is put as null and the request is
            // still posted.
            try {
                requestSign = RsaSigner.sign(requestSignData,
                        PaySdk.secretB);
            } catch (SDKError e1) {
                e1.printStackTrace();
                Logs.e("GatewayService", 6050, "RSASignature.sign SDKError:" + e1.getMessage(), gameID);
            }
        }
        params.put("sign", requestSign);

        // trade_id is read only for log messages; an absent one gives an empty tid.
        String tradeId = requstParams.optString("trade_id", "");
        return postRequest(context, builder, tradeId, params, gameID, url);
    }

    /**
     * Every outcome returns a GatewayResult. Transport and parsing errors map to their own codes,
     * while an SDKError or NullPointerException falls through to CODE_UNKNOWN.
     */
    private static GatewayResult postRequest(Context context, RequestBuilder builder, String tradeId, HashMap<String, String> params, String gameID, String url) {
        Logs.d(TAG, "start request");
        // start uses elapsedRealtime for the success timing, separate from the wall-clock request
        // time logged below.
        long start = SystemClock.elapsedRealtime();
        try {
            HttpPoster httpconn;
            byte[] content;
            long durationreq;
            long requestStartTime = System.currentTimeMillis();
            DnsLog ucdnsLog = new DnsLog();
            httpconn = new HttpPoster(context);
            content = httpconn.postWithDnsFallback(url, params, ucdnsLog);
            if (ucdnsLog.isSuccess()) {
                Logger.markSuccessReason("ucdns", ucdnsLog.getDetail(), gameID);
            } else {
                Logger.markFail("ucdns", ucdnsLog.getDetail()
                        + ";reason:" + ucdnsLog.getReason(), gameID);
            }

            durationreq = System.currentTimeMillis() - requestStartTime;
            ActionLogUtils.logRequestTime(url,
                    builder.getServiceName(), durationreq, httpconn.getStatusCode());

            if (content == null || content.length <= 0) {
                Logs.w(TAG, 6001, "network error content empty;tid=" + tradeId);
                return GatewayResult.failure(GatewayResult.CODE_NETWORK_ERROR);
            }

            String jsonStr = new String(content, "UTF-8");
            JSONObject json = new JSONObject(jsonStr);
            // getString throws if status is missing, which ends in CODE_INVALID_JSON; only a
            // case-insensitive ok takes the verify path.
            String status = json.getString("status");
            if ((status != null) && (status.equalsIgnoreCase("ok"))) {//验证响应
                String responseSecureMode = json.getString("secure_mode");
                String rspData = json.getString("rsp_data");
                if (TextUtils.isEmpty(rspData)) {
                    Logs.e(TAG, 6003, "response body is empty!;tid=" + tradeId, true, gameID);
                    return GatewayResult.failure(GatewayResult.CODE_EMPTY_RESPONSE);
                }
                Map<String, String> rspMap = new HashMap<String, String>();
                rspMap.put("status", status);
                rspMap.put("secure_mode", responseSecureMode);
                rspMap.put("rsp_data", rspData);
                // The signed text is rebuilt from exactly status, secure_mode and rsp_data, so
                // other reply fields are not covered by the check.
                String responseSignData = QueryStringBuilder.build(rspMap);
                String responseSign = json.getString("sign");
                boolean verifySign = false;
                // DEFAULT_SECURE_MODE and RSA_BIZ are both checked by RSA against secretA. An MD5
                // reply is accepted only when this request was also sent in MD5 mode, so an MD5
                // reply to an RSA request, or any other mode, leaves verifySign false.
                if (ParamSignUtils.DEFAULT_SECURE_MODE.equalsIgnoreCase(responseSecureMode)) {
                    verifySign = RsaSigner.verify(responseSignData, responseSign,
                            PaySdk.secretA);
                } else if (MD5_MODE.equalsIgnoreCase(responseSecureMode)
                        && MD5_MODE.equalsIgnoreCase(builder.getSecureMode())) {
                    String md5SignedData = CryptoUtil.md5(responseSignData + PaySdk.secretB);
                    if (md5SignedData.equalsIgnoreCase(responseSign)) {
                        verifySign = true;
                    }
                } else if (RSA_BIZ_MODE.equalsIgnoreCase(responseSecureMode)) {
                    verifySign = RsaSigner.verify(responseSignData, responseSign,
                            PaySdk.secretA);
                }
                if (!verifySign) {//如果验签失败
                    Logs.e(TAG, 6004, "failed to verify response!;tid=" + tradeId, true, gameID);
                    return GatewayResult.failure(GatewayResult.CODE_VERIFY_FAILED);
                }
                // Only a verified reply is timed and logged as makeorder.
                long duration = SystemClock.elapsedRealtime() - start;
                Logger.successWithDuration("makeorder", duration, gameID);
                // rsp_data must itself parse as a JSON object; if it does not, the JSONException
                // gives CODE_INVALID_JSON even after the signature passed.
                return GatewayResult.success(new JSONObject(rspData));
            } else {
                // A non-ok status gives the gateway's error code as mapped by ErrorCodeMapper,
                // plus its message, with no data.
                String errorCode = json.optString("error_code");
                int code = ErrorCodeMapper.mapErrorCode(errorCode);
                String msg = json.optString("error_msg");
                Logs.e(TAG, 6002, "errorCode:" + errorCode + ";msg:" + msg + ";tid=" + tradeId, gameID);
                return GatewayResult.of(code, msg, null);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            Logs.e(TAG, 6005, "failed(Unsupport encoding):" + e1 + ";tid=" + tradeId, true, gameID);
            return GatewayResult.failure(GatewayResult.CODE_ENCODING_ERROR);
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            Logs.e(TAG, 6006, "failed(Network Socket timeout):" + ex + ";tid=" + tradeId, gameID);
            return GatewayResult.failure(GatewayResult.CODE_TIMEOUT);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logs.e(TAG, 6006, "failed(Network IO error):" + ex + ";tid=" + tradeId, gameID);
            return GatewayResult.failure(GatewayResult.CODE_IO_ERROR);
        } catch (JSONException ex) {
            ex.printStackTrace();
            Logs.e(TAG, 6007, "failed(Json Object is invalid):" + ex + ";tid=" + tradeId, true, gameID);
            return GatewayResult.failure(GatewayResult.CODE_INVALID_JSON);
        } catch (SDKError e1) {
            e1.printStackTrace();
            Logs.e(TAG, 6004, "e=" + e1 + ":" + e1.getCode() + ";tid=" + tradeId, true, gameID);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Logs.e(TAG, 6040, "e=" + e1 + ";tid=" + tradeId, true, gameID);
        }
        return GatewayResult.failure(GatewayResult.CODE_UNKNOWN);
    }

}
