/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.common.crypto;

/** Signs data with a key that stays on its card. */
public interface BaseSigner {

    /** The JCA name of the signature algorithm, such as SHA256withRSA. */
    String getAlgorithm();

    byte[] sign(byte[] data) throws Exception;
}
