/*
 * Wraps the license server's reply as a JSON component named by TAG. It holds the expiration date,
 * serial number, status, product names and beta flag under the server's field names. The
 * constructor seeds every field with 0 or an empty string, so a getter returns that default for a
 * field never set. isValid reduces the reply to whether its status reads "active" in any letter
 * case.
 */
package com.common.omu.license;

import com.sparescripts.helper.JSONObjectComponent;

public class LicenseJSON extends JSONObjectComponent {
    public static final String TAG = "License";

    /**
     * These keys must match the server's JSON field names exactly, including their mixed case.
     */
    private static final String EXPIRATION_DATE_UNIX = "expiration_date_unix";
    private static final String SERIAL_NUMBER = "Serial_Number";
    private static final String STATUS = "Status";
    private static final String CX_PRODUCT_NAMES = "cx_product_names";
    private static final String IS_BETA_KEY = "is_beta_key";

    public LicenseJSON()
    {
        this.setComponentName(TAG);

        put(EXPIRATION_DATE_UNIX, Long.valueOf(0));
        put(SERIAL_NUMBER, "");
        put(STATUS, "");
        put(CX_PRODUCT_NAMES, "");
        put(IS_BETA_KEY, "");
    }

    public void setExpirationDate(Long expirationDate)
    {
        put(EXPIRATION_DATE_UNIX, expirationDate);
    }

    public void setSerialNumber(String serialNumber)
    {
        put(SERIAL_NUMBER, serialNumber);
    }

    public void setStatus(String status)
    {
        put(STATUS, status);
    }

    public void setProductNames(String productNames)
    {
        put(CX_PRODUCT_NAMES, productNames);
    }

    public void setIsBetaKey(String isBetaKey)
    {
        put(IS_BETA_KEY, isBetaKey);
    }

    /**
     * The stored value must be a Long; any other type under this key makes the cast throw
     * ClassCastException.
     */
    public Long getExpirationDate()
    {
        return (Long) get(EXPIRATION_DATE_UNIX);
    }

    public String getSerialNumber()
    {
        return (String) get(SERIAL_NUMBER);
    }

    public String getStatus()
    {
        return (String) get(STATUS);
    }

    public String getProductNames()
    {
        return (String) get(CX_PRODUCT_NAMES);
    }

    public String getIsBetaKey()
    {
        return (String) get(IS_BETA_KEY);
    }

    /**
     * Example: "Active" or "ACTIVE" gives true, while "expired" or an empty status gives false; a
     * null status throws.
     */
    public boolean isValid()
    {
        if(getStatus().toLowerCase().equals("active"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
