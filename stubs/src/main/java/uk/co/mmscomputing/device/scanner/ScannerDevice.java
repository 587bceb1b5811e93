/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.scanner;

public interface ScannerDevice {

    void setShowUserInterface(boolean show) throws ScannerIOException;

    void setShowProgressBar(boolean show) throws ScannerIOException;

    void setResolution(double dpi) throws ScannerIOException;
}
