// Stand-in for the device's library-items provider at MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI:
// one table with the columns of the media provider projection.
package com.bn.nook.framework;

import com.bn.nook.model.QueryHelper;

public class LibraryItemsProvider extends TableProvider {
    @Override
    protected String[] columns() {
        return QueryHelper.getDefaultMediaProviderProjection();
    }
}
