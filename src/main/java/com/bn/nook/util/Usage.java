package com.bn.nook.util;

import android.content.Context;
import android.util.Log;

/**
 * Records what the user does, one line in the log an event.
 */
public class Usage {
    public static final String TAG = "Usage";

    public static final String Social__like = "Social__like";
    public static final String Social__unlike = "Social__unlike";

    public static void log(Context context, String event, String details) {
        // Info level under the tag Usage, as "event: details"; a null details prints as "null".
        Log.i(TAG, event + ": " + details);
    }
}
