/*
 * Read-only settings of a scan request: device choices, image ids and the upload target. The class
 * offers no setters, so its fields hold Java defaults (false, 0, null) unless filled by something
 * outside these methods.
 */
package tr.com.zalbevo.entity;

import java.util.List;

/** Scan settings and image choices of a SCN_ request. */
public class ScanParam {

    private boolean duplex;
    private boolean feeder;
    private boolean skipEmptyPages;
    private int mode;
    private int resolution;
    /**
     * One image id, or several of them in imageIdList.
     */
    private String imageId;
    private List<String> imageIdList;
    private String serverUrl;
    private String sessionId;

    public boolean isDuplex() {
        return duplex;
    }

    public boolean isFeeder() {
        return feeder;
    }

    public boolean isSkipEmptyPages() {
        return skipEmptyPages;
    }

    public int getMode() {
        return mode;
    }

    public int getResolution() {
        return resolution;
    }

    public String getImageId() {
        return imageId;
    }

    public List<String> getImageIdList() {
        return imageIdList;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }
}
