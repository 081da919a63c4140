// Stand-in for the device's download service client: the service starts when the first client is
// built, and the client is ready once it has started.
package com.bn.nook.filedownloadservice;

import android.content.Context;

public class FileDownloadService {
    private static volatile boolean sServiceStarts = true;

    public FileDownloadService(Context context) {
    }

    public boolean isServiceReady() {
        return sServiceStarts;
    }

    /** For tests: whether the service has started, or is kept from starting. */
    public static void setServiceStarts(boolean starts) {
        sServiceStarts = starts;
    }
}
