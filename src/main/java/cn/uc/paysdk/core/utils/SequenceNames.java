package cn.uc.paysdk.core.utils;

/**
 * 序列名字常量类Sequence
 * 
 */
public class SequenceNames {

    // 支付序列名字定义
    public static final String PAY_SEQUENCE_TAG = "PaySequence";

    // 初始化相关的Sequence
    public static final String INIT_SEQUENCE_TAG = "InitSequence";
}
