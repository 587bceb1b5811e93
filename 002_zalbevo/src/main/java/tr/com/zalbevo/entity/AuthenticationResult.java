/*
 * Answer to an authentication request: outcome, message and the signature produced.
 */
package tr.com.zalbevo.entity;

public class AuthenticationResult {
    public Boolean AuthSuccess;
    public String Message;
    public String SignedData;
}
