package com.bn.nook.cloud.iface;

import android.content.ContentResolver;
import android.content.Context;

import com.bn.gpb.sync.SyncGPB;

/**
 * The sync manager that runs the sync adapters; the program that syncs hands it in.
 */
public interface SyncManagerIface {
    ContentResolver getContentResolver();

    CloudServiceHandler getCloudServiceHandler();

    Context getContext();

    /**
     * Reports that the item with this luid failed to process, with the category and action it came
     * under.
     */
    void reportLuidProcessingError(String luid, SyncGPB.SyncCategoryType category, SyncGPB.SyncAction action);
}
