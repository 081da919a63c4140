package com.bn.nook.email.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

/**
 * A MultiAutoCompleteTextView that reports its selection and scroll changes to a listener.
 */
public class MultiAutoCompleteTextView2 extends MultiAutoCompleteTextView {

    /**
     * Reports both kinds of change; onScrollChanged gets the new and then the old scroll origin.
     */
    public interface OnChangeListener {
        void onSelectionChanged(View view, int selStart, int selEnd);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnChangeListener mOnChangeListener;

    public MultiAutoCompleteTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lines as high as a TextView of this text size with its font padding, such as the chips
        // that EmailAddressEditText lays over them, so that each chip stays over its own line.
        Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        // Example: top -20, bottom 6, ascent -16, descent 4 give 26 - 20 = 6 px of extra spacing
        // per line.
        setLineSpacing(metrics.bottom - metrics.top - (metrics.descent - metrics.ascent), 1);
    }

    /**
     * One listener only; a later call replaces it, and null stops the reports.
     */
    public void setOnSelectionChanged(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The super constructor already reports a selection, before the listener can be set.
        if (mOnChangeListener != null) {
            mOnChangeListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener hears after the super handling, so it sees the view already scrolled.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnChangeListener != null) {
            mOnChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
