/*
 * Reads a properties file named by the given base name plus ".properties", relative to the working
 * directory, and returns its values by key, or null for a missing key.
 */
package galmeren.client.ui;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class MResource {
    private Properties resources = new Properties();
    
    public MResource(String name) {
        try {
            FileInputStream file = new FileInputStream(name+".properties");
            resources.load(file);
            file.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A missing or unreadable file ends the program with status 1.
            System.exit(1);
        }
    }
    
    public static MResource getMResource(String name) {
        // Each call builds a new instance and reads the file again.
        return new MResource(name);
    }

    public String getResourceString(String name) {
        return resources.getProperty(name);
    }
}
