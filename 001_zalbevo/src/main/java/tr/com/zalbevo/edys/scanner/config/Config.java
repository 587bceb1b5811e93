/*
 * Carries the scan settings parsed from a Properties object into typed fields; only classes in
 * this package can build one, as ConfigurationManager.init does, and the getters hand back the
 * parsed values unchanged.
 */
package tr.com.zalbevo.edys.scanner.config;

import java.util.Properties;

/** The scan settings of DirectScanApplet, read from scanner.properties. */
public class Config {

    private boolean duplexEnabled;
    private int mode;
    private int resolution;
    private int functionalUnit;
    private int brightness;
    private int contrast;
    private int scannerModel;

    /**
     * Every numeric key must be present and hold a decimal integer, since Integer.parseInt throws
     * NumberFormatException on null or other text; duplexEnabled instead reads as false when
     * absent or not "true" in any letter case.
     */
    Config(Properties properties) {
        duplexEnabled = Boolean.parseBoolean(properties.getProperty("duplexEnabled"));
        mode = Integer.parseInt(properties.getProperty("mode"));
        resolution = Integer.parseInt(properties.getProperty("resolution"));
        functionalUnit = Integer.parseInt(properties.getProperty("functionalUnit"));
        brightness = Integer.parseInt(properties.getProperty("brightness"));
        contrast = Integer.parseInt(properties.getProperty("contrast"));
        scannerModel = Integer.parseInt(properties.getProperty("scannerModel"));
    }

    public boolean isDuplexEnabled() {
        return duplexEnabled;
    }

    public int getMode() {
        return mode;
    }

    public int getResolution() {
        return resolution;
    }

    public int getFunctionalUnit() {
        return functionalUnit;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getScannerModel() {
        return scannerModel;
    }
}
