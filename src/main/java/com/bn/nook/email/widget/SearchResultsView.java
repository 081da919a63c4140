/*
 * A panel of search results that inflates its layout, binds the given message-list adapter to its
 * ListView and wires its controls to the hosting activity. The close button turns search off and
 * empties the search box; the show-in-panel link asks the activity to show results in its pane;
 * tapping a row opens that message. The context must be a MessageList, since the click handlers
 * cast it. setProgressVisible toggles the spinner.
 */
package com.bn.nook.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.email.R;
import com.bn.nook.email.activity.MessageList;
import com.bn.nook.email.activity.MessageListItem;
import com.bn.nook.email.activity.MessageView;

public class SearchResultsView extends RelativeLayout {
	/**
	 * Kept for the MessageList casts and message launches in the click handlers.
	 */
	private Context mContext;

	private MessageList.MessageListAdapter mAdapter;

	private ImageView mCloseButton;

	public TextView mSearchTitle;

	public TextView mSearchDynamicTitle;

	private static final int HEADER_TEXT_SIZE = 16;

	public SearchResultsView(Context context, MessageList.MessageListAdapter adapter) {
		super(context);
		this.mContext = context;
		this.mAdapter = adapter;
		init();
	}

	public SearchResultsView(Context context, AttributeSet attrs, MessageList.MessageListAdapter adapter) {
		super(context, attrs);
		this.mContext = context;
		this.mAdapter = adapter;
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.search_results_layout, this);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		mSearchTitle = (TextView) findViewById(R.id.search_title);
		mSearchDynamicTitle = (TextView) findViewById(R.id.search_dynamic_title);
		mCloseButton = (ImageView) findViewById(R.id.suggest_close);
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MessageList) mContext).turnOffSearch();
				((MessageList) mContext).mSearchBox.setText("");
			}
		});
		mSearchHeader = findViewById(R.id.search_header);
		// consume all touches on the header
		mSearchHeader.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true stops header touches from reaching views underneath.
				return true;
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		mProgressView = (ProgressBar) findViewById(R.id.search_progress);
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Rows that are not MessageListItem views are ignored.
				if (view instanceof MessageListItem) {
					MessageListItem item = (MessageListItem) view;
					MessageView.actionView(mContext, item.mMessageId, -1);
				}
			}
		});

		TextView showInPanel = (TextView) findViewById(R.id.show_in_panel);
		showInPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MessageList) mContext).showSearchResultsInPane();
			}
		});

	}

	public ListView mListView;

	private View mSearchHeader;

	public void setProgressVisible(boolean show) {

		if (show) {
			mProgressView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the spinner's space, so the header does not shift.
			mProgressView.setVisibility(View.INVISIBLE);
		}

	}

	private static final String TAG = SearchResultsView.class.getSimpleName();

	private volatile ProgressBar mProgressView;

}
