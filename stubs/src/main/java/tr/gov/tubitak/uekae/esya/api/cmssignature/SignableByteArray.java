/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.cmssignature;

/** Content to be signed. */
public class SignableByteArray {

    private final byte[] data;

    public SignableByteArray(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
