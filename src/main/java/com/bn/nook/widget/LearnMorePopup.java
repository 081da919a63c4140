/*
 * Shows a popup with a title, a description and a close control that dismisses it. The constructor
 * inflates the content, sizes it to the given width and wrap-content height, then wires the views,
 * so the text setters work once construction returns.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bn.nook.email.R;

public class LearnMorePopup extends PopupWindow implements View.OnClickListener {

	TextView mTitle;
	TextView mDesc;
	View mClose;
	
	public LearnMorePopup(Context context, int width, boolean tipOnLeftSide) {
		// The last argument makes the popup window focusable.
		super(LayoutInflater.from(context).inflate(R.layout.learn_more_popup, null),
				width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		initViews(context, tipOnLeftSide);
	}

	private void initViews(Context context, boolean tipOnLeftSide) {
		// A transparent background is set on the window. With tipOnLeftSide the inner background
		// is swapped for the left-tip drawable; otherwise the layout's own background stays.
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_transparent));
		if (tipOnLeftSide){			
			getContentView().findViewById(R.id.learn_more_background).setBackgroundResource(R.drawable.learn_more_outer_left);
		}

		mTitle = (TextView) getContentView().findViewById(R.id.learn_more_title);
		mDesc = (TextView) getContentView().findViewById(R.id.learn_more_desc);
		
		mClose = getContentView().findViewById(R.id.close_learnmore);
		mClose.setOnClickListener(this);
	}
	
	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}
	
	public void setTitleText(String title) {
		mTitle.setText(title);
	}
	
	public void setDescriptionText(int resId) {
		mDesc.setText(resId);
	}
	
	public void setDescriptionText(String description) {
		mDesc.setText(description);
	}

	public void onClick(View view) {
		dismiss();
	}
	


}
