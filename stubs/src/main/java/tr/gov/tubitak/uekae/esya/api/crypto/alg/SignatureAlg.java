/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.crypto.alg;

public enum SignatureAlg {

    RSA_SHA256("SHA256withRSA");

    private final String name;

    SignatureAlg(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
