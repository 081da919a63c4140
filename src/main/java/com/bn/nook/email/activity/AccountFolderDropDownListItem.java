package com.bn.nook.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Display a list item for a single entry in the account/folder dropdown.
 */
public class AccountFolderDropDownListItem extends LinearLayout {
    /**
     * Kept so that whatever binds this item can reach the context it was inflated with.
     */
    public Context mContext;

    /**
     * Account this dropdown entry stands for; the caller assigns it when binding.
     */
    public long mAccountId;

    public AccountFolderDropDownListItem(Context context) {
        super(context);
        mContext = context;
    }

    public AccountFolderDropDownListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Called when binding the view; nothing needs to be set up here.
     */
    public void bindViewInit(AccountFolderList.AccountFolderAdapter adapter, boolean hasFolderButton) {
    }
}
