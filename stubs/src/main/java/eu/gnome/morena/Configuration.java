/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    static final List<String> deviceTypes = new ArrayList<String>();

    /** Records a device name pattern; this stand-in's one device needs none. */
    public static void addDeviceType(String namePattern, boolean enabled) {
        if (enabled) {
            deviceTypes.add(namePattern);
        }
    }
}
