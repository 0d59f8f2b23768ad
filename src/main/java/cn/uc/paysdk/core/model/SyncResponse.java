/*
 * Parses a sync server's JSON reply into status, secure mode and sign, and turns a non-ok status
 * into an SDKError.
 */
package cn.uc.paysdk.core.model;

import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse {
	private String status;
	private String secureMode;
	private String sign;

	/**
	 * Status is compared to "ok" ignoring case. On any other value, error_code is mapped through
	 * ErrorCodeMapper and thrown together with error_msg. org.json's getString throws
	 * JSONException for any missing key, so an absent status, error field, secure_mode or sign
	 * surfaces as a JSONException rather than an SDKError.
	 */
	public static SyncResponse parse(String data) throws JSONException, SDKError {
		SyncResponse query = new SyncResponse();
		JSONObject json = new JSONObject(data);
		String status=json.getString("status");
		if(json.getString("status")==null 
				|| (!status.equalsIgnoreCase("ok"))){
			String error_code=json.getString("error_code");
			int errCode = ErrorCodeMapper.mapErrorCode(error_code);
			throw new SDKError("Sync Server return error. status is not ok."
					+ "msg:"+json.getString("error_msg"), errCode);
		}
		query.setStatus(json.getString("status"));
		query.setSecureMode(json.getString("secure_mode"));
		query.setSign(json.getString("sign"));
		return query;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
