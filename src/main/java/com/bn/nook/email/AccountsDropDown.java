/*
 * Builds a popup from the header_dropdown layout holding a header text view and a list view, which
 * a LoadDropDownsTask fills. The constructor creates the views and the popup first, so later calls
 * always find them set. load replaces any running task, and dismiss hides the popup, stops the
 * task and releases a cursor-backed adapter.
 */
package com.bn.nook.email;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bn.nook.email.activity.LoadDropDownsTask;

/**
 * Class to make a dropdown with a list of accounts.
 */
public class AccountsDropDown {

    private static String TAG = AccountsDropDown.class.getSimpleName();
    protected Context mContext;
    protected  ViewGroup mDropDownContainer;
    protected TextView mHeader;
    protected ListView mListView;
    protected  PopupWindow mPopup;

    /**
     * Async task to set the title and the Lists of the dropdowns.
     */
    protected  LoadDropDownsTask mLoadListTask;

    public AccountsDropDown(Context context){
        mContext = context;

        setupDropDown();
    }

    public void load(long selectedAccountId, TextView accountLabel){
        Utility.cancelTaskInterrupt(mLoadListTask);
        // Cancelling first keeps an older task from filling the list after a newer one; -1L goes
        // in the position where FoldersDropDown passes an account id.
        mLoadListTask = (LoadDropDownsTask)new LoadDropDownsTask(mContext, mListView,mPopup, -1L, mHeader,accountLabel,selectedAccountId).execute();
      }

    public PopupWindow getPopup(){
        return mPopup;
    }

    public static int getPopupVerticalOffset(Context context) {
        // Example: a bar height of 60 and a padding of 8 give (60 - 8 - 10) * -1 = -42.
        return (context.getResources().getDimensionPixelSize(R.dimen.control_bar_height)
                - context.getResources().getDimensionPixelSize(R.dimen.control_bar_vertical_padding) - 10) * -1;
    }

    public static int getPopupHorizontalOffset(Context context) {
        // Integer division truncates toward zero, so a padding of 15 gives -15 / 2 = -7.
        return ((context.getResources().getDimensionPixelSize(R.dimen.control_bar_horizontal_padding) * -1)/2);
    }

    protected PopupWindow createPopup(){
        PopupWindow popup = new PopupWindow(mDropDownContainer);
        popup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dropdown_expanded));
        popup.setFocusable(true);
        popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return popup;
    }

    private void setupDropDown(){
        mDropDownContainer = (ViewGroup)View.inflate(mContext, R.layout.header_dropdown, null);
        mHeader = (TextView) mDropDownContainer.findViewById(R.id.curently_selected);
        mListView = (ListView) mDropDownContainer.findViewById(R.id.listView);
        mPopup = createPopup();
    }

    public void dismiss(){
        mPopup.dismiss();
        if(mLoadListTask != null)
            Utility.cancelTaskInterrupt(mLoadListTask);
        ListAdapter adapter = mListView.getAdapter();
        // Only a CursorAdapter holds a cursor here; closing it and detaching the adapter keeps the
        // list from reading a closed cursor.
        if(adapter instanceof CursorAdapter){
            ((CursorAdapter)adapter).getCursor().close();
            mListView.setAdapter(null);
        }
    }
}
