// Stand-in for the cloud service behind the device's cloud client: it keeps a product catalog and
// the likes of products, and answers GetFacebookLikeCounts (v1), FacebookLike (v1) and
// ProductDetails (v2) from that state on a worker thread, as the device's service does.
package com.bn.cloud;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.community.CommunityRecommend;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalCloud implements IBnCloudRequestHandler {
    /** The status of a request made while the user is signed out. */
    public static final int ERROR_NOT_AUTHENTICATED = -401;
    public static final String ERROR_NOT_FOUND = "PI404";
    public static final String ERROR_UNKNOWN_COMMAND = "CL400";

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Map<String, ProductInfo.Product> mCatalog = new HashMap<>();
    private final Set<String> mLikedByUser = new HashSet<>();
    private final Map<String, List<CommunityRecommend.CommunityContactV1>> mFriendLikes = new HashMap<>();
    private final Map<String, Long> mOtherLikes = new HashMap<>();
    private volatile boolean mSignedIn = true;
    private volatile boolean mAvailable = true;

    public synchronized void addProduct(ProductInfo.Product product) {
        mCatalog.put(product.getEan(), product);
    }

    /** A friend of the user likes the product. */
    public synchronized void addFriendLike(String ean, CommunityRecommend.CommunityContactV1 friend) {
        mFriendLikes.computeIfAbsent(ean, e -> new ArrayList<>()).add(friend);
    }

    /** People who are not the user's friends like the product. */
    public synchronized void addOtherLikes(String ean, long count) {
        mOtherLikes.merge(ean, count, Long::sum);
    }

    public synchronized boolean isLikedByUser(String ean) {
        return mLikedByUser.contains(ean);
    }

    public void setSignedIn(boolean signedIn) {
        mSignedIn = signedIn;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    @Override
    public void execute(BnCloudRequest request, IBnCloudCallbackHandler callback) throws ServiceUnavailableException {
        execute(request, callback, null);
    }

    @Override
    public void execute(final BnCloudRequest request, final IBnCloudCallbackHandler callback,
            final IBnCloudProgressHandler progress) throws ServiceUnavailableException {
        if (!mAvailable) {
            throw new ServiceUnavailableException("cloud service not running");
        }
        mWorker.execute(new Runnable() {
            public void run() {
                if (!mSignedIn) {
                    if (progress != null) {
                        progress.progress(new BnCloudRequestProgress(
                                BnCloudRequestProgress.BnCloudRequestStage.WAITING_FOR_AUTHENTICATION));
                    }
                    callback.handle(new BnCloudRequestStatus(ERROR_NOT_AUTHENTICATED), null, null);
                    return;
                }
                MessageLite response;
                try {
                    response = answer(request.command() + " v" + request.version(), request.body());
                } catch (InvalidProtocolBufferException e) {
                    response = error(ERROR_UNKNOWN_COMMAND, "unreadable request", e.getMessage());
                }
                boolean failed = response instanceof GpbCommons.Error;
                callback.handle(new BnCloudRequestStatus(BnCloudRequestStatus.OK),
                        failed ? null : response.toByteArray(), failed ? response.toByteArray() : null);
            }
        });
    }

    private synchronized MessageLite answer(String command, byte[] body) throws InvalidProtocolBufferException {
        switch (command) {
        case "GetFacebookLikeCounts v1": {
            String ean = CommunityRecommend.GetFacebookLikeCountsRequestV1.parseFrom(body).getEan();
            boolean liked = mLikedByUser.contains(ean);
            List<CommunityRecommend.CommunityContactV1> friends = mFriendLikes.getOrDefault(ean, List.of());
            return CommunityRecommend.GetFacebookLikeCountsResponseV1.newBuilder()
                    .setLikedByUser(liked)
                    .setPublicCount(mOtherLikes.getOrDefault(ean, 0L) + friends.size() + (liked ? 1 : 0))
                    .addAllFriends(friends)
                    .build();
        }
        case "FacebookLike v1": {
            CommunityRecommend.FacebookLikeRequestV1 like = CommunityRecommend.FacebookLikeRequestV1.parseFrom(body);
            if (like.getUnlike()) {
                mLikedByUser.remove(like.getEan());
            } else {
                mLikedByUser.add(like.getEan());
            }
            return CommunityRecommend.FacebookLikeResponseV1.getDefaultInstance();
        }
        case "ProductDetails v2": {
            String ean = ProductInfo.ProductDetailsRequestV2.parseFrom(body).getEan();
            ProductInfo.Product product = mCatalog.get(ean);
            if (product == null) {
                return error(ERROR_NOT_FOUND, "product not found", ean);
            }
            return ProductInfo.ProductDetailsResponseV2.newBuilder().setProduct(product).build();
        }
        default:
            return error(ERROR_UNKNOWN_COMMAND, "unknown command", command);
        }
    }

    private static GpbCommons.Error error(String code, String text, String desc) {
        return GpbCommons.Error.newBuilder().setErrorCode(code).setErrorText(text).setErrorDesc(String.valueOf(desc)).build();
    }
}
