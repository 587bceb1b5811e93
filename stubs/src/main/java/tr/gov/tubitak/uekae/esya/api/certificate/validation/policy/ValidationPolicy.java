/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.certificate.validation.policy;

/** Certificate validation policy: only held by the program, never filled. */
public class ValidationPolicy {
}
