package cn.uc.paysdk.framework.common.service.base.state;

/**
 * 服务状态
 */
public class ServiceState {

    /** 本次初始化是否完成，每次初始化开始时清除 */
    public static boolean initialized = false;
}
