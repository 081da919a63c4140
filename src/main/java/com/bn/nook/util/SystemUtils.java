/*
 * Checks for a connected active network and, without one, tells the user and opens the Wi-Fi
 * settings.
 */
package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.bn.nook.email.R;

public class SystemUtils {
    public static boolean isConnectedNoThrowable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Without a connection, asks the user to reconnect and opens the wireless settings.
     */
    public static boolean isConnectedHandleReconnect(Context context) {
        if (isConnectedNoThrowable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.dialog_error_network_msg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets a context that is not an Activity, such as the application's, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
