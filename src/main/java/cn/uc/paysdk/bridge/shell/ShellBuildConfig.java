/*
 * Compile-time build constants for the bridge shell module: a release, non-debug build with an
 * empty flavor, version code 5200 and name 5.2.0.
 */
package cn.uc.paysdk.bridge.shell;

@SuppressWarnings("ALL")
public final class ShellBuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "cn.uc.paysdk.bridge.shell";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 5200;
    public static final String VERSION_NAME = "5.2.0";
}
