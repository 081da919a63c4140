package com.bn.nook.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bn.nook.email.R;
import com.bn.nook.email.provider.EmailContent;

/**
 * Loads either the account dropdown or one account's folder dropdown off the UI thread, then binds
 * the adapter, header text and popup size on the UI thread.
 */
public class LoadDropDownsTask extends AsyncTask<Void, Void, Object[]>{
	private static final String TAG = LoadDropDownsTask.class.getSimpleName();
	private Context mContext;
    /**
     * -1 selects the accounts dropdown; any other value is the account whose folders are listed.
     */
    private long mAccountKey = -1;
    private ListView mListView;
    private ListAdapter mListAdapter;
    private TextView mDropDownHeader;
    private TextView mToggle;
    /**
     * The selected entry: an account or folder id, or one of the special values -2, -3 or -7.
     */
    private Long mCurrentSelectedValue;
    private PopupWindow mPopup;
    
    /*
     * Constructor. Pass in the context, the AccountFolderList
     * This task does need to know which account is currently being viewed.
     * If this is set to -1, the accounts for this device will be loaded into the dropdown
     * If this is set to a value != -1 then the folders for the account will be loaded into the dropdown
     */
    public LoadDropDownsTask(Context context, ListView lv, PopupWindow popup, long acctId, TextView tv, TextView toggleTitle, long curValue){
        mContext = context;
        mListView = lv;
        mDropDownHeader = tv;
        mAccountKey = acctId;
        mCurrentSelectedValue = curValue;
        mToggle = toggleTitle;
        mPopup = popup;
    }
    
    @Override
    protected Object[] doInBackground(Void... params) {
    	return getCursorsAndHeaderForDropdown(mContext, mAccountKey, mCurrentSelectedValue);
    }

   @Override
   protected void onCancelled(Object[] c){
       // A cancelled run never reaches onPostExecute, so the cursors it opened are closed here.
       if(c!=null){
           for(int i=0;i<2;i++){
               if(c[i]!=null){
                   ((Cursor)c[i]).close();
               }
           }
       }
   }
    
   @SuppressWarnings("deprecation")
   @Override
   protected void onPostExecute(final Object[] c){
	   // The adapter's old cursor is closed before the null check, so a run with no result still
	   // releases it.
	   ListAdapter listAdapter = mListView.getAdapter();
	   
       if (listAdapter instanceof CursorAdapter) {
           Cursor cursor = ((CursorAdapter) listAdapter).getCursor();
           cursor.close();
       }
       
       //If we have been cancelled then don't process anymore
       if(isCancelled() || c==null){
    	   return;
       }
            
       // The summary rows come first, then the accounts.
       Cursor cursor = new MergeCursor(new Cursor[] { (Cursor)c[0], (Cursor)c[1] });
       
       if(mAccountKey==-1){
           boolean addAccountAddLink = false;
	       //If cursor count is 0 then no accounts have been configured yet
	       if(cursor.getCount()==0){
	    	   cursor.close();
	    	   addAccountAddLink = true;
	    	   cursor = AccountFolderList.getAccountsLinkCursor(mContext);
	       }
	       
	       //Populate accounts list and set the listener to the list.
	       if(mListAdapter!=null){
    		   ((AccountFolderList.AccountsDropDownAdapter) mListAdapter).changeCursor(cursor);
    		   if (addAccountAddLink) {
	                   ((AccountFolderList.AccountsDropDownAdapter)mListAdapter).setAddLinkToAccounts(false);
	               } else {
	                   ((AccountFolderList.AccountsDropDownAdapter)mListAdapter).setAddLinkToAccounts(
                                               mCurrentSelectedValue != AccountFolderList.ACCOUNTS_SCREEN);
	               }
    	   }else{
	           // No mailbox entry for the combined inbox, the accounts link, or a single account in the -3/-7 views
	           int mailboxCount = 1;
	           // mailboxCount of 0 tells the adapter that no leading summary row is present.
	           if (mCurrentSelectedValue == AccountFolderList.COMBINED_INBOX
	                   || addAccountAddLink
	                   || ((((Cursor) c[1]).getCount() == 1)
	                           && (mCurrentSelectedValue == AccountFolderList.ACCOUNTS_SCREEN
	                               || mCurrentSelectedValue == AccountFolderList.SEARCH_RESULTS))) {
	               mailboxCount = 0;
	           }
	           mListAdapter = new AccountFolderList.AccountsDropDownAdapter(cursor, mContext, mailboxCount, mDropDownHeader, mToggle, mCurrentSelectedValue);
    	   }
           mListView.setOnItemClickListener((AccountFolderList.AccountsDropDownAdapter)mListAdapter);
       }else{
       	   //Populate the folder list for the selected account and set the list item click listener
    	   //we need to close this as the cursors are still open the dropdown has not been set yet when we first come into onPostExecute
    	   if(c[1]!=null){
    		   ((Cursor)c[1]).close();
    	   }
    	   if(mListAdapter!=null){
    		   ((AccountFolderList.FoldersAdapter) mListAdapter).changeCursor((Cursor)c[0]);
    		   ((AccountFolderList.FoldersAdapter) mListAdapter).setAccountKey(mAccountKey);
    	   }else{
    		   mListAdapter = AccountFolderList.FoldersAdapter.getInstance((Cursor)c[0], mContext, mAccountKey);
    	   }
           mListView.setOnItemClickListener((AccountFolderList.FoldersAdapter)mListAdapter);
       }
       mListView.setAdapter(mListAdapter);
	   
       /*
        * Set the header for the dropdown and the toggle. Only set it if c[2] has a value. c[2] is the
        * header string for the new dropdown list.
        */
       if(c[2]!=null){
    	    if(mDropDownHeader!=null)
		       	mDropDownHeader.setText((String)c[2]);
	       	if(mToggle!=null)
	       		mToggle.setText((String)c[2]);
       }
       
       
       // Over nine rows, the popup is fixed at 700 px tall so the list scrolls; otherwise it wraps
       // its content.
       if (mListAdapter.getCount() > 9) {
           mPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, 0);
           mPopup.setHeight(700);
       } else {
           mPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
           mPopup.setHeight(0);
       }
      
       
   }

   private Object[] getCursorsAndHeaderForDropdown(final Context context, long acctId, final long selectedValue){
	   Cursor accountsCursor = null;
	   Cursor sourceCursor = null;
	   /*
        * If the account id is -1, we first need to load all the accounts configured on the device.
        * We don't want the current account loaded in the dropdown.
        * We need to setup a where clause to filter these accounts depending on if we are in Combined view or not
        */
       String where = null;
       if(acctId == -1){
	       // The current account is left out of the list, except in the combined (-2), -3 and -7
	       // views, where every account is shown.
	       if(selectedValue != AccountFolderList.COMBINED_INBOX && selectedValue != AccountFolderList.ACCOUNTS_SCREEN &&
	    		   selectedValue != AccountFolderList.SEARCH_RESULTS){
	           where = "_id != " + selectedValue;
	       }
       }
       
       if(acctId == -1){
    	   accountsCursor = context.getContentResolver().query(
    		        EmailContent.Account.CONTENT_URI,
    		        EmailContent.Account.CONTENT_PROJECTION, where, null, null);
       }
       
       if(acctId!=-1){
    	   sourceCursor = AccountFolderList.getAccountFoldersCursor(context, acctId, selectedValue, false);
       } else if ((selectedValue != AccountFolderList.COMBINED_INBOX
                    && selectedValue != AccountFolderList.SEARCH_RESULTS
                    && accountsCursor.getCount()>1) || 
                    	((selectedValue != AccountFolderList.ACCOUNTS_SCREEN
                    		&& selectedValue != AccountFolderList.SEARCH_RESULTS) 
                    			&& accountsCursor.getCount()== 1)){
               sourceCursor = AccountFolderList.getSummaryChildCombinedCursor(context);
       }  else {
            sourceCursor = new MatrixCursor(AccountFolderList.MAILBOX_PROJECTION);
       }
       
       
       // This total is never read.
       int count = 0;
       count += (sourceCursor == null ? 0 : sourceCursor.getCount());
       count += (accountsCursor == null ? 0 : accountsCursor.getCount());
       
       if (sourceCursor != null) {
           // Each cursor is touched here on the worker thread before being handed to the UI
           // thread.
           sourceCursor.getColumnName(0);
       }
       if (accountsCursor != null) {
           accountsCursor.getColumnName(0);
       }
       
       
       /*
        * Set the dropdown header string based on the selected value and where the user is in the app 
        * (on the dropdown lists (accounts/folders) or on the message list(inbox, sent, trash...)). 
        * This string will be set to the header of the dropdown (textView) and to toggle (textView) when 
        * we update the dropdown adapter inside of onPostExecute. These TextView views are both visible 
        * at the top of the screen, so depending on where the user is on the application the string may differ.
        */
       String headerStringValue = null;
       if(acctId!=-1){//In account view,the folders
    	   headerStringValue = AccountFolderList.getHeaderStringByFolderId(context, selectedValue);
       } else if(selectedValue == AccountFolderList.ACCOUNTS_SCREEN){
    	   headerStringValue = context.getString(R.string.accounts);
       } else if(selectedValue == AccountFolderList.COMBINED_INBOX){
    	   headerStringValue = AccountFolderList.getHeaderStringForCombinedInbox(context);
       } else if(selectedValue == AccountFolderList.SEARCH_RESULTS){
    	   headerStringValue = AccountFolderList.getHeaderStringForSearchResults(context, 0);
       }else{
    	   headerStringValue= AccountFolderList.getHeaderStringByAccountId(context, selectedValue);
       }
       
       // Order is fixed: c[0] folder or summary rows, c[1] accounts (null in folder mode), c[2]
       // header text or null.
       return new Object[]{sourceCursor, accountsCursor,headerStringValue};
   }

   
}
