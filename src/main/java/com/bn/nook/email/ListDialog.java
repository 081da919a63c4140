package com.bn.nook.email;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Quick and dirty Dialog that shows items the user can select. Use {@link ListDialog.OnContextualMenuItemClick}
 * to specify an OnItemClickListener that will be invoked when the user selects a MenuItem.
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * Flag indicates that the MenuItem found in this List should be enabled.  This is the default
     * status
     */
    public static final int STATUS_ENABLED = 0;
    /**
     *  Flag indicates that the MenuItem found in this List should be disabled.  The MenuItem will be grayed out and will
     *  not be clickable.
     */
    public static final int STATUS_DISABLED = 1;
    /**
     * List of MenuItems to display in the Dialog
     */
    private List<MenuItem> mItems;
    /**
     * User provided implementation of {@link ListDialog.OnContextualMenuItemClick}.  It will be invoked when
     * a MenuItem in the dialog is clicked.
     */
    private OnContextualMenuItemClick mOnContextualMenuItemClick;
    /**
     * Root View of the Dialog.
     */
    private ViewGroup mContent;
    /**
     * Rect that represents the focus of the Dialog.  Used in {@link ListDialog#onTouchEvent(android.view.MotionEvent)}
     * to determine if any click event occurred outside the Dialog.  If such an event occurs, the user provided {@link OnContextualMenuItemClick}'s {@link OnContextualMenuItemClick#onOutsideClick()}
     * method is called.
     */
    private Rect mRect = new Rect();

    /**
     * Interface for the ListDialog to receive notifications.
     */
    public interface OnContextualMenuItemClick {
        /**
         * Indicates a MenuItem in the list has been clicked.
         *
         * @param target    The View within the Dialog that was clicked.
         * @param menuItemId    The id associated with the given MenuItem.
         */
        void onItemClick(View target, int menuItemId);

        /**
         * Indicates that a click event has occurred outside of the bounds of the Dialog.
         */
        void onOutsideClick();
    }

    /**
     * Create a new instance of a ListDialog specifying the context, list of items, and listener.
     *
     * @param context   The context to associate with the Dialog.
     * @param items List of MenuItems to display as options to the user.
     * @param onContextualMenuItemClick     The listener.
     */
    public ListDialog(Context context, List<MenuItem> items, OnContextualMenuItemClick onContextualMenuItemClick) {
        super(context);
        mItems = items;
        mOnContextualMenuItemClick = onContextualMenuItemClick;
    }

    /**
     * Creates the View associated with the Dialog.  In this case, the list_dialog layout is used.
     *
     * @param savedInstanceState    Data saved from a prior instance of the Dialog if any.  May be null.
     */

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        getContext().setTheme(R.style.Theme_Light_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);
        mContent = (ViewGroup) findViewById(R.id.content);
        MenuOptionAdapter arrayAdapter = new MenuOptionAdapter(getContext(), mItems);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(arrayAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Automatically dismisses the Dialog when it loses focus.
     *
     * @param hasFocus  True if the Dialog gained focus, false otherwise.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // dismiss the dialog when it loses focus
        if (!hasFocus) {
            // Dismisses on any focus loss, including when another window opens above the dialog.
            dismiss();
        }
    }

    /**
     * Used to check MotionEvents.  If the user pressed the screen outside of the Dialog, the
     * Dialog is dismissed and the user provided listener's {@link OnContextualMenuItemClick#onOutsideClick()}
     * method is called.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The drawing rect is in the content view's own coordinates and the event coordinates
            // are compared against it directly.
            mContent.getDrawingRect(mRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only ACTION_DOWN outside the rect notifies the listener, which is called before the
            // dialog is dismissed.
            if (!mRect.contains(x, y)) {
                mOnContextualMenuItemClick.onOutsideClick();
                dismiss();
            }
        }

        // Returns false so the event is not reported as consumed.
        return false;
    }

    /**
     * Called when the user selects a MenuItem.  The user provided {@link OnContextualMenuItemClick}
     * is notified.  If the clicked MenuItem is marked as disabled, then onItemClick will not
     * be invoked.  Whether a MenuItem has been clicked or not, the Dialog is dismissed.
     *
     * @param adapterView       The AdapterView where the onClick occurred.
     * @param target            The View within the AdapterView that was clicked.
     * @param index             The position in the Adapter of the View.
     * @param id            The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View target, int index, long id) {
        // The index refers to mItems, the same list the adapter shows, so both must keep the same
        // order.
        if (mItems.get(index).getStatus() != STATUS_DISABLED) {
            // The id passed on is the item's string resource id, as returned by
            // MenuOptionAdapter.getItemId.
            mOnContextualMenuItemClick.onItemClick(target, (int) id);
        }

        // Dismisses after every click, even on a disabled item.
        dismiss();
    }

    /**
     * Represents a MenuItem.  A MenuItem has an id, an icon (optional), a status, and a string.
     */
    public static class MenuItem {
        /**
         * Fields default to 0, so the shorter constructors leave an item enabled and without an
         * icon.
         */
        private int mStringRes;
        private int mStatus;
        private int mIconRes;

        /**
         * Create a new enabled MenuItem with no icon.
         */
        public MenuItem() {
        }

        /**
         * Creates a new enabled MenuItem with no icon from a given string resource id.
         *
         * @param stringRes     The string resource id for this MenuItem.
         */
        public MenuItem(int stringRes) {
            this.mStringRes = stringRes;
        }

        /**
         * Creates a new MenuItem with no icon from a given id and status.
         *
         * @param stringRes     The string resource id for this MenuItem.
         * @param status        The status of this MenuItem.
         */
        public MenuItem(int stringRes, int status) {
            this.mStringRes = stringRes;
            this.mStatus = status;
        }

        /**
         * Creates a new MenuItem with a given id, status and icon resource id.
         *
         * @param stringRes id for this MenuItem.
         * @param status        The status of this MenuItem.
         * @param iconRes       The icon resource id for this MenuItem.
         */
        public MenuItem(int stringRes, int status, int iconRes) {
            this.mStringRes = stringRes;
            this.mStatus = status;
            this.mIconRes = iconRes;
        }

        /**
         * The icon resource id for this MenuItem.
         *
         * @return  The icon resource id.
         */
        public int getIconRes() {
            return mIconRes;
        }

        /**
         * Gets the string resource id for this MenuItem
         *
         * @return  The string resource id
         */
        public int getStringRes(){
            return mStringRes;
        }

        /**
         * Gets the status of the MenuItem
         *
         * @return  The status
         */
        public int getStatus() {
            return mStatus;
        }

        /**
         * Sets the string resource id for this MenuItem.
         *
         * @param stringRes The string resource id for this MenuItem.
         */
        public void setStringRes(int stringRes) {
            mStringRes = stringRes;
        }

        /**
         * Sets the status of this MenuItem.
         *
         * @param status    The status of this MenuItem.
         */
        public void setStatus(int status) {
            this.mStatus = status;
        }
    }

    /**
     * An adapter implementation for a List of MenuItems.
     */
    public static class MenuOptionAdapter extends BaseAdapter {
        private List<MenuItem> mItems;
        private LayoutInflater mInflater;
        /** The text colors of a freshly inflated row, which enabled items keep. */
        private ColorStateList mEnabledColors;

        public MenuOptionAdapter(Context context, List<MenuItem> values) {
            this.mItems = values;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.mItems.size();
        }

        @Override
        public MenuItem getItem(int i) {
            return this.mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the string resource id as the row id, so items sharing a string also share an
            // id.
            return this.mItems.get(i).getStringRes();
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View theView = view;
            int stringRes;
            MenuItem menuItem;

            if (theView == null) {
                theView = mInflater.inflate(R.layout.list_dialog_item, parent, false);
                mEnabledColors = ((TextView) theView).getTextColors();
            }

            menuItem = getItem(i);
            TextView theTextView = (TextView) theView;
            stringRes = menuItem.getStringRes();
            theTextView.setText(mInflater.getContext().getString(stringRes));

            // A reused row may have shown another item, so each row sets its own color and icon.
            if (menuItem.getStatus() == STATUS_DISABLED) {
                theTextView.setTextColor(0xFFCCCCCC);
            } else {
                theTextView.setTextColor(mEnabledColors);
            }

            // Only a positive icon id sets a drawable; any other clears it.
            theTextView.setCompoundDrawablesWithIntrinsicBounds(Math.max(menuItem.getIconRes(), 0), 0, 0, 0);

            // Tags the row with its string resource id.
            theTextView.setTag(stringRes);

            return theView;
        }

    }

}
