/*
 * Fills its parent and centers a vertical column holding a rotating bitmap decoded from an
 * embedded Base64 image, with a line of tip text below it. The constructor builds the whole view
 * and starts the rotation at once. The attach and detach callbacks start and cancel that same
 * animator, so it runs only while the view is in a window. decodeBase64Image is static, needs no
 * instance, and prints decoding errors instead of throwing them.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.crypto.Base64Codec;
import cn.uc.paysdk.framework.common.crypto.Base64Exception;

public class LoadingView extends FrameLayout {
    private LinearLayout container;
    private ImageView icon;
    private TextView tipText;
    private ObjectAnimator spinAnim;

    /**
     * Centered loading indicator: a spinning icon above a tip text.
     *
     * @param tip the text shown under the icon; a default text is used when empty
     */
    public LoadingView(Context context, String tip) {
        super(context);
        FrameLayout.LayoutParams selfParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This gravity only takes effect when the parent is a FrameLayout.
        selfParams.gravity = Gravity.CENTER;
        setLayoutParams(selfParams);

        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(contParams);
        addView(container);
        // The container must already be added before setupContent, because it places the icon and
        // tip inside it.
        setupContent(context, tip);
    }

    private void setupContent(Context context, String tip) {
        // Orientation is set before children are added, and the spinner is added first, which
        // stacks the icon above the tip.
        container.setOrientation(LinearLayout.VERTICAL);
        addSpinner(context);
        // A null or empty tip falls back to the built-in default text.
        if (!TextUtils.isEmpty(tip)) {
            addTipText(context,tip);
        } else {
            addTipText(context, "加载中...");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addSpinner(Context context) {
        final int size = ViewUtils.dpToPx(context, Styles.ProgressStyles.PROGRESS_SIZE);
        FrameLayout.LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = ViewUtils.dpToPx(context, Styles.ProgressStyles.PROGRESS_MARGIN);
        icon = new ImageView(context);
        Bitmap bp = decodeBase64Image(ImageResources.ICON_BASE64);

        icon.setImageBitmap(bp);
        icon.setLayoutParams(params);
        container.addView(icon);
        // One full turn from 0 to 360 degrees every 1000 ms; with Integer.MAX_VALUE repeats
        // (2,147,483,647 one-second turns, about 68 years) it keeps spinning until cancelled.
        spinAnim = ObjectAnimator.ofFloat(icon, "rotation", 0, 360);
        spinAnim.setDuration(1000);
        spinAnim.setRepeatCount(Integer.MAX_VALUE);
        spinAnim.start();
    }

    public static Bitmap decodeBase64Image(String base64i){

        // Starting from an empty array means a Base64Exception leaves zero-length input for
        // decodeByteArray rather than a null array.
        byte[] data=new byte[0];
        try {
            data = Base64Codec.decode(base64i);
        } catch (Base64Exception e) {
            e.printStackTrace();
        }
        return  BitmapFactory.decodeByteArray(data,0,data.length);
    }

    private String getImageName() {
        return "pay_popstyle_loading.png";
    }

    private void addTipText(Context context, String tip) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ViewUtils.dpToPx(context, Styles.TextStyles.MARGIN_SMALL);
        tipText = new TextView(context);
        tipText.setText(tip);
        // Fixed 15 dp text, not the shared TEXT_SIZE_BODY used by list rows.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        tipText.setTextColor(Styles.DARK_TEXT_COLOR);
        tipText.setLayoutParams(params);
        container.addView(tipText);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRunning check skips the first attach, when the constructor has already started the
        // animator; after a detach cancelled it, start replays the rotation from 0 degrees.
        if (spinAnim != null && !spinAnim.isRunning()) {
            spinAnim.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the endless repeat while the view is off screen.
        if (spinAnim != null) {
            spinAnim.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        onIconLaidOut(icon);
    }

    private void onIconLaidOut(ImageView icon) {
    }
}
