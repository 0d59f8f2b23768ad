/*
 * Keeps two static tables guarded by the class lock: host to candidate IPs, and the hosts whose
 * requests should use an IP instead of the name. getCachedIpUrl rewrites a URL only when its host
 * is in the prefer-IP set and still has an IP. markInvalid removes a failing IP and drops the
 * preference once none remain.
 */
package cn.uc.paysdk.framework.common.dns;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HTTPDNS：域名到IP的缓存，域名访问失败时的兜底IP，以及无效IP标记。
 * 不内置任何IP，表为空时不解析任何域名（一律走域名访问）。
 */
public class HttpDnsResolver {

	private static final Map<String, Set<String>> HOST_IPS = new HashMap<String, Set<String>>();
	private static final Set<String> PREFER_IP_HOSTS = new HashSet<String>();

	public static String getHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String host = Uri.parse(url).getHost();
		// Uri.parse finds no host in text such as a bare path. "" is returned then, so callers
		// never receive null.
		return host == null ? "" : host;
	}

	public static synchronized boolean isHttpDnsEnabled(String host) {
		Set<String> ips = HOST_IPS.get(host);
		return ips != null && !ips.isEmpty();
	}

	/** 已确认域名不可用时，返回换成IP的URL；否则返回"" */
	public static synchronized String getCachedIpUrl(String url) {
		String host = getHost(url);
		if (!PREFER_IP_HOSTS.contains(host)) {
			return "";
		}
		String ip = getFallbackIp(host);
		return TextUtils.isEmpty(ip) ? "" : replaceHostWithIp(url, ip);
	}

	public static synchronized String getFallbackIp(String host) {
		Set<String> ips = HOST_IPS.get(host);
		if (ips == null || ips.isEmpty()) {
			return "";
		}
		// The first IP the set's iterator yields is used. No ordering is applied here.
		return ips.iterator().next();
	}

	public static String replaceHostWithIp(String url, String ip) {
		String host = getHost(url);
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
			return url;
		}
		// Pattern.quote makes the dots in the host literal. Only the first occurrence is replaced,
		// which is normally the authority part of the URL.
		return url.replaceFirst(java.util.regex.Pattern.quote(host), ip);
	}

	public static synchronized void setPreferIp(String host, boolean preferIp) {
		if (preferIp) {
			PREFER_IP_HOSTS.add(host);
		} else {
			PREFER_IP_HOSTS.remove(host);
		}
	}

	public static synchronized void markInvalid(String host, String ip) {
		Set<String> ips = HOST_IPS.get(host);
		if (ips != null) {
			ips.remove(ip);
			// With no IP left, the host also leaves the prefer-IP set, so getCachedIpUrl returns
			// "" and requests go back to the host name.
			if (ips.isEmpty()) {
				PREFER_IP_HOSTS.remove(host);
			}
		}
	}
}
