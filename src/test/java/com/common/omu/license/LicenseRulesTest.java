/*
 * Tests the rules of LicenseEntry and LicenseJSON without any file or network: how an entry is
 * matched against a server reply, how it is written as text, and when a reply counts as valid.
 */
package com.common.omu.license;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseRulesTest {

    /**
     * Builds a reply with the three fields that equalsJSON and isValid read.
     */
    private static LicenseJSON reply(String status, long expiration, String serial)
    {
        LicenseJSON json = new LicenseJSON();
        json.setStatus(status);
        json.setExpirationDate(expiration);
        json.setSerialNumber(serial);
        return json;
    }

    @Test
    void entryMatchesOnlyAnActiveReplyWithItsDateAndSerial()
    {
        LicenseEntry entry = new LicenseEntry("K1", 1700000000L, LicenseEntry.VALID);

        // A match needs an active status in any case, a VALID entry, the same date and the same
        // serial; a null reply never matches.
        assertTrue(entry.equalsJSON(reply("Active", 1700000000L, "K1")));
        assertFalse(entry.equalsJSON(null));
        assertFalse(entry.equalsJSON(reply("expired", 1700000000L, "K1")));
        assertFalse(new LicenseEntry("K1", 1700000000L, LicenseEntry.EXPIRED).equalsJSON(reply("active", 1700000000L, "K1")));
        assertFalse(entry.equalsJSON(reply("active", 1700000001L, "K1")));
        assertFalse(entry.equalsJSON(reply("active", 1700000000L, "K2")));
    }

    @Test
    void entryIsWrittenAsKeyTimestampAndStatusWord()
    {
        assertEquals("K1@1700000000@valid", new LicenseEntry("K1", 1700000000L, LicenseEntry.VALID).generateString());
        assertEquals("K1@1700000000@expired", new LicenseEntry("K1", 1700000000L, LicenseEntry.EXPIRED).generateString());
        assertEquals("K1@1700000000@invalid", new LicenseEntry("K1", 1700000000L, LicenseEntry.INVALID).generateString());
        // An unknown status code such as 7 writes an empty status word.
        assertEquals("K1@1700000000@", new LicenseEntry("K1", 1700000000L, 7).generateString());
    }

    @Test
    void replyIsValidOnlyWhenActive()
    {
        // isValid ignores case, so ACTIVE passes and expired does not.
        assertTrue(reply("ACTIVE", 0L, "").isValid());
        assertFalse(reply("expired", 0L, "").isValid());
    }
}
