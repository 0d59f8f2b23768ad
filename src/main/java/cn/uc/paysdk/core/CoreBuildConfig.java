/*
 * Compile-time build constants for the core module, with the same release, non-debug values and
 * version 5200 / 5.2.0 as the shell module.
 */
package cn.uc.paysdk.core;

@SuppressWarnings("ALL")
public final class CoreBuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "cn.uc.paysdk.core";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 5200;
    public static final String VERSION_NAME = "5.2.0";
}
