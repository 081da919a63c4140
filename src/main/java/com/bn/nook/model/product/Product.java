package com.bn.nook.model.product;

/**
 * A product of the shop, known by the EAN it is bought under.
 */
public class Product {
    private final String mPurchaseableEan;

    /**
     * Kept as given; nothing checks it against Products.isValidEan.
     */
    public Product(String purchaseableEan) {
        mPurchaseableEan = purchaseableEan;
    }

    public String getPurchaseableEan() {
        return mPurchaseableEan;
    }
}
