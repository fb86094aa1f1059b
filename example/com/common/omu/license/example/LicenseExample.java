/*
 * Does a host program's part: reads the licence stored in the file named on the command line,
 * rechecks it with the licence server when there is one, else asks for a new key.
 */
package com.common.omu.license.example;

import com.common.omu.license.LicenseEntry;
import com.common.omu.license.LicenseHelper;

import javax.swing.JFrame;

public class LicenseExample {

    public static void main(String[] args)
    {
        JFrame frame = new JFrame("License example");
        LicenseHelper helper = new LicenseHelper(frame, args[0]);
        LicenseEntry entry = helper.getLicenseEntry();

        if(entry != null)
        {
            System.out.println("Recheck status: " + helper.isLicenseEntryValid(entry));
        }
        else
        {
            System.out.println("New license entered: " + helper.performEnterNewLicense());
        }

        System.exit(0);
    }
}
