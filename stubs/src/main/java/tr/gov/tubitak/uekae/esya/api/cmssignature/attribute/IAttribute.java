/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.cmssignature.attribute;

/** An optional signed attribute; the program passes none. */
public interface IAttribute {
}
