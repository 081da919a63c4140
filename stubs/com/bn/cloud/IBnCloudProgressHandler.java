// Stand-in for the device's cloud service client: receives the progress of a request.
package com.bn.cloud;

public interface IBnCloudProgressHandler {
    void progress(BnCloudRequestProgress progress);
}
