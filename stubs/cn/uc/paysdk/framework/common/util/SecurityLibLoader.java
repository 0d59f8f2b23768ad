package cn.uc.paysdk.framework.common.util;

import android.content.Context;

/**
 * Stand-in for the loader of the native security library, which is not part of this project.
 * There is no native library to load, so load() hands back no keys and returns false; init
 * without keys in its Bundle then reports the SDK's "security library" error (4109).
 */
public class SecurityLibLoader {

    /**
     * 安全库取出的密钥
     */
    public interface KeyCallback {
        /** 公钥 */
        void onSecretA(String key);

        /** 私钥 */
        void onSecretB(String key);
    }

    /**
     * 加载安全库并通过callback交出密钥
     *
     * @return 加载成功返回true
     */
    public static boolean load(Context context, KeyCallback callback) {
        return false;
    }
}
