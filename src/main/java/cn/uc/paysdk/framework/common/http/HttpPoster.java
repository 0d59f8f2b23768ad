/*
 * Sends a map of parameters as an encrypted POST and returns the decrypted response bytes, with an
 * HTTP-DNS step that may swap the host for a cached or fallback IP. postWithDnsFallback picks the
 * target, and postSigned turns the map into JSON, encrypts it with a random request id and sends
 * it as one form field "d". postByVersion then picks, by SDK level and proxy state, between
 * HttpUrlPoster and an Apache HttpClient built by createHttpClient. Each stage of an attempt is
 * reported to the optional ResponseListener as an event code. The viaHttpClient flag, set by the
 * last post, decides whether getStatusCode reads this class's statusCode or the HttpUrlPoster's.
 */
package cn.uc.paysdk.framework.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.bridge.shell.crypto.CryptoUtil;
import cn.uc.paysdk.framework.common.dns.DnsLog;
import cn.uc.paysdk.framework.common.dns.HttpDnsResolver;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.sign.QueryStringBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http包装器
 */
public class HttpPoster {

	private static final String LOG_TAG = "HttpConnection";

	/**
	 * When empty, createHttpClient leaves the client's default user agent; nothing in this class
	 * assigns another value.
	 */
	private String userAgent = "";
	private Context context = null;
	private HttpUrlPoster urlPoster = null;
	private ResponseListener listener;
	private HttpClient httpClient = null;
	/**
	 * When true, postViaHttpClient skips the request, swallows I/O errors and returns null; it is
	 * cleared at the end of every such call.
	 */
	private boolean aborted = false;
	/**
	 * Status of the last HttpClient-path request; it stays 500 until a request on that path
	 * completes.
	 */
	private int statusCode = 500;
	private boolean viaHttpClient = false;
	/**
	 * When false, postSigned returns the raw response without decrypting it.
	 */
	private boolean needValid = true;
	
	public HttpPoster(Context context) {
		this.context = context;
		this.urlPoster = new HttpUrlPoster();
	}
	
	public HttpPoster(Context context, boolean needValid) {
		this(context);
		this.needValid = needValid;
	}
	
	/** 
     * 请求时的事件监听器 
     */  
    public void setListener(ResponseListener listener) {  
        this.listener = listener;  
    } 
    
    private static final int DEFAULT_TIMEOUT = 15000;
	private static final int LONG_TIMEOUT = 40 * 1000;

	/**
	 * Proxy connections get 40 s for both connect and read timeouts, direct ones 15 s;
	 * HttpUrlPoster uses the same values.
	 */
	public static int getTimeoutMillis(Context ctx) {
		if (NetworkUtil.isProxyEnabled(ctx)) {
			return LONG_TIMEOUT;
		} else {
			return DEFAULT_TIMEOUT;
		}
	}
	
	/**
	 * 根据系统版本号选择请求方式， 目前 2.3及以上使用HttpUrlPoster，2.2 未使用代理时也使用HttpUrlPoster <br>
	 * 
	 * @param originalUrl
	 * @param url
	 * @param params
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private byte[] postByVersion(String originalUrl, String url, Map<String, String> params) throws ClientProtocolException, IOException {

		// Cleared first, so getStatusCode reports HttpUrlPoster's code unless postViaHttpClient
		// runs and sets the flag again.
		viaHttpClient = false;
		// Build.VERSION.SDK is the API level as a string; from Gingerbread (9) up, HttpUrlPoster
		// is used whatever the proxy state.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD){
			// The form body is built by QueryStringBuilder and encoded with the platform default
			// charset.
			return urlPoster.postBytes(context, url, QueryStringBuilder.build(params).getBytes());
		}
		// Below Gingerbread, a proxy or a level of 7 or lower sends the request through
		// HttpClient, so only API 8 without a proxy uses HttpUrlPoster. For example, SDK 8 with a
		// proxy goes to HttpClient, and SDK 8 without one goes to HttpUrlPoster.
		if (NetworkUtil.isProxyEnabled(context)) {
			return postViaHttpClient(originalUrl, url, params);
		} else {
			if(Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
				return postViaHttpClient(originalUrl, url, params);
			} else {
				return urlPoster.postBytes(context, url, QueryStringBuilder.build(params).getBytes());
			}
		}
	}

	/**
	 * dnsLog must be non-null; it receives the success flag, the target detail and the failure
	 * reason. If HTTP-DNS is enabled for the host, a cached IP URL is used first, or else the
	 * host's fallback IP put into the URL. A failure on that IP marks it invalid and rethrows.
	 * With no IP, the domain is tried first, and after an IOException the fallback IP is tried
	 * once. The result is null when the domain attempt fails with a non-I/O error or when there is
	 * no fallback IP.
	 */
	public byte[] postWithDnsFallback(String url, Map<String, String> data, DnsLog dnsLog) throws ClientProtocolException, IOException {
		String useIp = null;
		byte[] result = null;
		if (HttpDnsResolver.isHttpDnsEnabled(HttpDnsResolver.getHost(url))) {
			useIp = HttpDnsResolver.getCachedIpUrl(url);
			if (TextUtils.isEmpty(useIp)) {
				String fallbackIp = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(url));
				if (!TextUtils.isEmpty(fallbackIp)) {
					useIp = HttpDnsResolver.replaceHostWithIp(url, fallbackIp);
				}
			}
		}

		// Reported before any attempt, on every path.
		reportStatus(ResponseListener.CODE_START, url, "", false, "");
		if (!TextUtils.isEmpty(useIp)) {
			reportStatus(ResponseListener.CODE_USING_IP, url, useIp, false, "");
			try {
				DebugLog.log("HTTPDNS_API", "getBodyStrByPostEx 使用后羿缓存的ip：" + useIp);
				// The original URL is passed along so the HttpClient path can still send the
				// domain as the Host header while connecting to the IP.
				result = postSigned(url, useIp, data);
				dnsLog.setSuccess(true);
				dnsLog.setDetail("ip=" + useIp);
				reportStatus(ResponseListener.CODE_IP_SUCCESS, url, "", false, "");
			} catch (IOException e) {
				// Only IOException lands here; other exceptions propagate without marking the IP.
				HttpDnsResolver.markInvalid(HttpDnsResolver.getHost(url), HttpDnsResolver.getHost(useIp));
				reportStatus(ResponseListener.CODE_IP_FAILED_AFTER_FALLBACK, url, "", false, "");
				throw e;
			}
		} else {
			try {
				DebugLog.log("HTTPDNS_API", "getBodyStrByPostEx 使用域名访问：" + url);
				result = postSigned(url, url, data);
				dnsLog.setSuccess(true);
				dnsLog.setDetail("url=" + url);
				reportStatus(ResponseListener.CODE_DOMAIN_SUCCESS, url, "", false, "");
				return result;
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.w(LOG_TAG, " " + ex.getMessage());
				reportStatus(ResponseListener.CODE_DOMAIN_FAILED, url, "", true, ex.getMessage());
				dnsLog.setDetail("url=" + url);
				dnsLog.setReason(ex.getMessage());
				// Reached only after an IOException; its message was just stored as the reason in
				// dnsLog.
				useIp = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(url));
				if (TextUtils.isEmpty(useIp)) {
					reportStatus(ResponseListener.CODE_NO_FALLBACK_IP, url, "", true, ex.getMessage());
					// result is still null here, so the caller gets null instead of the exception.
					return result;
				}
			} catch (Exception e) {
                // Non-I/O failures, including the NullPointerException postSigned throws when
                // encryption yields null, are reported and return null with no IP retry.
                reportStatus(ResponseListener.CODE_DOMAIN_FAILED, url, "", false, e.getMessage());
                return result;
            }
			try {
				// The bare fallback IP is turned into a full URL before retrying.
				useIp = HttpDnsResolver.replaceHostWithIp(url, useIp);
				DebugLog.log("HTTPDNS_API", "getBodyStrByPostEx 域名失败使用后羿ip：" + useIp);
				result = postSigned(url, useIp, data);
				dnsLog.setSuccess(true);
				dnsLog.setDetail("ip=" + useIp);
				// Recorded only when the domain failed and the fallback IP then worked.
				HttpDnsResolver.setPreferIp(HttpDnsResolver.getHost(url), true);
				reportStatus(ResponseListener.CODE_DOMAIN_FAILED_IP_SUCCESS, url, "", true, "");
			} catch (IOException e) {
				HttpDnsResolver.markInvalid(HttpDnsResolver.getHost(url), HttpDnsResolver.getHost(useIp));
				reportStatus(ResponseListener.CODE_IP_FALLBACK_FAILED, url, "", true, "");
				DebugLog.log("HTTPDNS_API", "getBodyStrByPostEx ,无效ip，标记一下：" + useIp);
				throw e;
			}
		}
		return result;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void reportStatus(int code, String url, String ip, boolean applyFallback, String message) {
		if (listener != null) {
			listener.onRequestEvent(code, url, ip, applyFallback, message);
		}
	}
	
	/**
	 * postWithDnsFallback raises every code. applyFallback is true for the events that follow a
	 * domain request that failed with an IOException (codes 1, 5, 7 and 8), and false for the
	 * rest, including code 1 raised for a non-I/O failure.
	 */
	public interface ResponseListener {
	    // 请求开始
	    final int CODE_START = 0;
	    // 域名方式访问失败
	    final int CODE_DOMAIN_FAILED = 1;
	    // 使用后羿缓存的ip访问
	    final int CODE_USING_IP = 2;
	    // 域名方式访问成功
	    final int CODE_DOMAIN_SUCCESS = 3;
	    // ip访问成功
	    final int CODE_IP_SUCCESS = 4;
	    // 域名访问失败，使用后羿ip访问成功
	    final int CODE_DOMAIN_FAILED_IP_SUCCESS = 5;
	    // 使用后羿缓存的ip访问失败
	    final int CODE_IP_FAILED_AFTER_FALLBACK = 6;
	    // 域名访问失败，使用后羿ip访问依然失败
	    final int CODE_IP_FALLBACK_FAILED = 7;
	    // 域名访问失败，且没有后羿兜底ip
	    final int CODE_NO_FALLBACK_IP = 8;
	    
    	/**
         * @param code 状态码
         * @param url 请求url
         * @param ip 使用ip
         * @param applyFallback 是否使用后羿兜底机制
         * @param message 异常信息
         */
	    void onRequestEvent(int code, String url, String ip, boolean applyFallback, String message);
	}

	/**
	 * The response can only be decrypted with the same requestId, so the id stays local to this
	 * call. An empty or null response becomes null. When needValid is set, any decrypt failure
	 * becomes IOException("data is invalid"), which postWithDnsFallback treats like a network
	 * failure and answers with the fallback IP.
	 */
	private byte[] postSigned(String originalUrl, String url, Map<String, String> data) throws ClientProtocolException, IOException,
			NullPointerException {
		JSONObject obj = new JSONObject(data);
		// nextInt(10000001) gives an id from 0 to 10000000 inclusive.
		int requestId = (new Random()).nextInt(10000001) + 0;
		byte[] signed_data = CryptoUtil.encrypt(requestId, obj.toString().getBytes("UTF-8"), 0);
		Map<String, String> params = new HashMap<String, String>();
		if (signed_data == null) {
			throw new NullPointerException("sign parameter occur error!");
		} else {
			// The encrypted bytes are decoded as UTF-8 text to serve as the form value.
			String str_data = new String(signed_data, "UTF-8");
			params.put("d", str_data);
			byte[] response_data = postByVersion(originalUrl, url, params);
			if ((response_data != null) && (response_data.length > 0)) {
				if(this.needValid) { //需要验证
					try {
						byte[] ret = CryptoUtil.decrypt(requestId, response_data);
						response_data = ret;
					} catch (Throwable e) {
						e.printStackTrace();
						throw new IOException("data is invalid");
					}
				}
			} else {
				response_data = null;
			}
			return response_data;
		}
	}

	/**
	 * Builds a fresh client for each call, posts data as a URL-encoded form to url and returns the
	 * body bytes; it returns null when there is no network. Exceptions other than
	 * ClientProtocolException and IOException are printed and swallowed, which also gives null.
	 */
	private byte[] postViaHttpClient(String originalUrl, String url, Map<String, String> data) throws ClientProtocolException, IOException {
		byte[] resultBytes = null;
		Context ctx = context;
		viaHttpClient = true;

		// 是否联网判断
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			return resultBytes;
		}

		try {
			// 建立http连接
			httpClient = createHttpClient(context, userAgent);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader(HTTP.CONTENT_TYPE, FORM_CONTENT_TYPE);
			// When url holds an IP, this keeps the domain of originalUrl as the Host header.
			String host = HttpDnsResolver.getHost(originalUrl);
			if (!TextUtils.isEmpty(host)) {
				httppost.setHeader(HOST, host);
			}
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			if (data != null) {
				Set<String> keys = data.keySet();
				for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
					String key = iter.next();
					parameters.add(new BasicNameValuePair(key, data.get(key)));
				}
			}

			UrlEncodedFormEntity reqData = new UrlEncodedFormEntity(parameters, CHARSET_UTF8);
			httppost.setEntity(reqData);
			if (!aborted) {
				HttpResponse response = httpClient.execute(httppost);
				// The body is read for any status, and the gzip response interceptor has already
				// swapped in a decoding entity, so these bytes are decompressed.
				resultBytes = EntityUtils.toByteArray(response.getEntity());
				statusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();

			if (aborted) {
				// 主动断开HTTP连接不做异常处理
				DebugLog.log("getBodyStrByPostHttpClient", "主动断开HTTP连接");
			} else {
				throw e;
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (aborted) {
				// 主动断开HTTP连接不做异常处理
				DebugLog.log("getBodyStrByPostHttpClient", "主动断开HTTP连接");
			} else {
				throw e;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The finally block shuts down the connection manager and resets aborted and
			// httpClient whatever the outcome, so each call starts clean.
			if (aborted) {
				resultBytes = null;
			}
			if (httpClient != null) {
				// 关闭连接
				httpClient.getConnectionManager().shutdown();
			}
			aborted = false;
			httpClient = null;
		}

		return resultBytes;
	}

	private static final String HOST = "Host";
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String GZIP = "gzip";
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * userAgent must be non-null. Only plain http on port 80 is registered here, and the registry
	 * and client are then passed to SslSchemeConfigurer. Connect and socket timeouts both come
	 * from getTimeoutMillis.
	 */
	protected static DefaultHttpClient createHttpClient(Context ctx, String userAgent) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		HttpParams params = new BasicHttpParams();
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);// 多线程
		if (userAgent.length() > 0) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		HttpConnectionParams.setConnectionTimeout(params, getTimeoutMillis(ctx));
		HttpConnectionParams.setSoTimeout(params, getTimeoutMillis(ctx));
		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		SslSchemeConfigurer.configure(ctx, schemeRegistry, httpClient);
		applyProxy(httpClient, ctx);
		// 为 Http 请求添加自动 Gzip 支持
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				// A caller-set Accept-Encoding is left as it is.
				if (!request.containsHeader(ACCEPT_ENCODING)) {
					request.addHeader(ACCEPT_ENCODING, GZIP);
				}
			}
		});
		// 为 Http 响应添加 Gzip 解码支持
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// The entity is wrapped at the first gzip element and the method returns,
						// so it is never wrapped twice.
						if (codecs[i].getName().equalsIgnoreCase(GZIP)) {
							response.setEntity(new GzipDecodingEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});
		return httpClient;
	}

	private static void applyProxy(DefaultHttpClient _httpClient, Context ctx) {
		boolean useProxy = NetworkUtil.isProxyEnabled(ctx);
		if (useProxy) {
			String proxyHost = NetworkUtil.getProxyHost(ctx);
			// When a proxy is enabled but no host is known, the client is left without a proxy.
			if (proxyHost != null) {
				HttpHost proxy = new HttpHost(proxyHost, NetworkUtil.getProxyPort(ctx));
				_httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	/**
	 * 封装 Http 响应以便自动解压缩 <br>
	 */
	private static class GzipDecodingEntity extends HttpEntityWrapper {
		public GzipDecodingEntity(final HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// Each call opens a new GZIPInputStream over the wrapped content stream.
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		/**
		 * Under HttpEntity's contract, -1 means the length is unknown.
		 */
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}
    
    public int getStatusCode() {
		// Both sources default to 500 until a request on their path completes.
		return urlPoster != null && !viaHttpClient ? urlPoster.getStatusCode() : statusCode;
	}
}
