/*
 * Parses a gateway reply once, in the constructor, which throws JSONException for text that is not
 * a JSON object; the two readers only query the parsed object.
 */
package cn.uc.paysdk.core.preprocess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关应答（status、secure_mode、rsp_data、sign；出错时 error_code、error_msg）
 */
public class JsonResult {

	private static final String STATUS_OK = "ok";

	private final JSONObject json;

	public JsonResult(String raw) throws JSONException {
		this.json = new JSONObject(raw);
	}

	/** status 为 "ok" */
	public boolean isSuccess() {
		// optString returns "" when status is missing, so such a reply counts as failed; "OK" also
		// passes.
		return STATUS_OK.equalsIgnoreCase(json.optString("status"));
	}

	/** rsp_data 部分（JSON字符串或对象），没有时为null */
	public Object getData() {
		return json.opt("rsp_data");
	}
}
