/*
 * Checks address parsing, formatting and packing, and the email validator built on them. Each test
 * parses literal strings and checks the resulting Address fields, so a change in the parse rules
 * shows up as a wrong count or a wrong personal name. Packing is checked only by a round trip
 * through unpack, so these tests fix no packed format.
 */
package com.bn.nook.email.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bn.nook.email.EmailAddressValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Test
    public void validatorAcceptsAFirstValidAddressAndClearsInvalidText() {
        EmailAddressValidator validator = new EmailAddressValidator();
        // The validator accepts text whose leading entry is a valid address, even when later
        // entries are nonsense. It rejects empty text and text with no address. fixText empties
        // text that holds no address.
        assertTrue(validator.isValid("Ann <ann@example.com>"));
        assertTrue(validator.isValid("  bob@example.com, nonsense"));
        assertFalse(validator.isValid(""));
        assertFalse(validator.isValid("bob at example"));
        assertEquals("", validator.fixText("bob at example"));
    }

    @Test
    public void parseReadsNamesQuotedNamesAndBareAddressesAndSkipsInvalidOnes() {
        // The quoted name contains a comma, so splitting on every comma would give an extra entry.
        // The trailing non-address is dropped, so the result has three entries, not four.
        Address[] addresses = Address.parse("Ann Lee <ann@example.com>, \"Stone, Bob\" <bob@example.com>,"
                + " carl@example.org, not-an-address");
        assertEquals(3, addresses.length);
        assertEquals("ann@example.com", addresses[0].getAddress());
        assertEquals("Ann Lee", addresses[0].getPersonal());
        assertEquals("Stone, Bob", addresses[1].getPersonal());
        assertNull(addresses[2].getPersonal());
        // Empty text and a bare word both parse to an empty array, not null.
        assertEquals(0, Address.parse("").length);
        assertEquals(0, Address.parse("nobody").length);
    }

    @Test
    public void toStringParsesBackToTheSameAddressAndName() {
        Address quoted = Address.parse("\"Stone, Bob\" <bob@example.com>")[0];
        // The display form of a name that contains a comma must parse back into the same single
        // name and address.
        Address again = Address.parse(quoted.toString())[0];
        assertEquals("bob@example.com", again.getAddress());
        assertEquals("Stone, Bob", again.getPersonal());
        // An address with no name formats as the bare address.
        assertEquals("carl@example.org", Address.parse("carl@example.org")[0].toString());
    }

    @Test
    public void packRoundTripsAddressesAndNames() {
        Address[] addresses = Address.parse("\"Stone, Bob\" <bob@example.com>, carl@example.org");
        Address[] unpacked = Address.unpack(Address.pack(addresses));
        // assertArrayEquals uses Address.equals, which the last test shows ignores the name, so
        // the names are checked separately below.
        assertArrayEquals(addresses, unpacked);
        assertEquals("Stone, Bob", unpacked[0].getPersonal());
        assertNull(unpacked[1].getPersonal());
        assertEquals(0, Address.unpack("").length);
        assertEquals("", Address.pack(new Address[0]));
    }

    @Test
    public void isAllValidFailsOnAnyInvalidEntry() {
        assertTrue(Address.isAllValid("ann@example.com, Bob <bob@example.com>"));
        assertFalse(Address.isAllValid("ann@example.com, bob"));
        // An empty list counts as all valid, unlike the validator, which rejects empty text.
        assertTrue(Address.isAllValid(""));
    }

    @Test
    public void addressesAreEqualIgnoringCase() {
        Address lower = new Address("ann@example.com", "Ann");
        Address upper = new Address("ANN@Example.com", null);
        // Equality and hashCode ignore case in the address and ignore the personal name, so a null
        // name still matches "Ann". A different address with the same name does not match.
        assertEquals(lower, upper);
        assertEquals(lower.hashCode(), upper.hashCode());
        assertFalse(lower.equals(new Address("bob@example.com", "Ann")));
    }
}
