/*
 * Tests QueryHelper against content providers registered with Robolectric and an in-memory
 * LocalCloud. fetchDetailsFromCloud takes a product by EAN from the cloud and stores it where
 * queryShopProviderForEan finds it. queryMediaProviderForEan looks up items in the library
 * provider. setUp registers both providers before each test, so each test's reads and writes go to
 * the providers it registered.
 */
package com.bn.nook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bn.cloud.LocalCloud;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.constants.ShopItems;
import com.bn.nook.framework.LibraryItemsProvider;
import com.bn.nook.framework.MediaStore;
import com.bn.nook.shop.ShopProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {
    private static final String EAN = "9780000000001";

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalCloud cloud = new LocalCloud();

    @Before
    public void setUp() {
        // The resolver reaches only the authorities registered here, so both registrations must
        // come before any query.
        Robolectric.setupContentProvider(ShopProvider.class, ShopItems.AUTHORITY);
        Robolectric.setupContentProvider(LibraryItemsProvider.class,
                MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI.getAuthority());
    }

    private static ProductInfo.Product product(String title) {
        return ProductInfo.Product.newBuilder().setEan(EAN).setTitle(title).setAuthor("Ann Lee").build();
    }

    /**
     * Returns null when the helper finds no row. Otherwise it requires exactly one row, so a
     * second fetch that added a row instead of replacing the first would fail here.
     */
    private String shopTitle(String ean) {
        Cursor c = QueryHelper.queryShopProviderForEan(context, ean);
        if (c == null) {
            return null;
        }
        try {
            assertEquals(1, c.getCount());
            // No moveToFirst is called, so this read relies on the helper returning a cursor
            // already on its row.
            return c.getString(c.getColumnIndexOrThrow("title")) + " by " + c.getString(c.getColumnIndexOrThrow("author"));
        } finally {
            c.close();
        }
    }

    @Test
    public void productDetailsFromTheCloudAreStoredInTheShopAndReplaced() {
        cloud.addProduct(product("Winter Tales"));
        QueryHelper.fetchDetailsFromCloud(context, EAN, cloud);
        assertEquals("Winter Tales by Ann Lee", shopTitle(EAN));

        // A second fetch for the same EAN must replace the stored details, which the single-row
        // check in shopTitle enforces.
        cloud.addProduct(product("Winter Tales, Second Edition"));
        QueryHelper.fetchDetailsFromCloud(context, EAN, cloud);
        assertEquals("Winter Tales, Second Edition by Ann Lee", shopTitle(EAN));
    }

    @Test
    public void nothingIsStoredForAnUnknownEanOrWithoutACloud() {
        // The cloud has no product for the EAN yet, so nothing is stored.
        QueryHelper.fetchDetailsFromCloud(context, EAN, cloud);
        assertNull(shopTitle(EAN));
        // A null cloud causes no exception. An unavailable cloud then stores nothing, even though
        // it now holds the product.
        QueryHelper.fetchDetailsFromCloud(context, EAN, null);
        cloud.addProduct(product("Winter Tales"));
        cloud.setAvailable(false);
        QueryHelper.fetchDetailsFromCloud(context, EAN, cloud);
        assertNull(shopTitle(EAN));
        // An empty EAN gives null too, not a cursor.
        assertNull(shopTitle(""));
    }

    @Test
    public void theLibraryItemIsFoundByEan() {
        ContentValues values = new ContentValues();
        values.put("_id", "7");
        values.put("ean", EAN);
        values.put("title", "Winter Tales");
        context.getContentResolver().insert(MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI, values);

        // This cursor is also read without moveToFirst.
        Cursor item = QueryHelper.queryMediaProviderForEan(context, EAN);
        assertEquals("Winter Tales", item.getString(item.getColumnIndexOrThrow("title")));
        item.close();
        // An EAN with no row and a null EAN both give null, not an empty cursor.
        assertNull(QueryHelper.queryMediaProviderForEan(context, "9780000000002"));
        assertNull(QueryHelper.queryMediaProviderForEan(context, null));
    }
}
