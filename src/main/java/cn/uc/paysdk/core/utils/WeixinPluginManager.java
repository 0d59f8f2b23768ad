/*
 * Stages a bundled or downloaded plugin APK on external storage, stores its MD5 in a private
 * verify file, and decides whether the plugin is usable or should be updated. init must run first,
 * because it sets the static paths, the path provider and the target package before it calls
 * preparePlugin and then updatePluginState. preparePlugin copies the asset APK first and then any
 * newer downloaded APK to the same external path, and it rewrites the verify file after a copy.
 * bindActivity later checks that verify file against the staged APK before passing the APK to the
 * installer. Every field is static, so all callers share this state.
 */
package cn.uc.paysdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.crypto.Base64Codec;
import cn.uc.paysdk.framework.common.crypto.Base64Exception;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.common.util.StorageStats;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.framework.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 微信插件管理
 */
public class WeixinPluginManager {

    private static final String LOG_TAG = "WeiXinPayUtil";

    public static final String PP_PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin.pp";
    public static final String JY_PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin.jy";

    private static final int MIN_FREE_SPACE_BYTES = 1024 * 1024;  // SD卡最小剩余空间

    private static final String PLUGIN_DIR = "UCPaySDK/jars";

    private static final String SECPAY_DATA_DIR = "secpay/data";
    private static final String APK_DIR = "apks";

    private static final String PLUGIN_JAR_NAME = "weixin_security_plugin.jar";
    private static final String VERIFY_SUFFIX = "_verify";

    /**
     * Version of the APK staged at externalApkPath. It stays -1 until a copy succeeds, and
     * updatePluginState reads -1 as no bundled plugin.
     */
    private static int pluginVersionCode = -1;
    private static String externalApkPath;
    private static String verifyFilePath;

    private static boolean pluginAvailable = false;

    private static String assetApkPath;
    private static String downloadedApkPath;

    /**
     * PP/JY的插件包名：
     * +PP对应"cn.uc.paysdk.security.plugin.pp"
     * +JY对应"cn.uc.paysdk.security.plugin.jy"
     */
    static String pluginPackageName;

    private static PackageInstallWatcher installWatcher;

    /**
     * 插件是否有升级
     */
    private static boolean needsUpdate;

    private static PluginPathProvider pathProvider;

    private interface PluginPathProvider {
        String getPluginPath(Context context);
        boolean copyAssetToExternal();
        boolean copyDownloadToExternal();
    }

    static class DefaultPluginPathProvider implements PluginPathProvider {

        @Override
        public String getPluginPath(Context context) {
            // Builds <external storage>/secpay/data/<host
            // package>/apks/weixin_security_plugin.jar, so each host app stages its own copy.
            return Environment.getExternalStorageDirectory() + File.separator + SECPAY_DATA_DIR +
                    File.separator + context.getPackageName() + File.separator + APK_DIR + File.separator + PLUGIN_JAR_NAME;
        }

        @Override
        public boolean copyAssetToExternal() {
            // Both copy methods write to externalApkPath, so a later download copy replaces an
            // earlier asset copy.
            return AssetUtils.copyFromAssets(assetApkPath, externalApkPath);
        }

        @Override
        public boolean copyDownloadToExternal() {
            return FileUtils.copyFile(downloadedApkPath, externalApkPath);
        }

    }

    /**
     * 初始化插件相关路径，准备插件并更新插件状态
     */
    public static void init(Context context, String bizId) {
        pathProvider = new DefaultPluginPathProvider();
        installWatcher = new PackageInstallWatcher();

        // The match ignores case. Any other value, including null, selects the JY package.
        if ("PP".equalsIgnoreCase(bizId))
            pluginPackageName = PP_PLUGIN_PACKAGE;
        else
            pluginPackageName = JY_PLUGIN_PACKAGE;

        Logs.d(LOG_TAG, "初始化微信插件apk包名：" + pluginPackageName);

        externalApkPath = pathProvider.getPluginPath(context);
        // The verify file is kept in the app's internal files directory, apart from the staged APK
        // on external storage.
        verifyFilePath = context.getFilesDir().getAbsolutePath() + File.separator + PLUGIN_JAR_NAME + VERIFY_SUFFIX;

        Logs.d(LOG_TAG, "初始化微信插件apk释放后路径：" + externalApkPath);

        assetApkPath = PLUGIN_DIR + File.separator + PLUGIN_JAR_NAME;
        Logs.d(LOG_TAG, "初始化微信插件apk在assets中的路径：" + assetApkPath);

        String baseDir;
        // PP reads downloads from the files directory and every other biz id from the cache
        // directory, for example <cache>/UCPaySDK/jars/weixin_security_plugin.jar.
        if ("PP".equalsIgnoreCase(bizId)) {
            baseDir = context.getFilesDir().getAbsolutePath();
        } else {
            baseDir = context.getCacheDir().getAbsolutePath();
        }
        downloadedApkPath = baseDir + File.separator + PLUGIN_DIR + File.separator + PLUGIN_JAR_NAME;
        Logs.d(LOG_TAG, "微信插件apk下载路径：" + downloadedApkPath);

        // preparePlugin reads pathProvider and every path set above, so this call must come after
        // them. updatePluginState then depends on the pluginVersionCode that preparePlugin leaves.
        preparePlugin(context);

        updatePluginState(context);
    }

    /**
     * 将微信支付插件apk拷贝到{@code externalApkPath}（assets中的或下载的较新版本），
     * 并生成对应的校验文件。
     * 外部存储不可用或剩余空间不足时不拷贝。
     *
     * @return 外部存储不可用、插件未能拷贝或校验文件生成失败时返回false
     */
    public static boolean preparePlugin(Context context) {
        // When external storage is unusable, nothing is copied and pluginVersionCode keeps its
        // previous value.
        if (!hasEnoughStorage()) {
            return false;
        }

        boolean copied = false;
        if (isAssetPluginPresent(context)) {
            if (pathProvider.copyAssetToExternal()) {
                copied = true;
                // The version is read from the copied file at externalApkPath, which is the file
                // that is later verified and installed.
                pluginVersionCode = ActivityUtils.getApkVersionCode(context, externalApkPath);
            } else if (StorageStats.isSdCardAvailable()) {
                Logger.logEvent("init", "init.wxplugin_from_assets_error", "");
            }
        } else {
            Logs.w(LOG_TAG, 6039, "微信支付插件不在assets中");
        }

        // Example: asset version 4 and download version 6 give 4 < 6, so the download overwrites
        // the asset copy and pluginVersionCode becomes 6. With no download the value is -1, and
        // the asset copy stays.
        int downloadedVersionCode = getDownloadedVersionCode(context);
        if (pluginVersionCode < downloadedVersionCode) {
            if (pathProvider.copyDownloadToExternal()) {
                pluginVersionCode = downloadedVersionCode;
                copied = true;
            }
        }
        // The verify file is rewritten only after a copy in this call. If no copy was made, the
        // old verify file stays as it is.
        if (!copied) {
            return false;
        }
        return verifyPluginApk();
    }

    /**
     * 结束微信插件安装状态监视
     */
    public static void stopWatching() {
        // Does nothing if init has not created the watcher.
        if (installWatcher != null) {
            installWatcher.stop();
        }
    }

    /**
     * 下载的微信插件版本
     *
     * @return 下载文件不存在时返回-1
     */
    private static int getDownloadedVersionCode(Context context) {
        File file = new File(downloadedApkPath);
        // -1 matches the unset value of pluginVersionCode, so a missing download never passes the
        // comparison in preparePlugin.
        if (!file.exists()) {
            return -1;
        } else {
            return ActivityUtils.getApkVersionCode(context, downloadedApkPath);
        }
    }

    public static String getPluginPackageName() {
        return pluginPackageName;
    }

    /**
     * 是否安装了微信插件
     *
     * @param context
     * @return
     */
    public static boolean isPluginPackageInstalled(Context context) {
        return ActivityUtils.isAppInstalled(context, pluginPackageName);
    }

    /**
     * 判断asset中是否存在微信apk插件
     *
     * @param context
     * @return true为存在 false为不存在
     */
    private static boolean isAssetPluginPresent(Context context) {
        try {
            // Opening the asset is the existence test. A missing asset throws and is handled by
            // the catch, and the stream is closed at once because only its presence matters.
            InputStream is = context.getAssets().open(assetApkPath);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (Exception e) {
            Logs.w(LOG_TAG, 6024, "asset中不存在apk：" + assetApkPath);
        }

        return false;
    }

    /**
     * 微信支付插件是否可用
     */
    public static boolean isPluginAvailable() {
        return pluginAvailable;
    }

    /**
     * 微信支付插件是否需要更新
     */
    public static boolean isUpdateNeeded() {
        return needsUpdate;
    }

    /**
     * 更新插件安装以及可用状态
     */
    public static void updatePluginState(Context context) {
        if (!isWeChatInstalled(context)) { // 微信客户端没有安装
            pluginAvailable = false;
            needsUpdate = false;
        } else {
            // -1 means the plugin package is not installed.
            int installedPluginVersionCode = ActivityUtils.getInstalledVersionCode(context, pluginPackageName);
            if (installedPluginVersionCode == -1 && pluginVersionCode == -1) { // 插件没有安装并且SDK没有捆绑插件
                pluginAvailable = false;
                needsUpdate = false;
            } else if (installedPluginVersionCode >= pluginVersionCode) { // 插件没有升级
                pluginAvailable = true;
                needsUpdate = false;
            } else { // 有下载可用新插件
                // A newer staged APK exists here. An update is offered only when storage is
                // sufficient; otherwise availability depends only on whether some version is
                // installed.
                if (!hasEnoughStorage()) {
                    needsUpdate = false;
                    if (!isPluginPackageInstalled(context)) {
                        pluginAvailable = false;
                    } else {
                        pluginAvailable = true;
                    }
                } else {
                    pluginAvailable = true;
                    needsUpdate = true;
                }
            }
        }
    }

    private static boolean hasEnoughStorage() {
        long avaliableSpaceOnSDCard = StorageStats.getAvailableSpace();
        Logs.d(LOG_TAG, "SD卡剩余空间：" + avaliableSpaceOnSDCard);
        // Needs a mounted card and strictly more than 1,048,576 bytes free, so exactly 1 MiB
        // fails.
        return StorageStats.isSdCardAvailable() && (avaliableSpaceOnSDCard > MIN_FREE_SPACE_BYTES);
    }

    /**
     * 是否安装了微信客户端
     *
     * @param context
     * @return
     */
    public static boolean isWeChatInstalled(Context context) {
        return ActivityUtils.isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 将插件apk的md5写入校验文件
     *
     * @return 写入成功返回true
     */
    private static boolean verifyPluginApk() {
        // getFileMd5 returns a Base64 string. The raw digest bytes are stored, and readVerifyMd5
        // re-encodes them so isPluginIntegrityValid can compare two strings. An empty digest or a
        // decode error returns false.
        String md5base64 = CryptoUtil.getFileMd5(externalApkPath);
        if (TextUtils.isEmpty(md5base64)) {
            return false;
        }

        boolean result = false;
        try {
            byte[] md5bytes = Base64Codec.decode(md5base64);
            result = FileUtils.writeFile(verifyFilePath, md5bytes);
        } catch (Base64Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 微信支付插件体完整性校验
     *
     * @return 返回true，则插件apk包整体可信任，返回false，则插件apk包整体不予信任
     */
    private static boolean isPluginIntegrityValid() {

        boolean ret = false;
        File pluginFile = new File(externalApkPath);
        if (!pluginFile.exists()) {
            return false;
        }

        File verifyFile = new File(verifyFilePath);
        if (!verifyFile.exists()) {
            return false;
        }

        // Both files must exist and both digests must be non-empty. Only a real mismatch logs the
        // md5 error event; a failed read just returns false.
        String md5external = CryptoUtil.getFileMd5(externalApkPath);
        if (!TextUtils.isEmpty(md5external)) {
            String md5verifyed = readVerifyMd5();
            if (!TextUtils.isEmpty(md5verifyed)) {
                if (TextUtils.equals(md5external, md5verifyed)) {
                    ret = true;
                } else {
                    Logger.logEvent("init", "init.wxplugin_md5_error", "");
                }
            }
        }

        return ret;
    }

    private static String readVerifyMd5() {
        try {
            // Any exception, such as a missing or unreadable verify file, is logged and returns
            // null, which the caller treats as not valid.
            return Base64Codec.encode(
                    IoUtil.toByteArray(new FileInputStream(new File(verifyFilePath))));
        } catch (Exception e) {
            Logs.e(LOG_TAG, 6025, "从校验文件读取md5失败：" + e.toString(), "");
        }

        return null;
    }

    /**
     * 校验插件，必要时重新准备插件，并将安装监视器绑定到该Activity
     * @param activity
     */
    public static void bindActivity(Activity activity) {
        // Integrity is checked twice. A failed first check makes preparePlugin restage the APK and
        // rewrite the verify file, and the installer starts only if the second check passes.
        if (!isPluginIntegrityValid()) {
            preparePlugin(activity);
        }
        if (isPluginIntegrityValid()) {
            ActivityUtils.installApk(activity, externalApkPath);
        }

        // The watcher is attached after the install step, whether or not the install ran.
        if (installWatcher != null) {
            installWatcher.attach(activity); // 监视器绑定新的Activity
        }
    }
}
