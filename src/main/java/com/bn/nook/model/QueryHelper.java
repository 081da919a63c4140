/*
 * Looks up a product by EAN in two content providers, the local library media provider and the
 * shop provider, and can fetch product details from the cloud. Each provider has two column lists,
 * and PlatformIface.GOSSAMER picks the shorter one. Each query method returns a cursor already on
 * its first row, or null when the EAN is empty or nothing matches. fetchDetailsFromCloud sends a
 * request through the caller's handler and blocks on a latch. ProductDetailCallbackHandler parses
 * the reply, hands the product to ShopProviderHelper.storeProduct and releases the latch.
 */
package com.bn.nook.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import com.bn.nook.framework.MediaStore;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.constants.ShopItems;
import com.bn.nook.platform.PlatformIface;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members; the private constructor blocks instances.
 */
public final class QueryHelper {

    private static final String TAG = QueryHelper.class.getSimpleName();

    /**
     * 41 library columns; the list with apps starts with these same columns in the same order, so
     * a shared column has the same index in either list.
     */
    private static final String[] MEDIA_PROVIDER_PROJECTION_DEFAULT =
            new String[]{
                    "_id",
                    "_data",
                    "category",
                    "_size",
                    "product_type",
                    "title",
                    "authors",
                    "publisher",
                    "date_published",
                    "date_modified",
                    "date_last_accessed",
                    "cover_image",
                    "thumb_image",
                    "short_synopsis",
                    "ean",
                    "lendable",
                    "lending_state",
                    "lend_ends",
                    "lend_offer_expires",
                    "isNew",
                    "isSample",
                    "isSubscription",
                    "format_code",
                    "locker_status",
                    "productEAN",
                    "launcher_type",
                    "lend_starts",
                    "purchase_status",
                    "isDownloadable",
                    "rating",
                    "rating_count",
                    "user_rating",
                    "isComingSoon",
                    "subscription_ean",
                    "subscriptionTitle",
                    "downloadRestrictionCause",
                    "date_current_issue",
                    "DeliveryFrequency",
                    "lendee",
                    "lenderPartyType",
                    "locker_delivery_id"
            };

    /**
     * The 41 default columns followed by 9 app-related columns, from "ages" through
     * "productSubTypeCode", for 50 in all.
     */
    private static final String[] MEDIA_PROVIDER_PROJECTION_DEFAULT_WITH_APPS =
            new String[]{
                    "_id",
                    "_data",
                    "category",
                    "_size",
                    "product_type",
                    "title",
                    "authors",
                    "publisher",
                    "date_published",
                    "date_modified",
                    "date_last_accessed",
                    "cover_image",
                    "thumb_image",
                    "short_synopsis",
                    "ean",
                    "lendable",
                    "lending_state",
                    "lend_ends",
                    "lend_offer_expires",
                    "isNew",
                    "isSample",
                    "isSubscription",
                    "format_code",
                    "locker_status",
                    "productEAN",
                    "launcher_type",
                    "lend_starts",
                    "purchase_status",
                    "isDownloadable",
                    "rating",
                    "rating_count",
                    "user_rating",
                    "isComingSoon",
                    "subscription_ean",
                    "subscriptionTitle",
                    "downloadRestrictionCause",
                    "date_current_issue",
                    "DeliveryFrequency",
                    "lendee",
                    "lenderPartyType",
                    "locker_delivery_id",
                    "ages",
                    "version",
                    "requiresConnectivity",
                    "supportedDeviceVersion",
                    "supportEmail",
                    "supportPhone",
                    "supportUrl",
                    "packageName",
                    "productSubTypeCode"
            };

    private QueryHelper() {
    }

    /**
     * @return default projection to be used when querying the mediaProvider.
     */
    public static String[] getDefaultMediaProviderProjection() {
        // Returns the shared static array itself, not a copy, so changing an element changes the
        // projection for every later query.
        return PlatformIface.GOSSAMER ? MEDIA_PROVIDER_PROJECTION_DEFAULT : MEDIA_PROVIDER_PROJECTION_DEFAULT_WITH_APPS;
    }

    /**
     * The caller owns the returned cursor and must close it when it is not null.
     */
    public static Cursor queryMediaProviderForEan(Context context, final String ean) {
        Cursor cursor = null;
        // A null or empty EAN skips the query and returns null.
        if (!TextUtils.isEmpty(ean)) {
            StringBuilder where = new StringBuilder();
            where.append("ean").append("=?");
            // The EAN is bound to the "?" placeholder as a selection argument rather than joined
            // into the where text.
            cursor = context.getContentResolver().query(
                    MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI, getDefaultMediaProviderProjection(),
                    where.toString(), new String[]{ean}, null);
            if (null != cursor) {
                // An empty result is closed here and turned into null, so a non-null return always
                // sits on its first row and callers can read columns at once.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * Shop columns; "publishdate" appears twice in this list.
     */
    private static final String[] SHOP_PROVIDER_PROJECTION_DEFAULT =
            new String[]{
                    "_id",
                    "producttype",
                    "title",
                    "author",
                    "publishdate",
                    "avgrating",
                    "ratings",
                    "imgthumburl",
                    "imgcoverurl",
                    "shortsynopsis",
                    "formatcode",
                    "subscription_ean",
                    "onlineprice",
                    "iscoming",
                    "sampleean",
                    "browseable_minutes",
                    "file_size",
                    "long_synopsis",
                    "soldby",
                    "publishdate",
                    "publisher",
                    "deliveryfrequency",
                    "deliveryfrequencystring",
                    // Extended columns
                    "issueean",
                    "issueprice",
                    "available",
                    "subscription_price",
                    "currentissuedate",
                    "islendable",
                    "is_compatible",
                    // For Pottermore
                    "pottermore_url",
            };

    /**
     * The shop columns above with 11 more appended: the two "subauthdisc" columns and nine app
     * columns such as "age_range" and the "extra_" support and version fields.
     */
    private static final String[] SHOP_PROVIDER_PROJECTION_DEFAULT_WITH_APPS =
            new String[]{
                    "_id",
                    "producttype",
                    "title",
                    "author",
                    "publishdate",
                    "avgrating",
                    "ratings",
                    "imgthumburl",
                    "imgcoverurl",
                    "shortsynopsis",
                    "formatcode",
                    "subscription_ean",
                    "onlineprice",
                    "iscoming",
                    "sampleean",
                    "browseable_minutes",
                    "file_size",
                    "long_synopsis",
                    "soldby",
                    "publishdate",
                    "publisher",
                    "deliveryfrequency",
                    "deliveryfrequencystring",
                    // Extended columns
                    "issueean",
                    "issueprice",
                    "available",
                    "subscription_price",
                    "currentissuedate",
                    "islendable",
                    "is_compatible",
                    // For Pottermore
                    "pottermore_url",

                    "subauthdisc_value",
                    "subauthdisc_type",

                    "extra_screenshot_urls",
                    "age_range",
                    "extra_version_name",
                    "extra_version_date",
                    "extra_requires_connectivity",
                    "extra_supported_versions",
                    "extra_support_email",
                    "extra_support_url",
                    "extra_support_phone",
            };

    /**
     * @return default projection to be used when querying the shop provider.
     */
    public static String[] getDefaultShopProviderProjection() {
        // Same selection as the media projection: the shorter list when GOSSAMER is true,
        // otherwise the list with app columns; it also returns the static array itself.
        return PlatformIface.GOSSAMER ? SHOP_PROVIDER_PROJECTION_DEFAULT : SHOP_PROVIDER_PROJECTION_DEFAULT_WITH_APPS;
    }

    /**
     * Works like queryMediaProviderForEan, but the shop provider keys products by "_id", so the
     * EAN is matched against that column.
     */
    public static Cursor queryShopProviderForEan(Context context, final String ean) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(ean)) {
            StringBuilder where = new StringBuilder();
            where.append("_id").append("=?");
            cursor = context.getContentResolver().query(ShopItems.Products.CONTENT_URI, getDefaultShopProviderProjection(),
                    where.toString(), new String[]{ean}, null);
            if (null != cursor) {
                // As in the media query, a cursor with no rows is closed and replaced by null.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * Receives the cloud reply for one request and shares the latch with fetchDetailsFromCloud,
     * which waits on it.
     */
    private static class ProductDetailCallbackHandler implements IBnCloudCallbackHandler {
        Context mContext;
        CountDownLatch mCountDownLatch;

        private ProductDetailCallbackHandler(Context context, CountDownLatch countDownLatch) {
            this.mContext = context;
            this.mCountDownLatch = countDownLatch;
        }

        /**
         * The reply is stored only when the status is OK and no error buffer came back; otherwise
         * nothing is written, but the waiting thread is still released.
         */
        public void handle(BnCloudRequestStatus bnCloudRequestStatus, byte[] entityBody,
                           byte[] errorBuf) {
            try {
                if (bnCloudRequestStatus.isOk() && (errorBuf == null)) {
                    ProductInfo.ProductDetailsResponseV2 productDetailsResponse;
                    // Parses the raw body as a ProductDetailsResponseV2 protocol buffer; bad bytes
                    // throw IOException, which skips the store step.
                    productDetailsResponse = ProductInfo.ProductDetailsResponseV2.parseFrom(entityBody);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    // Passes only the product part of the response, with this context's resolver,
                    // to ShopProviderHelper.storeProduct.
                    ShopProviderHelper.storeProduct(contentResolver, productDetailsResponse.getProduct());
                }
            } catch (IOException e) {
            } finally {
                // Runs in the finally block, so the latch is counted down on success, on a non-OK
                // status, on a parse failure and on any other exception.
                mCountDownLatch.countDown();
            }
        }
    }

    // time out of 20 seconds
    public static final long LATCH_TIMEOUT_IN_SECONDS = 20;

    /**
     * MUST NOT be called on a UI thread.
     */
    public static void fetchDetailsFromCloud(Context context, String eanToQuery, IBnCloudRequestHandler handler) {

        // With a null handler the method returns at once and sends nothing.
        if (handler != null) {
            // A count of one is enough because one request gets one callback.
            CountDownLatch countdownLatch = new CountDownLatch(1);

            // build protocol buffer request
            ProductInfo.ProductDetailsRequestV2 productDetailsRequestV2 = ProductInfo.ProductDetailsRequestV2.newBuilder()
                    .setEan(eanToQuery)
                    .build();

            //
            // BnCloudRequest constructor parameters:
            //
            // Protocol is GPB (Google Protocol Buffer)
            //
            // Operation is "ProductDetails"
            //
            // OperationVersion is "2"
            //
            // EntityBody is a byte array containing productDetailsRequestV2.toByteArray()
            //
            // Timeout is LATCH_TIMEOUT_IN_SECONDS
            //
            // Priority is HIGH
            //
            try {
                // The same 20-second constant serves as the request's timeout argument and, below,
                // as the time the caller waits.
                BnCloudRequest request = new BnCloudRequest(BnCloudRequest.Protocol.GPB, "ProductDetails", "2",
                        productDetailsRequestV2.toByteArray(), LATCH_TIMEOUT_IN_SECONDS,
                        BnCloudRequest.Priority.HIGH);

                // Each call gets its own handler and latch, so concurrent fetches do not release
                // each other.
                IBnCloudCallbackHandler callback = new ProductDetailCallbackHandler(context, countdownLatch);

                // The reply comes back through the callback, not as a return value; the stored
                // product is the only result of this method.
                handler.execute(request, callback);
                // Blocks for up to 20 seconds and ignores whether the count reached zero. A reply
                // that arrives after the wait has ended can still be stored, but this method will
                // already have returned.
                countdownLatch.await(LATCH_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            } catch (ServiceUnavailableException e) {
                // A ServiceUnavailableException is printed and the method returns without waiting,
                // since the wait comes after execute.
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code up the stack can still see that the thread
                // was interrupted.
                Thread.currentThread().interrupt();
            }

        }
    }

}
