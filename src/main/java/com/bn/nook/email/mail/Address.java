package com.bn.nook.email.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;

import java.util.ArrayList;

/**
 * One email address with an optional personal name, as typed in a recipient field
 * ("Name <a@b.c>", "\"Last, First\" <a@b.c>" or "a@b.c").
 */
public class Address {
    /**
     * Separators of the packed form: between addresses, and between an address and its name.
     * Neither can be typed into an address or a name.
     */
    private static final char LIST_DELIMITER = '\u0001';
    private static final char NAME_DELIMITER = '\u0002';

    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * Reads a comma-separated list of addresses; entries that are not valid addresses are left out.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            String address = token.getAddress();
            if (isValidAddress(address)) {
                addresses.add(new Address(address, token.getName()));
            }
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * True when every entry of the comma-separated list is a valid address.
     */
    public static boolean isAllValid(String addressList) {
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            if (!isValidAddress(token.getAddress())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    /**
     * The storage form of a list of addresses; {@link #unpack(String)} reads it back.
     */
    public static String pack(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER);
            }
            sb.append(address.mAddress);
            if (address.mPersonal != null) {
                sb.append(NAME_DELIMITER).append(address.mPersonal);
            }
        }
        return sb.toString();
    }

    public static Address[] unpack(String packed) {
        if (TextUtils.isEmpty(packed)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (String entry : TextUtils.split(packed, String.valueOf(LIST_DELIMITER))) {
            int nameAt = entry.indexOf(NAME_DELIMITER);
            addresses.add(nameAt < 0 ? new Address(entry, null)
                    : new Address(entry.substring(0, nameAt), entry.substring(nameAt + 1)));
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * The address as a person would type it, the name quoted where the tokenizer needs it.
     */
    @Override
    public String toString() {
        if (mPersonal == null) {
            return mAddress;
        }
        return new Rfc822Token(mPersonal, mAddress, null).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && mAddress.equalsIgnoreCase(((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.toLowerCase().hashCode();
    }
}
