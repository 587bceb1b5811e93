/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

public interface Device {
}
