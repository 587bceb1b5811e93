/* Stand-in for the signing library's smart card access (a device): a card of type T in slot N is the PKCS#12 file T-N.p12
 * in the folder that the system property cards.dir names; its certificates are readable without the PIN, and the PIN is
 * the file's password. */
package tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11;

/** A wrong PIN. */
public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
