package com.bn.nook.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter used in the UI dropdown menu to display a list of string resources.
 */
public class StringResourceArrayAdapter extends BaseAdapter {
    /**
     * Indexes of the data in the int arrays passed to {@link #StringResourceArrayAdapter}.
     */
    public static final int OFFSET_RES_ID = 0, OFFSET_ROW_ID = 1;

    private ArrayList<CharSequence> mStrings;
    private ArrayList<Long> mRowIds;

    private LayoutInflater mInflater;
    private int mResource;
    private int mTextViewId;

    /**
     * Constructs a StringResourceArrayAdapter.
     *
     * @param context The Context the view is running in.
     * @param resIdRowIdPairs String resource IDs along with their cooresponding RowIDs,
     *     stored as (string R.id[OFFSET_RES_ID], rowId[OFFSET_ROW_ID]).
     * @param filteredOut IDs of RowIDs to filter out of the list of items.
     */
    public StringResourceArrayAdapter(Context context,
            int[][] resIdRowIdPairs, int... filteredOut) {
        this(context, com.bn.nook.email.R.layout.simple_dropdowntextview_list_item, 0, resIdRowIdPairs, filteredOut);
    }

    /**
     * Constructs a StringResourceArrayAdapter.
     *
     * @param context The Context the view is running in.
     * @param textViewResourceId The resource id of a TextView.
     * @param resIdRowIdPairs String resource IDs along with their cooresponding RowIDs,
     *     stored as (string R.id[OFFSET_RES_ID], rowId[OFFSET_ROW_ID]).
     * @param filteredOut IDs of RowIDs to filter out of the list of items.
     */
    public StringResourceArrayAdapter(Context context, int textViewResourceId,
            int[][] resIdRowIdPairs, int... filteredOut) {
        this(context, textViewResourceId, 0, resIdRowIdPairs, filteredOut);
    }

    /**
     * Constructs a StringResourceArrayAdapter.
     *
     * @param context The Context the view is running in.
     * @param resource The resource id of a layout file containing a TextView.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated.
     * @param resIdRowIdPairs String resource IDs along with their cooresponding RowIDs,
     *     stored as (string R.id[OFFSET_RES_ID], rowId[OFFSET_ROW_ID]).
     * @param filteredOut IDs of RowIDs to filter out of the list of items.
     */
    public StringResourceArrayAdapter(Context context, int resource, int textViewResourceId,
            int[][] resIdRowIdPairs, int... filteredOut) {
        // The LayoutInflater is looked up once here and reused for every row getView inflates.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextViewId = textViewResourceId;
        mResource = resource;

        mStrings = new ArrayList<CharSequence>(resIdRowIdPairs.length);
        mRowIds = new ArrayList<Long>(resIdRowIdPairs.length);

        // Each pair is kept only if its row ID matches no entry of filteredOut. Pairs are visited
        // in the order given, so positions follow the array order with filtered rows removed. For
        // example, pairs with row IDs 1, 2, 3 and filteredOut {2} give positions 0 and 1 with IDs
        // 1 and 3.
        for (int[] resIdRowIdPair : resIdRowIdPairs) {
            int i = 0;
            int l = filteredOut.length;
            while (i < l) {
                if (filteredOut[i] == resIdRowIdPair[OFFSET_ROW_ID]) break;
                i++;
            }

            // The scan above reaches l only when no filteredOut entry matched. An empty
            // filteredOut therefore keeps every pair.
            if (i == l) {
                mStrings.add(context.getText(resIdRowIdPair[OFFSET_RES_ID]));
                // Strings and row IDs are added together, so the same position refers to the same
                // item in both lists.
                mRowIds.add((long) resIdRowIdPair[OFFSET_ROW_ID]);
            }
        }
    }

    @Override
    public int getCount() {
        return mStrings.size();
    }

    @Override
    public CharSequence getItem(int position) {
        return mStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mRowIds.get(position);
    }

    /**
     * IDs come from the caller's row IDs rather than from positions. Duplicate row IDs in the
     * input would give two rows the same ID.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is and only its text is replaced below.
        View view;
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        TextView text;
        try {
            // A textViewResourceId of 0 means the inflated root itself must be the TextView.
            if (mTextViewId == 0) {
                // No TextView id given: the whole layout is assumed to be the TextView.
                text = (TextView) view;
            } else {
                // If no view with this ID exists, text is null and setText below throws
                // NullPointerException instead of this catch's IllegalStateException.
                text = (TextView) view.findViewById(mTextViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        text.setText(mStrings.get(position));

        return view;
    }
}
