/*
 * Collects incoming sync items and acknowledgements for one sync category, then hands them to
 * subclass handlers and clears them. A sync manager calls the receive methods for each item or
 * acknowledgement. It then calls processIncoming and processAcks, which pass each non-empty list
 * to the matching abstract handler, and completeSyncProcessing and completeAckProcessing to drop
 * the lists. Subclasses also supply outgoing adds, updates and deletes. removeDuplicateRows can
 * prune repeated rows once a subclass supplies a content URI and two column names.
 */
package com.bn.nook.cloud.iface;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bn.gpb.sync.SyncGPB;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for sync adapters - These adapters do the work of taking new, updated & deleted rows
 * from the ContentProvider and sending them to the SyncManager to get them sent to the Cloud.
 */
public abstract class SyncAdapter
{
    private static final String TAG = SyncAdapter.class.getSimpleName();
    protected static final boolean k_addingItem = true;
    /**
     * Starting capacity of each lazily created list; the lists grow past five as needed.
     */
    private static final int INITIAL_SIZE = 5;

    /**
     * Each of these lists stays null until its first item arrives. Every reader treats null and
     * empty the same, so a category with no traffic never allocates a list.
     */
    private ArrayList<SyncGPB.SyncItem> m_added = null;
    private ArrayList<SyncGPB.SyncItem> m_updated = null;
    private ArrayList<SyncGPB.SyncItem> m_deleted = null;
    private ArrayList<SyncGPB.SyncItem> m_conflict = null;
    private ArrayList<String> m_acksSuccess = null;
    private ArrayList<String> m_acksDelete = null;
    private ArrayList<String> m_acksConflict = null;
    private SyncGPB.SyncCategoryType m_category;
    /**
     * Used without a null check by the context, resolver and handler getters and by
     * reportLuidProcessingError, so it must be non-null for those to work.
     */
    private SyncManagerIface m_manager = null;

    public SyncAdapter(SyncGPB.SyncCategoryType categoryId, SyncManagerIface manager)
    {
        m_category = categoryId;
        m_manager = manager;
    }

    public final SyncGPB.SyncCategoryType getCategory()
    {
        return m_category;
    }

    public final SyncManagerIface getSyncManager()
    {
        return m_manager;
    }
    
    public final ContentResolver getContentResolver()
    {
        return m_manager.getContentResolver();
    }
    
    public final CloudServiceHandler getCloudServiceHandler()
    {
        return m_manager.getCloudServiceHandler();
    }

    public final Context getContext()
    {
        return m_manager.getContext();
    }

    public final void receiveIncomingAdd(SyncGPB.SyncItem item)
    {
        if (m_added == null)
        {
           m_added = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
        }
        m_added.add(item);
    }

    public final void receiveIncomingUpdate(SyncGPB.SyncItem item)
    {
        if (m_updated == null)
        {
            m_updated = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
        }
        m_updated.add(item);
    }

    public final void receiveIncomingDelete(SyncGPB.SyncItem item)
    {
        if (m_deleted == null)
        {
            m_deleted = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
        }
        m_deleted.add(item);
    }

    public final void receiveIncomingConflict(SyncGPB.SyncItem item)
    {
        if (m_conflict == null)
        {
            m_conflict = new ArrayList<SyncGPB.SyncItem>(INITIAL_SIZE);
        }
        m_conflict.add(item);
    }

    public final void receiveSuccessAck(String luid)
    {
        if (m_acksSuccess == null)
        {
            m_acksSuccess = new ArrayList<String>(INITIAL_SIZE);
        }
        m_acksSuccess.add(luid);
    }

    public final void receiveConflictAck(String luid)
    {
        if (m_acksConflict == null)
        {
            m_acksConflict = new ArrayList<String>(INITIAL_SIZE);
        }
        m_acksConflict.add(luid);
    }

    public final void receiveDeleteAck(String luid)
    {
        if (m_acksDelete == null)
        {
            m_acksDelete = new ArrayList<String>(INITIAL_SIZE);
        }
        m_acksDelete.add(luid);
    }
    
    /**
     * Base version handles nothing and returns false; subclasses override to handle a failed item.
     */
    public boolean receieveErrorAck(String luid, SyncGPB.SyncError error)
    {
        return false;
    }

    /**
     * Clears only the incoming lists; acknowledgements stay until completeAckProcessing. If this
     * is skipped, the same items go to the handlers again on the next processIncoming call.
     */
    public final void completeSyncProcessing()
    {
        m_added = null;
        m_updated = null;
        m_deleted = null;
        m_conflict = null;
    }
    
    public final void completeAckProcessing()
    {
        m_acksSuccess = null;
        m_acksDelete = null;
        m_acksConflict = null;
    }

    /**
     * Reports whether processIncoming would call at least one handler.
     */
    public boolean receivedIncomingItems()
    {
        return 
            ((m_deleted != null && m_deleted.size() > 0) ||
             (m_added != null && m_added.size() > 0) ||
             (m_updated != null && m_updated.size() > 0) ||
             (m_conflict != null && m_conflict.size() > 0));
    }

    /**
     * Handlers run in a fixed order: deletes, adds, updates, conflicts. Each handler call comes
     * before the && with the running result, so a handler still runs after an earlier one failed.
     * For example, deletes true, adds false, updates true gives false, yet updates and conflicts
     * are still processed.
     */
    public final boolean processIncoming(boolean continuationRequired){
        boolean success = true; // assume success unless processing says otherwise
        if (m_deleted != null && m_deleted.size() > 0)
        {            
            if (processIncomingDeletes(m_deleted, continuationRequired) && success)
            {
                success = true;
            }
            else
            {
                success = false;
            }
        }
        
        if (m_added != null && m_added.size() > 0){
            if (processIncomingAdds(m_added, continuationRequired) && success){
                success = true;
            }else{
                success = false;
            }
        }
        
        if (m_updated != null && m_updated.size() > 0){
            if (processIncomingUpdates(m_updated, continuationRequired) && success){
                success = true;
            }else{
                success = false;
            }
        }
        
        if (m_conflict != null && m_conflict.size() > 0){
            if (processIncomingConflicts(m_conflict, continuationRequired) && success){
                success = true;
            }else{
                success = false;
            }
        }
        return success;
    }

    /**
     * Success, delete and conflict acknowledgements go to their handlers only when non-empty.
     * processErrorAcks is called every time, even with no acknowledgements.
     */
    public final void processAcks()
    {
        if (m_acksSuccess != null && m_acksSuccess.size() > 0)
        {
            processSuccessAcks(m_acksSuccess);
        }
        if (m_acksDelete != null && m_acksDelete.size() > 0)
        {
            processDeleteAcks(m_acksDelete);
        }
        if (m_acksConflict != null && m_acksConflict.size() > 0)
        {
            processConflictAcks(m_acksConflict);
        }
        processErrorAcks();
    }

    public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingUpdates();
    
    public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingAdds();
    
    public abstract List<SyncGPB.SyncItem.Builder> gatherOutgoingDeletes();
    
    protected abstract boolean processIncomingDeletes(List<SyncGPB.SyncItem> deletes, boolean continuationRequired);
    
    protected abstract boolean processIncomingAdds(List<SyncGPB.SyncItem> adds, boolean continuationRequired);
    
    protected abstract boolean processIncomingUpdates(List<SyncGPB.SyncItem> updates, boolean continuationRequired);
    
    protected abstract boolean processIncomingConflicts(List<SyncGPB.SyncItem> conflicts, boolean continuationRequired);
    
    protected abstract void processSuccessAcks(List<String> luids);
    
    protected abstract void processDeleteAcks(List<String> luids);
    
    protected abstract void processConflictAcks(List<String> luids);

    public void processErrorAcks()
    {
        /* do nothing in base class - derivatives can override */
    }
    
    /**
     * This is called after a software update in the application - the SyncAdapter
     * should do whatever it needs to ensure that previous sync state is properly 
     * handled.
     */
    public void onSoftwareUpdate(int newVersion, int oldVersion)
    {
        /* do nothing in base class - derivatives can override */
    }

    public void doDBMaintenance()
    {
        /* do nothing in base class - derivatives can override */
    }

    /**
     * Subclasses must delete every locally stored row of their category.
     */
    public abstract void removeAllLocalData();
    
    /*--------------------------------------------
     * Support for checking of double data
     *--------------------------------------------*/
    protected Uri getContentUriForFindingDuplicateRows()
    {
        /* default is null - override to enable checking for duplicate rows */
        return null;
    }
    
    protected String getColumnForFindingDuplicateRows()
    {
        return null;
    }    
    
    protected String getColumnForIdentifyingRows()
    {
        return null;
    }

    /**
     * Returns how many rows the resolver reports deleted. It needs all three duplicate-finding
     * getters overridden. Each row is compared only with the last value kept, so duplicates are
     * found only when they come back next to each other in cursor order. The query passes no sort
     * order, so that order is the provider's default. Example: values A, A, B, B, A delete the
     * second and fourth rows. The last A is kept because the value kept before it is B.
     */
    protected int removeDuplicateRows()
    {
    	int uNumRemoved = 0;
    	
    	ContentResolver cr = getContentResolver();
    	
        // With no resolver nothing can be queried or deleted, so zero is returned.
        if (cr == null)
        {
            Log.e(TAG, "removeDupeRows:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return uNumRemoved;
        }

    	Cursor cur = null;
    	try 
    	{
            cur = cr.query(getContentUriForFindingDuplicateRows(), null, null, null, null);
    		if (cur != null)
    		{
                int nRows = cur.getCount();
                if (cur.moveToFirst() && nRows > 0)
                {
                	int idColumnIndex = cur.getColumnIndex(getColumnForIdentifyingRows());
                	int selColumnIndex = cur.getColumnIndex(getColumnForFindingDuplicateRows());
                    // Starting from null, the first row never counts as a duplicate.
                    String selValueLast = null;
                    // Deletes match one row by its identifying column, with the id bound as a
                    // string argument.
                    String selWhere = getColumnForIdentifyingRows() + "=?";

                    // a row whose value equals the previous row's value is a duplicate
                    do
                    {
                    	String selValue = cur.getString(selColumnIndex);
                        int idValue = cur.getInt(idColumnIndex);
                        if (selValueLast != null && selValueLast.equals(selValue))
                        {
                        	// Reads the id with getInt, so the identifying column must hold
                        	// integers. The delete uses the same URI as the query.
                        	uNumRemoved += cr.delete(getContentUriForFindingDuplicateRows(), selWhere, new String[]{String.valueOf(idValue)});
                        }
                        else
                        {
                            // Only a new value replaces the comparison value; a deleted duplicate
                            // does not.
                            selValueLast = selValue; 
                        }
                     }
                     while (cur.moveToNext());
                }
    		}
    	}
    	catch (Throwable th)
    	{
            // Any failure ends the scan and logs it. The count so far is still returned, and rows
            // already deleted stay deleted.
            Log.e(TAG, "removeDupeRows: query failed", th);
    	}
    	finally
    	{
            if (cur != null)
            {
                cur.close();
            }
    	}
    	
    	return uNumRemoved;
    }
    
    /**
     * Adds this adapter's category before passing the error to the sync manager.
     */
    protected void reportLuidProcessingError(String luid, SyncGPB.SyncAction action)
    {
        m_manager.reportLuidProcessingError(luid, this.m_category, action);
    }
}
