package com.bn.nook.model.product;

public class Products {
    /**
     * An EAN is 13 digits.
     */
    public static boolean isValidEan(String ean) {
        // Exactly 13 ASCII digits; no check digit is tested, and null is invalid.
        return ean != null && ean.matches("[0-9]{13}");
    }
}
