/*
 * Keeps the right compound drawable set to a clear icon only while the field has focus and text,
 * refreshing it after every text change and focus change, and turns a finger lift on that icon's
 * area into clearing the text. The other three compound drawables stay as they were.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galrevo.yizhen.R;

/**
 * An EditText with a clear button (×) at its right end, shown while it has focus and text; a
 * tap on the button empties the field.
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteImg;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		deleteImg = getResources().getDrawable(R.drawable.ic_delete);
		// An 18 dp square; setCompoundDrawables draws with the bounds already set on the drawable.
		int size = (int) (getResources().getDisplayMetrics().density * 18);
		deleteImg.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
	}

	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = length() > 0 && isFocused();
		setCompoundDrawables(drawables[0], drawables[1], show ? deleteImg : null,
				drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area runs from the icon's left edge less the drawable padding to the view's
			// right edge: with width 300, right padding 20, a 36 px icon and padding 8, lifts at x
			// 236 to 300 clear.
			int left = right - deleteImg.getBounds().width() - getCompoundDrawablePadding();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
