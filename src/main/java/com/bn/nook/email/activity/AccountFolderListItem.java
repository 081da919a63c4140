package com.bn.nook.email.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bn.nook.email.R;

/**
 * Display a list item for a single selectable Account. It shows the name of
 * a specific account, a "check" if it's currently interesting to the user,
 * message counts, and a button to jump directly into account settings.
 *
 * The system decides which operation to perform based on where the user clicks:
 *   "check" region:  Toggle selection (top-level operation: view unified mailboxes for multiple accounts)
 *   Name or message count:  View these messages (top-level operation: view messages in one account)
 *   Settings button:  Edit these settings (top-level operation: view/edit account settings)
 */
public class AccountFolderListItem extends LinearLayout {
    // Amount of padding to add to the checkmark touch region, to make it easier to hit
    private static final float CHECKMARK_PAD = 10.0F;
    // Amount of padding to add to other fields w/ separate listeners, and make them non-overlapping
    private static final float FOLDER_PAD = 5.0F;

    private AccountFolderList.AccountsAdapter mAdapter;

    public Context mContext;
    public long mAccountId;
    public boolean mSelected;

    private boolean mCachedViewPositions;
    private int mCheckRight;
    private int mBodyLeft;
    private int mSettingsLeft;
    private boolean mDownEvent;


    public AccountFolderListItem(Context context) {
        super(context);
        mContext = context;
    }

    public AccountFolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

	/**
     * Call this when binding the view. Attaches the adapter and invalidates the cached view positions.
     */
    public void bindViewInit(AccountFolderList.AccountsAdapter adapter, boolean hasFolderButton) {
        mAdapter = adapter;
        mCachedViewPositions = false;
    }

    /**
     * Intercept clicks and divide up the view into regions
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean handled = false;
        // No adapter attached yet: go back to the account list instead of handling the touch.
        if ( mAdapter == null ) {
            Intent intent = new Intent(mContext, AccountFolderList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            handled = true;
        } else if (mAdapter.isOnDeletingAccountView(mAccountId)) { // if deleting Account is on progress on this view.
            handled = true;
        } else {
        	int x = (int) event.getX();

            // If position caches are dirty, rebuild them from the current child views.
            if (!mCachedViewPositions) {
                // Compute left() extents that are offset by the non-touch pads on each side of the item view.
                float scale = getContext().getResources().getDisplayMetrics().density;
                // Converts the dp pad to pixels, rounding to nearest; at density 1.5 a 5dp pad
                // gives (int)(7.5 + 0.5) = 8 px.
                int folderPad = (int) (scale * FOLDER_PAD + 0.5);
                int checkPad = (int) (scale * CHECKMARK_PAD + 0.5);

                /* The check is optional, so in some cases, is not visible */
                if (findViewById(R.id.selected) != null) {
                	// A check that exists but is hidden gets -1, the same as no check at all, so
                	// no check region is hit-tested.
                	if (findViewById(R.id.selected).getVisibility() == View.VISIBLE)
                		mCheckRight = (findViewById(R.id.selected).getRight()) + checkPad;
                	else
                		mCheckRight = -1;
                } else {
                	mCheckRight = -1;
                }

                // Assumes a subject child is always present; the body region begins a pad to the
                // left of it.
                mBodyLeft = findViewById(R.id.subject).getLeft() - folderPad;
                
                // Set before the settings lookup, so positions are not recomputed on every touch
                // until the next bindViewInit.
                mCachedViewPositions = true;
                
                /* The settings button is optional, so in some cases, is not visible */
                if (findViewById(R.id.settings_button) != null) {
	                if (findViewById(R.id.settings_button).getVisibility() == View.VISIBLE) {
	                	// Taken from the child's left edge less the pad, so a touch in the gap
	                	// just left of the button already counts as settings.
	                	mSettingsLeft = findViewById(R.id.settings_button).getLeft() - folderPad;
	                }
	                else
	                	mSettingsLeft = -1;
                } else {
                	// A -1 here makes every touch take the default handling below, skipping the
                	// check and body regions.
                	mSettingsLeft = -1;
                }
            }

            // Without a visible settings button, fall back to the default touch handling.
            if (mSettingsLeft == -1)
            	return super.onTouchEvent(event);

            // Handle the event and decide which "button" was touched
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownEvent = true;

                // Touches on the check or settings side are claimed on down so the framework does
                // not start its own click handling; a body down stays unhandled and reaches super.
                if (x < mCheckRight || x > mSettingsLeft) {
                    // do nothing - but do "handle" the event (i.e. ignore f/w)
                    Log.d("AFLI", "**** 1");
                    handled = true;
                } else if (mCheckRight == -1) {
                    Log.d("AFLI", "**** 2");
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("AFLI", "**** 3");
                mDownEvent = false;
                break;
            case MotionEvent.ACTION_UP:
                // An up only acts after a down this view saw, so an up following a cancel is
                // ignored.
                if (mDownEvent) {
                    if (x < mCheckRight) {
                        Log.d("AFLI", "**** 4");
                        mSelected = !mSelected;
                        mAdapter.updateSelected(this, mSelected);
                        handled = true;
                        Log.d("AccountFolderListI", "onClick selected " + mSelected + " for " + mAccountId);
                    } else if (x > mBodyLeft && (mSettingsLeft == -1 || x < mSettingsLeft)) {
                        Log.d("AFLI", "**** 5");
                        mAdapter.onClickFolder(this);
                        Log.d("AccountFolderListI", "onClick body");
                    } else if (x >= mSettingsLeft) {
                        Log.d("AFLI", "**** 6");
                        mAdapter.onClickSettings(this);
                        handled = true;
                        Log.d("AccountFolderListI", "onClick settings");
                    }
                }
                break;
            }
            
            // A handled event skips super, so a redraw is posted here to refresh the check or
            // pressed state.
            if (handled) {
                Log.d("AFLI", "**** 7");
                postInvalidate();
            } else {
                Log.d("AFLI", "**** 8");
                handled = super.onTouchEvent(event);
            }
        }

        return handled;
    }
}
