/*
 * Names the content URIs, column names and cursor positions that the email provider and its
 * callers share. Each nested class's CONTENT_URI is the base URI plus one path segment that
 * EmailProvider maps to a table. The column-position constants must stay in step with the
 * projection arrays they index.
 */
package com.bn.nook.email.provider;

import android.net.Uri;

/**
 * The tables of the email provider: accounts, their folders (mailboxes) and messages.
 */
public abstract class EmailContent {
    public static final String AUTHORITY = "com.bn.nook.email.provider";
    /**
     * EmailProvider registers every cursor on this base URI and sends every change notification to
     * it, so a write to any table reaches every open cursor.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String RECORD_ID = "_id";
    /** Read-only: the number of messages under the row. */
    public static final String MESSAGE_COUNT = "messageCount";

    public static final class Account {
        public static final String TABLE_NAME = "Account";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");

        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        /** 1 when the account's check is on: the combined inbox covers it. */
        public static final String IS_SELECTED = "isSelected";

        /** The id, name and count come first, as in a mailbox row, so one list can show both. */
        public static final String[] CONTENT_PROJECTION = {
                RECORD_ID, DISPLAY_NAME, MESSAGE_COUNT, EMAIL_ADDRESS, IS_SELECTED };
        /**
         * Positions in CONTENT_PROJECTION; reordering that array means renumbering these.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
        public static final int CONTENT_MESSAGE_COUNT_COLUMN = 2;
        public static final int CONTENT_IS_SELECTED_COLUMN = 4;
    }

    public static final class Mailbox {
        public static final String TABLE_NAME = "Mailbox";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/mailbox");

        /**
         * The _id of the owning Account row.
         */
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String DISPLAY_NAME = "displayName";
        public static final String TYPE = "type";

        public static final int TYPE_INBOX = 0;
        public static final int TYPE_MAIL = 1;
    }

    /**
     * accountKey and mailboxKey hold Account and Mailbox ids, and the provider's account and
     * mailbox views count messages through them.
     */
    public static final class Message {
        public static final String TABLE_NAME = "Message";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/message");

        public static final String ACCOUNT_KEY = "accountKey";
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String FROM_LIST = "fromList";
        public static final String SUBJECT = "subject";
        /** Milliseconds since the epoch. */
        public static final String TIMESTAMP = "timeStamp";
        public static final String BODY = "body";

        public static final String[] CONTENT_PROJECTION = { RECORD_ID, FROM_LIST, SUBJECT, TIMESTAMP, BODY };
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_FROM_LIST_COLUMN = 1;
        public static final int CONTENT_SUBJECT_COLUMN = 2;
        public static final int CONTENT_TIMESTAMP_COLUMN = 3;
        public static final int CONTENT_BODY_COLUMN = 4;
    }
}
