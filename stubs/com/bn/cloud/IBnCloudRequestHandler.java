// Stand-in for the device's cloud service client: sends requests to the cloud service.
package com.bn.cloud;

public interface IBnCloudRequestHandler {
    void execute(BnCloudRequest request, IBnCloudCallbackHandler callback) throws ServiceUnavailableException;

    void execute(BnCloudRequest request, IBnCloudCallbackHandler callback, IBnCloudProgressHandler progress)
            throws ServiceUnavailableException;
}
