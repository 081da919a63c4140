/*
 * Shows a product's like count, a like/unlike button and up to three friend photos, backed by
 * cloud request executors. Callers chain setCloudRequestHandler and setProductInfo (and optionally
 * setComponent), then call retrieveLikeInfo. The fetch response fills the counts, and through
 * setWidgetState it sets the button, the summary text and mUnlike. A click uses mUnlike to send
 * the opposite action, and a successful response flips the state again. While the view is
 * attached, a broadcast receiver re-runs the fetch when the like status changes elsewhere.
 */
package com.bn.nook.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.gpb.community.CommunityRecommend;
import com.bn.nook.email.R;
import com.bn.nook.db.ContactInfo;
import com.bn.nook.model.product.Product;
import com.bn.nook.model.product.Products;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.Oauth;
import com.bn.nook.util.SystemUtils;
import com.bn.nook.util.Usage;
import com.lorvoro.cloudcall.CloudRequestError;
import com.lorvoro.cloudcall.social.FacebookLikeExecutor;
import com.lorvoro.cloudcall.social.GetFacebookLikeCountsExecutor;

import java.util.List;

public class ProductLikeLayout extends RelativeLayout implements View.OnClickListener{

	private static final String TAG = ProductLikeLayout.class.getSimpleName();

	private static final int MAX_CONTACT_PHOTOS = 3;
	
	private static final int[] CONTACT_PHOTOS = { R.id.contact1,
    											R.id.contact2,
    											R.id.contact3
    											};
	
	private static final String SUFFIX = "like this";
	private static final String SUFFIX_SINGULAR = "likes this";

	private Context mSocialContext;
	private TextView mText;
	private Button mButton;
	private int mNumFriendsLiked;
	private long mNumOthersLiked;
	private String mPurhasableEan;
	private String mComponent;
	private IBnCloudRequestHandler mCloudRequestHandler;
	/**
	 * True while the user currently likes the product, so the next click sends an unlike. Only
	 * setWidgetState changes it.
	 */
	private boolean mUnlike = false;

	
	public ProductLikeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductLikeLayout setCloudRequestHandler(IBnCloudRequestHandler cloudRequestHandler){
		mCloudRequestHandler = cloudRequestHandler;
		return this;
	}

	public ProductLikeLayout setProductInfo(Product product){
		if (product == null){
			throw new IllegalArgumentException("product is null.");
		}
		mPurhasableEan = product.getPurchaseableEan();
		return this;
	}

	public ProductLikeLayout setComponent(String component){
		mComponent = component;
		return this;
	}
	
	
	private void init(Context context) {
		mSocialContext = Oauth.createSocialContext(getContext());
		LayoutInflater.from(context).inflate(R.layout.product_like_layout, this, true);
		mText = (TextView) findViewById(R.id.like_desc);
		mButton = (Button) findViewById(R.id.like_button);
		mButton.setOnClickListener(this);
	}
	
	/**
	 * Throws IllegalArgumentException unless both a handler and a valid EAN have been set. When
	 * there is no connection it returns quietly without fetching. The broadcast receiver calls
	 * this too, so both setters must run before the view is attached.
	 */
	public void retrieveLikeInfo() {
		if (mCloudRequestHandler == null){
			throw new IllegalArgumentException("cloud request handler null - make sure to setCloudRequestHandler()");			
		}
		if (!Products.isValidEan(mPurhasableEan)){
			throw new IllegalArgumentException("ean is null - make sure to set setProductInfo()");
		}
		if (SystemUtils.isConnectedNoThrowable(getContext())){
			new FetchLikeCountsExecutor(mCloudRequestHandler, mPurhasableEan).execute();
		}
	}
	
	/**
	 * The action goes ahead only when social features aren't restricted and a connection is
	 * available. If the account isn't linked, the link flow is started instead of changing the
	 * like.
	 */
	public void onClick(View v) {
		if (!LaunchUtils.isSocialRestrictedHandled(getContext(), 0)){
	    	if (SystemUtils.isConnectedHandleReconnect(getContext())){
				if (!Oauth.isOauthLinked(mSocialContext, 1)){
					Oauth.launchOauth(getContext(), 1, null);					
				} else {
					new ChangeLikeStatusExecutor(mCloudRequestHandler).execute();
				}	    		
	    	}
		}
	}

	public class ChangeLikeStatusExecutor extends FacebookLikeExecutor{

		public ChangeLikeStatusExecutor(IBnCloudRequestHandler cloudRequestHandler) {
			// The current mUnlike picks the request direction: when already liked, this sends an
			// unlike.
			super(cloudRequestHandler, mPurhasableEan, mUnlike);
		}

		@Override
		protected void main_pre() {
			// The button stays disabled for the whole request, which blocks a second toggle while
			// one is in flight.
			mButton.setEnabled(false);
		}
		
		@Override
		protected void main_post() {
			mButton.setEnabled(true);
		}

		@Override
		protected void main_processResponse(CommunityRecommend.FacebookLikeResponseV1 response) {
			Usage.log(getContext(), mUnlike ? Usage.Social__unlike : Usage.Social__like, mComponent + ";" + mPurhasableEan + ";");
			// mUnlike still holds the pre-request state here, so !mUnlike is the new one. For
			// example, a like sent while mUnlike was false makes the widget show Liked.
			setWidgetState(!mUnlike);
		}

		@Override
		protected void main_processError(CloudRequestError cre) {
			Toast.makeText(getContext(), "Error changing like status", 3).show();
		}
		
	}
	
	public class FetchLikeCountsExecutor extends GetFacebookLikeCountsExecutor {

		public FetchLikeCountsExecutor(IBnCloudRequestHandler cloudRequestHandler, String ean) {
			super(cloudRequestHandler, ean);
		}

		@Override
		protected void main_processResponse(CommunityRecommend.GetFacebookLikeCountsResponseV1 response) {
			boolean youLike = response.hasLikedByUser() && response.getLikedByUser();			
			mNumFriendsLiked = response.getFriendsCount();
			// The user's own like is taken out of the public count. For example, a public count of
			// 5 with youLike true stores 4, so the text reads "You and 4 people like this" rather
			// than counting the user twice.
			mNumOthersLiked = response.hasPublicCount()  ? response.getPublicCount() - ( youLike ? 1 : 0) : 0;
			setWidgetState(youLike);
			setContactPhotos(response.getFriendsList());
		}

		@Override
		protected void main_processError(CloudRequestError cre) {
			// errors are silently ignored
		}
		
	}

	/**
	 * The index must be below CONTACT_PHOTOS.length. Only contacts with a positive account id get
	 * a click handler, which opens that friend's feed using the id, name and picture stored in the
	 * view's tags.
	 */
	private void setContactPhoto(int index, CommunityRecommend.CommunityContactV1 contact){
		final ContactView contactView = ((ContactView)findViewById(CONTACT_PHOTOS[index]));
		contactView.setVisibility(VISIBLE);
		ContactInfo.Builder contactBuilder = new ContactInfo.Builder()
		.photoUrl(contact.getPictureUrl());
		contactView.setContactInfo(contactBuilder.create());

		
		if (contact.getAccountId()>0){
			contactView.setTag(R.id.error_dialog_action, Long.valueOf(contact.getAccountId()));
			contactView.setTag(R.id.error_dialog_background, contact.getFirstName() + ' ' + contact.getLastName());
			contactView.setTag(R.id.error_dialog_close, contact.getPictureUrl());
			contactView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					LaunchUtils.launchSingleFriendFeedActivity(getContext(),
							(Long) view.getTag(R.id.error_dialog_action), 
							(String) view.getTag(R.id.error_dialog_background),
							(String) view.getTag(R.id.error_dialog_close),
							ProductLikeLayout.this.getClass().getName());
				
				}
			});
		}
	}
	
	/**
	 * The list is read in two passes, account holders first and then the rest, and stops at three
	 * photos. For example, [A no account, B account, C no account, D no account] fills the slots
	 * as B, A, C. Slots beyond the list size are left as they were.
	 */
	private void setContactPhotos(List<CommunityRecommend.CommunityContactV1> friendsList){
		
		int index = 0;
		Log.d(TAG, "Friends list size: " + friendsList.size());
		for (CommunityRecommend.CommunityContactV1 contact:friendsList){
			// contacts with an account come first
			if (index==MAX_CONTACT_PHOTOS){
				break;
			}
			if (contact.getAccountId()>0){
				setContactPhoto(index++, contact);
			}
		}
		for (CommunityRecommend.CommunityContactV1 contact:friendsList){
			// then fill the remaining slots with the other contacts
			if (index==MAX_CONTACT_PHOTOS){
				break;
			}
			if (contact.getAccountId()<=0){
				setContactPhoto(index++, contact);
			}
		}		
	}

	/**
	 * Every call sets the button, mUnlike and the summary text together, and re-enables the
	 * button.
	 */
	public void setWidgetState(boolean youLike){
		// add layout params if you'd like so the text doesn't move when we
		// add the drawable to the button 
		if (youLike){
			mUnlike = true;
			mButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.fb_like_close_s1), null);
			mButton.setTag(Integer.valueOf(2));
			mButton.setText("Liked");
		} else {
			mUnlike = false;
			mButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.fb_like_thumb), null);
			mButton.setTag(Integer.valueOf(1));
			mButton.setText("Like");
		}
		mButton.setCompoundDrawablePadding(5);

		mButton.setEnabled(true);
		
		mText.setText(createLikeText(youLike));
	}
	
	/**
	 * A friend count takes precedence over the public count, and a count of one uses the singular
	 * verb unless "You" leads. For example, 1 friend without youLike gives "1 friend likes this",
	 * and with youLike gives "You and 1 friend like this". With no likes at all, the no_likes
	 * string is used.
	 */
	private String createLikeText(boolean youLike){
		StringBuffer sbuf = new StringBuffer();

		boolean othersLike = (mNumFriendsLiked > 0) || (mNumOthersLiked > 0);
		boolean othersIsSingle = false;
		
		if (youLike){
			sbuf.append("You ");
			if (othersLike){
				sbuf.append("and ");
			}
		}
		if (othersLike){
			if (mNumFriendsLiked == 1){
				sbuf.append(mNumFriendsLiked).append(" friend ");
				othersIsSingle = true;
			} else if (mNumFriendsLiked > 1){
				sbuf.append(mNumFriendsLiked).append(" friends ");
			} else if (mNumOthersLiked == 1){
				sbuf.append(mNumOthersLiked).append(" person ");
				othersIsSingle = true;
			} else if (mNumOthersLiked > 1){
				sbuf.append(mNumOthersLiked).append(" people ");
			}
		}   
		if (TextUtils.isEmpty(sbuf)){
			sbuf.append(getContext().getString(R.string.no_likes));			
		} else {
			if (othersIsSingle && !youLike){
				sbuf.append(SUFFIX_SINGULAR);
			} else {
				sbuf.append(SUFFIX);
			}
		}
		return sbuf.toString();
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check keeps the receiver from being registered twice. The detach handler clears
		// the field, so a later attach registers it again.
		if (mLikeReceiver == null){
			mLikeReceiver = new LikeReceiver();
			getContext().registerReceiver(mLikeReceiver, new IntentFilter("com.encore.intent.action.share.like_changed_from_menu"));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLikeReceiver != null){
			getContext().unregisterReceiver(mLikeReceiver);
			mLikeReceiver = null;
		}
	}

	private LikeReceiver mLikeReceiver;
	private class LikeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.encore.intent.action.share.like_changed_from_menu".equals(intent.getAction())){
				retrieveLikeInfo();
			}
		}
	}
	
}
