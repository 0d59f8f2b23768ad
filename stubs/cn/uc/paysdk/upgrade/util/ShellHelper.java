package cn.uc.paysdk.upgrade.util;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * Stand-in: the shell that loads the SDK package from files/UCPaySDK is not part of this project.
 * After the package folder is swapped the shell would drop its loaded package; here nothing is
 * loaded from that folder, so reset only records the swap.
 */
public class ShellHelper {

    public static void reset() {
        Logs.d("ShellHelper", "SDK package replaced; it is loaded on the next start");
    }
}
