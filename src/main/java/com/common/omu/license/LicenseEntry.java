/*
 * Holds one stored license as its key, expiration timestamp and status code. It is written out as
 * "key@timestamp@status" for the encrypted file, and compared with a server reply to tell whether
 * the stored copy is out of date.
 */
package com.common.omu.license;

public class LicenseEntry {

    public static final int INVALID = 0;
    public static final int VALID = 1;
    public static final int EXPIRED = 2;

    private String license = "";
    private long timestamp = 0l;
    /**
     * One of INVALID, VALID or EXPIRED; the default is INVALID.
     */
    private int status = INVALID; //valid, expired, invalid

    public LicenseEntry(String license, long timestamp, int status) {
        this.license = license;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getLicense() {
        return license;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only when the server status is "active" in any case, this entry is VALID, and both the
     * expiration timestamp and the serial match. An entry that is not VALID never matches, so
     * false tells the caller to rewrite the file.
     */
    public boolean equalsJSON(LicenseJSON json)
    {
        if(json == null)
        {
            return false;
        }

        if(!json.getStatus().toLowerCase().equals("active") || status != VALID)
        {
            return false;
        }

        if(json.getExpirationDate() != timestamp)
        {
            return false;
        }

        if(!json.getSerialNumber().equals(license))
        {
            return false;
        }

        return true;
    }

    /**
     * Example: key K1, timestamp 1700000000 and VALID give "K1@1700000000@valid"; a status code
     * outside the three constants leaves the last field empty.
     */
    public String generateString()
    {
        String status = "";

        if(this.status == VALID)
        {
            status = "valid";
        }
        else if(this.status == EXPIRED)
        {
            status = "expired";
        }
        else if(this.status == INVALID)
        {
            status = "invalid";
        }

        return license + "@" + timestamp + "@" + status;
    }
}
