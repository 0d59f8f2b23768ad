/*
 * Shows a full-screen white pay result page in one of three states: resultType 0 is in progress, 1
 * is success and 2 is failure. The constructor builds the page once: a title bar, a status line
 * with an icon, a prompt button, and a content block under them that depends on the state. Later,
 * handleResult posts to the UI thread, brings the page to the front and calls updateStatus. That
 * call swaps the icon, the status text and the content block in place. The prompt button and
 * onClose both close the SDK through SdkViewCtrl.finishActivity.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.PayResultCallback;
import cn.uc.paysdk.core.ui.customviews.KeyValueRow;
import cn.uc.paysdk.core.ui.customviews.TitleBarView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class PayResultView extends FrameLayout implements OnClickListener ,PayResultCallback{
	/**
	 * 根控件
	 */
	private ViewGroup resultView = null;
	/**
	 * 上下文
	 */
	private Context context = null;
	/*
	 * 顶部控件
	 */
	private TitleBarView topBar = null;
	/**
	 * 显示状态控件
	 */
	private TextView statusText;
	/**
	 * 订单详情view
	 */
	private LinearLayout contentLayout;
	/**
	 *  支付失败提示文本
	 */
	private static final String failMessage = "订单支付失败，请重试";
	/**
	 * statusTexts and statusIcons are indexed by resultType, so both must keep the order 0, 1, 2.
	 * Any other status throws ArrayIndexOutOfBoundsException in showStatusText.
	 */
	private static final String[] statusTexts = { "支付中", "支付成功", "支付失败" };
	private static final String[] statusIcons = { "cn.uc.paysdk.pay.result.progress.png",
		"cn.uc.paysdk.pay.result.finish.png",
		"cn.uc.paysdk.pay.result.fault.png" };
	/**
	 * Holds the status currently shown. updateStatus compares against it and skips rebuilding the
	 * page when the status has not changed.
	 */
	private int resultType; // 0：支付中 1：支付成功 2：支付失败
	/**
	 *  侧边补白
	 */
	private static final int sidePadding = ViewUtils.scaleWidth(30);
	
	/**
	 * 支付结果页面
	 * @param context
	 * @param status
	 */
	public PayResultView(Context context, int status) {
		super(context);
		this.context = context;
		this.resultType = status;
		
		// The empty listener makes this view clickable, so taps are consumed here and do not fall
		// through to views beneath it in the parent.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setupLayout(context,null);
		// Both PayController flags are cleared as soon as any result page is built, whatever the
		// initial status.
		PayController.payInProgress = false;
		PayController.payEnabled = false;
	}
	
	/**
	 * 添加top控件
	 * @param context
	 * @param layout
	 */
    private void addTopBar(Context context,ViewGroup layout) {
    	topBar = new TitleBarView(context, "支付结果");
		topBar.setBackButton("pay_topbar_close.png", null);
		layout.addView(topBar);
    }
    
	/**
	 * 添加statusText
	 * @param context
	 * @return
	 */
    private TextView showStatusText(Context context,ViewGroup layout,int status) {
		// The status TextView and its 400-unit holder frame are created only on the first call.
		// Later calls from updateStatus only replace the icon and text, so the holder is never
		// added twice.
		if (statusText == null) {
			statusText = new TextView(getContext());
			statusText.setTextColor(Color.BLACK);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtils.scaleHeight(36));

			FrameLayout ly = new FrameLayout(context);
			int height = ViewUtils.scaleWidth(400);
			LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, height,
					Gravity.TOP);
			params.topMargin = TitleBarView.TITLE_HEIGHT;
			layout.addView(ly, params);

			ly.addView(statusText, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		}

		// If the icon fails to load, the compound drawable is left as it was, so an earlier
		// state's icon can stay on screen.
		Drawable icon = DrawableLoader.loadDrawable(
				context, statusIcons[status]);
		if (null != icon) {
			int padding = ViewUtils.scaleHeight(16);
			int w = ViewUtils.scaleHeight(80);
			// Bounds must be set by hand because setCompoundDrawables uses the drawable's own
			// bounds. Here that is an 80-unit square.
			icon.setBounds(0, 0, w, w);
			statusText.setCompoundDrawablePadding(padding);
			statusText.setCompoundDrawables(null, icon, null, null);
		}

		statusText.setText(statusTexts[status]);

		return statusText;
	
    }
    
    /**
	 * 添加promptText
	 * @param context
	 * @return
	 */
    private TextView addPromptText(Context context,ViewGroup layout,String message) {
    	TextView textView = new TextView(context);
		textView.setTextColor(0xFF333333);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleWidth(32));
		textView.setText(message);


		// The pressed and normal looks come from a selector of two rounded rects. They share the
		// border arguments and differ only in the first argument.
		BackgroundUtils.setBackground(textView, DrawableFactory.createSelector(
				DrawableFactory.createRoundRect(0, 0xFFBABABA, 1, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing),
				DrawableFactory.createRoundRect(0xFFEDEDED, 0xFFBABABA, 1, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing)));

		int width = ViewUtils.scaleWidth(340);
		int height = ViewUtils.scaleWidth(80);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The button is placed at 770 units below the title bar. That clears the status holder (0
		// to 400) and the content block (400 to 670), leaving a 100-unit gap.
		params.topMargin = ViewUtils.scaleWidth(770)
				+ TitleBarView.TITLE_HEIGHT;
		layout.addView(textView, params);

		// Clicks go to this class's onClick, which closes the SDK activity.
		textView.setOnClickListener(this);
		return textView;
    }
    /**
	 * 分隔符
	 * @param context
	 * @param layout
	 * @param topMargin
	 * @return
	 */
    private static View addDivider(Context context, ViewGroup layout,
			int topMargin) {
		// The view is added first so the layout creates default params, which are then edited. The
		// cast needs the layout to be a LinearLayout, or it throws ClassCastException.
		View v = new View(context);
		layout.addView(v);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		params.height = 1;
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		v.setBackgroundColor(0xFFDDDDDD);

		params.topMargin = topMargin;

		return v;
	}
    
    /**
	 * 创建线性布局
	 * @param context
	 * @return
	 */
     private LinearLayout createContentLayout(Context context) {
		// Overwrites the contentLayout field on every call. Each block sits directly under the
		// status holder, 270 units high, at 400 units below the title bar.
		contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int height = ViewUtils.scaleWidth(270);
		LayoutParams parasm = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,height,
				Gravity.TOP);
		parasm.topMargin = ViewUtils.scaleWidth(400)
				+ TitleBarView.TITLE_HEIGHT;
		contentLayout.setLayoutParams(parasm);
		return contentLayout;
	}
	
     /**
      * 创建失败页面
      * @param context
      * @param layout
      * @param failReason
      * @return
      */
	private ViewGroup createFailView(final Context context,
			ViewGroup layout, String failReason) {
		// The failure block is a divider, the reason text, then another divider. The text is 268
		// units high, so it fills nearly all the 270-unit block.
		LinearLayout inearLayout = createContentLayout(context);
		layout.addView(inearLayout);
		
		addDivider(context, inearLayout, 0);

		TextView reason = new TextView(context);
		reason.setLineSpacing(0, 1.2f);
		reason.setGravity(Gravity.CENTER);
		reason.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtils.scaleWidth(30));
		reason.setTextColor(0xFF666666);

		int w = ViewUtils.scaleHeight(600);
		int height = ViewUtils.scaleWidth(268);

		LinearLayout.LayoutParams title1TextParams = new LinearLayout.LayoutParams(w,height);
		inearLayout.addView(reason,title1TextParams);

		// The constructor passes "", so a page opened in failure state always shows failMessage.
		// Only updateStatus can supply a real reason.
		if (TextUtils.isEmpty(failReason)) {
			reason.setText(failMessage);

		} else {
			String urlPrefix = "href=";
			String urlSubfix = ">";
			int beginIndex = failReason.indexOf(urlPrefix) + urlPrefix.length()+1;
			int endIndex = failReason.indexOf(urlSubfix, beginIndex);
			if(beginIndex<endIndex && failReason.indexOf(urlPrefix)>=0){
				String url = failReason.substring(beginIndex, endIndex);
				// Removes double quotes, backslashes and single quotes, and trims whitespace,
				// leaving the bare URL.
				final String formatUrl = url.trim().replace("\"","").replace("\\","").trim().replace("'", "");
				// The listener covers the whole reason text, not just the link's words.
				reason.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try{
							if(!TextUtils.isEmpty(formatUrl)) {
								// Only URLs starting with "http" open, which includes https. The
								// web view is added to the SDK root layout, not to this page. Any
								// exception is logged and the click does nothing.
								if(formatUrl.startsWith("http")){
									ViewGroup parent = SdkViewCtrl.getInstance().getRootLayout();
									LiteWebView mLiteWebView = new LiteWebView(getContext(),formatUrl);
									parent.addView(mLiteWebView);	
						       }
							}
						}catch(Exception e){
							Logger.logInfo("textLink", "textLink", e.getMessage());
						}
					}
					
				});
			}
			// Non-empty reasons are always rendered as HTML, whether or not a link was found.
			reason.setText(Html.fromHtml(failReason));
			reason.setGravity(Gravity.CENTER);
		}
		
		addDivider(context, inearLayout, 0);
		return inearLayout;
	}
	
	/**
	 * 创建订单详情
	 * @param context
	 * @param layout
	 * @return
	 */
	private ViewGroup createOrderDetailView(Context context, ViewGroup layout,String msg) {
		// Product name and amount both come from the PayParamCache entry for PaySdk.gameId. The
		// amount gets the 元 suffix appended.
		LinearLayout inearLayout = createContentLayout(context);
		layout.addView(inearLayout);
		addDivider(context, inearLayout, 0);

		//商品名称
		String productName = PayParamCache.getPayParam(PaySdk.gameId).getProductName();
	    KeyValueRow proName = new KeyValueRow(context, 1, "商品名称", productName);
		inearLayout.addView(proName);
		((LinearLayout.LayoutParams)proName.getLayoutParams()).weight = 1f;
		proName.setPadding(sidePadding, 0, sidePadding, 0);
		proName.setLeftTextParams(0xFF666666);
		proName.setRightTextParams(0xFF000000);
		
		addDivider(context, inearLayout, 0);
		//支付金额
		String productAmount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount()+"元";
	    KeyValueRow amountText = new KeyValueRow(context, 1, "支付金额", 
				productAmount);
		inearLayout.addView(amountText);
		((LinearLayout.LayoutParams)amountText.getLayoutParams()).weight = 1f;
		amountText.setPadding(sidePadding, 0, sidePadding, 0);
		amountText.setLeftTextParams(0xFF666666);
		amountText.setRightTextParams(0xFF000000);
		
		addDivider(context, inearLayout, 0);
		// The constructor passes null, so a page built directly in success state shows two rows.
		// The third row appears only when updateStatus supplies a non-empty error_msg.
		if(!TextUtils.isEmpty(msg)){
			//转存金额
		    KeyValueRow saveUpointAmountText = new KeyValueRow(context, 1, "转存金额", 
					msg);
			inearLayout.addView(saveUpointAmountText);
			((LinearLayout.LayoutParams)saveUpointAmountText.getLayoutParams()).weight = 1f;
			saveUpointAmountText.setPadding(sidePadding, 0, sidePadding, 0);
			saveUpointAmountText.setLeftTextParams(0xFF666666);
			saveUpointAmountText.setRightTextParams(0xFF000000);
			addDivider(context, inearLayout, 0);
		}

		return inearLayout;
	}
	
	/**
	 * 创建处理中的页面
	 * @param context
	 * @param layout
	 * @return
	 */
	private ViewGroup createProcessingView(Context context,ViewGroup layout) {
		LinearLayout inearLayout = createContentLayout(context);
		layout.addView(inearLayout);
		
		addDivider(context, inearLayout, 0);

		LinearLayout body = new LinearLayout(context);
		body.setGravity(Gravity.CENTER);
		body.setOrientation(LinearLayout.VERTICAL);
		
		int width = ViewUtils.scaleHeight(600);
		int height = ViewUtils.scaleWidth(268);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		params.gravity = Gravity.CENTER;
		inearLayout.addView(body,params);
		
		ImageView imageView = new ImageView(context);
		Drawable loadingBg = DrawableLoader.loadDrawable(context, "cn.uc.paysdk.pay.loading.png");
		imageView.setBackgroundDrawable(loadingBg);
		int iconW = ViewUtils.scaleHeight(50);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(iconW,iconW);
		imageViewParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		body.addView(imageView,imageViewParams);
		
		TextView progressTip = new TextView(context);
		body.addView(progressTip);
		progressTip.setLineSpacing(0,1.2f);
		LinearLayout.LayoutParams title2TextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title2TextParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		title2TextParams.topMargin = ViewUtils.scaleWidth(24);
		progressTip.setLayoutParams(title2TextParams);
		
		progressTip.setGravity(Gravity.CENTER);
		// Uses the same back wording as the prompt button, so the hint matches the button's label.
		String text = "订单已提交，预计10分钟内完成支付\n请"+getBacktext()+"查询购买结果";
		progressTip.setText(text);
		progressTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleHeight(30));
		progressTip.setTextColor(0xFF666666);

		addDivider(context, inearLayout, 0);

		// Called only after the image view has been added to body.
		PayUiUtils.startLoading(imageView, 0);
		
		return inearLayout;
	}
	
	/**
	 * 初始化窗口
	 * @param context
	 * @param payTypeList
	 */
    private void setupLayout(Context context,String[] payTypeList) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		
		this.setBackgroundColor(Color.WHITE);
		//添加title
	    addTopBar(context, this);
		// 状态文本
		showStatusText(context, this, resultType);
        //promtext
		addPromptText(context, this, getBacktext());
		 // Build order matters. The status holder and the button must exist before the content
		 // block, and the block is kept in resultView so updateStatus can remove it later.
		 if (resultType == 0 ) {
			resultView = createProcessingView(context, this);
		} else if(resultType == 1){// 完成
			resultView = createOrderDetailView(context, this, null);
		} else if(resultType == 2){// 出错
			resultView = createFailView(context, this, "");
		}
	}
    /**
     * 获取返回文字
     * @return
     */
	private String getBacktext(){
    	// The constant is the receiver, so a null biz id gives "返回游戏" instead of throwing. The
    	// match ignores case, so "ap" also gives "返回商户".
    	if("AP".equalsIgnoreCase(IShareVarsOperater.getGAME_BIZ_ID())){
    		return "返回商户";
    	}else{
    		return "返回游戏";
    	}
    }

	/**
	 * 刷新窗口
	 * 
	 * @param status
	 * @param param
	 */
	private void updateStatus(int status, Bundle param) {
		Logs.d("AppPayResultView", "mStatus ="+status);
		    // The page is made visible on every call, even when the status is unchanged.
		    setVisibility(VISIBLE);
			// A repeated status changes nothing else, so a second failure with a new error_msg
			// keeps the old reason text.
			if (resultType != status) {
				resultType = status;
				showStatusText(getContext(), this, resultType);
				
				// The old block is removed before the new one is built, because every create
				// method adds its block to this view itself.
				removeView(resultView);
				resultView = null;
				
				String extInfo = "";
				if(null != param){
					// The same "error_msg" value is used as the failure reason and as the success
					// page's transfer amount row. A missing key gives null, which both create
					// methods treat as empty.
					extInfo = param.getString("error_msg");
				}
				
				switch (status) {
				case 0:
					//loading
					resultView = createProcessingView(getContext(), this);
					break;
				case 1:
					//完成
					resultView = createOrderDetailView(getContext(), this, extInfo);
					break;
				case 2:
					resultView = createFailView(getContext(), this, extInfo);
					break;
				default:
					break;
				}

			}
	}

	/**
	 * 用户点击事件
	 */
	@Override
	public void onClick(View v) {
		//关闭所有SDK页面
		SdkViewCtrl.getInstance().finishActivity();
		Logs.trace("AppPayResultView:exit");
		
	}
	/**
	 * 处理支付结果通知
	 */
	@Override
	public void handleResult(final int status,final Bundle param) {
		final PayResultView self = this;
		//更新支付结果
		post(new Runnable() {
			@Override
			public void run() {
				// The cast needs this view's context to be an Activity.
				cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity) PayResultView.this.getContext());
				PayController.payEnabled = false;
				// The page must be attached to a parent when the runnable runs; otherwise
				// getParent returns null and this line throws.
				PayResultView.this.getParent().bringChildToFront(self);
			    updateStatus(status, param);
				// ActionLogUtils.reduceAmount is set to the new status only after the page has
				// been updated.
				ActionLogUtils.reduceAmount = status;
			}
		});
	}

	/**
	 * Closing through the callback ends the SDK the same way the prompt button does.
	 */
	@Override
	public void onClose() {
		//退出SDK
		SdkViewCtrl.getInstance().finishActivity();
	}
}
