/*
 * Public-field holder for the POST body; Method picks the operation and the other fields feed it.
 */
package tr.com.zalbevo.entity;

public class Request {
    public String Method;
    public String CertSerialNr;
    public String Pin;
    public String Content;
    public String SignedContent;
    public String SignSettings;
    public Boolean kepImzasiMi;
    public String AuthSignData;
    public ScanParam scanParam;
}
