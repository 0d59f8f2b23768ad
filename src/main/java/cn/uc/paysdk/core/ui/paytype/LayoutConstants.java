/*
 * Builds the payment panel: a white rounded frame holding a logo, a service-phone line, a close
 * button, a version label, an optional ad banner, and either the pay-type list or a no-pay-type
 * tip. Its height is the base height plus one extra row and an ad strip when they apply, and
 * children can change it later through setMyHeight. Show, hide, back and destroy events are passed
 * to every child that implements ViewLifecycle. Back presses go first to a shown real-name view,
 * then to a shown ad popup, and only then to the children.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.realname.RealNameWebView;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.PageHost;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.customviews.TitleCallback;
import cn.uc.paysdk.core.ui.util.ActivityUtil;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.TextLinkUtil;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.utils.BackgroundUtils;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * sdk展示页面的整体布局控件
 * 其中包括logo、客服电话、关闭按钮、版本号和支付方式列表等控件
 * 
 */
public class LayoutConstants extends PageHost implements ViewLifecycle{
	/**
	 * 增加充值方式的单行高度
	 */	
	public final static int EXTRA_ROW_HEIGHT = ViewUtils.scaleHeight(38);
	public final static int PAY_LIST_HEIGHT = ViewUtils.scaleHeight(340);

	/**
	 * 增加充值方式的列表索引的常量
	 */
	public final static int PAY_LIST_INDEX = 2;
	/**
	 * 顶层背景控件的宽
	 */
	public final static int FRAME_WIDTH = ViewUtils.scaleHeight(604);
	
	public final static int TITLE_BAR_HEIGHT = ViewUtils.scaleHeight(70);
	
	/**
	 * Panel height before any additions; initView adds the extra-row and ad heights to this value.
	 */
	public final static int FRAME_BASE_HEIGHT = ViewUtils.scaleHeight(500);
	
	/**
	 * 支付方式列表中子界面距底部的间距
	 */
	public final static int BOTTOM_MARGIN = ViewUtils.scaleHeight(60);
	/**
	 * 提示对话框的宽
	 */
	public final static int dialogWidth = ViewUtils.scaleHeight(540);

	/**
	 * Shared top and bottom margin; the close button subtracts its padding from this value so its
	 * icon lines up at the same offset as the logo.
	 */
	final private static int  TOP_MARGIN = ViewUtils.scaleHeight(20);
	final private static int  SIDE_MARGIN = ViewUtils.scaleHeight(30);
	
	/**
	 * Set by showRealNameView; onBackPressed checks it before anything else.
	 */
	RealNameWebView realNameView = null;
	private LiteWebView popupView = null;
	/**
	 * Page-stay timing is reset only after initView has built every child.
	 */
	public LayoutConstants(final Context context,String[] payList){
		super(context);
		initView(context, payList);
		ActionLogUtils.resetPageStay();
	}

	/**
	 * 显示实名认证界面
	 * @param paytype 支付方式
	 */
	public void showRealNameView(String paytype){
		try{			
			// The real-name page is attached to the SDK root layout, not to this panel. This panel
			// becomes INVISIBLE, so it keeps its layout space while hidden.
			realNameView = new RealNameWebView(getContext(),RealNameInfo.INSTANCE.getUrl(),paytype);
			ViewGroup Parent = SdkViewCtrl.getInstance().getRootLayout();
			Parent.addView(realNameView);
			setVisibility(INVISIBLE);
		}catch (Exception e) {
			// A failure is only printed. realNameView may then be left non-null but unattached,
			// and onBackPressed skips it because isShown is false.
			e.printStackTrace();
		}
	}

	
	/**
	 * 初始化整体布局
	 * 其中包括左上角的logo图标、客服电话、关闭按钮、版本号和支付方式列表
	 */
	@Override
	public void initView(Context context, String[] payList) {
		// Example: with four pay types and an ad space, height = scaled 500 + scaled 38 + scaled
		// 60. Each term is scaled separately.
		int myHeight = FRAME_BASE_HEIGHT;
		
		// Only one extra row is added however long the list is: five or nine entries both add a
		// single EXTRA_ROW_HEIGHT.
		if(payList != null && payList.length > 3) {
			myHeight += LayoutConstants.EXTRA_ROW_HEIGHT;
		}
		
		// The banner is added before the logo, so when present it becomes child 0 and moves every
		// later child down by one.
		if(AdInfo.hasIndexSpace){
			myHeight += ViewUtils.scaleHeight(60);
			addAdBanner(context);
		}
		
		FrameLayout.LayoutParams mastP = 
				new FrameLayout.LayoutParams(FRAME_WIDTH, myHeight, Gravity.CENTER);
		setLayoutParams(mastP);
		
		final int corner = ViewUtils.scaleHeight(10);		
		BackgroundUtils.setBackground(this,DrawableFactory.createRoundRect(Color.WHITE, corner));
		
		this.addLogo(context);
		this.addContactLine(context);
		this.addCloseButton(context);
		this.addVersionLabel(context);
		
		// The tip view is appended at the end. The list is inserted at child position
		// PAY_LIST_INDEX, which depends on the conditional banner and contact line added before
		// it.
		if(payList == null || payList.length == 0) {
			addView(new NoPayTypeTipView(context));
		}else {
			addView(new PayTypeListView(context, this, payList), PAY_LIST_INDEX);
		}
	}
	
	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void showDefaultPage() {
	}

	@Override
	public void selectPayMethod(String msg) {
	}

	@Override
	public TitleCallback getTopTitleBarLy() {
		return null;
	}

	@Override
	public void startSmsPay(String msg) {
		
	}
	
	/**
	 * Grows the panel by delta pixels (a negative delta shrinks it). It relies on the
	 * FrameLayout.LayoutParams set in initView; other params would fail the cast.
	 */
	public void setMyHeight(int delta) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.height += delta;
		setLayoutParams(lp);
	}
	/**
	 * 页面左上角添加标志
	 */
	private void addLogo(Context context) {
		final ImageView mLogo = new ImageView(context);
		Drawable drawable = DrawableLoader.loadDrawable(context, ButtonColors.logoImage, 0.0F);
		if (drawable != null) {
			BackgroundUtils.setBackground(mLogo, drawable);
			final int imageH = ViewUtils.scaleHeight(36);
			// Keeps the drawable's aspect ratio at a fixed height. Example: intrinsic 120x40 with
			// imageH 36 gives a width of 120*36/40 = 108.
			final int imageW = drawable.getIntrinsicWidth() * imageH / drawable.getIntrinsicHeight();
			final FrameLayout.LayoutParams mTopTextLP =
					new FrameLayout.LayoutParams(imageW, imageH, Gravity.TOP);
			// For bizId "FT" the logo is centred horizontally. Otherwise it sits at the left with
			// SIDE_MARGIN.
			if("FT".equalsIgnoreCase(PaySdk.bizId)){
				mTopTextLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			}else{
				mTopTextLP.gravity = Gravity.TOP | Gravity.LEFT;
				mTopTextLP.leftMargin = SIDE_MARGIN;
			}
			mTopTextLP.topMargin = TOP_MARGIN;
			mLogo.setLayoutParams(mTopTextLP);
		}
		// The view is added even when no drawable loaded, so a child still occupies this position
		// in the child order.
		addView(mLogo);
	}
	
	@SuppressWarnings("deprecation")
	private void addAdBanner(Context context) {
		final TextView adView = new TextView(context);
		adView.setSelected(true);
		adView.setSingleLine(true);
		adView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		adView.setPadding(SIDE_MARGIN*2, 0, SIDE_MARGIN*2, 0);
		try {
			// Any exception here, including a missing ad, drops the banner silently. initView has
			// already added the banner height.
			final AdInfo info =  AdInfo.loadBySpace("ugc_psdk_index");
			String body = info.getContent();
			adView.setText(Html.fromHtml(body));
			TextLinkUtil.applyLinkStyle(adView);
			final FrameLayout.LayoutParams mTopTextLP = 
					new FrameLayout.LayoutParams(FRAME_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
			mTopTextLP.topMargin = ViewUtils.scaleHeight(65);
			adView.setLayoutParams(mTopTextLP);
			
			addView(adView);
			
			String hrefStr = "href=";
			// Example: for body <a href='U'>text</a>, start points at the opening quote. The
			// substring runs from the character after it up to '>', giving U'. The quote removals
			// then leave U.
			int start = hrefStr.length() + body.indexOf(hrefStr);
			String symbol = ">";
			int end = body.indexOf(symbol, start + 1);
			String sub = body.substring(start + 1, end);
			final String url = sub.trim().replace("\"", "").trim().replace("'", "");
			
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Only http(s) links open, in a popup on the root layout. The popup is
						// kept so onBackPressed can close it.
						if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
							ViewGroup parent = SdkViewCtrl.getInstance().getRootLayout();
							LayoutConstants.this.popupView = new LiteWebView(getContext(),url);
							parent.addView(popupView);
							ActionLogUtils.logClickAd(info.getAdId());
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
	
	/**
	 * 页面右下角添加客服电话
	 */
	private void addContactLine(Context context) {
		// The line appears only when ButtonColors.servicePhone is non-empty. A stored
		// customer-service contact takes precedence over it for the displayed number.
		if(ButtonColors.servicePhone.length()>0) {
			final TextView mTitleText = new TextView(context);
			mTitleText.setTextColor(0xFF999999);
			String tel = UserDataStore.getCsContact(context);
			if(tel== null || tel.length()== 0) {
				tel = ButtonColors.servicePhone;
			}
			final String phoneNum = tel; // 电话号码
			final String str = 
					ResourceLoader.getString("TopBottomFrameLy.bottom")+phoneNum;
			mTitleText.setText(str);
			
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtils.scaleHeight(24));
			final FrameLayout.LayoutParams mTopTextLP = 
					new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					Gravity.BOTTOM | Gravity.RIGHT);
			mTopTextLP.bottomMargin = TOP_MARGIN;
			mTopTextLP.rightMargin = SIDE_MARGIN;
			addView(mTitleText,mTopTextLP);
			mTitleText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	            	try {
						// Hyphens and all whitespace are removed before dialing, so "12-34 56"
						// becomes "123456".
						String phone = phoneNum.replace("-", "").replaceAll("\\s", "");
						// ACTION_DIAL only opens the dialer with the number filled in. A missing
						// dialer app throws, which is caught and printed.
						final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        });
		}
	}

	private void addCloseButton(Context context) {
		final ImageView mCloseView = new ImageView(context);
		final Drawable d = DrawableLoader.loadDrawable(context, "cn.uc.paysdk.close.png", 0.0F);
		mCloseView.setImageDrawable(d);
		final int padding = ViewUtils.scaleHeight(15);
		// The tap target is the 24-unit icon plus 15 units of padding on each side, 54 scaled in
		// all. topMargin 20 - 15 = 5 puts the icon itself at TOP_MARGIN.
		final int right = ViewUtils.scaleHeight(24)+padding*2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right, right, Gravity.RIGHT | Gravity.TOP);
		params.topMargin = TOP_MARGIN - padding;
		params.rightMargin = params.topMargin;
		mCloseView.setPadding(padding, padding, padding, padding);
		addView(mCloseView,params);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The close button goes through Activity.onBackPressed, so it takes the same route
				// as the hardware back key. payFromDefault is set first so that route sees the
				// value.
				ActionLogUtils.payFromDefault = 2;
				Logs.trace("TopBottomFrameLy:TopRightCloseView:click");
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
	}
	
	private void addVersionLabel(Context context) {
		final TextView mTitleText = new TextView(context);
		// The label view is added even when the version is empty; it then has no text.
		if(PaySdk.SDK_VERSION.length()>0) {
    		mTitleText.setTextColor(0xFF999999);
    		mTitleText.setText("v"+PaySdk.SDK_VERSION);
    		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
    				ViewUtils.scaleHeight(24));
    	}
    	
    	final FrameLayout.LayoutParams mTopTextLP = 
    			new FrameLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, 
    			ViewGroup.LayoutParams.WRAP_CONTENT, 
    			Gravity.BOTTOM | Gravity.LEFT);
    	mTopTextLP.bottomMargin = TOP_MARGIN;
    	mTopTextLP.leftMargin = SIDE_MARGIN;
    	addView(mTitleText,mTopTextLP);
	}
    /*
     * 视图生命周期
     */

	@Override
	public void onShow() {
		for(int i = 0; i < getChildCount();i++) {
			View child = getChildAt(i);
			if(child instanceof ViewLifecycle) {
				ViewLifecycle g = (ViewLifecycle)child;
				g.onShow();
			}
		}
		
		// Runs after the children's onShow and assumes the context is an Activity.
		final Activity ctx = (Activity)getContext();
		ActivityUtil.refresh(ctx);
	}

	@Override
	public void onHide() {
		for(int i = 0; i < getChildCount();i++) {
			View child = getChildAt(i);
			if(child instanceof ViewLifecycle) {
				ViewLifecycle g = (ViewLifecycle)child;
				g.onHide();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only one target handles each back press: the real-name page, else the ad popup, else
		// every ViewLifecycle child.
		if(realNameView!=null && realNameView.isShown()){
			realNameView.onBackPressed(false);
		}else if(popupView!=null && popupView.isShown()) {
			popupView.goBackOrClose(false);
		}else{
			for(int i = 0; i < getChildCount();i++) {
				View child = getChildAt(i);
				if(child instanceof ViewLifecycle) {
					ViewLifecycle g = (ViewLifecycle)child;
					g.onBackPressed();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Children get onDestroy in child order, while they are still attached.
		for(int i = 0; i < getChildCount();i++) {
			View child = getChildAt(i);
			if(child instanceof ViewLifecycle) {
				ViewLifecycle g = (ViewLifecycle)child;
				g.onDestroy();
			}
		}
		// Children get onDestroy before they are detached.
		removeAllViews();
	}
}
