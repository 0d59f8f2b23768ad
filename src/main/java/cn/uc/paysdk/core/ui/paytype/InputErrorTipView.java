/*
 * Red inline error label bound to an EditText. attach styles the label, adds it invisible to a
 * parent with a top margin, and hooks the field so that any text change hides it; optionally,
 * gaining focus hides it too. showError makes it visible with a message.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ViewUtils;

public class InputErrorTipView extends TextView {
	/**
	 * Passed to ViewUtils.setScaledTextSize as the text size.
	 */
	private static final int textInset = 25;
	
	private OnFocusChangeListener focusListener =  new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				hide();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			hide();
		}
	};
	
	public InputErrorTipView(Context context){
		super(context);
	}
	
	public void attach(ViewGroup parent, EditText editText) {
		attach(parent, editText, false);
	}
	
	/**
	 * Call once per instance: each call adds this view to the parent again and adds another
	 * TextWatcher to the field.
	 */
	public void attach(ViewGroup parent, EditText editText,
			boolean enableFocusWatch) {
		this.setTextColor(Color.RED);
		ViewUtils.setScaledTextSize(this, textInset);

		// 添加子View InputErrorTipView
		parent.addView(this);
		ViewUtils.setMargins(this, 0, 10, 0, 0);

		// 隐藏 InputErrorTipView
		this.setVisibility(View.INVISIBLE);

		// 增加OnFocusChangeListener Listener
		if (enableFocusWatch) {
			// This replaces any focus listener the field already had, since a view holds only one
			// OnFocusChangeListener.
			editText.setOnFocusChangeListener(focusListener);
		}

		// 增加TextWatcher Listener 
		editText.addTextChangedListener(textWatcher);
	}
	
	public void showError(String text) {
		this.setVisibility(View.VISIBLE);
		this.setText(text);
	}

	/**
	 * Clearing the text as well as hiding means a later showError starts from an empty label.
	 */
	public void hide(){
		this.setText(null);
		this.setVisibility(View.INVISIBLE);
	}

}
