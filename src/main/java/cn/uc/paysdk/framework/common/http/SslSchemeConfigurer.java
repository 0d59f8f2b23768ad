/*
 * Adds an https scheme on port 443 to the given registry, backed by the Apache HttpClient's
 * default SSLSocketFactory. A registry that already holds an https scheme has it replaced.
 */
package cn.uc.paysdk.framework.common.http;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 为HttpClient注册https协议（系统默认的证书校验）
 */
public class SslSchemeConfigurer {

	public static void configure(Context context, SchemeRegistry schemeRegistry, DefaultHttpClient httpClient) {
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}
}
