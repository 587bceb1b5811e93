/*
 * One card certificate as listed to clients: slot, subject fields and serial numbers.
 */
package tr.com.zalbevo.entity;

public class Certificate {
    public long slotId;
    public String CN;
    public String Country;
    public String CertSerialNumber;
    public String SerialNumber;
}
