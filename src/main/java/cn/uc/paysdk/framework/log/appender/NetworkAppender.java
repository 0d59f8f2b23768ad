/*
 * Sends each formatted log event to the log API over HTTP, either on a shared network executor or
 * on the caller's thread. appendNow makes one post attempt. If that throws, it retries once
 * against a fallback IP for the API host and marks that IP invalid for the host when the retry
 * also fails. HttpDnsResolver supplies the host, the cached or fallback IP URLs and the prefer-IP
 * setting.
 */
package cn.uc.paysdk.framework.log.appender;

import android.text.TextUtils;

import cn.uc.paysdk.framework.common.SdkBuildConfig;
import cn.uc.paysdk.framework.common.dns.HttpDnsResolver;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.common.util.HttpClientUtil;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.LogEvent;

import java.util.concurrent.Executor;

public class NetworkAppender extends BaseLogAppender {
    private static final String TAG = "NetworkAppender";
    /**
     * Static and package-visible, shared by every instance; setExecutor swaps it for all of them.
     */
    static Executor executor = LogContext.networkExecutor;

    static void setExecutor(Executor executor) {
        NetworkAppender.executor = executor;
    }

    @Override
    protected String formatLog(LogContext config, LogEvent logEvent) {
        // Without a formatter, the empty string makes appendNow return before any network call.
        return formatter == null ? "" : formatter.formatLog(config, logEvent);
    }

    @Override
    public void append(final LogContext context, final LogEvent logEvent) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                appendNow(context, logEvent);
            }
        });
    }

    @Override
    public void appendNow(final LogContext context, final LogEvent logEvent) {
        String log = formatLog(context, logEvent);

        String host = HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL);
        if (TextUtils.isEmpty(log))
            return;
        String morenUrl = SdkBuildConfig.LOG_API_URL;

        boolean isSend = false;
        // When HTTP DNS is on for the host, the target becomes the cached IP URL or, if none is
        // cached, the host's fallback IP placed into the API URL.
        if (HttpDnsResolver.isHttpDnsEnabled(host)) {
            morenUrl = HttpDnsResolver.getCachedIpUrl(SdkBuildConfig.LOG_API_URL);
            if (TextUtils.isEmpty(morenUrl)) {
                morenUrl = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL));
                morenUrl = HttpDnsResolver.replaceHostWithIp(SdkBuildConfig.LOG_API_URL,
                        morenUrl);
            }
        }
        if (!TextUtils.isEmpty(morenUrl)) {
            // 失败则只再试一次
            try {
                DebugLog.log("", morenUrl + "");
                HttpClientUtil.post(SdkBuildConfig.LOG_API_URL, log);
                isSend = true;
                // Success returns at once, so no retry is made.
                return;
            } catch (Throwable e) {
                DebugLog.log(TAG, e.getMessage());
                // The fallback IP for the retry is looked up only after the first attempt fails.
                morenUrl = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL));
            }
        }
        // With no fallback IP there is no second attempt.
        if (isSend || TextUtils.isEmpty(morenUrl)) {
            return;
        }
        try {
            // The host is switched to prefer IP addresses before the retry post, which goes to the
            // API URL with its host replaced by the fallback IP.
            HttpDnsResolver.setPreferIp(host,
                    true);
            morenUrl = HttpDnsResolver.replaceHostWithIp(SdkBuildConfig.LOG_API_URL,
                    morenUrl);
            HttpClientUtil.post(
                    morenUrl,
                    log);
        } catch (Throwable e1) {
            DebugLog.log(TAG, e1.getMessage());
            // 此次防劫持失败
            HttpDnsResolver.markInvalid(host,
                    morenUrl);
        }
    }
}
