/*
 * Carries one contact's id, display name, first and last names, photo URL and account id as plain
 * fields; id and display name can be set but have no getters here, and unset ids stay zero.
 */
package com.bn.nook.db;

/**
 * A person of the contacts provider: names, picture and account.
 */
public class Contact {
    private long id;
    private String displayName;
    private String firstName;
    private String lastName;
    private String photoUrl;
    private long bnAccountId;

    public void setId(long id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getBnAccountId() {
        return bnAccountId;
    }

    public void setBnAccountId(long bnAccountId) {
        this.bnAccountId = bnAccountId;
    }
}
