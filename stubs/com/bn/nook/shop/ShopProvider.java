// Stand-in for the shop application's provider at ShopItems.Products.CONTENT_URI: one table of
// products, keyed by EAN, with the columns of the shop provider projection.
package com.bn.nook.shop;

import com.bn.nook.framework.TableProvider;
import com.bn.nook.model.QueryHelper;

public class ShopProvider extends TableProvider {
    @Override
    protected String[] columns() {
        return QueryHelper.getDefaultShopProviderProjection();
    }
}
