package com.bn.nook.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the message list: sender, subject and date of one message.
 */
public class MessageListItem extends LinearLayout {
    /**
     * Set by whoever fills the row; nothing here assigns or reads it.
     */
    public long mMessageId;

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
