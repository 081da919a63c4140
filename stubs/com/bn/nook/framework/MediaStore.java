// Stand-in for the device framework's android.provider.MediaStore, whose library-items table the
// SDK's MediaStore lacks.
package com.bn.nook.framework;

import android.net.Uri;

public final class MediaStore {
    public static final class Docs {
        public static final class LibraryItems {
            public static final Uri INTERNAL_CONTENT_URI = Uri.parse("content://media/internal/docs/library_items");
        }
    }
}
