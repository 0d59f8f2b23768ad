/*
 * Build-time constants for the SDK. All are final except LOG_API_URL, which PaySdk.initFromBundle
 * replaces when the host supplies log_url.
 */
package cn.uc.paysdk.framework.common;

/**
 * BuildConfig
 *
 */
public final class SdkBuildConfig {
    public static final String BUILD_CHANNEL = "release";
    public static final String BUILD_FLAVOR = "";
    public static final int BUILD_NUMBER = 5200;
    /**
     * Feeds PaySdk.ENABLE_LOGS.
     */
    public static final boolean DEBUG_ENABLED = false;
    public static final String SDK_PACKAGE_NAME = "cn.uc.paysdk.framework.common";
    public static final String SDK_VERSION_NAME = "5.2.0";

    public static final String PAY_API_URL = "https://paycenter.example/psdk/api.htm";
    public static String LOG_API_URL = "http://paylog.example:8080/psdk/logv3.htm";
}
