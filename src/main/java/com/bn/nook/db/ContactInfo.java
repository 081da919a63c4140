/*
 * Holds contact data on top of Contact: a luid, email list, friend email, social flag, Facebook
 * id, friend status and a new-friend flag. The constructor is private, so other classes get
 * instances only through the nested Builder. The Builder makes one ContactInfo up front; each
 * fluent call sets a field on it, either through the setters here or through Contact's setters.
 * create hands back that same object.
 */
package com.bn.nook.db;

import java.util.List;

public class ContactInfo extends Contact
{
    private final static String LOG_TAG = ContactInfo.class.getSimpleName();

    private String luid;
    /**
     * Stores the list reference passed to setEmails as is, so later changes to that list show
     * through getEmails.
     */
    private List<String> emails;
    private String friendEmail;

    private long socialFlag;
    private String facebookId;
    /**
     * Zero until a status is set explicitly.
     */
    private int friendStatus = 0;
    private boolean isNewNookFriend;

    /**
     * Private so that instances come only from the Builder.
     */
    private ContactInfo()
    {}

    public String getLuid()
    {
        return luid;
    }

    public void setLuid(String uid)
    {
        this.luid = uid;
    }

    public List<String> getEmails()
    {
        return emails;
    }

    public String getFriendEmail()
    {
        return friendEmail;
    }

    public void setFriendEmail(String friendEmail)
    {
        this.friendEmail = friendEmail;
    }

    public void setEmails(List<String> emails)
    {
        this.emails = emails;
    }

    public long getSocialFlag()
    {
        return socialFlag;
    }

    public void setSocialFlag(long socialFlag)
    {
        this.socialFlag = socialFlag;
    }

    public String getFacebookId()
    {
        return facebookId;
    }

    public void setFacebookId(String facebookId)
    {
        this.facebookId = facebookId;
    }

    public int getFriendStatus()
    {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus)
    {
        this.friendStatus = friendStatus;
    }

    public boolean isNewNookFriend()
    {
        return isNewNookFriend;
    }

    public void setNewNookFriend(boolean isNewNookFriend)
    {
        this.isNewNookFriend = isNewNookFriend;
    }

    /**
     * Builder for ContactInfo domain object.
     */
    public static class Builder
    {
        /**
         * One instance per Builder, created in the constructor and never replaced.
         */
        private ContactInfo contactInfo = null;

        public Builder()
        {
            contactInfo = new ContactInfo();
        }

        /**
         * id, displayName, firstName, lastName, photoUrl and bnAccountId go to setters inherited
         * from Contact.
         */
        public Builder id(long id)
        {
            contactInfo.setId(id);
            return this;
        }

        public Builder luid(String luid)
        {
            contactInfo.setLuid(luid);
            return this;
        }

        public Builder displayName(String displayName)
        {
            contactInfo.setDisplayName(displayName);
            return this;
        }

        public Builder firstName(String firstName)
        {
            contactInfo.setFirstName(firstName);
            return this;
        }

        public Builder lastName(String lastName)
        {
            contactInfo.setLastName(lastName);
            return this;
        }

        public Builder friendEmail(String friendEmail)
        {
            contactInfo.setFriendEmail(friendEmail);
            return this;
        }

        public Builder emails(List<String> emails)
        {
            contactInfo.setEmails(emails);
            return this;
        }

        public Builder photoUrl(String photoUrl)
        {
            contactInfo.setPhotoUrl(photoUrl);
            return this;
        }

        public Builder socialFlag(long socialFlag)
        {
            contactInfo.setSocialFlag(socialFlag);
            return this;
        }

        public Builder facebookId(String facebookId)
        {
            contactInfo.setFacebookId(facebookId);
            return this;
        }

        public Builder bnAccountId(long bnAccountId)
        {
            contactInfo.setBnAccountId(bnAccountId);
            return this;
        }

        public Builder friendStatus(int friendStatus)
        {
            contactInfo.setFriendStatus(friendStatus);
            return this;
        }

        public Builder newNookFriend(boolean isNewNookFriend)
        {
            contactInfo.setNewNookFriend(isNewNookFriend);
            return this;
        }

        /**
         * Returns the Builder's single instance rather than a copy, so calling create twice gives
         * the same object. Builder calls made after create still change an object already handed
         * out.
         */
        public ContactInfo create()
        {
            return contactInfo;
        }
    }
}
