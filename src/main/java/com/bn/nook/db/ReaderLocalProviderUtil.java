/*
 * Holds the authority, client URI and column names of a reader content provider whose rows carry
 * an ean with a page number, an offset, a book DNA, a last-updated value and a total page count.
 */
package com.bn.nook.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ReaderLocalProviderUtil {
	
    public static final String AUTHORITY = "com.bn.nook.reader.common.providers.readerlocalprovider";
    public static final String CLIENT = "client";
    public static final Uri CONTENT_URI_CLIENT = Uri.parse("content://" + AUTHORITY + "/" + CLIENT);
    
    public static class Columns implements BaseColumns
    {
        public static final String EAN = "ean";
        public static final String PAGENUMBER = "pagenumber";
        public static final String OFFSETRMSDK = "offsetrmsdk";
        public static final String BOOKDNA = "bookdna";
        public static final String LASTUPDATED = "lastupdated";
        public static final String TOTALPAGES = "totalpages";
    }

}
