/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.common.util;

import java.io.InputStream;

/** The licence check: this stand-in has no licence to grant, so every licence is refused. */
public class LicenseUtil {

    public static void setLicenseXml(InputStream licence) throws Exception {
        throw new Exception("Licence refused: no licence is valid for this stand-in.");
    }
}
