/*
 * Reads the sort weights from a JSON object. Each weight missing from the JSON becomes 0, and
 * channel_factor becomes "". The object is filled only by fromJson and is read-only afterwards.
 */
package cn.uc.paysdk.core.preprocess;

import org.json.JSONObject;

/**
 * Server weights used to sort the pay types (auth reply "sort_factor").
 */
public class SortFactor {

	/** "<channel>:<weight>" */
	private String channelFactor;
	private float lastPayFactor;
	private float reduceFactor;
	private float countFactor;
	private float successFactor;

	/**
	 * @return null when json is null
	 */
	public static SortFactor fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		SortFactor factor = new SortFactor();
		// optString gives "" rather than null when channel_factor is absent.
		factor.channelFactor = json.optString("channel_factor");
		// optDouble falls back to 0 for a missing or non-numeric value; the double is narrowed to
		// float, so 0.3 is stored as 0.3f.
		factor.lastPayFactor = (float) json.optDouble("last_pay_factor", 0);
		factor.reduceFactor = (float) json.optDouble("reduce_factor", 0);
		factor.countFactor = (float) json.optDouble("count_factor", 0);
		factor.successFactor = (float) json.optDouble("success_factor", 0);
		return factor;
	}

	public String getChannelFactor() {
		return channelFactor;
	}

	public float getLastPayFactor() {
		return lastPayFactor;
	}

	public float getReduceFactor() {
		return reduceFactor;
	}

	public float getCountFactor() {
		return countFactor;
	}

	public float getSuccessFactor() {
		return successFactor;
	}
}
