package cn.uc.paysdk.lib.listener;

/**
 * Holder type of QueryStateCache.listenerHolder. Nothing in the SDK stores into or reads that
 * field, so the type has no members.
 */
public class ListenerHolder {
}
