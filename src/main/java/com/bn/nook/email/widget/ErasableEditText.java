/*
 * An EditText with a clear button, driven by one Listener that watches text, touches and focus.
 * After each text change a close icon appears on the right when there is text; a touch within the
 * right compound padding clears the text; gaining focus hides the hint and losing focus restores
 * it. The listener and the saved hint are set in onFinishInflate, so this behaviour depends on
 * inflation.
 */
package com.bn.nook.email.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bn.nook.email.R;

public class ErasableEditText extends EditText {
	private static final String TAG = ErasableEditText.class.getSimpleName();
	private CharSequence mHint;

	private class Listener implements TextWatcher, OnTouchListener, OnFocusChangeListener {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			final boolean clearBtnVisible = (s.length() > 0);
			setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					clearBtnVisible ? R.drawable.icon_search_close_normal : 0,
					0
					);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int right = v.getWidth();
			final int touchAt = (int) event.getX();
			// The right compound padding covers the close icon, so a touch that close to the right
			// edge clears. Returning false lets normal touch handling go on.
			if ((right - touchAt) < ((EditText) v).getCompoundPaddingRight() && !TextUtils.isEmpty(getText())) {
				setText(null);
			}
			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				setHint(null);
			} else {
				setHint(mHint);
			}
		}
	}

	private final Listener mListener = new Listener();

	public ErasableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.text_field_round);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addTextChangedListener(mListener);
		setOnTouchListener(mListener);
		setOnFocusChangeListener(mListener);
		// Saved here because focus clears the hint, which must later be put back.
		mHint = getHint();
	}
}
