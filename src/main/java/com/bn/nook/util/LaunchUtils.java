package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Toast;

import com.bn.nook.model.ContactData;

public class LaunchUtils {
    /** The social application's screen with one friend's feed, and its extras. */
    public static final String ACTION_SINGLE_FRIEND_FEED = "com.bn.nook.social.action.SINGLE_FRIEND_FEED";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final String EXTRA_CALLER = "caller";

    /** The device setting that, when 1, restricts the social features. */
    public static final String SETTING_SOCIAL_RESTRICTED = "social_restricted";

    /**
     * Opens the system's contact screen for the email address, offering to create the contact
     * with that name when there is none. Throws ActivityNotFoundException without a contacts app.
     */
    public static void launchContactInformationActivity(Context context, ContactData contact) {
        // The address goes in a mailto URI; the NAME extra prefills a contact that gets created.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.fromParts("mailto", contact.getEmail(), null));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        // Needed when the context is not an activity, which cannot start an activity otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchSingleFriendFeedActivity(Context context, Long accountId, String name, String pictureUrl,
            String caller) {
        Intent intent = new Intent(ACTION_SINGLE_FRIEND_FEED);
        // A null accountId throws NullPointerException here; the extra is stored as a primitive
        // long.
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId.longValue());
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_PICTURE_URL, pictureUrl);
        intent.putExtra(EXTRA_CALLER, caller);
        // For a context that is not an activity, as above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True, after telling the user, when the device restricts the social features.
     *
     * @param feature the social feature asked for; every feature is restricted alike
     */
    public static boolean isSocialRestrictedHandled(Context context, int feature) {
        // A missing setting counts as 0; any value other than 1 leaves the features open.
        if (Settings.System.getInt(context.getContentResolver(), SETTING_SOCIAL_RESTRICTED, 0) != 1) {
            return false;
        }
        // Toast needs a thread with a looper, normally the main thread.
        Toast.makeText(context, "Social features are restricted on this device", Toast.LENGTH_LONG).show();
        return true;
    }
}
