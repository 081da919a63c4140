// Stand-in for the device's cloud service client: receives the answer to a request.
package com.bn.cloud;

public interface IBnCloudCallbackHandler {
    void handle(BnCloudRequestStatus status, byte[] responseBuf, byte[] errorBuf);
}
