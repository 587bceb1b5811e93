/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.twain;

import java.util.HashMap;
import java.util.Map;

import uk.co.mmscomputing.device.scanner.ScannerDevice;

/**
 * The source during one scan: capability 4099 (feeder loaded) answers from the feeder, and false while 4098 (feeder
 * enabled) is off and the page lies on the glass; the others are recorded.
 */
public class TwainSource implements ScannerDevice {

    private static final int FEEDER_ENABLED = 4098;
    private static final int FEEDER_LOADED = 4099;

    private final Map<Integer, Object> capabilities = new HashMap<Integer, Object>();
    private boolean showUserInterface;
    private boolean showProgressBar;
    private double resolution;

    public TwainSource(boolean feederLoaded) {
        capabilities.put(FEEDER_LOADED, feederLoaded);
    }

    public void setShowUserInterface(boolean show) {
        showUserInterface = show;
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public void setResolution(double dpi) {
        resolution = dpi;
    }

    public void setCapability(int capability, boolean value) {
        capabilities.put(capability, value);
    }

    public void setCapability(int capability, int value) {
        capabilities.put(capability, value);
    }

    public TwainCapability getCapability(int capability) {
        if (capability == FEEDER_LOADED && Boolean.FALSE.equals(capabilities.get(FEEDER_ENABLED))) {
            return new TwainCapability(false);
        }
        return new TwainCapability(capabilities.get(capability));
    }
}
