/*
 * Mutable bean for one scan answer: either a base64 image with its id and pixel size, or a
 * counter; each setter stores its value unchanged, and unset fields stay null or 0.
 */
package tr.com.zalbevo.entity;

/** A scanned image, or the number of kept images, in a SCN_ response. */
public class ScanResult {

    private String imageBase64;
    private String id;
    /**
     * Number of kept images when the answer reports a count.
     */
    private int counter;
    private int imgWidth;
    private int imgHeight;

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
