/*
 * Names each API a game can ask the SDK to run through ICall.call.
 */
package cn.uc.paysdk.face;

/**
 * 游戏可调用的SDK接口名
 */
public enum Commands {
    Init, Pay, ExitSdk, StartService, StopService, Upgrade
}
