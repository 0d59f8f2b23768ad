/*
 * Holds permissionsKey, the Bundle key SdkViewCtrl.init reads the requested permission array from,
 * and two static methods that return without doing anything.
 */
package cn.uc.paysdk.core.control;

/**
 * 权限管理类
 */
public class Permissions {
	
    protected static final String tag = "PermissionsCtrl";
    
    public static final String permissionsKey = "permissions";
    
    /**
     * 空实现
     * @param permissions
     */
    public static void requestPermissions(String[] permissions){
    }
    
    /**
     * 空实现
     * @param permissions
     */
    public static void checkPermissions(String[] permissions){
    }
}
