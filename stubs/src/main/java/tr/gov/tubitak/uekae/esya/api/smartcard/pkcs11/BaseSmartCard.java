/* Stand-in for the signing library's smart card access (a device): a card of type T in slot N is the PKCS#12 file T-N.p12
 * in the folder that the system property cards.dir names; its certificates are readable without the PIN, and the PIN is
 * the file's password. */
package tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11;

import java.security.cert.X509Certificate;
import java.util.List;

import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/** A session with the card in one slot. */
public interface BaseSmartCard {

    void openSession(long slotId) throws SmartCardException;

    List<byte[]> getSignatureCertificates() throws SmartCardException;

    void login(String pin) throws SmartCardException, LoginException;

    void logout();

    void closeSession();

    /** The signer may be asked for before login; it signs once the card is logged in. */
    BaseSigner getSigner(X509Certificate certificate, String algorithm);
}
