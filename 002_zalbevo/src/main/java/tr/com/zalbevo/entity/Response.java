/*
 * JSON reply whose RequestMethod names the operation or ERROR, next to that operation's result
 * field.
 */
package tr.com.zalbevo.entity;

import java.util.List;

public class Response {
    public String RequestMethod;
    public String Message;
    public List<Certificate> certList;
    public List<SignResult> SignedDataResult;
    public AuthenticationResult AuthResult;
    public ScanResult scanResult;
}
