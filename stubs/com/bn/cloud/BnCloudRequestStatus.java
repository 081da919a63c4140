// Stand-in for the device's cloud service client: the transport status of a finished request.
package com.bn.cloud;

public class BnCloudRequestStatus {
    /** The error code of a request that went through. */
    public static final int OK = 0;

    private final int mErrorCode;

    public BnCloudRequestStatus(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isOk() {
        return mErrorCode == OK;
    }

    public int errorCode() {
        return mErrorCode;
    }
}
