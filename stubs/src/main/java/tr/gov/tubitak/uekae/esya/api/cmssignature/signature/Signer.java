/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.SignerInformation;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/** One signer of a SignedData, with its counter signers. */
public class Signer {

    private final BaseSignedData signedData;
    private final SignerInformation info;
    private final List<Signer> counterSigners = new ArrayList<Signer>();

    Signer(BaseSignedData signedData, SignerInformation info) {
        this.signedData = signedData;
        this.info = info;
        for (SignerInformation counterSigner : info.getCounterSignatures().getSigners()) {
            counterSigners.add(new Signer(signedData, counterSigner));
        }
    }

    public List<Signer> getCounterSigners() {
        return counterSigners;
    }

    /** Adds a BES counter signature over this signer's signature. */
    public void addCounterSigner(ESignatureType type, ECertificate certificate, BaseSigner signer,
                                 List<IAttribute> optionalAttributes, Map<String, Object> params) throws Exception {
        // The type, optionalAttributes and params arguments are ignored in this stub: the counter
        // signature is only what the generator makes for this certificate and signer, with no
        // added attributes. The library's Signer applies the requested signature type and the
        // given optional attributes.
        for (SignerInformation counterSigner : signedData.generator(certificate, signer).generateCounterSigners(info).getSigners()) {
            counterSigners.add(new Signer(signedData, counterSigner));
        }
    }

    /** This signer with its counter signers, as they now stand, in its unsigned attributes. */
    SignerInformation build() {
        if (counterSigners.isEmpty()) {
            return info;
        }
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        if (info.getUnsignedAttributes() != null) {
            for (Attribute attribute : info.getUnsignedAttributes().toASN1Structure().getAttributes()) {
                if (!CMSAttributes.counterSignature.equals(attribute.getAttrType())) {
                    attributes.add(attribute);
                }
            }
        }
        ASN1EncodableVector signatures = new ASN1EncodableVector();
        for (Signer counterSigner : counterSigners) {
            signatures.add(counterSigner.build().toASN1Structure());
        }
        attributes.add(new Attribute(CMSAttributes.counterSignature, new DERSet(signatures)));
        return SignerInformation.replaceUnsignedAttributes(info, new AttributeTable(attributes));
    }
}
