/*
 * Reuses the account dropdown's popup and task loading, but shows the narrow header and list of
 * the shared layout and loads the entries for a given account id.
 */
package com.bn.nook.email;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.nook.email.activity.LoadDropDownsTask;

/**
 * Class to make a dropdown with a list of folders.
 */
public class FoldersDropDown extends AccountsDropDown {
    private static FoldersDropDown instanceFolders;
    private static String TAG = FoldersDropDown.class.getSimpleName();
    public FoldersDropDown(Activity context){
        super(context);
        // The superclass constructor has already built the wide views and a popup through its own
        // private setup; this second pass inflates the layout again and replaces all four fields.
        setupDropDown();
    }

    public void load(long accountId, long selectedValueId){
        Utility.cancelTaskInterrupt(mLoadListTask);
        Log.d(TAG, "*** FDD: calling LoadDropDownsTask for accountId = " + accountId + ", mSelectedValueId = " + selectedValueId);
        // A null label goes in the position where the superclass passes its account label view.
        mLoadListTask = (LoadDropDownsTask)new LoadDropDownsTask(mContext, mListView,mPopup,  accountId, mHeader, null, selectedValueId).execute();
    }

    private void setupDropDown(){
        mDropDownContainer = (ViewGroup)View.inflate(mContext, R.layout.header_dropdown, null);

        // Hides the wide list, header and delimiter so that only the narrow set below is visible.
        mDropDownContainer.findViewById(R.id.listView).setVisibility(View.GONE);
        mDropDownContainer.findViewById(R.id.curently_selected).setVisibility(View.GONE);
        mDropDownContainer.findViewById(R.id.delimiter).setVisibility(View.GONE);
        mDropDownContainer.findViewById(R.id.narrowDelimiter).setVisibility(View.VISIBLE);
        mHeader = (TextView) mDropDownContainer.findViewById(R.id.narrow_curently_selected);
        mHeader.setVisibility(View.VISIBLE);
        mListView = (ListView) mDropDownContainer.findViewById(R.id.narrowListView);
        mListView.setVisibility(View.VISIBLE);
        mPopup = createPopup();
    }
}
