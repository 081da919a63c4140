/*
 * Shows one stored message full screen. actionView starts the activity with the message and
 * mailbox ids as extras. onCreate reads the message id back, queries the provider for that one
 * row, and copies its sender list, subject, formatted date and body into the layout's text views.
 */
package com.bn.nook.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.bn.nook.email.R;
import com.bn.nook.email.provider.EmailContent;

/**
 * One message: sender, subject, date and body.
 */
public class MessageView extends Activity {
    private static final String EXTRA_MESSAGE_ID = "com.bn.nook.email.MessageView_message_id";
    private static final String EXTRA_MAILBOX_ID = "com.bn.nook.email.MessageView_mailbox_id";

    public static void actionView(Context context, long messageId, long mailboxId) {
        Intent intent = new Intent(context, MessageView.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_view);
        // Without the extra the id is -1. Unless a row was stored under that id, the cursor is
        // empty, moveToFirst fails and the views keep their layout text.
        long messageId = getIntent().getLongExtra(EXTRA_MESSAGE_ID, -1);
        // The columns are read by position, so the CONTENT_*_COLUMN indexes must match the order
        // of CONTENT_PROJECTION.
        Cursor c = getContentResolver().query(EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                EmailContent.RECORD_ID + "=?", new String[] { String.valueOf(messageId) }, null);
        try {
            if (c.moveToFirst()) {
                ((TextView) findViewById(R.id.from)).setText(c.getString(EmailContent.Message.CONTENT_FROM_LIST_COLUMN));
                ((TextView) findViewById(R.id.subject)).setText(c.getString(EmailContent.Message.CONTENT_SUBJECT_COLUMN));
                ((TextView) findViewById(R.id.date)).setText(DateUtils.formatDateTime(this,
                        c.getLong(EmailContent.Message.CONTENT_TIMESTAMP_COLUMN),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                ((TextView) findViewById(R.id.message_content)).setText(c.getString(EmailContent.Message.CONTENT_BODY_COLUMN));
            }
        } finally {
            // Closed in finally so the cursor is released even when a view lookup or cast throws.
            c.close();
        }
    }
}
