package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The link between the user's account and an outside service (1 is the social network), kept by
 * the social application.
 */
public class Oauth {
    public static final String SOCIAL_PACKAGE = "com.bn.nook.social";
    /** Where the social application keeps the link state: one flag a service. */
    public static final String PREFS_NAME = "oauth";
    public static final String PREF_LINKED_PREFIX = "linked_";

    public static final String ACTION_LINK = "com.bn.nook.social.action.OAUTH_LINK";
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_CALLER = "caller";

    /**
     * The social application's context, or this application's where it is not installed.
     */
    public static Context createSocialContext(Context context) {
        try {
            // Flags 0: none of the social application's code is loaded.
            return context.createPackageContext(SOCIAL_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Link flags are then read from this application's own preferences of the same name.
            return context.getApplicationContext();
        }
    }

    public static boolean isOauthLinked(Context socialContext, int service) {
        SharedPreferences prefs = socialContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is the prefix plus the service number, for example "linked_1" for service 1;
        // absent means not linked.
        return prefs.getBoolean(PREF_LINKED_PREFIX + service, false);
    }

    /**
     * Opens the screen that links the service.
     */
    public static void launchOauth(Context context, int service, String caller) {
        Intent intent = new Intent(ACTION_LINK);
        intent.putExtra(EXTRA_SERVICE, service);
        intent.putExtra(EXTRA_CALLER, caller);
        // Lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
