// Stand-in for the device's cloud service client: a request to the cloud service.
package com.bn.cloud;

public class BnCloudRequest {
    public enum Protocol { GPB }

    public enum Priority { HIGH }

    private final Protocol mProtocol;
    private final String mCommand;
    private final String mVersion;
    private final byte[] mBody;
    private final long mTimeout;
    private final Priority mPriority;

    public BnCloudRequest(Protocol protocol, String command, String version, byte[] body, long timeout,
            Priority priority) {
        mProtocol = protocol;
        mCommand = command;
        mVersion = version;
        mBody = body;
        mTimeout = timeout;
        mPriority = priority;
    }

    public Protocol protocol() {
        return mProtocol;
    }

    public String command() {
        return mCommand;
    }

    public String version() {
        return mVersion;
    }

    public byte[] body() {
        return mBody;
    }

    public long timeout() {
        return mTimeout;
    }

    public Priority priority() {
        return mPriority;
    }
}
