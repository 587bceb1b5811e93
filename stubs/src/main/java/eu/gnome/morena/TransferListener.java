/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

import java.io.File;

public interface TransferListener {

    void transferDone(File file);

    void transferFailed(int errorCode, String errorMessage);

    void transferProgress(int progress);
}
