/*
 * Sends a like or unlike for one EAN through the cloud executor. The constructor stores the EAN
 * and the flag, execute() builds the FacebookLike request from them, and the returned bytes are
 * parsed into a FacebookLikeResponseV1 before being handed to the main thread. The class stays
 * abstract because subclasses must still handle the response and errors.
 */
package com.lorvoro.cloudcall.social;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.gpb.community.CommunityRecommend;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.cloudcall.CloudRequestExecutor;

public abstract class FacebookLikeExecutor extends CloudRequestExecutor<CommunityRecommend.FacebookLikeResponseV1> 
{
    private String mEan;
    private boolean mIsUnlike;

    public FacebookLikeExecutor(IBnCloudRequestHandler cloudRequestHandler, String ean, boolean isUnlike) 
    {
        super(cloudRequestHandler);
        this.mEan = ean;
        this.mIsUnlike = isUnlike;
    }

    @Override
    final protected BnCloudRequest main_createRequest()
    {
        // A null ean makes the generated protobuf setter throw NullPointerException when execute()
        // builds the request.
        CommunityRecommend.FacebookLikeRequestV1 request = CommunityRecommend.FacebookLikeRequestV1.newBuilder()
            .setEan(mEan)
            .setUnlike(mIsUnlike)
            .build();
        
        return new BnCloudRequest(BnCloudRequest.Protocol.GPB, 
                "FacebookLike", 
                "1", 
                request.toByteArray(),
                CloudRequestExecutor.DEFAULT_TIMEOUT, 
                BnCloudRequest.Priority.HIGH);
    }

    @Override
    final protected CommunityRecommend.FacebookLikeResponseV1 binder_parseResponse(byte[] response)
            throws InvalidProtocolBufferException
    {
        // A malformed payload throws InvalidProtocolBufferException, which the base handle()
        // reports as FAIL_PARSE_RESPONSE_GPB.
        return CommunityRecommend.FacebookLikeResponseV1.parseFrom(response);
    }
}
