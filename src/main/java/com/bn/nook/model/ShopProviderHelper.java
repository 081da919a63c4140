package com.bn.nook.model;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.constants.ShopItems;

public class ShopProviderHelper {
    /**
     * Writes the product's row in the shop provider, its EAN as the row id, replacing a row that
     * is already there.
     */
    public static void storeProduct(ContentResolver contentResolver, ProductInfo.Product product) {
        ContentValues values = new ContentValues();
        // The EAN string is the row id that the update selection below matches.
        values.put("_id", product.getEan());
        values.put("title", product.getTitle());
        values.put("author", product.getAuthor());
        values.put("publisher", product.getPublisher());
        values.put("shortsynopsis", product.getShortSynopsis());
        // Updating first and inserting only when no row changed makes a second store of one EAN
        // rewrite its row instead of adding one.
        if (contentResolver.update(ShopItems.Products.CONTENT_URI, values, "_id=?",
                new String[]{product.getEan()}) == 0) {
            contentResolver.insert(ShopItems.Products.CONTENT_URI, values);
        }
    }
}
