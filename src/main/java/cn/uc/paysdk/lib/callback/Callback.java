/*
 * A generic single-method callback that hands a result of type T to its receiver.
 */
package cn.uc.paysdk.lib.callback;

public interface Callback<T> {

    static final String CALLBACK_KEY = "callback";

	void accept(T result);

}
