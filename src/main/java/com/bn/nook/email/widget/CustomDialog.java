/*
 * A themed dialog with an optional title, a message and up to two buttons, set before it is shown,
 * mostly through the nested Builder, which writes straight into the dialog's fields. onCreate
 * inflates the layout, and onStart then reveals only the parts that were set, turning web URLs in
 * the message into tappable links. Both buttons send clicks to onClick, which calls the matching
 * listener and then dismisses. All fields are read in onStart, so they must be set before show().
 */
package com.bn.nook.email.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bn.nook.email.R;

public class CustomDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * -1 means no title, so onStart leaves the title view in its layout default state.
	 */
	private int mTitleTextId = -1;
	/**
	 * Holds a string resource id, not text; -1 leaves the negative button hidden.
	 */
	private int mNegativeButtonText = -1;
	private int mPositiveButtonText = -1;
	/**
	 * Called for the positive button; may be null, and the dialog still dismisses.
	 */
	private DialogInterface.OnClickListener mOnClickListener = null;
	private DialogInterface.OnClickListener mOnCancelClickListener = null;
	/**
	 * Null or empty keeps the message view hidden.
	 */
	private CharSequence mMessage;

	public CustomDialog(Context context) {
		super(context,R.style.Theme_Light_Dialog);
	}
	
	public void setMessage(String message) {
		mMessage=message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
	}
	
	protected void onStart() {
		super.onStart();
		
		if (mTitleTextId != -1) {
			TextView titleTV = (TextView) findViewById(R.id.title);
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(mTitleTextId);
		}
		
		// TextUtils.isEmpty treats both null and "" as empty.
		if (!TextUtils.isEmpty(mMessage)) {
			TextView messageTV = (TextView) findViewById(R.id.message);
			messageTV.setVisibility(View.VISIBLE);
			
			// Linkify needs a Spannable, so the message is wrapped in a copy that gets the URL
			// spans.
			final SpannableString s = new SpannableString(mMessage);
			Linkify.addLinks(s,Linkify.WEB_URLS);
			
			messageTV.setText(s);
			// Without LinkMovementMethod the link spans show but do not react to taps.
			messageTV.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		if (mNegativeButtonText != -1) {
			Button negativeB = (Button)findViewById(R.id.negative);
			negativeB.setVisibility(View.VISIBLE);
			negativeB.setText(mNegativeButtonText);
			negativeB.setOnClickListener(this);
		}
		
		if (mPositiveButtonText != -1) {
			Button positiveB = (Button)findViewById(R.id.positive);
			positiveB.setVisibility(View.VISIBLE);
			positiveB.setText(mPositiveButtonText);
			positiveB.setOnClickListener(this);
		}
		
		// The separator only appears when both buttons are shown, so a single button has no
		// dangling divider.
		if (mPositiveButtonText != -1 && mNegativeButtonText != -1) {
			View separatorV = findViewById(R.id.separator);
			separatorV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negative:
			Log.d("CD", "*** negative");
			if (mOnCancelClickListener != null) {
				// The listener receives the view id as its which value, not a DialogInterface
				// button constant.
				mOnCancelClickListener.onClick(this, R.id.negative);
			}
			break;
		case R.id.positive:
			Log.d("CD", "*** positive");
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, R.id.positive);
			}
			break;
		}
		// Every button click dismisses, even with no listener set.
		dismiss();
	}

	/** 
	 * Builder class for {@link CustomDialog}.
	 */
	public static class Builder {

		/**
		 * Created up front; each setter changes this one instance, and create returns it rather
		 * than building a new dialog.
		 */
		private CustomDialog mDialog;
		
		public Builder(Context context) {
			mDialog = new CustomDialog(context);
		}
		
		/**
		 * Set a dialog title.
		 * 
		 * @param resourceid the title resource id
		 * @return this builder
		 */
		public Builder setTitle(int resourceid) {
			mDialog.mTitleTextId = resourceid;
			return this;
		}
		
		public Builder setMessage(CharSequence text) {
			mDialog.mMessage=text;
			return this;
		}

		/**
		 * Set a dialog negative button
		 * 
		 * @param resourceid the button text resource id
		 * @return this builder
		 */
		public Builder setNegativeButton(int resourceid) {
			// With a null listener, tapping the negative button only dismisses.
			return setNegativeButton(resourceid, null);
		}
		
		/**
		 * Set a dialog negative button
		 * 
		 * @param resourceid the button text resource id
		 * @param onClickListener the button click listener
		 * @return this builder
		 */
		public Builder setNegativeButton(int resourceid, DialogInterface.OnClickListener onClickListener) {
			mDialog.mNegativeButtonText = resourceid;
			mDialog.mOnCancelClickListener = onClickListener;
			return this;
		}
		
		/**
		 * Set a dialog positive button
		 * 
		 * @param resourceid the button text resource id
		 * @param onClickListener the button click listener
		 * @return this builder
		 */
		public Builder setPositiveButton(int resourceid, DialogInterface.OnClickListener onClickListener) {
			mDialog.mPositiveButtonText = resourceid;
			mDialog.mOnClickListener = onClickListener;
			return this;
		}
		
		public Builder setIcon(int resid) {
			return this;
		}
		
		public Dialog create() {
			return mDialog;
		}
		
		/**
		 * Shows the held dialog directly, so create need not be called first.
		 */
		public void show() {
			mDialog.show();
		}
	}
	
}
