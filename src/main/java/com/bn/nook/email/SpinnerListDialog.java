package com.bn.nook.email;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Class to handle the combobox list dialog.
 */
public class SpinnerListDialog extends Dialog {
    /**
     * List of MenuItems to display in the Dialog
     */
    private List<MenuItem> mItems;
    /**
     * User provided implementation of {@link SpinnerListDialog.OnContextualMenuItemClick}.  It will be invoked when
     * a click occurs outside the dialog.
     */
    private OnContextualMenuItemClick mOnContextualMenuItemClick;
    /**
     * Root View of the Dialog.
     */
    private ViewGroup mContent;
    /**
     * Rect that represents the focus of the Dialog.  Used in {@link SpinnerListDialog#onTouchEvent(android.view.MotionEvent)}
     * to determine if any click event occurred outside the Dialog.  If such an event occurs, the user provided {@link OnContextualMenuItemClick}'s {@link OnContextualMenuItemClick#onOutsideClick()}
     * method is called.
     */
    private Rect mRect = new Rect();
    /**
     * Label for the drop down
     */
    private TextView mComboboxLabel;

    private RadioGroup mRadioGroup;

    private static final String TAG = SpinnerListDialog.class.getSimpleName();
    /**
     * Interface for the SpinnerListDialog to receive notifications.
     */
    public interface OnContextualMenuItemClick {
        /**
         * Indicates that a click event has occurred outside of the bounds of the Dialog.
         */
        void onOutsideClick();
    }

    /**
     * Create a new instance of a SpinnerListDialog specifying the context, list of items, listener and label.
     *
     * @param context   The context to associate with the Dialog.
     * @param items List of MenuItems to display as options to the user.
     * @param onContextualMenuItemClick     The listener.
     * @param comboboxLabel     The label showing the selected item.
     */
    public SpinnerListDialog(Context context, List<MenuItem> items, OnContextualMenuItemClick onContextualMenuItemClick, TextView comboboxLabel) {
        super(context);
        mItems = items;
        mOnContextualMenuItemClick = onContextualMenuItemClick;
        mComboboxLabel = comboboxLabel;
        // Used only as the parent for inflating item layouts; the rows are added to the layout's
        // own list group.
        mRadioGroup  = new RadioGroup(context);
    }

    /**
     * Creates the View associated with the Dialog.  In this case, the list_dialog_spinner layout is used.
     *
     * @param savedInstanceState    Data saved from a prior instance of the Dialog if any.  May be null.
     */

    protected void onCreate(Bundle savedInstanceState) {
        getContext().setTheme(R.style.Theme_Light_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog_spinner);
        mContent = (ViewGroup) findViewById(R.id.content);
        final RadioGroup list = (RadioGroup) findViewById(R.id.list);

        for(final MenuItem  item: mItems){
            // Inflated with mRadioGroup for layout parameters but not attached; addView at the end
            // places it in the dialog.
            RelativeLayout radioItemBtnLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.list_dialog_spinner_item, mRadioGroup, false);
            item.setParent(radioItemBtnLayout);
            item.setRadioBtn((RadioButton)radioItemBtnLayout.findViewById(R.id.btn));
            item.setTextView((TextView)radioItemBtnLayout.findViewById(R.id.txt));
            item.mTextView.setText(item.mStringRes);
            // the text is shown in the separate text view, not on the radio button
            item.mRadioBtn.setText(null);
            // Preselects the item whose text equals the current label, ignoring case; if none
            // match, nothing is checked.
            if(item.mTextView.getText().toString().equalsIgnoreCase(mComboboxLabel.getText().toString())){
                item.mRadioBtn.setChecked(true);
            }
            item.mRadioBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    item.setBackgroundColor(Color.TRANSPARENT);
                    item.setSelected(true);
                    // The label shows the chosen item's string; that label is how the next dialog
                    // finds the preselected item.
                    mComboboxLabel.setText(item.mStringRes);
                    dismiss();
                }
            });

            // Each touch phase sets the label and checks the button; ACTION_DOWN also grays the
            // row, and ACTION_UP clears it and dismisses.
            item.mParent.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    item.setBackgroundColor(Color.LTGRAY);
                    item.setSelected(true);
                    mComboboxLabel.setText(item.mStringRes);
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    item.setBackgroundColor(Color.TRANSPARENT);
                    item.setSelected(true);
                    mComboboxLabel.setText(item.mStringRes);
                    dismiss();
                }
                else{
                    item.setBackgroundColor(Color.TRANSPARENT);
                    item.setSelected(true);
                    mComboboxLabel.setText(item.mStringRes);
                }

                // Returning true consumes the whole touch sequence, so the row's own click
                // handling does not run.
                return true;
                }
            });

            list.addView(radioItemBtnLayout);
        }
    }

    /**
     * Automatically dismisses the Dialog when it loses focus.
     *
     * @param hasFocus  True if the Dialog gained focus, false otherwise.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // dismiss the dialog when it loses focus
        if (!hasFocus) {
            // Dismisses on any focus loss, including when another window opens above.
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
            mContent.getDrawingRect(mRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A down outside the content rect notifies the listener first, then dismisses the
            // dialog.
            if (!mRect.contains(x, y)) {
                mOnContextualMenuItemClick.onOutsideClick();
                dismiss();
            }
        }

        // Returns false so the event is not reported as consumed.
        return false;
    }


    /**
     * Represents a MenuItem.
     */
     public static class MenuItem {
        /**
         * String resource id associated with this MenuItem
         */
        private int mStringRes;
        /**
         * Represents a radio button contained within this MenuItem.
         */
        private RadioButton mRadioBtn;
        /**
         * Represents the text associated with this MenuItem.
         */
        private TextView mTextView;
        /**
         * The Parent View holding this MenuItem.
         */
        private ViewGroup mParent;

        /**
         * Creates a new MenuItem from a given string resource.
         */
        public MenuItem(int stringRes) {
            mStringRes = stringRes;
        }

        /**
         * Set the radio button associated with this MenuItem.
         *
         * @param theRadioBtn The radio button.
         */
        public void setRadioBtn(RadioButton theRadioBtn) {
            this.mRadioBtn = theRadioBtn;
        }

        /**
         * Sets the text displayed on this MenuItem.
         *
         * @param text  The MenuItem text.
         */
        public void setTextView(TextView  text) {
            this.mTextView = text;
        }

        /**
         * Sets the parent holding this MenuItem.
         *
         * @param parent    The MenuItem parent.
         */
        public void setParent(ViewGroup parent) {
            this.mParent = parent;
        }

        /**
         * Set the selected status of this MenuItem.
         *
         * @param selectThis    True if the MenuItem should be selected, false otherwise.
         */
        public void setSelected(boolean selectThis) {
            // Requires setRadioBtn to have been called, which happens in onCreate.
            this.mRadioBtn.setChecked(selectThis);
        }

        /**
         * Sets the background color of this MenuItem.
         *
         * @param colorThis The background color of this MenuItem
         */
        public void setBackgroundColor(int colorThis) {
            // Requires setParent to have been called, which happens in onCreate.
            this.mParent.setBackgroundColor(colorThis);
        }
    }
}
