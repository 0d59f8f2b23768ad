/*
 * Hosts the SDK's payment screen. On create, the intent's "data" Bundle goes to SdkViewCtrl.init;
 * an intent that arrives later goes to show2. Resume, pause, the back key, onBackPressed, finish
 * and destroy are passed on as status codes to the listener set through setListener. Until a
 * listener is set, the back key and onBackPressed keep Android's default handling and no status is
 * sent.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * SDK的支付界面。界面内容由SdkViewCtrl构建，本Activity把前后台切换、返回键、结束与销毁按状态码交给它。
 */
public class SDKActivity extends Activity implements IActivityControl {

    /** 界面回到前台 */
    private static final int STATUS_RESUME = 9;
    /** 界面转入后台 */
    private static final int STATUS_PAUSE = 10;
    /** 返回键，附带Bundle{keyCode} */
    private static final int STATUS_KEY = 11;
    /** 页面调用的返回（Activity.onBackPressed） */
    private static final int STATUS_BACK = 14;
    /** Activity结束 */
    private static final int STATUS_FINISH = 6;
    /** Activity销毁 */
    private static final int STATUS_DESTROY = 2;

    /**
     * Set by the controller through setListener. Every forwarding method checks it for null, so
     * events before it is set are dropped.
     */
    private CallbackListener<Boolean, Bundle> listener;

    /**
     * Stays true after the first STATUS_FINISH, so repeated finish() calls on this instance notify
     * only once.
     */
    private boolean finishNotified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundleExtra returns null when the intent has no "data" extra, so init may receive
        // null.
        SdkViewCtrl.getInstance().init(this, getIntent().getBundleExtra("data"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent, so later getIntent() calls see the new data.
        setIntent(intent);
        // A reused instance gets its new data through show2, not through a second init.
        SdkViewCtrl.getInstance().show2(intent.getBundleExtra("data"));
    }

    @Override
    public void setListener(CallbackListener<Boolean, Bundle> listener) {
        this.listener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null) {
            // Sent after super.onResume, so the Activity is already in the resumed state.
            listener.callback(STATUS_RESUME, null);
        }
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause, while the page is still in the foreground.
        if (listener != null) {
            listener.callback(STATUS_PAUSE, null);
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over, and only while a listener exists; all other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            Bundle data = new Bundle();
            data.putInt("keyCode", keyCode);
            listener.callback(STATUS_KEY, data);
            // Returning true consumes the key, so the default back handling does not run for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The pages call this to go back a step; the SDK decides, the Activity is not finished here.
        if (listener != null) {
            listener.callback(STATUS_BACK, null);
        } else {
            // With no listener, the default back handling finishes the Activity.
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sent once, after finishing has begun, so the page's close does not finish again.
        if (!finishNotified && listener != null) {
            finishNotified = true;
            listener.callback(STATUS_FINISH, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            // Sent before super.onDestroy, so the listener can still release what it holds.
            listener.callback(STATUS_DESTROY, null);
        }
        super.onDestroy();
    }
}
