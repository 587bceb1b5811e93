/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

public class Configuration {

    /** Enables devices whose name matches the pattern; this stand-in's one device is always listed. */
    public static void addDeviceType(String namePattern, boolean enabled) {
    }
}
