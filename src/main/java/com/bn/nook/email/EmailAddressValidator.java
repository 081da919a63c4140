/*
 * Accepts text as an email address when parsing the trimmed text yields at least one address and
 * the first one has a non-empty address part; fixText replaces rejected text with an empty string.
 */
package com.bn.nook.email;

import android.text.TextUtils;
import android.widget.AutoCompleteTextView;

import com.bn.nook.email.mail.Address;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    private static final String TAG = EmailAddressValidator.class.getSimpleName();

    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }

    public boolean isValid(CharSequence text) {
        return isValidAddress(text);
    }

    public static boolean isValidAddress(CharSequence inAddress) {
        Address[] addrs = Address.parse(inAddress.toString().trim());
        return addrs.length > 0 && !TextUtils.isEmpty((addrs[0].getAddress()));
    }
}
