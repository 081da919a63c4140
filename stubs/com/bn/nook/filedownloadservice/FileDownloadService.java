// Stand-in for the device's download service client: it binds to the service when built and is
// ready once the service has started.
package com.bn.nook.filedownloadservice;

import android.content.Context;

public class FileDownloadService {
    private static volatile boolean sServiceStarts = true;

    private final boolean mStarted;

    public FileDownloadService(Context context) {
        mStarted = sServiceStarts;
    }

    public boolean isServiceReady() {
        return mStarted;
    }

    /** For tests: whether the service starts for the clients built from now on. */
    public static void setServiceStarts(boolean starts) {
        sServiceStarts = starts;
    }
}
