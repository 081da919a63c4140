/*
 * Fetches the like counts for one EAN. execute() builds a GetFacebookLikeCounts request from the
 * stored EAN, and the reply is parsed into a GetFacebookLikeCountsResponseV1 for subclasses, which
 * still supply response and error handling.
 */
package com.lorvoro.cloudcall.social;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.gpb.community.CommunityRecommend;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.cloudcall.CloudRequestExecutor;

public abstract class GetFacebookLikeCountsExecutor extends
        CloudRequestExecutor<CommunityRecommend.GetFacebookLikeCountsResponseV1>
{
    private final String mEan;

    public GetFacebookLikeCountsExecutor(IBnCloudRequestHandler cloudRequestHandler, String ean)
    {
	    super(cloudRequestHandler);
	    mEan = ean;
	}

    @Override
    final protected BnCloudRequest main_createRequest()
    {
        CommunityRecommend.GetFacebookLikeCountsRequestV1 request = 
            CommunityRecommend.GetFacebookLikeCountsRequestV1.newBuilder()
                .setEan(mEan)
                .build();
        
        // Sends version "1" of the GPB command at HIGH priority with the shared DEFAULT_TIMEOUT of
        // 60.
        return new BnCloudRequest(BnCloudRequest.Protocol.GPB, 
                "GetFacebookLikeCounts",
                "1", 
                request.toByteArray(),
                CloudRequestExecutor.DEFAULT_TIMEOUT,
                BnCloudRequest.Priority.HIGH);
    }

    @Override
    final protected CommunityRecommend.GetFacebookLikeCountsResponseV1 binder_parseResponse(byte[] response) throws InvalidProtocolBufferException
    {
        // Any exception thrown here, protobuf or not, is caught by handle() and posted as a
        // failure instead of a result.
        return CommunityRecommend.GetFacebookLikeCountsResponseV1.parseFrom(response);
    }
}
