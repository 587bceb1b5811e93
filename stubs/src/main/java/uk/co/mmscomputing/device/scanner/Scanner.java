/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.scanner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.mmscomputing.device.twain.TwainSource;

/** One TWAIN source; acquire() scans the feeder's pages in name order on a thread of its own. */
public class Scanner {

    private final List<ScannerListener> listeners = new ArrayList<ScannerListener>();
    private volatile boolean cancel;

    public static Scanner getDevice() {
        return new Scanner();
    }

    public void addListener(ScannerListener listener) {
        listeners.add(listener);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void acquire() throws ScannerIOException {
        String folder = System.getProperty("scanner.feeder");
        File[] found = folder == null ? null : new File(folder).listFiles();
        final File[] pages = found == null ? new File[0] : found;
        Arrays.sort(pages);
        final TwainSource source = new TwainSource(pages.length > 0);
        cancel = false;
        new Thread(new Runnable() {
            public void run() {
                fire(ScannerIOMetadata.NEGOTIATE, new ScannerIOMetadata(source));
                for (File page : pages) {
                    if (cancel) {
                        break;
                    }
                    try {
                        BufferedImage image = ImageIO.read(page);
                        if (image == null) {
                            throw new ScannerIOException("Unreadable page " + page);
                        }
                        fire(ScannerIOMetadata.ACQUIRED, ScannerIOMetadata.image(source, image));
                    } catch (Exception e) {
                        fire(ScannerIOMetadata.EXCEPTION, ScannerIOMetadata.exception(source, e));
                    }
                }
                fire(ScannerIOMetadata.STATECHANGE, ScannerIOMetadata.finished(source));
            }
        }, "scanner").start();
    }

    private void fire(ScannerIOMetadata.Type type, ScannerIOMetadata metadata) {
        for (ScannerListener listener : listeners) {
            listener.update(type, metadata);
        }
    }
}
