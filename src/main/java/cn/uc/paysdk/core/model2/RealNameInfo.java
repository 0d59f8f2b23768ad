/*
 * Holds the real-name certification reply: the result code, whether certification is forced, the
 * certification URL, post info, a message to show and the age. fromJson builds a new instance on
 * each call and does not replace the shared INSTANCE.
 */
package cn.uc.paysdk.core.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证信息.
 */
public class RealNameInfo {

	public static final String CERTIFICATION_INFO_KEY = "certification_info";
	public static final String CERTIFICATION_RESULT_KEY = "certification_result";
	public static final String IS_FORCE_KEY = "is_force";
	public static final String CERTIFICATION_URL_KEY = "certification_url";
	public static final String MSG_KEY = "msg";
	public static final String AGE_KEY = "age";
	public static final String POST_INFO_KEY = "post_info";
	/**
	 * Result codes that callers compare against the certification_result value.
	 */
	public static final String RESULT_CODE_00 = "00";
	public static final String RESULT_CODE_0 = "0";
	public static final String RESULT_CODE_1 = "1";
	/**
	 * Mutable shared instance that starts with all fields null; nothing shown here assigns to it.
	 */
	public static RealNameInfo INSTANCE = new RealNameInfo();
	private String result;
	private String isForce;
	private String url;
	private String postInfo;
	private String toastMsg;
	private String age;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(String postInfo) {
		this.postInfo = postInfo;
	}

	public String getToastMsg() {
		return toastMsg;
	}

	public void setToastMsg(String toastMsg) {
		this.toastMsg = toastMsg;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	@Override
	public String toString() {
		// Leaves out postInfo and age.
		return "RealNameInfo [result=" + result + ", isForce=" + isForce
				+ ", url=" + url + ", toastMsg=" + toastMsg + "]";
	}
	
	/**
	 * optString turns every missing key into an empty string rather than null, so the getters on a
	 * parsed instance never return null.
	 */
	public static RealNameInfo fromJson(JSONObject jsonObject)throws JSONException {
		RealNameInfo info = new RealNameInfo();
		info.setResult(jsonObject.optString(CERTIFICATION_RESULT_KEY));
		info.setIsForce(jsonObject.optString(IS_FORCE_KEY));
		info.setUrl(jsonObject.optString(CERTIFICATION_URL_KEY));
		info.setPostInfo(jsonObject.optString(POST_INFO_KEY));
		info.setToastMsg(jsonObject.optString(MSG_KEY));
		info.setAge(jsonObject.optString(AGE_KEY));

		return info;
	}
}
