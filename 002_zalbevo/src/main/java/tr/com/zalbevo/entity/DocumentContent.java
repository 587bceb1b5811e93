/*
 * Holds one content of a signing request: the key and topic, the data to paraph and sign, and the
 * signatures so far. Only the two signature fields have setters, so signing results replace them
 * in place; the arrays are stored as passed, without copying.
 */
package tr.com.zalbevo.entity;

/**
 * One content of a signing request: what is paraphed and signed, and the signatures it already has.
 */
public class DocumentContent {

    private int contentKey;
    private String contentTopic;
    private byte[] paraphContent;
    /**
     * May already hold earlier signatures when it arrives; the setter swaps in the new result.
     */
    private byte[] paraphedData;
    private byte[] signContent;
    private byte[] signedData;

    public DocumentContent(int contentKey, String contentTopic, byte[] paraphContent, byte[] paraphedData,
                           byte[] signContent, byte[] signedData) {
        this.contentKey = contentKey;
        this.contentTopic = contentTopic;
        this.paraphContent = paraphContent;
        this.paraphedData = paraphedData;
        this.signContent = signContent;
        this.signedData = signedData;
    }

    public int getContentKey() {
        return contentKey;
    }

    public byte[] getParaphContent() {
        return paraphContent;
    }

    public byte[] getParaphedData() {
        return paraphedData;
    }

    public void setParaphedData(byte[] paraphedData) {
        this.paraphedData = paraphedData;
    }

    public byte[] getSignContent() {
        return signContent;
    }

    public byte[] getSignedData() {
        return signedData;
    }

    public void setSignedData(byte[] signedData) {
        this.signedData = signedData;
    }
}
