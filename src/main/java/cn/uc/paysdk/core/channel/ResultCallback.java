/*
 * Makes onResult abstract again, so each anonymous query callback must supply its own handling of
 * the result values.
 */
package cn.uc.paysdk.core.channel;

import cn.uc.paysdk.lib.callback.ResultListener;

public abstract class ResultCallback implements ResultListener {
	@Override
	public abstract void onResult(Object... value);
}
