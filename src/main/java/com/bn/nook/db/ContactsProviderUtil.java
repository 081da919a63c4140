/*
 * Static helpers around a contacts content provider: they build provider URIs and quoted selection
 * strings, turn contact data into ContentValues, and read single fields back by luid or row id.
 * Cloud writes go through prepareCloudContactValues, which checks the luid and email list and
 * flattens the emails into an email_count key plus email_0, email_1 and so on. The query helpers
 * close their cursor in a finally block and return a default (0, null, or a SocialContact with id
 * 0) when no row matches. Deletes look up the contact's row id first so rows in the emails table
 * that point at it can be removed as well. The SocialFlag bitmask is read by the is* predicates
 * and cleared by the reset helpers.
 */
package com.bn.nook.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.SyncColumns;
import android.text.TextUtils;
import android.util.Log;

import com.bn.gpb.abc.v2.GpbAbcPerson;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderUtil {
    private static final String LOG_TAG = ContactsProviderUtil.class.getSimpleName();

    /**
     * Every content URI in this class is built from this authority, so changing it moves all of
     * them together.
     */
    public static final String AUTHORITY = "com.bn.nook.social.contacts.provider";
    public static final Uri CONTENT_URI_CLIENT = Uri.parse("content://" + AUTHORITY + "/client");

    /**
     * Cloud contact inserts, updates and deletes in this class all go through this sync-in URI
     * rather than CONTACTS_CONTENT_URI, which is only read from or used by resetSyncFlags.
     */
    public static final Uri CONTENT_URI_SYNC_IN = Uri.parse("content://" + AUTHORITY + "/syncin");
    public static final Uri CONTENT_URI_SYNC_ACK = Uri.parse("content://" + AUTHORITY + "/syncack");
    public static final Uri CONTENT_URI_SYNC_OUT_ADDS = Uri.parse("content://" + AUTHORITY + "/syncoutadds");
    public static final Uri CONTENT_URI_SYNC_OUT_UPDATES = Uri.parse("content://" + AUTHORITY + "/syncoutupdates");
    public static final Uri CONTENT_URI_SYNC_OUT_DELETES = Uri.parse("content://" + AUTHORITY + "/syncoutdeletes");

    // TABLE NAMES
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_CONTACT_PICKER = "contact_picker";
    public static final String TABLE_CONTACT_SUGGEST = "contact_suggest";
    public static final String TABLE_DISTINCT_LOCAL_EMAILS = "distinct_local_emails";
    public static final String TABLE_EMAILS = "emails";

    // CONTENT PROVIDERS
    public static final Uri CONTACTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contacts"); // contacts table
	public static final Uri EMAILS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/emails"); // emails table
	public static final Uri DISTINCT_LOCAL_EMAIL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/distinct_local_emails");
	public static final Uri CONTACT_PICKER_URI = Uri.parse("content://" + AUTHORITY + "/contact_picker");
	public static final Uri SUGGEST_CONTACT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contact_suggest");
	
	// PROJECTIONS
	private static final String[] CONTACT_ID_PROJECTION = new String[] { ContactsColumns._ID };

	private static final String[] PICTURE_URL_PROJECTION = new String[] { ContactsColumns.PHOTO };
	
	private static final String[] SOCIAL_CONTACT_PROJECTION = new String[] { ContactsColumns._ID, ContactsColumns.SOCIAL_FLAG, ContactsColumns.FRIEND_STATUS };
    
	private static final String[] EMAIL_PROJECTION = new String[] { EmailsColumns.EMAIL };
	
	/**
	 * The luid column has no constant in ContactsColumns, so it appears here and in every
	 * selection as the literal "luid"; getMergedContact reads it back by that same name.
	 */
	private static final String[] CONTACT_INFO_PROJECTION = { "luid", ContactsColumns.FIRST_NAME,
			ContactsColumns.LAST_NAME, ContactsColumns.SOCIAL_FLAG };
	  
	// QUERY_PARAMETERS
	public static final String FILTER = "filter";
    /**
     * Key for the number of emails written by prepareEmailValues; the emails themselves follow
     * under EMAIL_INDEX_ plus a zero-based index, so two addresses give email_count=2, email_0 and
     * email_1.
     */
    public static final String EMAIL_COUNT = "email_count";
    public static final String EMAIL_INDEX_ = "email_";
	public static final String OVERRIDE_SYNC = "override_sync";
	public static final String UPDATE_EMAILS = "update_emails";
	public static final String UPDATE_DEFAULT_EMAIL = "update_default_email";

	// doubles single quotes so the value can be placed inside a quoted selection literal
	private static String escapeSelectionValue(String value) {
		// Selections here are built by string concatenation inside single quotes, so each embedded
		// quote is doubled: O'Brien becomes O''Brien. String.valueOf turns a null value into the
		// text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}
    
    public static boolean addCloudContacts(Context context, ContentValues[] contacts ) {
    	// bulkInsert returns how many rows the provider inserted; any count above zero counts as
    	// success, so a partial insert still returns true.
    	int count = context.getContentResolver().bulkInsert(CONTENT_URI_SYNC_IN, contacts);
    	return count > 0;
    }

    public static boolean addCloudContact(Context context, ContactInfo info) {       
       ContentValues values = prepareCloudContactValues(info);
        
        // insert into db
        Uri bnContactUri = context.getContentResolver().insert(CONTENT_URI_SYNC_IN, values);
        // The resolver returns a null URI when the provider did not insert a row.
        return bnContactUri != null;
    }
    
    public static boolean updateCloudContact(Context context, ContactInfo info) {
		ContentValues values = prepareCloudContactValues(info);

		// The update_emails=true query parameter travels on the URI next to the email_count and
		// email_N keys that prepareCloudContactValues put in the values.
		Uri uri = CONTENT_URI_SYNC_IN.buildUpon().appendQueryParameter(ContactsProviderUtil.UPDATE_EMAILS, "true").build();

		// Rows are matched by luid; prepareCloudContactValues has already rejected an empty luid,
		// so the selection never compares against an empty string.
		int rows = context.getContentResolver().update(uri, values, "luid='" + escapeSelectionValue(info.getLuid()) + "'", null);

		return rows > 0;
    }
    
    /**
     * Same update as the luid overload, except the row is selected by its numeric _ID.
     */
    public static boolean updateCloudContact(Context context, long bnContactId, ContactInfo info, List<String> emails) {
		ContentValues values = prepareCloudContactValues(info);

		Uri uri = CONTENT_URI_SYNC_IN.buildUpon().appendQueryParameter(ContactsProviderUtil.UPDATE_EMAILS, "true").build();
		int rows = context.getContentResolver().update(uri, values, BaseColumns._ID + "='" + bnContactId + "'", null);

		return rows > 0;
    }
          
	public static boolean deleteCloudContact(Context context, String luid) {
		
		// A null or empty luid is rejected before any query is made.
		if(TextUtils.isEmpty(luid)) {
			throw new IllegalArgumentException("Incorrect luid=" + luid);
		}
		
		ContentResolver resolver = context.getContentResolver();
		boolean success = true;
		
		// getSocialContactByLuid returns id 0 when no row matches, so the id > 0 test below is the
		// "stored" check.
		SocialContact socialContact = getSocialContactByLuid(context, luid);
		
		if(socialContact.id > 0) {
			
			int rows = resolver.delete(CONTENT_URI_SYNC_IN, "luid='" + escapeSelectionValue(luid) + "'", null);
	        
	        success = rows > 0;
	        
	        // This is an exact comparison, so only a contact whose flag equals FACEBOOK_FLAG alone
	        // skips the email delete; a combined value such as FACEBOOK_FLAG | BN_FLAG (0x5) still
	        // has its emails removed.
	        if(socialContact.socialFlag != SocialFlag.FACEBOOK_FLAG) {
		        // delete emails
		        int emailRows = resolver.delete(EMAILS_CONTENT_URI, EmailsColumns.EMAIL_CONTACT_ID + "='" + socialContact.id + "'", null);
		        // Success also needs at least one email row deleted, so a contact stored with no
		        // emails returns false even though its contact row was removed.
		        success = success && (emailRows > 0);
	        }
	        
		} else {
			// contact is not even stored
			Log.w(LOG_TAG, "deleteCloudContact contact is not even stored!");
		}
        
        return success;
	}
	
	/**
	 * Deletes every contact row with a non-zero luid, together with its email rows, one id at a
	 * time. The counts from each delete are not checked, so the method returns true whether or not
	 * any rows were removed.
	 */
	public static boolean deleteAllCloudContacts(Context context) {
		
		ContentResolver resolver = context.getContentResolver();

		List<Long> contactIdList = getAllCloudContactIds(context);
		
		for(long contactId : contactIdList) {
	        // delete contact
			resolver.delete(CONTENT_URI_SYNC_IN, BaseColumns._ID + "='" + contactId + "'", null);
			// delete emails
			resolver.delete(EMAILS_CONTENT_URI, EmailsColumns.EMAIL_CONTACT_ID + "='" + contactId + "'", null);
		}
		
        return true;
	}
	

	/**
	 * The luid must be non-empty and the email list non-null; an empty list is allowed. socialFlag
	 * is passed in but not checked.
	 */
	private static void verifyParameters(String luid, long socialFlag, List<String> emails) {
		if(TextUtils.isEmpty(luid)) {
			throw new IllegalArgumentException("Incorrect luid=" + luid);
		}
		if(emails == null) {
			throw new NullPointerException("Invalid null list for emails!");
		}
		if(emails.size() == 0) {
			// an empty list of emails is accepted
		}
	}

	/**
	 * Validates first, so a bad luid or a null email list throws before any values are built. The
	 * returned values hold the contact columns, the email_count/email_N keys, and
	 * IS_NEW_NOOK_FRIEND stored as 1 or 0.
	 */
	public static ContentValues prepareCloudContactValues(ContactInfo info) {
		verifyParameters(info.getLuid(), info.getSocialFlag(), info.getEmails());

		// content values
		ContentValues values = new ContentValues();
		values.put("luid", info.getLuid());
		values.put(ContactsColumns.PHOTO, info.getPhotoUrl());
		values.put(ContactsColumns.FIRST_NAME, info.getFirstName());
		values.put(ContactsColumns.LAST_NAME, info.getLastName());				
		values.put(ContactsColumns.SOCIAL_FLAG, info.getSocialFlag());
		values.put(ContactsColumns.FACEBOOK_ID, info.getFacebookId());
		values.put(ContactsColumns.FRIEND_EMAIL, info.getFriendEmail());
		
        // putAll merges the email keys into the same ContentValues as the contact columns, so one
        // insert or update carries both.
        values.putAll(prepareEmailValues(info.getEmails()));
        
        values.put(ContactsColumns.BN_ACCOUNT_ID, info.getBnAccountId());
        
        // friend related attributes
        values.put(ContactsColumns.FRIEND_STATUS, info.getFriendStatus());
        
        values.put(ContactsColumns.IS_NEW_NOOK_FRIEND, info.isNewNookFriend() ? 1 : 0);

		return values;
	}
	
	public static ContentValues prepareEmailValues(List<String> emails) {

		ContentValues values = new ContentValues();
		int emailCount = emails.size();
		values.put(ContactsProviderUtil.EMAIL_COUNT, emailCount);

		// put emails, lower-cased and trimmed
		for (int index = 0; index < emailCount; ++index) {

			values.put(EMAIL_INDEX_ + index, emails.get(index).toLowerCase().trim());
		}
		return values;
	}

	/**
	 * Returns the addresses in the order the cursor yields them, or an empty list when the contact
	 * has none; rows are matched on contact_id equal to the contacts row _ID.
	 */
	public static List<String> getContactEmails(Context context, long contactId) {
		List<String> emails = null;
		ContentResolver resolver = context.getContentResolver();

		Cursor emailCursor = null;
		try {
			emailCursor = resolver.query(EMAILS_CONTENT_URI, EMAIL_PROJECTION, EmailsColumns.EMAIL_CONTACT_ID + "='" + contactId + "'",
					null, null);
			emails = new ArrayList<String>();
			while (emailCursor.moveToNext()) {
				emails.add(emailCursor.getString(emailCursor.getColumnIndexOrThrow(EmailsColumns.EMAIL)));
			}
		} finally {
			if (emailCursor != null) {
				emailCursor.close();
			}
		}
		return emails;
}
    
    /**
     * Returns 0 when no contact has this luid; when several match, the first row of the unsorted
     * cursor wins.
     */
    public static long getContactIdByLuid(Context context, String luid) {
		long contactId = 0;
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CONTACTS_CONTENT_URI, CONTACT_ID_PROJECTION, "luid='" + escapeSelectionValue(luid) + "'",
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsColumns._ID));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactId;
	}

	/**
	 * Returns null when no row matches or the photo column is null.
	 */
	public static String getPictureUrlByLuid(Context context, String luid) {
		String pictureUrl = null;
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CONTACTS_CONTENT_URI, PICTURE_URL_PROJECTION, "luid='" + escapeSelectionValue(luid) + "'",
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.PHOTO));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictureUrl;
	}

	/**
	 * Same lookup as getPictureUrlByLuid, but the row is selected by its _ID.
	 */
	public static String getPictureUrlById(Context context, long id) {
		String pictureUrl = null;
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CONTACTS_CONTENT_URI, PICTURE_URL_PROJECTION, BaseColumns._ID + "='" + id + "'",
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.PHOTO));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictureUrl;
	}

    /**
     * Plain holder returned by getSocialContactByLuid; an id of 0 means no row was found.
     */
    public static class SocialContact {
        public long id;
        public long socialFlag;
        public int friendStatus;
        
        public SocialContact(long id_, long socialFlag_, int friendStatus_) {
            this.id = id_;
            this.socialFlag = socialFlag_;
            this.friendStatus = friendStatus_;
        }
    }
    
    /**
     * When nothing matches, the result has id 0, socialFlag LOCAL_CONTACT and friendStatus 0, so
     * callers test id > 0 rather than checking for null.
     */
    public static SocialContact getSocialContactByLuid(Context context, String luid) {
    	long id = 0;
    	long socialFlag = SocialFlag.LOCAL_CONTACT;
    	int friendStatus = 0;
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CONTACTS_CONTENT_URI, SOCIAL_CONTACT_PROJECTION, "luid='" + escapeSelectionValue(luid) + "'",
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsColumns._ID));
				socialFlag = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsColumns.SOCIAL_FLAG));
				friendStatus = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsColumns.FRIEND_STATUS));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return new SocialContact(id, socialFlag, friendStatus);
    }
    
    /**
     * Selects every contact whose luid is not 0 and collects only their _ID values, in cursor
     * order.
     */
    private static List<Long> getAllCloudContactIds(Context context)
    {
		ContentResolver contentResolver = context.getContentResolver();

		List<Long> contactIdList = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CONTACTS_CONTENT_URI, CONTACT_ID_PROJECTION, "luid <> 0", null, null);
			while( cursor.moveToNext() ) {
				contactIdList.add(cursor.getLong(cursor.getColumnIndexOrThrow(ContactsColumns._ID)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contactIdList;
    }

    /**
     * Unlike the other lookups, this one queries the client URI rather than CONTACTS_CONTENT_URI;
     * it returns 0 when no row has this _ID.
     */
    public static long getSocialFlag( Context context, long bnContactId )
    {
        long socialFlag = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query( CONTENT_URI_CLIENT, SOCIAL_CONTACT_PROJECTION, ContactsColumns._ID + "='" + bnContactId + "'", null, null );
            if( cursor != null && cursor.moveToFirst() )
            {
                socialFlag = cursor.getLong( cursor.getColumnIndexOrThrow( ContactsColumns.SOCIAL_FLAG ) );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return socialFlag;
    }

    /**
     * Returns 0 when no row has this _ID or the account id column holds 0.
     */
    public static long getContactBnAccountId( Context context, long id )
    {
        long bnAccountId = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query( CONTACTS_CONTENT_URI, new String[] { ContactsColumns.BN_ACCOUNT_ID }, BaseColumns._ID + "='" + id + "'", null, null );
            if( cursor != null && cursor.moveToFirst() )
            {
                bnAccountId = cursor.getLong( cursor.getColumnIndexOrThrow( ContactsColumns.BN_ACCOUNT_ID ) );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bnAccountId;
    }

	/**
	 * Each XOR runs only after the bit is confirmed set, so it always clears the bit and never
	 * sets it. Example: 0xC1 loses NOOK_FRIEND (0x80) to give 0x41, then MEMBER_DEVICE (0x40) to
	 * give 0x01.
	 */
	public static final long removeFriendAndDeviceMemberFlags(long socialFlag) {
		
		if((socialFlag & SocialFlag.NOOK_FRIEND_FLAG) == SocialFlag.NOOK_FRIEND_FLAG) {
			socialFlag ^= SocialFlag.NOOK_FRIEND_FLAG;
		}
		if((socialFlag & SocialFlag.MEMBER_DEVICE_FLAG) == SocialFlag.MEMBER_DEVICE_FLAG) {
			socialFlag ^= SocialFlag.MEMBER_DEVICE_FLAG;
		}
		
		return socialFlag;
	}
	
	/**
	 * These are exact comparisons, not bit tests, so only the values 0x00, 0x01, 0x40, 0x41 and
	 * 0xC1 return true; adding any other bit, such as GOOGLE_FLAG in 0x43, gives false.
	 */
	public static final boolean isLocalOrMemberDeviceContact(long socialFlag) {
		// local contacts, BN contacts and member device contacts
		return (socialFlag == SocialFlag.MEMBER_DEVICE_FLAG || socialFlag == SocialFlag.LOCAL_CONTACT || socialFlag == SocialFlag.BN_FLAG ||
				socialFlag == (SocialFlag.BN_FLAG | SocialFlag.MEMBER_DEVICE_FLAG | SocialFlag.NOOK_FRIEND_FLAG) || socialFlag == SocialFlag.MEMBER_DEVICE_FLAG || socialFlag == (SocialFlag.BN_FLAG | SocialFlag.MEMBER_DEVICE_FLAG));
	}
	
	/**
	 * True only when the flag equals LOCAL_CONTACT (0) or BN_FLAG (0x1) exactly; a flag such as
	 * 0x3 with GOOGLE_FLAG added gives false.
	 */
	public static final boolean isLocalContact(long socialFlag) {
		// if this is local contact we need to make sure the MEMBER_DEVICE_FLAG is not set
		return (socialFlag & SocialFlag.MEMBER_DEVICE_FLAG) != SocialFlag.MEMBER_DEVICE_FLAG &&
			   (socialFlag == SocialFlag.LOCAL_CONTACT || socialFlag == SocialFlag.BN_FLAG);
	}
	
	/**
	 * This and the two tests below check one bit and ignore the others, so 0x5 counts as both a
	 * Facebook and a BN contact.
	 */
	public static final boolean isFacebookContact(long socialFlag) {
		return (socialFlag & SocialFlag.FACEBOOK_FLAG) == SocialFlag.FACEBOOK_FLAG;
	}
	
	public static final boolean isGoogleContact(long socialFlag) {
		return (socialFlag & SocialFlag.GOOGLE_FLAG) == SocialFlag.GOOGLE_FLAG;
	}
	
	public static final boolean isBNContact(long socialFlag) {
		return (socialFlag & SocialFlag.BN_FLAG) == SocialFlag.BN_FLAG;
	}
	
	/**
	 * Both conditions are needed: the NOOK_FRIEND bit with status FRIEND_REQ gives false, and
	 * status FRIEND without the bit also gives false.
	 */
	public static final boolean isNookFriend(long socialFlag, int friendStatus) {
		return (socialFlag & SocialFlag.NOOK_FRIEND_FLAG) == SocialFlag.NOOK_FRIEND_FLAG && (friendStatus == FriendStatus.FRIEND || friendStatus == FriendStatus.FRIEND_ACCEPT);
	}
	
    /**
     * Looks for a stored contact that owns any of the given addresses. Returns null for a null or
     * empty list or when nothing matches. For a local contact it returns a ContactInfo whose
     * emails are the stored ones followed by the given ones; for any other contact it throws.
     */
    public static ContactInfo getMergedContact(Context context, List<String> emails) {

		if (emails == null || emails.size() == 0) {
			return null;
		}

		long contactId = 0;
		ContentResolver resolver = context.getContentResolver();

		StringBuffer mergeEmailSelection = new StringBuffer();
		final int emailCount = emails.size();
		for (int index = 0; index < emailCount; ++index) {
			// Addresses are compared exactly as given, not lower-cased. For ["a@x","b@x"] the
			// selection is email='a@x' OR email='b@x'.
			mergeEmailSelection.append(EmailsColumns.EMAIL + "='" + escapeSelectionValue(emails.get(index)) + "'");
			if (index < emailCount - 1) {
				mergeEmailSelection.append(" OR ");
			}
		}

		Cursor emailsCursor = null;
		try {
			emailsCursor = resolver.query(EMAILS_CONTENT_URI, new String[] { EmailsColumns.EMAIL_CONTACT_ID },
					mergeEmailSelection.toString(), null, null);
			if (emailsCursor != null && emailsCursor.moveToFirst()) {
				// Only the first matching email row is used; with no sort order, which contact
				// wins when addresses belong to several contacts depends on the provider.
				contactId = emailsCursor.getLong(emailsCursor.getColumnIndexOrThrow(EmailsColumns.EMAIL_CONTACT_ID));
			}
		} finally {
			if (emailsCursor != null) {
				emailsCursor.close();
			}
		}

		ContactInfo contactInfo = null;
		if (contactId > 0) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(CONTACTS_CONTENT_URI, CONTACT_INFO_PROJECTION, BaseColumns._ID + "=" + contactId, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					long socialFlag = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsColumns.SOCIAL_FLAG));
					// shouldn't be any sync contact in this scenario because the merging is delegated to the cloud
					if (isLocalContact(socialFlag)) {
						String luid = cursor.getString(cursor.getColumnIndexOrThrow("luid"));
						String firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.FIRST_NAME));
						String lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.LAST_NAME));

						// existing emails
						List<String> emailList = getContactEmails(context, contactId);

						if (emailList == null) {
							emailList = emails;
						} else {
							// clean up all email list
							for (String email : emails) {
								// Removing each given address before addAll moves it to the end
								// without duplicating it. Example: stored [a,b,c] merged with
								// [b,d] becomes [a,c], then [a,c,b,d]. remove drops only the first
								// occurrence.
								if (emailList.contains(email)) {
									// delete entry
									emailList.remove(email);
								}
							}
							// re-add the list in order
							emailList.addAll(emails);
						}
						contactInfo = new ContactInfo.Builder().id(contactId).luid(luid).firstName(firstName).lastName(lastName)
								.emails(emailList).create();
					} else {
						// A non-local flag ends the call with an unchecked exception rather than a
						// null result.
						throw new RuntimeException("ContactsProviderUtil - getMergedContact : This shouldn't happen since the merging is delegated to the cloud! Found matching sync contact for contactId="
								+ contactId + " socialFlag="+ socialFlag);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contactInfo;
	}
    
    /**
     * Bit values for the social_flag column, combined with OR; LOCAL_CONTACT is the value with no
     * bits set.
     */
    public interface SocialFlag {
		public int LOCAL_CONTACT = 0x00000;
		public int BN_FLAG = 0x00001;
		public int GOOGLE_FLAG = 0x00002;
		public int FACEBOOK_FLAG = 0x00004;
		public int NOOK_FRIEND_FLAG = 0x00080;
		public int MEMBER_DEVICE_FLAG = 0x00040;
		/**
		 * 0x1F covers only bits 0x01 to 0x10, so it includes neither MEMBER_DEVICE_FLAG (0x40) nor
		 * NOOK_FRIEND_FLAG (0x80).
		 */
		public int ALL_FLAG = 0x001F;
	}

	public interface FriendViewState {
		public int NEW = 0x0000;
		public int VIEWED = 0x0001;
	}

	/**
	 * Each status is the number of the matching GpbAbcPerson.FriendStatusV1 enum constant, so
	 * stored friend_status values equal those enum numbers.
	 */
	public interface FriendStatus {
		public int CONTACT = GpbAbcPerson.FriendStatusV1.CONTACT.getNumber();
		public int FRIEND = GpbAbcPerson.FriendStatusV1.FRIEND.getNumber();
		public int FRIEND_INVITE = GpbAbcPerson.FriendStatusV1.FRIEND_INVITE.getNumber();
		public int FRIEND_REQ = GpbAbcPerson.FriendStatusV1.FRIEND_REQ.getNumber();
		public int FRIEND_ACCEPT = GpbAbcPerson.FriendStatusV1.FRIEND_ACCEPT.getNumber();
		public int FRIEND_REJECT = GpbAbcPerson.FriendStatusV1.FRIEND_REJECT.getNumber();
		public int CANCEL_FRIENDSHIP = GpbAbcPerson.FriendStatusV1.CANCEL_FRIENDSHIP.getNumber();
		public int FRIEND_CANCEL = GpbAbcPerson.FriendStatusV1.FRIEND_CANCELED.getNumber();
		public int NOT_ELIGIBLE = GpbAbcPerson.FriendStatusV1.NOT_ELIGIBLE.getNumber();
		public int INVITE_DENIED = GpbAbcPerson.FriendStatusV1.INVITE_DENIED.getNumber();
	}

	/**
	 * Clears the friend, member-device and BN bits and keeps every other bit: 0xC3 becomes 0x43,
	 * then 0x03, then 0x02. It also sets the friend status to CONTACT and nulls the sync error
	 * code in the values that were passed in, and returns those same values.
	 */
	public static final ContentValues getResetSyncFlags(ContentValues values, long socialFlag) {
		socialFlag = removeFriendAndDeviceMemberFlags(socialFlag);
		// clear the BN flag as well
		if ((socialFlag & SocialFlag.BN_FLAG) == SocialFlag.BN_FLAG) {
			socialFlag = socialFlag ^ SocialFlag.BN_FLAG;
		}
		
		values.put(ContactsColumns.SOCIAL_FLAG, socialFlag);
		values.put(ContactsColumns.FRIEND_STATUS, FriendStatus.CONTACT);
		values.putNull(ContactsColumns.SYNC_ERROR_CODE);
		return values;
	}
	
	/**
	 * Resets the social flags, friend status and sync error code of the contact
	 * with the given luid.
	 * 
	 * @param context
	 * @param deviceContactId luid of the contact
	 * @param socialFlag current social flag of the contact
	 * @return true if a row was updated
	 */
	public static boolean resetSyncFlags(Context context, String deviceContactId, long socialFlag) {

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		values = getResetSyncFlags(values, socialFlag);
		
		Cursor cursor = null;
		try {
			// Matches by escaped luid; any non-zero updated row count counts as success.
			int count = resolver.update(CONTACTS_CONTENT_URI, values, "luid='" + escapeSelectionValue(deviceContactId) + "'", null);
			return count != 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public interface ErrorCode {

		public static final String ERRORCODE_ABC_DUPLICATE_CONTACT = "AB2000";
		public static final String ERRORCODE_ABC_ILLEGAL_OPERATION = "AB2001";
		public static final String ERRORCODE_ABC_FRIEND_YOURSELF = "AB2002";

	}
	
    /**
     * DB columns
     */
    public interface EmailsColumns extends BaseColumns {

        /**
         * Holds the _ID of the owning row in the contacts table; the deletes and getContactEmails
         * select on it.
         */
        public static final String EMAIL_CONTACT_ID = "contact_id";

        public static final String EMAIL = "email";
    }
    
    /**
     * Also inherits _ID from BaseColumns and the sync columns from SyncColumns.
     */
    public interface ContactsColumns extends BaseColumns, SyncColumns {

        // phone book or local specific
        public static final String FIRST_NAME = "first_name";

        public static final String LAST_NAME = "last_name";

        public static final String PHOTO = "photo";
        
        public static final String DISPLAY_NAME = "display_name";

        public static final String DEFAULT_EMAIL_ID = "default_email_id";

        public static final String SOCIAL_FLAG = "social_flag";

        // cloud specific
        public static final String BN_ACCOUNT_ID = "bn_account_id";

        public static final String FACEBOOK_ID = "facebook_id";

        public static final String FRIEND_EMAIL = "friend_email";

        // friend specific
        public static final String FRIEND_STATUS = "friend_status";
        
        public static final String RECORD_VIEW_STATE = "view_state";
        
        public static final String IS_NEW_NOOK_FRIEND = "is_new_nook_friend";

        // sync error code
        public static final String SYNC_ERROR_CODE = "sync_error_code";
		
    }
    
}
