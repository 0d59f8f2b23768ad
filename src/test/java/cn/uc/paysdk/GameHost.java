package cn.uc.paysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ui.pop.view.subs.PayTitleView;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.stub.GatewayStub;

/**
 * The host side of a run under Robolectric: the gateway stand-in on this machine, the game's
 * Activity, the main looper, and the SDK Activity that the SDK asks the host to open.
 */
public class GameHost extends ExternalResource {

    /** One result that reached the game's listener. */
    public static class Result {
        public final boolean success;
        public final int code;
        public final Response response;
        public final SDKError error;

        Result(boolean success, int code, Response response, SDKError error) {
            this.success = success;
            this.code = code;
            this.response = response;
            this.error = error;
        }

        @Override
        public String toString() {
            return success ? "onSuccessful(" + code + ", " + (response == null ? null : response.getData()) + ")"
                    : "onErrorResponse(" + code + ", " + error.getMessage() + ")";
        }
    }

    /** Records what reaches the game, and may answer a paid order with "00" or "01". */
    public static class Listener implements SDKCallbackListener {
        public final List<Result> results = new CopyOnWriteArrayList<Result>();
        public String answer = "00";

        @Override
        public void onSuccessful(int statusCode, Response response) {
            if (response != null && answer != null) {
                response.setMessage(answer);
            }
            results.add(new Result(true, statusCode, response, null));
        }

        @Override
        public void onErrorResponse(SDKError error) {
            results.add(new Result(false, error.getCode(), null, error));
        }

        public Result last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }

    private static final AtomicInteger seq = new AtomicInteger();
    private static String[] keys;

    public final GatewayStub gateway;
    public final Activity game;
    public final Listener listener = new Listener();
    public ActivityController<SDKActivity> sdk;
    /** The SDK Activity built when the SDK asked for it, until openSdkActivity hands it on. */
    private ActivityController<SDKActivity> opened;
    /** CoreDispatcher's own host listener, which starts the SDK Activity. */
    private static CallbackListener<Boolean, Bundle> dispatcherListener;

    public GameHost() {
        openOnRequest();
        try {
            if (keys == null) {
                keys = GatewayStub.generateKeyPair();
            }
            gateway = new GatewayStub(keys[0], keys[1]);
            gateway.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        setTopActivity(game);
    }

    /** As a JUnit rule ({@code @Rule public final GameHost host = new GameHost();}) it closes after each test. */
    @Override
    protected void after() {
        close();
    }

    /** As on a device, the running task list holds the task with this Activity on top. */
    private static void setTopActivity(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Callback 0 (open the SDK screen) still goes to CoreDispatcher's own listener, which starts
     * the Activity. Asked on the main thread, the host then builds it at once, before the SDK sends
     * its pre-pay request, as a device has the page up before the answer returns (built later, the
     * answer found no page and the loading view stayed until the SDK's 15 s timer).
     */
    private void openOnRequest() {
        if (dispatcherListener == null) {
            dispatcherListener = CoreDispatcher.getInstance().getCallbackListener();
        }
        CoreDispatcher.getInstance().setCallbackListener(new CallbackListener<Boolean, Bundle>() {
            @Override
            public Object callback(int status, Object extData) {
                Object result = dispatcherListener.callback(status, extData);
                if (status == 0 && Looper.myLooper() == Looper.getMainLooper()) {
                    Intent started = Shadows.shadowOf(game).getNextStartedActivity();
                    if (started != null) {
                        opened = Robolectric.buildActivity(SDKActivity.class, started).setup();
                        setTopActivity(opened.get());
                    }
                }
                return result;
            }
        });
    }

    /** A game id of its own for each call, so runs in one process don't share state. */
    public static String newGameId() {
        return "9" + (100000 + seq.incrementAndGet());
    }

    /** The init Bundle a game passes: game id, keys, and the settings that point at this machine. */
    public Bundle initParams(String gameId) {
        Bundle b = new Bundle();
        b.putString("game_id", gameId);
        b.putString("channel_id", "2");
        b.putString("biz_id", "JY");
        b.putString("game_sdk_ver", "1.0");
        b.putString("gateway_url", gateway.getUrl());
        b.putString("log_url", gateway.getLogUrl());
        b.putString("m90sewet00*=", keys[0]);
        b.putString("m90sewed=***", keys[1]);
        return b;
    }

    public Bundle call(Commands command, Bundle params) {
        return CoreDispatcher.getInstance().call(command, params, game, listener);
    }

    /** Inits and waits for the game's init result. */
    public Result init(String gameId) {
        int before = listener.results.size();
        call(Commands.Init, initParams(gameId));
        return awaitResult(before);
    }

    public static Bundle order(String gameId, String orderId, String amount, String product) {
        Bundle b = new Bundle();
        b.putString("game_id", gameId);
        b.putString("cp_order_id", orderId);
        b.putString("order_amount", amount);
        b.putString("product_name", product);
        b.putString("app_name", "Test Game");
        b.putString("user_id", "u1");
        b.putString("notify_url", "http://127.0.0.1/notify");
        b.putString("attach_info", "attach");
        return b;
    }

    /** Runs what is due on the main looper, then waits a little for background work. */
    public static void pump() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    public interface Condition {
        boolean met();
    }

    /** Pumps the main looper until the condition holds, at most 15 seconds. */
    public static boolean await(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.met()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for one more result than {@code before} and returns the newest. */
    public Result awaitResult(final int before) {
        await(new Condition() {
            public boolean met() {
                return listener.results.size() > before;
            }
        });
        return listener.results.size() > before ? listener.results.get(before) : null;
    }

    /** Waits until the gateway got {@code count} requests for {@code service}. */
    public void awaitRequests(final String service, final int count) {
        if (!await(() -> gateway.getRequests(service).size() >= count)) {
            throw new AssertionError(service);
        }
    }

    /** The newest order.query request. */
    public GatewayStub.Request lastQuery() {
        List<GatewayStub.Request> queries = gateway.getRequests("cn.uc.paysdk.order.query");
        return queries.get(queries.size() - 1);
    }

    /** Pays the order and opens the SDK screen until the pre-pay answer has replaced its loading view. */
    public void openCashier(Bundle order) {
        call(Commands.Pay, order);
        if (openSdkActivity() == null) {
            throw new AssertionError("no SDK screen");
        }
        await(() -> !texts(screen()).contains("加载中..."));
    }

    /** Clicks {@code text} and returns the game's next result. */
    public Result payBy(String text) {
        int before = listener.results.size();
        click(text);
        return awaitResult(before);
    }

    /** The back key on the SDK screen. */
    public void back() {
        sdk.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pump();
    }

    /** A ready SIM of this operator (MCC and MNC) in the device. */
    public void simOf(String mccmnc) {
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimOperator(mccmnc);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Installs an app (WeChat, QQ) on the device. */
    public static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the SDK Activity that the SDK asked the host to start (callback code 0). */
    public SDKActivity openSdkActivity() {
        if (opened != null) {
            sdk = opened;
            opened = null;
            pump();
            return sdk.get();
        }
        final Intent[] started = new Intent[1];
        await(new Condition() {
            public boolean met() {
                started[0] = Shadows.shadowOf(game).getNextStartedActivity();
                if (started[0] == null) {
                    started[0] = Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        if (started[0] == null) {
            return null;
        }
        sdk = Robolectric.buildActivity(SDKActivity.class, started[0]).setup();
        setTopActivity(sdk.get());
        pump();
        return sdk.get();
    }

    /** Every visible text in the view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out, null, null);
        return out;
    }

    /** The first shown view whose text contains {@code text}, or null. */
    public static View findByText(View root, String text) {
        List<View> found = new ArrayList<View>();
        collect(root, new ArrayList<String>(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first shown view whose text is exactly {@code text}, or null (a dialog's title may hold a button's word). */
    public static View findExact(View root, String text) {
        List<View> found = new ArrayList<View>();
        collect(root, new ArrayList<String>(), text, found);
        for (View v : found) {
            if (text.equals(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
        }
        return null;
    }

    /** Waits until a shown view on the SDK screen holds {@code text}. */
    public void awaitText(final String text) {
        if (!await(() -> findByText(screen(), text) != null)) {
            throw new AssertionError("no \"" + text + "\" in " + texts(screen()));
        }
    }

    /** The first shown view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every shown view of the type in the tree, in order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collectType(root, type, out);
        return out;
    }

    private static <T extends View> void collectType(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectType(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static void collect(View v, List<String> out, String wanted, List<View> found) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (t.length() > 0) {
                out.add(t);
                if (wanted != null && t.contains(wanted)) {
                    found.add(v);
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out, wanted, found);
            }
        }
    }

    /** The SDK screen's content view. */
    public View screen() {
        return sdk.get().getWindow().getDecorView();
    }

    /** Clicks the first view showing {@code text} on the SDK screen, or its nearest clickable parent or list row. */
    public void click(String text) {
        View v = findByText(screen(), text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(screen()));
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            // a list row: the list's item click, as a tap on the row gives
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        pump();
    }

    /** Presses the popup title bar's menu button; returns the menu's content. */
    public View showMenu() {
        find(screen(), PayTitleView.class).getMenu().performClick();
        pump();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a menu row: the row reacts to a short touch, not to a click. */
    public static void tap(View menu, String text) {
        View label = findByText(menu, text);
        if (label == null) {
            throw new AssertionError(text + " in " + texts(menu));
        }
        View row = (View) label.getParent();
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        pump();
    }

    public void close() {
        if (sdk != null && !sdk.get().isDestroyed()) {
            sdk.pause().stop().destroy();
        }
        gateway.stop();
        CoreDispatcher.getInstance().setCallbackListener(dispatcherListener);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        looper.idle();
    }
}
