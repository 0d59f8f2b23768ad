/*
 * Placeholder payer that reports itself available but throws UnsupportedOperationException from
 * preparePay, doPay and release. Choosing it therefore fails at the first payment call rather than
 * at the availability check. Channel type 7, sub type 0 and version "1.0" are fixed.
 */
package cn.uc.paysdk.core.channel;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.AlipayPayer;

public class UnsupportedChannel implements AlipayPayer {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getChannelType() {
        return 7;
    }

    @Override
    public void preparePay(Context context, Bundle bundle) {
        throw new UnsupportedOperationException("此版本暂时不支持此项功能!");
    }

    @Override
    public Bundle doPay(Context context, Bundle bundle) {
        throw new UnsupportedOperationException("此版本暂时不支持此项功能!");
    }

    @Override
    public void release(Context context, Bundle bundle) {
        throw new UnsupportedOperationException("此版本暂时不支持此项功能!");
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
