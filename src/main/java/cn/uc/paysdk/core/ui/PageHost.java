package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.ui.customviews.TitleCallback;

/**
 * Root page that SdkViewCtrl puts into its root layout. Each UI style extends it.
 */
public abstract class PageHost extends FrameLayout implements ViewLifecycle {

	public PageHost(Context context) {
		super(context);
	}

	public abstract void initView(Context context, String[] payTypes);

	public abstract void showLoading();

	public abstract void hideLoading();

	public abstract void showDefaultPage();

	public abstract void selectPayMethod(String payType);

	public abstract void startSmsPay(String payType);

	public abstract TitleCallback getTopTitleBarLy();
}
