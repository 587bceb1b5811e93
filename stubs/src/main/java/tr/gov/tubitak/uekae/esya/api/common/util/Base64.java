/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.common.util;

import java.util.Arrays;

public class Base64 {

    /** Decodes base64, ignoring line breaks. */
    public static byte[] decode(String encoded) {
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Encodes length bytes from offset, broken into lines when lineBreaks is set. */
    public static String encode(byte[] data, int offset, int length, boolean lineBreaks) {
        byte[] part = Arrays.copyOfRange(data, offset, offset + length);
        return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(part);
    }
}
