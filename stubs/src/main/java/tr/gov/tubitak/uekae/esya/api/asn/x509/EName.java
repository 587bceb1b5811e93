/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/** A certificate's subject name. */
public class EName {

    private final X500Name name;

    EName(byte[] encoded) {
        name = X500Name.getInstance(encoded);
    }

    public String getCommonNameAttribute() {
        return attribute(BCStyle.CN);
    }

    public String getCountryNameAttribute() {
        return attribute(BCStyle.C);
    }

    public String getSerialNumberAttribute() {
        return attribute(BCStyle.SERIALNUMBER);
    }

    private String attribute(ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
