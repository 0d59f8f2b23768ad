/*
 * Authorizes a game with the payment gateway. It builds a parameter map plus a JSON block of
 * device and session data, signs the map with RSA, posts it with DNS fallback and hands the
 * response to AuthResponse for parsing. authorize wraps this in a one-retry helper and turns the
 * outcome into an int: 1 means success, and otherwise it returns an SDKError code or 0. Encoding,
 * network, JSON and null-pointer failures map to codes -256, -257 and -258, and request events and
 * timings are logged along the way.
 */
package cn.uc.paysdk.core.order;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.dns.DnsLog;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.common.crypto.RsaSigner;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.sign.ParamSignUtils;
import cn.uc.paysdk.framework.common.http.HttpPoster;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

	private static final String TAG = "Auth";

	private static final String AUTH_SERVICE = "cn.uc.paysdk.pay.auth";

	/**
	 * A process-wide message that is read and written only through the two static accessors at the
	 * end of the class. requestAuth never touches it.
	 */
	private static String cachedErrorMsg;

    /**
     * 请求授权接口，并尝试重試一次，最多尝试两次
     */
    private static void requestAuthWithRetry(String gameId) throws SDKError {
        // Network availability is checked only once, before both attempts.
        if (!NetworkUtil.isNetworkAvailable(PaySdk.appContext)) {
            throw new SDKError("network unavailable", -257);
        }

        try {
            requestAuth(gameId);
        } catch (Exception e) {
            // Any exception from the first attempt, not only SDKError, triggers exactly one more
            // call. An error from the second call propagates to the caller.
            Logs.d(TAG, "发生错误重试授权......");
            requestAuth(gameId);
        }
    }

	public static int authorize(String gameId) {
		try {
			requestAuthWithRetry(gameId);
			Logs.logWithGameId(TAG, "Auth", "rs=Succ");
			return 1;

		} catch (Exception e) {
			// Exceptions that are not SDKError return 0. An SDKError returns its own code, for
			// example -257 when offline or -258 on a bad JSON response.
			int code = 0;

			if (e instanceof SDKError) {
				SDKError te = (SDKError) e;

				// Code -257 covers both no network and an empty response, and it is returned
				// without error logging. Every other SDKError code is logged before it is
				// returned.
				code = te.getCode();

				// 没有网络提示 不需要发送日志
				if (code != -257) {
					Logs.e(TAG, 6000, "授权失败：" + e.toString(), PaySdk.logTag);
					Logs.logWithGameId(TAG, "Auth", "rs=Fail&desc=Authorize Fail For:" + e.toString());
				}
			}

			return code;
		}
	}

	/**
	 * Calls the auth interface with signed request data and parses the response.
	 */
	public static void requestAuth(String gameId) throws SDKError {
		Logs.d(TAG, "开始调用授权接口 " + PaySdk.gatewayUrl + "....");
		// Two clocks are used: elapsedRealtime for the overall success duration, and
		// currentTimeMillis for the raw HTTP timing logged after the post.
		long start = SystemClock.elapsedRealtime();
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("service", AUTH_SERVICE);
			params.put("version", "1.0");
			// 游戏id
			params.put("game_id", gameId);
			// 游戏业务线id.
			params.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
			// 签名加密方式
			if (PaySdk.signMode != 1) {
				// Only signMode 1 uses RSA_BIZ. Every other value uses the default secure mode.
				params.put("secure_mode", ParamSignUtils.DEFAULT_SECURE_MODE);
			} else {
				params.put("secure_mode", "RSA_BIZ");
			}
			// 请求数据json串.
			JSONObject data = new JSONObject();
			data.put("game_ver", IShareVarsOperater.getAPP_VERSION_CODE());
			data.put("game_sdk_ver", IShareVarsOperater.getGAME_SDK_VER());
			data.put("pay_sdk_ver", IShareVarsOperater.getSDK_VERSION());
			data.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
			// 移动终端信息
			data.put("operator", IShareVarsOperater.getSIM_OPERATOR());
			data.put("phone", IShareVarsOperater.getPHONE_NUMBER());
			data.put("imsi", IShareVarsOperater.getPHONE_IMSI());
			data.put("imei", IShareVarsOperater.getEQUIPMENT_IMEI());
			data.put("user_id", IShareVarsOperater.getUSER_ID());
			data.put("iccid", IShareVarsOperater.getSIM_ICCID());
			// sid and st are optional. When empty, they are left out of req_data instead of being
			// sent as empty strings.
			if (!TextUtils.isEmpty(IShareVarsOperater.getSESSION_ID())) {
				// 用户登录token
				data.put("sid", IShareVarsOperater.getSESSION_ID());
			}
			if (!TextUtils.isEmpty(IShareVarsOperater.getSERVICE_TICKET())) {
				// 票据信息
				data.put("st", IShareVarsOperater.getSERVICE_TICKET());
			}
			data.put("ucid", IShareVarsOperater.getUCID());
			// The device and session block is serialized once and travels as the single req_data
			// string inside the signed parameters.
			String reqData = data.toString();
			params.put("req_data", reqData);
			// 计算签名并发送请求.
			String signData = ParamSignUtils.buildSignData(params, null, false);
			// The signature covers every parameter put so far. sign is added afterwards, so it is
			// never part of its own signed data.
			String sign = RsaSigner.sign(signData, IShareVarsOperater.getPRIVATE_KEY());
			params.put("sign", sign);


			long requestStartTime = System.currentTimeMillis();
			DnsLog ucdnsLog = new DnsLog();
			HttpPoster httpconn = new HttpPoster(IShareVarsOperater.getGlobalContext());
			httpconn.setListener(new HttpPoster.ResponseListener() {

				@Override
				public void onRequestEvent(int eventId, String url, String ip, boolean userdns, String reason) {

					String detail = "url=" + url + "&" + "ip=" + ip + "&" + "userdns=" + userdns + "&reason=" + reason;

					String action = "net_start_req";
					// Event ids map to log action names, and an unknown id keeps the initial
					// net_start_req value. Each event is logged twice: once as a deferred log and
					// once to the HTTPDNS debug log.
					switch (eventId) {
						case 0:
							action = "net_start_req";
							break;

						case 2:
							action = "net_start_use_cache_ip";
							break;

						//请求成功
						case 3:
							action = "net_suc";
							break;

						//使用httpdns lb缓存IP获取到数据成功
						case 4:
							action = "net_use_cache_ip_suc";
							break;

						//使用后备厂商ip数据成功
						case 5:
							action = "net_use_houyi_ip_suc";
							break;

						//httpdns lb缓存失败
						case 6:
							action = "net_use_cache_ip_fail";
							break;
						case 7:
							action = "net_use_houyi_ip_fail";
							break;
						case 8:
							action = "net_get_dns_fail";
							break;
						case 1:
							action = "net_fail";
							break;

						default:
							break;
					}

					Logs.logDeferred(TAG, action, detail, PaySdk.logTag);
					DebugLog.log("HTTPDNS_API", "action=" + action + ",detail:" + detail);
				}
			});

			final byte[] content = httpconn.postWithDnsFallback(PaySdk.gatewayUrl, params, ucdnsLog);

			long durationreq = System.currentTimeMillis() - requestStartTime;

			// Request time and HTTP status are logged whether or not any content came back.
			ActionLogUtils.logRequestTime(PaySdk.gatewayUrl, AUTH_SERVICE, durationreq, httpconn.getStatusCode());

			// A null or zero-length body is reported as code -257, the same as a network failure,
			// so authorize does not log it as an error.
			if (content != null && content.length > 0) {
				String finalContent = new String(content, "UTF-8");
				Logs.d(TAG, finalContent);
				AuthResponse.parseAuth(gameId, finalContent);

				long duration = SystemClock.elapsedRealtime() - start;
				// 统计，授权成功
				Logger.successWithDuration("auth", duration, IShareVarsOperater.getGAME_ID());
				Logs.d(TAG, "授权完毕.");
			} else {
				throw new SDKError("network occur error,please make sure network is connected.", -257);
			}

		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException subclasses IOException, so it must be caught before
			// that handler. It is the only failure mapped to -256.
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:unsupport encoding.", -256);
		} catch (ClientProtocolException e) {
			// 统计，授权失败，无网络。
			Logger.markError("init", "init.auth_no_network", IShareVarsOperater.getGAME_ID());
			// ClientProtocolException also extends IOException and is caught first. Both report
			// -257, with different messages.
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.", -257);
		} catch (IOException ex) {
			// 统计，授权失败，无网络。
			Logger.markError("init", "init.auth_no_network", IShareVarsOperater.getGAME_ID());
			ex.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network read data occur error.", -257);
		} catch (JSONException ex) {
			// 统计， 授权失败，解析授权接口返回数据发生异常。
			Logger.markError("init", "init.auth_parse_error", IShareVarsOperater.getGAME_ID());
			ex.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Json Object is error.", -258);
		} catch (NullPointerException ex) {
			// 统计， 授权失败，授权接口返回数据检验错误。
			Logger.markError("init", "init.auth_verify_data_error", IShareVarsOperater.getGAME_ID());
			ex.printStackTrace();
			// The null-pointer exception's own message becomes the SDKError message, so that
			// message can be null.
			throw new SDKError(ex.getMessage(), -258);
		}
	}

	/**
	 * Returns whatever setCachedErrorMsg last stored, or null if it was never called.
	 */
	public static String getCachedErrorMsg() {
		return cachedErrorMsg;
	}

	public static void setCachedErrorMsg(String authErrorMsg) {
		cachedErrorMsg = authErrorMsg;
	}
}
