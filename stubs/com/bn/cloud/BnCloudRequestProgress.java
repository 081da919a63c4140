// Stand-in for the device's cloud service client: the stage a pending request has reached.
package com.bn.cloud;

public class BnCloudRequestProgress {
    public enum BnCloudRequestStage { WAITING_FOR_AUTHENTICATION }

    private final BnCloudRequestStage mStage;

    public BnCloudRequestProgress(BnCloudRequestStage stage) {
        mStage = stage;
    }

    public BnCloudRequestStage requestStage() {
        return mStage;
    }
}
