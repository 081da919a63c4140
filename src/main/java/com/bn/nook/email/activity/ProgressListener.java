package com.bn.nook.email.activity;

import android.content.Context;

/**
 * Interface provided by application so that the Provider / UI can present
 * progress info.
 */
public interface ProgressListener {
    /**
     * Show a  progress indicator. It can be either an indeterminate indicator
     * or one that shows actual percent complete. The distinction between "save"
     * and not doesn't matter, but whether it's known vs. unknown does.
     * @param ctx The context
     * @param accountDescription The account the operation belongs to
     * @param mainText The primary text to display (e.g. "sending mail")
     * @param currentItem If the progress indicator can show number of items, the
     *        current item number
     * @param totalItems Total number of items
     * @param isSaving determines whether the system can offer to let the user "background" the op
     */
    public void showProgress(Context ctx, String accountDescription, String mainText, long currentItem,
            long totalItems, boolean isSaving);
    
    /**
     * Same arguments as showProgress; reports new item counts or text for a progress display that
     * is already showing.
     */
    public void updateProgress(Context ctx, String accountDescription, String mainText, long currentItem,
    	            long totalItems, boolean isSaving);

    /**
     * Hide any pending alert or message
     * @param ctx The context
     */
    public void hideProgress(Context ctx);
}
