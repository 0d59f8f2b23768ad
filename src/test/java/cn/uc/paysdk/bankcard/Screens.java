package cn.uc.paysdk.bankcard;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.ui.pop.view.subs.PayTitleView;

/** Finding views on the SDK screen and using the title bar's "more" menu. */
final class Screens {

    private Screens() {
    }

    /** The first shown view of the type in the tree, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the title bar's menu button; returns the menu's content. */
    static View showMenu(GameHost host) {
        find(host.screen(), PayTitleView.class).getMenu().performClick();
        GameHost.pump();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a menu row: the row reacts to a short touch, not to a click. */
    static void tap(View menu, String text) {
        View label = GameHost.findByText(menu, text);
        assertNotNull(text + " in " + GameHost.texts(menu), label);
        View row = (View) label.getParent();
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        GameHost.pump();
    }
}
