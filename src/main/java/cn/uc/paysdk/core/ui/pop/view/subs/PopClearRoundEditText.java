/*
 * An input box that accepts only digits and spaces and shows a clear icon in the right
 * compound-drawable slot. The icon shows only while the box has focus and is non-empty; a tap on
 * it clears the text. onFocusChange records focus in hasFocusState, and onTextChanged reads it so
 * the icon changes only while focused. On each change of length, afterTextChanged reformats the
 * text with BankCardUtils.formatCardNumber, writes it back and restores the cursor. lastLength
 * stops the rewrite from recursing without end.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * 支付窗口输入文本框
 */
public class PopClearRoundEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**清空图标资源名称*/
    private static final String CLEAR_ICON_NAME = "icon_delete.png";
    /**清空按钮drawable*/
    private Drawable clearIcon;
    /**文本框是否获取焦点*/
    private boolean hasFocusState;

    /**格式化后的卡号字符长度*/
    private int lastLength = 0;

    /**
     * 单参数构造函数，使用默认样式
     * @param context 应用上下文
     */
    public PopClearRoundEditText(Context context) {
        this(context, null);
    }

    /**
     * 双参数构造函数，使用默认样式
     * @param context 应用上下文
     * @param attrs 属性集合
     */
    public PopClearRoundEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 三参数构造函数
     * @param context 应用上下文
     * @param attrs 属性集合
     * @param defStyle 默认样式
     */
    public PopClearRoundEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must follow super, which applies the XML attributes; only then can initViews find a
        // right drawable in getCompoundDrawables().
        initViews();
    }

    /**
     * 控制清空图标显示/隐藏
     * @param show true显示，false隐藏
     */
    protected void setClearIconShow(boolean show) {
        Drawable mRightDrawable = show ? clearIcon : null;
        // Keeps the left, top and bottom drawables and swaps only the right slot.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                mRightDrawable, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFocusState = hasFocus;
        if (hasFocus) {
            boolean isVisible = getText().length() > 0;
            setClearIconShow(isVisible);
        } else {
            setClearIconShow(false);
        }
    }

    /**
     * 初始化视图组件和样式
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        // A right drawable given in the layout takes priority; otherwise the icon is loaded by its
        // asset name.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = DrawableLoader.loadDrawable(getContext(), CLEAR_ICON_NAME, 0);
        }
        setBackgroundColor(Color.TRANSPARENT);
        setBackground(null);
        setHintTextColor(Color.parseColor("#b2b2b2"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setEllipsize(TextUtils.TruncateAt.START);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setTextColor(Color.BLACK);
        // Limits typed input to digits and space; text set in code is not filtered by this.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));

        int px = ViewUtils.dpToPx(getContext(), 20);
        // setCompoundDrawables draws using the drawable's own bounds, so the icon needs these
        // bounds (a 20 dp square) or it will not show at the intended size.
        clearIcon.setBounds(0, 0, px, px);
        setClearIconShow(false);
        setOnFocusChangeListener(this);

        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP: {
                if (getCompoundDrawables()[2] != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    Rect bounds = getCompoundDrawables()[2].getBounds();
                    int height = bounds.height();
                    // Assumes the icon is centered vertically in the view.
                    int top = (getHeight() - height) / 2;
                    // The hit zone runs from where the right compound padding begins to the inner
                    // edge of the plain right padding, which covers the icon.
                    boolean touchLeft = (x > getWidth() - getTotalPaddingRight())
                            && (x < getWidth() - getPaddingRight());
                    boolean touchY = (y > top && y < (top + height));
                    if (touchLeft && touchY) {
                        // This fires the text watchers, so afterTextChanged then runs on empty
                        // text.
                        this.setText("");
                    }
                }

            }
            break;

            default:
                break;
        }

        // The event always reaches super, so focus and cursor handling still happen after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused never shows the icon.
        if (hasFocusState) {
            setClearIconShow(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
        // setText below calls this method again. Because lastLength is updated first to the new
        // length, that nested call sees equal lengths and does nothing. Moving the assignment
        // below setText would make the method recurse.
        if ( lastLength != len) {
            int selectIndex = getSelectionStart();

            //格式化卡号
            String str = BankCardUtils.formatCardNumber(s.toString(), 4, "");

            lastLength = str.length();

            int position = selectIndex;
            // A cursor at or one before the new end jumps to the end; for example, cursor 5 with a
            // formatted length of 6 satisfies 5+1>=6, so it moves to 6. Otherwise it stays below
            // lastLength, so the index never passes the end of the text.
            if(position + 1>=lastLength){
                position = lastLength;
            }

            // Caps the cursor index at 24.
            if (position > 24) {
                position = 24;
            }
            setText(str);
            setSelection(position);
        }
    }
}
