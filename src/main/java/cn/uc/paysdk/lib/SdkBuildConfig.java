/*
 * Constants for a release, non-debug build of the library: its package name, an empty suffix, and
 * version 5.2.0 with version code 5200.
 */
package cn.uc.paysdk.lib;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "cn.uc.paysdk.lib";
  public static final String BUILD_TYPE = "release";
  public static final String SUFFIX = "";
  public static final int VERSION_CODE = 5200;
  public static final String VERSION_NAME = "5.2.0";
}
