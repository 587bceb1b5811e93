/*
 * Drives a TWAIN scan through the mmscomputing Scanner and reports results to a GuiListener. The
 * constructor takes the default device and registers this object as its listener, and doScan
 * starts acquisition. update then handles the library's events in the order they arrive. During
 * NEGOTIATE the Configuration settings, or defaults when it is null, are applied, and the paper
 * check decides feederLoaded. When the state change reports the end, that flag selects between
 * scanComplete and a no-paper error. Acquired images are forwarded one by one. guiListener must be
 * set before doScan, because images and errors are sent to it without a null check.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

import uk.co.mmscomputing.device.scanner.Scanner;
import uk.co.mmscomputing.device.scanner.ScannerDevice;
import uk.co.mmscomputing.device.scanner.ScannerIOException;
import uk.co.mmscomputing.device.scanner.ScannerIOMetadata;
import uk.co.mmscomputing.device.scanner.ScannerListener;
import uk.co.mmscomputing.device.twain.TwainCapability;
import uk.co.mmscomputing.device.twain.TwainSource;

public class MsscTaramaMgr implements ScannerListener {

    private Scanner scanner;
    
    private GuiListener guiListener;
    
    private Configuration config;
    
    /**
     * Set only during negotiation and read when the scan finishes.
     */
    private boolean feederLoaded;

    private Logger logger = Logger.getLogger(MsscTaramaMgr.class);
    
    
    public Configuration getConfig() {
    
        return config;
    }

    
    public void setConfig(Configuration config) {
    
        this.config = config;
    }

    public GuiListener getGuiListener() {

        return guiListener;
    }

    public void setGuiListener(GuiListener guiListener) {

        this.guiListener = guiListener;
    }

    public MsscTaramaMgr() throws ScannerIOException {
        // A ScannerIOException from getting the device propagates to the caller.
        scanner = Scanner.getDevice();
        scanner.addListener(this);
    }

    public void doScan() {
        try {
            // Results and failures after this point arrive through update.
            scanner.acquire();
        } catch (ScannerIOException e) {
            e.printStackTrace();
            logger.error(e);
            guiListener.setError("Tarama Sırasında Hata Oluştu");
        }
    }

    @Override
    public void update(ScannerIOMetadata.Type type, ScannerIOMetadata metadata) {
        if (type.equals(ScannerIOMetadata.ACQUIRED)) {
            BufferedImage image = metadata.getImage();
            logger.info("ACQUIRED");
            guiListener.imageAcquired(image);
        } else if (type.equals(ScannerIOMetadata.NEGOTIATE)) {
            logger.info("NEGOTIATE");
            ScannerDevice device = metadata.getDevice();
            // The cast is outside the try and assumes a TWAIN source.
            TwainSource tw = (TwainSource) device;
            try {
                if (config != null) {
                    device.setShowUserInterface(config.isTarayiciConfig());
                    device.setShowProgressBar(false);
                    device.setResolution(config.getResolution()); // set requested resolution
                    tw.setCapability(4098, config.isFeeder()); // feeder enabled
                    tw.setCapability(4115, config.isDuplex()); // duplex enabled
                    tw.setCapability(257, config.getMode()); // pixel type
                    int discardPages = (config.isSkipEmptyPages())? -1:-2;
                    tw.setCapability(4404, discardPages); // discard blank pages
                } else {
                    device.setShowUserInterface(false);
                    device.setShowProgressBar(false);
                    tw.setCapability(4115, false);
                    tw.setCapability(4404, true);
                }
                
                // feeder loaded; a scan from the glass with the feeder turned off needs none
                TwainCapability cap = tw.getCapability(4099);
                // With feeder off in the config, the result is true whatever the capability says.
                // When config is null or feeder is on, the capability value decides.
                feederLoaded = (config != null && !config.isFeeder()) || cap.booleanValue();
                logger.info("FEEDER Loaded -> " + feederLoaded);
                if (!feederLoaded) {
                    // Cancelling still ends in a finished state, where the false flag turns into
                    // the no-paper error.
                    scanner.setCancel(true);
                }
            } catch (ScannerIOException e1) {
                e1.printStackTrace();
                // a failed negotiation stops the scan, and its end is reported as an error
                feederLoaded = false;
                scanner.setCancel(true);
            }
        } else if (type.equals(ScannerIOMetadata.STATECHANGE)) {
            logger.info("new state = " + metadata.getStateStr());
            // Uses the flag from the most recent negotiation.
            if (metadata.isFinished()) {
                if (feederLoaded) {
                    guiListener.scanComplete();
                } else {
                    guiListener.setError("Tarayıcıda Kağıt Bulunmamaktadır");
                }
            }
        } else if (type.equals(ScannerIOMetadata.EXCEPTION)) {
            // Library exceptions are logged and shown as a generic scan error.
            metadata.getException().printStackTrace();
            logger.error("HATA!!!", metadata.getException());
            guiListener.setError("Tarama Sırasında Hata Oluştu");
        }
    }
}
