/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

public class ECertificate {

    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    private final X509Certificate certificate;

    public ECertificate(byte[] encoded) throws CertificateException {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    public EName getSubject() {
        return new EName(certificate.getSubjectX500Principal().getEncoded());
    }

    public X509Certificate asX509Certificate() {
        return certificate;
    }

    /** True when the qcStatements extension declares QcCompliance. */
    public boolean isQualifiedCertificate() {
        byte[] extension = certificate.getExtensionValue(QC_STATEMENTS);
        if (extension == null) {
            return false;
        }
        for (Object statement : ASN1Sequence.getInstance(ASN1OctetString.getInstance(extension).getOctets())) {
            if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(QCStatement.getInstance(statement).getStatementId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getSubject().toString();
    }
}
