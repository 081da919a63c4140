package com.bn.nook.model;

/**
 * A person as the email program knows them: a name and an email address.
 */
public class ContactData {
    private final String mName;
    private final String mEmail;

    /**
     * Both values are kept as given; neither is checked, so either may be null.
     */
    public ContactData(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }
}
