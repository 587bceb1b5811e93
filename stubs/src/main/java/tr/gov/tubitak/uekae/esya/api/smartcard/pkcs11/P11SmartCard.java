/* Stand-in for the signing library's smart card access (a device): a card of type T in slot N is the PKCS#12 file T-N.p12
 * in the folder that the system property cards.dir names; its certificates are readable without the PIN, and the PIN is
 * the file's password. */
package tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

public class P11SmartCard implements BaseSmartCard {

    /** The cards logged in: as on a PKCS#11 token, a second login fails until logout or the session is closed. */
    private static final Set<File> LOGGED_IN = Collections.synchronizedSet(new HashSet<File>());

    private final CardType cardType;
    private File card;
    private KeyStore loggedIn;
    private char[] pin;

    public P11SmartCard(CardType cardType) {
        this.cardType = cardType;
    }

    public void openSession(long slotId) throws SmartCardException {
        File file = SmartCard.cardFile(cardType, slotId);
        if (!file.isFile()) {
            throw new SmartCardException("No card in slot " + slotId, null);
        }
        card = file;
    }

    public List<byte[]> getSignatureCertificates() throws SmartCardException {
        KeyStore store = load(null);
        List<byte[]> certificates = new ArrayList<byte[]>();
        try {
            for (String alias : Collections.list(store.aliases())) {
                certificates.add(store.getCertificate(alias).getEncoded());
            }
        } catch (Exception e) {
            throw new SmartCardException("Certificates can't be read", e);
        }
        return certificates;
    }

    public void login(String pin) throws SmartCardException, LoginException {
        if (LOGGED_IN.contains(card)) {
            throw new SmartCardException("The card is already logged in", null);
        }
        try {
            loggedIn = load(pin.toCharArray());
            this.pin = pin.toCharArray();
            LOGGED_IN.add(card);
        } catch (SmartCardException e) {
            // A wrong PIN shows up here only as the file failing to decrypt, and no tries are
            // counted, unlike a real card, which can block its PIN after repeated wrong ones.
            if (e.getCause() != null && e.getCause().getCause() instanceof UnrecoverableKeyException) {
                throw new LoginException("Wrong PIN");
            }
            throw e;
        }
    }

    public void logout() {
        LOGGED_IN.remove(card);
        loggedIn = null;
        pin = null;
    }

    public void closeSession() {
        logout();
        card = null;
    }

    public BaseSigner getSigner(final X509Certificate certificate, final String algorithm) {
        return new BaseSigner() {
            public String getAlgorithm() {
                return algorithm;
            }

            public byte[] sign(byte[] data) throws Exception {
                if (loggedIn == null) {
                    throw new SmartCardException("The card is not logged in", null);
                }
                String alias = loggedIn.getCertificateAlias(certificate);
                Signature signature = Signature.getInstance(algorithm);
                // Unlike a PKCS#11 card, which signs on the token without giving out its key, this
                // stub takes the private key from the file and signs with the JDK.
                signature.initSign((PrivateKey) loggedIn.getKey(alias, pin));
                signature.update(data);
                return signature.sign();
            }
        };
    }

    private KeyStore load(char[] password) throws SmartCardException {
        if (card == null) {
            throw new SmartCardException("No open session", null);
        }
        try (InputStream in = new FileInputStream(card)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            return store;
        } catch (Exception e) {
            throw new SmartCardException("The card can't be read", e);
        }
    }
}
