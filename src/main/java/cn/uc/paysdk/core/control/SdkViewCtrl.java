/*
 * Singleton that builds and tears down the payment screen inside a host Activity implementing
 * IActivityControl. init registers a status listener on that activity and either waits in a
 * permission phase (work type 3) or calls show2. show2 picks a PageHost implementation from
 * PaySdk.guiStyle and PaySdk.isSdkReady and installs it under a new FrameLayout root. The host
 * then drives the controller through numeric status codes: show, hide, back, close and permission
 * results. refreshPayView later overlays a DiscountView or preselects a method, and reset clears
 * every view and the activity reference, so later null-guarded calls skip their UI work.
 */
package cn.uc.paysdk.core.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.PageHost;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.DiscountView;
import cn.uc.paysdk.core.ui.paytype.ButtonColors;
import cn.uc.paysdk.core.ui.paytype.ExitPayTipView;
import cn.uc.paysdk.core.ui.paytype.LayoutConstants;
import cn.uc.paysdk.core.ui.paytype.PayTypeListView;
import cn.uc.paysdk.core.ui.payindex.ConfirmDialogView;
import cn.uc.paysdk.core.ui.payindex.PayMainLayout;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.core.ui.pop.PayPopupView;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

/**
 * 界面ctrl
 */
public class SdkViewCtrl {
	
	private static final String TAG = "SdkViewCtrl";
	
	/**
	 * One shared instance serves every host activity, so a second init overwrites the activity and
	 * view state of the first.
	 */
	public static SdkViewCtrl getInstance(){
		return instance;
	}
	
	private static SdkViewCtrl instance = new SdkViewCtrl();
	
	private SdkViewCtrl(){
	};
	
	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	private Activity activity = null;
	private FrameLayout rootLayout;
	private PageHost payView;
	private LinearLayout exitView;
	
	//是否是权限阶段
	private boolean permissionPhase=true;
	
	/**
	 * Filled by show2 from PayParam.getPayMethods; it stays null when that string is empty.
	 * hasWechat reads it.
	 */
	private String[] payTypes;
	private boolean showLoading;
	
	/**
	 * Translates the host's status codes into controller actions; unknown codes fall through to
	 * default and do nothing.
	 */
	private CallbackListener<Boolean, Bundle> listener = new CallbackListener<Boolean, Bundle>() {
		
		@Override
		public Object callback(int status, Object extData) {
			return handleStatus(status, (Bundle)extData);
		}
		
		public Boolean handleStatus(int statuscode, Bundle data){
			Logs.d(TAG, "==CallbackListener== statuscode="+statuscode);
			
			switch (statuscode) {
			// Clears the global initialized and in-progress flags but leaves views and the
			// activity reference in place.
			case 2:
				PaySdk.initialized=false;
				PayController.payInProgress=false;
				break;
				
			// Destroys the page and drops all references, but does not finish the activity.
			case 6:
				closeAndReset();
				break;
				
			case 9:
				if(payView!=null){
					payView.onShow();
				}
				break;
				
			case 10:
				if(payView!=null){
					payView.onHide();
				}
				break;
				
			// Only the back key acts. A bundle without "keyCode" gives getInt's default 0, which
			// is not KEYCODE_BACK, so it is ignored.
			case 11:
				if(data!=null){
					int keyCode = data.getInt("keyCode");
					if(keyCode == KeyEvent.KEYCODE_BACK){
						onBackPressed();
					}
				}
				break;
				
			case 14:
				onBackPressed();
			    break;
			
			// Expects a non-null bundle, since "result" is read before handlePermissionResult
			// runs.
			case 15:
				Logs.d(TAG,data.getString("result"));
				handlePermissionResult(data);
				break;
			    
			default:
				break;
			}
			
			// Returns false for every status code.
			return false;
		}
		
	};

	/**
	 * 初始化界面；
	 * 	1.权限阶段
	 * 	2.支付阶段，显示支付页
	 * 
	 * @param activity
	 * @param data
	 */
	public void init(Activity activity, Bundle data){
		// Only IActivityControl hosts are accepted, because the listener is registered through
		// that interface; any other activity only produces the error log. data must be non-null,
		// since it is read without a check.
		if(activity!=null&&activity instanceof IActivityControl){
			((IActivityControl)activity).setListener(listener);
			this.activity=activity;
			
			ButtonColors.init(activity);
			ViewUtils.init(activity);
			
			int workType=data.getInt("activity_work_type");
			// Read before show2 below consults it; a later direct call to show2 uses whatever
			// value the last init stored.
			showLoading=data.getBoolean("show_loading");
			// Work type 3 enters the permission phase, where a null permission array finishes the
			// activity at once. Otherwise the activity stays open until a status 15 result
			// arrives.
			if(3!=workType){
				permissionPhase=false;
				show2(data);
			}else{
				permissionPhase=true;
				String[] permissions=data.getStringArray(Permissions.permissionsKey);
				if(permissions==null){
					finishActivity();
				}
			}
		}else{
			Logs.e(TAG, 6017, "init actvitiy is null", "");
		}
		Logs.d(TAG,"init SDKView");
	}
	
	
	public void show2(Bundle data){
		
		Logs.d(TAG,"==activity show==");
		
		// Logged later by onBackPressed as the "from" value of the exit-page event.
		ActionLogUtils.payFromDefault=1;
		
		if(activity==null){
			Logs.e(TAG, 6017, "activity 为空!", "");
			return;
		}
		
		
		// A saved "state" bundle restores AppConfig and then resets instead of rebuilding the
		// page, so the recreated activity shows no pay view and the activity reference is dropped.
		if(data!=null&&data.containsKey("state")){
			Bundle cache=data.getBundle("state");
			AppConfig.restore(cache);
			reset();
		}else if (data == null) {
			Logs.e(TAG, 6018, "data is null", "");
			reset();
			return;
		} else{

				// Only work type 0 builds a page; any other value leaves the controller as it was.
				int activityType = data.getInt("activity_work_type");
				switch (activityType) {
				case 0:
				{
					
					payTypes = null;
					// Looks up the cached parameters for PaySdk.gameId; with none cached the
					// controller resets and nothing is shown.
					PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
					if (payParam != null) {
						if (payParam.getPayMethods().length() > 0) {
							payTypes = payParam.getPayMethods().split(",");
						}
						
						this.rootLayout=new FrameLayout(activity);
						
						/* 初始化headerAndMetthod视图 */
						PayController.payEnabled = true;
						// Style 0 uses PayPopupView once the SDK is ready and LayoutConstants
						// before that; style 1 uses PayMainLayout and forces portrait.
						if (PaySdk.guiStyle == 0) {
							if(PaySdk.isSdkReady()){
								this.payView = new PayPopupView(activity, payTypes);
								rootLayout.setBackgroundColor(ButtonColors.defaultBackground);
							}else{
								this.payView = new LayoutConstants(activity, payTypes);
								rootLayout.setBackgroundColor(ButtonColors.defaultBackground);
							}
						} else if (PaySdk.guiStyle == 1) {
							this.payView =new PayMainLayout(activity, payTypes);
							rootLayout.setBackgroundColor(ButtonColors.mainPageBackground);
							if(activity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
						// The root layout is also where the direct-pay overlay and exit tip are
						// added later, so it must exist before those run.
						rootLayout.addView(payView);
						activity.setContentView(rootLayout);
						
						if(showLoading){
							showLoadingView();
						}
						
						Logger.logInfo("startAct", "end:", "end:"+System.currentTimeMillis());
					} else {
						reset();
					}
					break;
				}
				default:
					break;
			}
		}
		
	}
	
	/**
	 * 根据支付返回的数据刷新支付页面UI
	 */
	public void refreshPayView(){
		// The hide is posted to the UI thread, while the work below runs on the calling thread
		// until the runnable at the end.
		hideLoadingView();
		if (payView != null && activity != null) {

			payView.setVisibility(View.VISIBLE);
			
			//根据商户传进的支付方式判断是否直接跳转直付页面
			PayMethod viewPayMethodSepc=null;
			// Assumes a PayParam is cached for PaySdk.gameId. Type "1" looks up the method in
			// PayMethod.ALIPAY_207's parent category, and "2" looks it up in PayMethod.WECHAT's.
			PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
			boolean isDirectPay=false;
			if("1".equals(param.getPayType())){
				isDirectPay=true;
				viewPayMethodSepc = CardStatus.findPayMethod(PayMethod.ALIPAY_207.getParent().getCategoryId());
			} else if("2".equals(param.getPayType())){
				//微信直接跳转
				isDirectPay=true;
				viewPayMethodSepc = CardStatus.findPayMethod(PayMethod.WECHAT.getParent().getCategoryId());
			}
			
			final PayMethod fPayType=viewPayMethodSepc;
			final boolean fDirect=isDirectPay;
			
            // The selection is recorded in ReduceInfo and CardStatus on the calling thread, before
            // the UI runnable reads that state.
            if(fDirect&&fPayType!=null){
            	ReduceInfo.machineSelect(fPayType.getName());
            	CardStatus.markSelected(fPayType.getName());
            }
			
            // The SMS method is captured now and used only when there is no direct pay.
            final PayMethod smsPayMethod = CardStatus.getSmsPayMethod();
            AppConfig.smsPayRefreshed=false;
			// Chooses the page in this order: direct pay with a privilege gets the DiscountView
			// overlay; direct pay without a privilege or selected amount preselects the method on
			// the default page; no direct pay with an SMS method starts SMS pay; everything else
			// shows the default page. For example, direct pay with no privilege but a selected
			// amount falls to the default page.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					if(payView != null){
						if (fDirect && fPayType != null && fPayType.getPrivilege() != null) {
							// hasWechat only checks payTypes for the three method names; when none
							// is there, the default page and a toast are shown and the runnable
							// returns before the success log.
							if (fDirect && PayMethod.WECHAT_H5PAY.equals(fPayType) &&!hasWechat() ) {
								
								payView.showDefaultPage();
								Toast.makeText(activity, "没有安装微信，请选择其他方式", Toast.LENGTH_SHORT).show();
								return;
							}
							
							payView.setVisibility(View.GONE);
							// The overlay's button brings back the full page with the same method
							// selected and removes the overlay.
							directPayView = new DiscountView(activity, fPayType);
							
							directPayView.setOnButtonClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(payView != null){
										payView.showDefaultPage();
										payView.selectPayMethod(fPayType.getName());
										payView.setVisibility(View.VISIBLE);
										directPayView.setVisibility(View.GONE);
										rootLayout.removeView(directPayView);
										directPayView = null;
									}
								}
							});
							
							rootLayout.addView(directPayView);
						} else if (fDirect && fPayType != null && fPayType.getPrivilege() == null && !ReduceInfo.hasSelectedAmount()) {
							if (fDirect && PayMethod.WECHAT_H5PAY.equals(fPayType) &&!hasWechat() ) {
								
								payView.showDefaultPage();
								Toast.makeText(activity, "没有安装微信，请选择其他方式", Toast.LENGTH_SHORT).show();
								return;
							}
							
							payView.showDefaultPage();
							payView.selectPayMethod(fPayType.getName());
						} else if(!fDirect && smsPayMethod != null){
							AppConfig.smsPaySelected=true;
							payView.startSmsPay(smsPayMethod.getName());
						} else {
						    payView.showDefaultPage();
						}
						Logger.markSuccessReason("refreshReduce", "view not create", IShareVarsOperater.getGAME_ID());
						}
				}
			});
		} else {
			Logger.markFail("refreshReduce", "view not create", IShareVarsOperater.getGAME_ID());
		}
	}
	
	/**
	 * Non-null only while the direct-pay overlay is shown; onBackPressed finishes the activity
	 * when it is set.
	 */
	private DiscountView directPayView;
	
	/**
	 * 支付方式中是否含支付宝
	 */
	@SuppressWarnings("unused")
	private boolean hasAlipay() {
		boolean hasPkg = false;
		if (payTypes != null) {
			for (String string : payTypes) {
				if (PayMethod.ALIPAY_207.getName().equals(string)
						|| PayMethod.ALIPAY_211.getName().equals(string)) {
					hasPkg = true;
					break;
				}
			}
		}
		return hasPkg;
	}

	/**
	 * Returns false when payTypes is null; otherwise returns true on the first entry that equals
	 * one of the WECHAT_H5PAY, WECHAT or NOW_WECHAT_SDK names.
	 */
	private boolean hasWechat() {
		boolean hasPkg = false;
		if (payTypes != null) {
			for (String string : payTypes) {
				if (PayMethod.WECHAT_H5PAY.getName().equals(string) || PayMethod.WECHAT.getName().equals(string) || PayMethod.NOW_WECHAT_SDK.getName().equals(string)) {
					hasPkg = true;
					break;
				}
			}
		}
		return hasPkg;
	}

	/**
	 * Also makes the page visible, because refreshPayView's overlay path may have hidden it.
	 */
	public void showLoadingView(){
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "AppPayMainLy showLoading ", "mActivity is null:"+(activity==null));
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(payView!=null){
						payView.setVisibility(View.VISIBLE);
						payView.showLoading();
					}
				}
			});
		}
	}
	
	public void hideLoadingView(){
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "AppPayMainLy hideLoading ", "mActivity is null:"+(activity==null));
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(payView!=null){
						payView.hideLoading();
					}
				}
			});
		}
	}
	
	/**
	 * onDestroy has to run before reset, because reset drops the payView reference.
	 */
	private void closeAndReset(){
		
		if(payView!=null){
			payView.onDestroy();
		}
		reset();
		PaySdk.initialized=false;
		Logs.d(TAG, "CommonVars.SDK_ACTIVITY_IS_SHOW="+PaySdk.initialized);
	}
	
	/**
	 * Before the SDK is ready, back is ignored while a pay is in progress or backPageFlag is set.
	 * Otherwise it shows the exit tip when payments are enabled, or finishes only if a pay was
	 * requested. When an overlay is present, finishActivity resets an alive activity, so payView
	 * is then null and its onBackPressed is skipped. Any LiteWebView instance is asked to go back
	 * either way.
	 */
	private void onBackPressed() {
		
		Logs.d(TAG, "==onBackPressed== sShowExitTip="+PayController.payEnabled+"==sIs2BackPage=="+PayController.payInProgress);
		if(!PaySdk.isSdkReady()){
			if(PayController.payInProgress||PayUiUtils.backPageFlag){
				Logs.trace("SDKActivity:onBackPressed:1");
			} else {
				if (PayController.payEnabled && isActivityAlive()) {
					Logs.d(TAG, exitView == null ? "null" : "notnull");
					// The exit view is built once and only made visible again on later presses.
					if (exitView == null) {
						showExitTip(activity);
					} else {
						exitView.setVisibility(View.VISIBLE);
					}
					Logs.logWithGameId(TAG, "ExitPage", "type=1&from="+ActionLogUtils.payFromDefault);
					if (rootLayout != null && exitView != null) {
						Logs.d(TAG, "aaaaaa");
						rootLayout.bringChildToFront(exitView);
					}
					
					Logs.trace("SDKActivity:onBackPressed:2");
				} else {
					if (PayController.payRequested) {
						finishActivity();
					}
					Logs.trace("SDKActivity:onBackPressed:3");
				}
			}
		}
		
		if(directPayView!=null){
			finishActivity();
			directPayView=null;
		}
		
		if (payView != null) {
			payView.onBackPressed();
			Logs.trace("SDKActivity:onBackPressed:4");
		}
		
		if(LiteWebView.instance!=null){
			LiteWebView.instance.goBackOrClose(false);
		}
	}
	
	/**
	 * Style 0 uses ExitPayTipView; any other style uses a ConfirmDialogView with body text from
	 * resources. It is added only when a root layout exists.
	 */
	private void showExitTip(final Context c) {
		if (exitView == null && isActivityAlive()) {
			if (PaySdk.guiStyle == 0) {
				exitView = new ExitPayTipView(c);
			} else {
				String content = ResourceLoader.getString("ExitPayTipView.body");
				exitView = new ConfirmDialogView(c,"确定取消支付吗？",content,true);
			}
			if (rootLayout != null) {
				rootLayout.addView(exitView);
			}
		}
	}

	/**
	 * Returns false after reset nulls the activity, and once the activity is finishing.
	 */
	public boolean isActivityAlive() {
		return activity != null && !activity.isFinishing();
	}
	/**
	 * 清理视图及activity引用
	 */
	private void reset() {
		Logs.d(TAG,"==finish==");
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		exitView = null;
		directPayView = null;
		payView=null;
		activity=null;
	}

	/**
	 * Any exception while finding or scheduling the refresh is swallowed, so a failed refresh
	 * leaves the list as it was.
	 */
	public void refreshUI() {
		if(payView != null){
			try{
				final PayTypeListView listView=findListView();
				if(listView!=null&&activity!=null){
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Logs.d(TAG, "refreshUI");
							listView.refresh();
						}
					});
				}
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Searches only payView's direct children and returns the first PayTypeListView, or null.
	 */
	public PayTypeListView findListView(){
		if(payView != null){
			for (int i = 0; i < payView.getChildCount(); i++) {
				View v=payView.getChildAt(i);
				if(v instanceof PayTypeListView){
					return (PayTypeListView)v;
				}
			}
		}
		return null;
	}
	
	/**
	 * Does nothing once the activity is gone or finishing. Otherwise it turns off the exit
	 * transition, finishes, resets, then logs the result timing.
	 */
	public void finishActivity(){
		if(isActivityAlive()){
			activity.overridePendingTransition(0, 0);
			activity.finish();
			reset();
			ActionLogUtils.logResultsTime(ActionLogUtils.resultsStartTime,ActionLogUtils.reduceAmount);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	/**
     * 处理请求权限之后的结果，权限阶段处理完后关闭activity
     * @return 是否包含权限结果
     */
    private boolean handlePermissionResult(Bundle data){
        boolean returnB = true;
        if (data.containsKey("result")){
            String result = data.getString("result");
            
            if (!TextUtils.isEmpty(result)){
                String [] results = result.split("\\`");
                
                if (results != null && results.length >0){
                  //注意！在这里只处理了READ_PHONE_STATE权限
                    for (String permission2 : results) {
                        String[] strings = permission2.split("=");
                        if (strings != null && strings.length == 2){
                                if (strings[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)){
                                    Logs.d(TAG,"need handle READ_PHONE_STATE,result="+strings[1]);
                                    if (strings[1].equals("0")){
                                        AuthService.authorize(PaySdk.gameId);
                                    } else {
                                        onPhoneStateDenied();
                                    }
                                }else if (strings[0].equalsIgnoreCase(Manifest.permission.SEND_SMS)){
                                    Logs.d(TAG,"need handle READ_PHONE_STATE");
                                 }
                        }
                    }
                    
                }
            }
            
            if (permissionPhase){
            	finishActivity();
            }
        }else{
            returnB = false;
        }
        return returnB;
    }
    
    
    /**
     * Only writes a debug log; a denied phone-state permission has no other effect here.
     */
    private void onPhoneStateDenied(){
        Logs.d(TAG,"handlePhoneStateDenied");
    }
	
}
