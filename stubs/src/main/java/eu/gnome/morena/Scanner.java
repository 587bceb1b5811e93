/* Stand-in for the Morena scanner library (a device): only the members DirectScanApplet calls. One WIA device while
 * the system property scanner.feeder names a folder of page images, none otherwise. */
package eu.gnome.morena;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/** Scans the feeder folder's pages in name order; the settings are recorded. */
public class Scanner implements Device {

    /** WIA's "feeder empty" error, with which an ADF transfer ends. */
    static final int PAPER_EMPTY = 0x80210003;

    private int resolution = 200;
    private boolean duplexEnabled;
    private int mode;
    private int functionalUnit;
    private int[] frame;

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setDuplexEnabled(boolean duplexEnabled) {
        this.duplexEnabled = duplexEnabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFunctionalUnit(int functionalUnit) {
        this.functionalUnit = functionalUnit;
    }

    public void setFrame(int x, int y, int width, int height) {
        frame = new int[] {x, y, width, height};
    }

    /**
     * Returns at once; afterwards, on the event thread and in order, each page is written to a temporary image file
     * and handed to transferDone, and transferFailed reports the empty feeder.
     */
    public void startTransfer(final TransferListener listener) {
        File[] pages = new File(System.getProperty("scanner.feeder")).listFiles();
        pages = pages == null ? new File[0] : pages;
        Arrays.sort(pages);
        for (final File page : pages) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        File file = File.createTempFile("morena", ".png");
                        file.deleteOnExit();
                        ImageIO.write(ImageIO.read(page), "png", file);
                        listener.transferDone(file);
                    } catch (Exception e) {
                        listener.transferFailed(-1, e.getMessage());
                    }
                }
            });
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listener.transferFailed(PAPER_EMPTY, "The feeder is empty");
            }
        });
    }
}
