package com.bn.nook.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.EditText;

public class EmailEditText extends EditText {
    /**
     * Two-argument constructor is the one layout inflation calls.
     */
    private static final String TAG = EmailEditText.class.getSimpleName();

    // removes context menu for this view
    protected void onCreateContextMenu(ContextMenu menu) {
        // Do not call super, for we never want to add this context menu at all
        return;
    }

    public EmailEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
