/*
 * Bundles a certificate with the smart card and slot it was read from, so a later step can reach
 * that card again; all three are set once in the constructor and only read afterwards.
 */
package tr.com.zalbevo.entity;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;

/**
 * A qualified certificate with the smart card and slot it was read from.
 */
public class EsyaCertificateWrapper {

    private ECertificate certificate;
    private BaseSmartCard smartCard;
    private long slotId;

    public EsyaCertificateWrapper(ECertificate certificate, BaseSmartCard smartCard, long slotId) {
        this.certificate = certificate;
        this.smartCard = smartCard;
        this.slotId = slotId;
    }

    public ECertificate getCertificate() {
        return certificate;
    }

    public BaseSmartCard getSmartCard() {
        return smartCard;
    }

    public long getSlotId() {
        return slotId;
    }
}
