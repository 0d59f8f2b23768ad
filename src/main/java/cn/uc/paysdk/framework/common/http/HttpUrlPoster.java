/*
 * Posts a raw byte body as a URL-encoded form over HttpURLConnection, returning the whole response
 * body and keeping the status code. Timeouts come from HttpPoster.getTimeoutMillis. Proxy settings
 * go through the JVM-wide http.proxyHost and http.proxyPort system properties, so they reach every
 * HttpURLConnection in the process.
 */
package cn.uc.paysdk.framework.common.http;

import android.content.Context;
import android.os.Build;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.framework.common.util.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * HttpUrlConnection包装器
 */
public class HttpUrlPoster {
	
	private int statusCode = 500;
	/**
	 * Read and reset only inside postBytes; when true, the write and read are skipped and null is
	 * returned.
	 */
	private boolean aborted = false;
	
	/**
	 * The body is read before getResponseCode, so an error status surfaces as the IOException from
	 * getInputStream, and statusCode keeps its previous value.
	 */
	public byte[] postBytes(Context context, String url, byte[] data) throws ClientProtocolException, IOException {
		byte[] resultBytes = null;
		// 是否联网判断
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return resultBytes;
		}
		
		try {
			URL postUrl = new URL(url);
			HttpURLConnection httpUrlConn = (HttpURLConnection)postUrl.openConnection();
			httpUrlConn.setConnectTimeout(HttpPoster.getTimeoutMillis(context));
	        httpUrlConn.setReadTimeout(HttpPoster.getTimeoutMillis(context));
	        httpUrlConn.setDoOutput(true);
	        httpUrlConn.setDoInput(true);
	        httpUrlConn.setRequestMethod("POST");
	        httpUrlConn.setUseCaches(false);
	        httpUrlConn.setInstanceFollowRedirects(true);
	        httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        disableKeepAliveOnOldSdk();
	        // 代理设置
	        if(NetworkUtil.isProxyEnabled(context)) {
	        	String proxyHost = NetworkUtil.getProxyHost(context);
	        	if (proxyHost != null) {
	        		System.setProperty("http.proxyHost", proxyHost);
	        		System.setProperty("http.proxyPort", String.valueOf(NetworkUtil.getProxyPort(context)));
	        	}  else {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
	        } else {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
	        }
	        
	        httpUrlConn.connect();
	        if(!aborted) {
	        	DataOutputStream out = new DataOutputStream(httpUrlConn.getOutputStream());
	        	out.write(data);
				out.flush();
				out.close();
				resultBytes = IoUtil.toByteArray(httpUrlConn.getInputStream());
				statusCode = httpUrlConn.getResponseCode();
				httpUrlConn.disconnect();
	        }
		} finally {
			// Cleared on success and on exceptions alike.
			aborted = false;
		}
		
		return resultBytes;
	}
	
	/**
     * 修改低版本http请求的keep-alive参数
     */
    private void disableKeepAliveOnOldSdk() {
        // Below API 8, keep-alive is turned off for the whole process.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public int getStatusCode() {
        return statusCode;
    }
}
