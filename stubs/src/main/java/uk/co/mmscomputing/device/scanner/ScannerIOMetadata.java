/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.scanner;

import java.awt.image.BufferedImage;

/** What one scanner event carries. */
public class ScannerIOMetadata {

    public static class Type {

        private final String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final Type ACQUIRED = new Type("ACQUIRED");
    public static final Type NEGOTIATE = new Type("NEGOTIATE");
    public static final Type STATECHANGE = new Type("STATECHANGE");
    public static final Type EXCEPTION = new Type("EXCEPTION");

    private final ScannerDevice device;
    private BufferedImage image;
    private Exception exception;
    private boolean finished;

    ScannerIOMetadata(ScannerDevice device) {
        this.device = device;
    }

    public ScannerDevice getDevice() {
        return device;
    }

    public BufferedImage getImage() {
        return image;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getStateStr() {
        return finished ? "finished" : "transferring";
    }

    static ScannerIOMetadata image(ScannerDevice device, BufferedImage image) {
        ScannerIOMetadata metadata = new ScannerIOMetadata(device);
        metadata.image = image;
        return metadata;
    }

    static ScannerIOMetadata exception(ScannerDevice device, Exception exception) {
        ScannerIOMetadata metadata = new ScannerIOMetadata(device);
        metadata.exception = exception;
        return metadata;
    }

    static ScannerIOMetadata finished(ScannerDevice device) {
        ScannerIOMetadata metadata = new ScannerIOMetadata(device);
        metadata.finished = true;
        return metadata;
    }
}
