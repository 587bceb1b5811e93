/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.scanner;

public class ScannerIOException extends Exception {

    public ScannerIOException(String message) {
        super(message);
    }
}
