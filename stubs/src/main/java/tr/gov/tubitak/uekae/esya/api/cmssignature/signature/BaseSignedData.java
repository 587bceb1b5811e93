/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.cmssignature.signature;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/** A CMS SignedData: new, or read from its encoding, with its signers and their counter signers. */
public class BaseSignedData {

    private CMSSignedData signedData;
    private byte[] content;
    private boolean attached;
    private final List<Signer> signers = new ArrayList<Signer>();
    private final Set<X509CertificateHolder> certificates = new LinkedHashSet<X509CertificateHolder>();

    public BaseSignedData() {
    }

    @SuppressWarnings("unchecked")
    public BaseSignedData(byte[] encoded) throws Exception {
        signedData = new CMSSignedData(encoded);
        certificates.addAll(signedData.getCertificates().getMatches(null));
        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            signers.add(new Signer(this, signer));
        }
    }

    public void addContent(SignableByteArray content, boolean attached) {
        this.content = content.getData();
        this.attached = attached;
    }

    /** Adds a BES signer over the content, with the signer's certificate. */
    public void addSigner(ESignatureType type, ECertificate certificate, BaseSigner signer,
                          List<IAttribute> optionalAttributes, Map<String, Object> params) throws Exception {
        // This stub ignores type, optionalAttributes and params. It always builds one plain signer
        // over the content and never validates the certificate. The signing library it imitates
        // instead honours the requested signature type and attributes, and the
        // P_VALIDATE_CERTIFICATE_BEFORE_SIGNING parameter. Existing signers are carried into the
        // new generator, so each call adds one signer rather than replacing them.
        CMSSignedDataGenerator generator = generator(certificate, signer);
        generator.addSigners(new SignerInformationStore(built()));
        signedData = generator.generate(new CMSProcessableByteArray(content), attached);
        signers.clear();
        for (SignerInformation info : signedData.getSignerInfos().getSigners()) {
            signers.add(new Signer(this, info));
        }
    }

    public List<Signer> getSignerList() {
        return signers;
    }

    public byte[] getEncoded() throws Exception {
        CMSSignedData result = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(built()));
        result = CMSSignedData.replaceCertificatesAndCRLs(result, new CollectionStore<X509CertificateHolder>(certificates),
                signedData.getAttributeCertificates(), signedData.getCRLs());
        return result.getEncoded();
    }

    private List<SignerInformation> built() {
        List<SignerInformation> result = new ArrayList<SignerInformation>();
        for (Signer signer : signers) {
            result.add(signer.build());
        }
        return result;
    }

    /** A generator whose one signer signs through the card's signer; the certificate joins the data. */
    CMSSignedDataGenerator generator(ECertificate certificate, final BaseSigner signer) throws Exception {
        X509CertificateHolder holder = new X509CertificateHolder(certificate.asX509Certificate().getEncoded());
        certificates.add(holder);
        final AlgorithmIdentifier algorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(signer.getAlgorithm());
        ContentSigner contentSigner = new ContentSigner() {
            private final ByteArrayOutputStream data = new ByteArrayOutputStream();

            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            public OutputStream getOutputStream() {
                return data;
            }

            public byte[] getSignature() {
                try {
                    return signer.sign(data.toByteArray());
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        };
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(contentSigner, holder));
        return generator;
    }
}
