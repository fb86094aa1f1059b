/*
 * Stand-in for the helper library's SystemUtils: reads this machine's UUID from the firmware, else
 * the system's machine id, and gives null when neither can be read.
 */
package com.sparescripts.utils;

import java.nio.file.Files;
import java.nio.file.Paths;

public class SystemUtils {

    public static String getSystemUUID()
    {
        for(String source : new String[]{"/sys/class/dmi/id/product_uuid", "/etc/machine-id"})
        {
            try
            {
                String uuid = Files.readString(Paths.get(source)).trim();

                if(!uuid.isEmpty())
                {
                    return uuid;
                }
            }
            catch(Exception e)
            {
                // not readable here: try the next source
            }
        }

        return null;
    }
}
