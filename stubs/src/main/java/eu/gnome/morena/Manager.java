/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import eu.gnome.morena.wia.WIAScanner;

public class Manager {

    private static final Manager INSTANCE = new Manager();

    public static Manager getInstance() {
        return INSTANCE;
    }

    public List<Device> listDevices() {
        List<Device> devices = new ArrayList<Device>();
        if (System.getProperty("scanner.feeder") != null) {
            devices.add(new WIAScanner());
        }
        return devices;
    }

    /** Stands in for the selection dialog: the one device, or null when there is none. */
    public Device selectDevice(Component parent) {
        List<Device> devices = listDevices();
        return devices.isEmpty() ? null : devices.get(0);
    }
}
