/*
 * Gives the sorted, URL-encoded k=v&k=v string of a map, leaving out the sign key.
 */
package cn.uc.paysdk.framework.common.sign;

import java.util.Map;

/**
 * URL编码的查询串（表单体、应答验签串）
 */
public class QueryStringBuilder {

	public static String build(Map<String, String> params) {
		return ParamSignUtils.buildSignData(params, null, true);
	}
}
