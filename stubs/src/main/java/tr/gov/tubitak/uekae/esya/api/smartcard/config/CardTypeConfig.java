/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.smartcard.config;

/** One card type named in the smart card configuration. */
public class CardTypeConfig {

    private final String name;

    public CardTypeConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
