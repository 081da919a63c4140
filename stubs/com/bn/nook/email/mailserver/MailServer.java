// Stand-in for the mail servers the email program syncs with: it reads the accounts, folders and
// messages of a plain mail file and fills the email provider with them, as a sync would.
//
// The file: "Account: Name <address>" starts an account, "Folder: Name" one of its folders (the
// folder called Inbox is the account's inbox), and a message is its "From:", "Date:"
// (yyyy-MM-dd HH:mm) and "Subject:" lines, a blank line, then its body up to a line with a lone
// ".". Lines starting with # are comments.
package com.bn.nook.email.mailserver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.bn.nook.email.provider.EmailContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MailServer {
    /**
     * Syncs every account of the mail file into the provider; returns the number of messages.
     */
    public static int sync(ContentResolver resolver, Reader mailFile) throws IOException {
        BufferedReader in = new BufferedReader(mailFile);
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        long accountId = -1;
        long mailboxId = -1;
        ContentValues message = null;
        StringBuilder body = null;
        int messages = 0;
        String line;
        while ((line = in.readLine()) != null) {
            if (body != null) {
                if (line.equals(".")) {
                    message.put(EmailContent.Message.BODY, body.toString().trim());
                    resolver.insert(EmailContent.Message.CONTENT_URI, message);
                    messages++;
                    message = null;
                    body = null;
                } else {
                    body.append(line).append('\n');
                }
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isEmpty()) {
                if (message != null) {
                    body = new StringBuilder();
                }
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                throw new IOException("Not a header line: " + line);
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            ContentValues values = new ContentValues();
            switch (name) {
            case "Account":
                int lt = value.indexOf('<');
                values.put(EmailContent.Account.DISPLAY_NAME, lt < 0 ? value : value.substring(0, lt).trim());
                values.put(EmailContent.Account.EMAIL_ADDRESS, lt < 0 ? value : value.substring(lt + 1, value.indexOf('>')));
                values.put(EmailContent.Account.IS_SELECTED, 1);
                accountId = ContentUris.parseId(resolver.insert(EmailContent.Account.CONTENT_URI, values));
                break;
            case "Folder":
                values.put(EmailContent.Mailbox.ACCOUNT_KEY, accountId);
                values.put(EmailContent.Mailbox.DISPLAY_NAME, value);
                values.put(EmailContent.Mailbox.TYPE, value.equalsIgnoreCase("Inbox")
                        ? EmailContent.Mailbox.TYPE_INBOX : EmailContent.Mailbox.TYPE_MAIL);
                mailboxId = ContentUris.parseId(resolver.insert(EmailContent.Mailbox.CONTENT_URI, values));
                break;
            case "From":
                message = new ContentValues();
                message.put(EmailContent.Message.ACCOUNT_KEY, accountId);
                message.put(EmailContent.Message.MAILBOX_KEY, mailboxId);
                message.put(EmailContent.Message.FROM_LIST, value);
                break;
            case "Subject":
                message.put(EmailContent.Message.SUBJECT, value);
                break;
            case "Date":
                try {
                    message.put(EmailContent.Message.TIMESTAMP, dates.parse(value).getTime());
                } catch (ParseException e) {
                    throw new IOException("Bad date: " + value, e);
                }
                break;
            default:
                throw new IOException("Unknown header: " + name);
            }
        }
        return messages;
    }
}
