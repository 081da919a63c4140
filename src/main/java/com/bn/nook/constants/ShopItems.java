/*
 * Holds the shop content provider's authority and the content URI of its products table, which is
 * built from that authority.
 */
package com.bn.nook.constants;

import android.net.Uri;

/**
 * The shop provider's tables.
 */
public class ShopItems {
    public static final String AUTHORITY = "com.bn.nook.shop.provider";

    public static final class Products {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/products");
    }
}
