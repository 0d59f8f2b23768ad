/*
 * Posts a text body as UTF-8 bytes through HttpUrlPoster, using the SDK-wide app context.
 */
package cn.uc.paysdk.framework.common.util;

import java.io.IOException;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.http.HttpUrlPoster;

/**
 * 直接POST一段文本（日志上报），不加密
 */
public class HttpClientUtil {

	/** @return 服务器以HTTP 200应答时返回true */
	public static boolean post(String url, String body) throws IOException {
		HttpUrlPoster poster = new HttpUrlPoster();
		// A null body is sent as an empty array; an IOException from the post reaches the caller.
		byte[] result = poster.postBytes(PaySdk.appContext, url, body == null ? new byte[0] : body.getBytes("UTF-8"));
		return result != null && poster.getStatusCode() == 200;
	}
}
