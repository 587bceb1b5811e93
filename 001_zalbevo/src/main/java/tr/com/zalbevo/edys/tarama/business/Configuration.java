/*
 * Holds the scan settings that MsscTaramaMgr applies while negotiating with a TWAIN source. These
 * are resolution, the mode passed as the pixel type, feeder, duplex, blank-page skipping, and
 * whether the device's own dialog is shown. Until a setter runs, each flag is false and each
 * number is 0.
 */
package tr.com.zalbevo.edys.tarama.business;

public class Configuration {
    
    private boolean skipEmptyPages;
    private boolean duplex;
    private boolean feeder;
    private int resolution;
    private int mode;
    /**
     * Passed to setShowUserInterface during negotiation.
     */
    private boolean tarayiciConfig;
    
    

    public boolean isTarayiciConfig() {
        return tarayiciConfig;
    }

    public void setTarayiciConfig(boolean tarayiciConfig) {
        this.tarayiciConfig = tarayiciConfig;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isFeeder() {
        return feeder;
    }

    public void setFeeder(boolean feeder) {
        this.feeder = feeder;
    }

    public boolean isSkipEmptyPages() {
        return skipEmptyPages;
    }

    public void setSkipEmptyPages(boolean skipEmptyPages) {
        this.skipEmptyPages = skipEmptyPages;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

}
