/*
 * Exposes a JAX-RS root resource for smart-card signing and scanning. GET returns a plain-text
 * status page listing the detected card certificates and the bundled VERSION resource. POST parses
 * a JSON Request and dispatches on its Method string. The certificate, authenticate, sign and
 * KEP-sign paths find the card certificate by serial number through the EsyaUtil singleton, open a
 * session and log in with the PIN, create RSA-SHA256 BES CMS signatures, then log out and close
 * the session in a finally block. Scanner methods go to the ScannerManager singleton. Most
 * failures come back inside the Response as RequestMethod ERROR with a message, not as HTTP
 * errors.
 */
package tr.com.zalbevo.rest;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.zalbevo.entity.AuthenticationResult;
import tr.com.zalbevo.entity.Certificate;
import tr.com.zalbevo.entity.DocumentContent;
import tr.com.zalbevo.entity.EsyaCertificateWrapper;
import tr.com.zalbevo.entity.Request;
import tr.com.zalbevo.entity.Response;
import tr.com.zalbevo.entity.SignResult;
import tr.com.zalbevo.scanner.ScannerManager;
import tr.com.zalbevo.utils.EsyaUtil;
import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.Signer;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.common.util.Base64;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.SmartCardException;

@Path("/")
public class SingService {

    final static Logger logger = LoggerFactory.getLogger(SingService.class);
    /**
     * A single mapper per resource instance, reconfigured on every POST before it reads the body.
     */
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds a plain-text status page from the detected certificates and the VERSION resource.
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN + "; charset=UTF-8")
    public String defaultGet(String requestBody) throws UnsupportedEncodingException {

        // Getting certificates
        List<EsyaCertificateWrapper> esyaCertificateWrappers = new ArrayList<>();
        // A failure to enumerate certificates is swallowed, and the page then simply lists no
        // certificates.
        try {
            esyaCertificateWrappers = EsyaUtil.getInstance().getCertificates();
        } catch (Exception e) {
            // Error occurred during getting certs
            esyaCertificateWrappers = new ArrayList<>();
        }

        String certsCN = "Recognized Users Sticks : \n";

        for (EsyaCertificateWrapper c : esyaCertificateWrappers) {
            // Appends each certificate's string form, one per line.
            certsCN += c.getCertificate() + "\n";
        }


        // VERSION
        Scanner s = new Scanner(getClass().getResourceAsStream("/VERSION")).useDelimiter("\\A");


        // Return String
        String resp =  certsCN + "\nSign Servis is Working ..." + "\n\nVERSION is : " + s.next();
        s.close();


        // Return UTF-8 Raw String
        return new String(resp.getBytes("UTF-8"), "UTF-8");

    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response defaultPost(String requestBody) {
        // Lets JSON keys such as method or certserialnr bind to the capitalized public fields of
        // Request.
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        Response response = new Response();

        try {
            Request request = mapper.readValue(requestBody, Request.class);
            // This is a case-sensitive substring match, so any Method containing GET_CERTIFICATES
            // lands here. Most other branches need an exact name, ignoring case.
            if (request.Method.indexOf("GET_CERTIFICATES") > -1) {
                return getCertificates();
            } else if (request.Method.equalsIgnoreCase("SIGN")) {
                return sign(request);
            }else if (request.Method.indexOf("AUTHENTICATE") > -1) {
                return authenticate(request);
            } else if (request.Method.equalsIgnoreCase("KEPSIGN")) {
                // Unlike the other branches, this one assigns instead of returning, so the KEPSIGN
                // reply reaches the shared return at the end.
                response = kepSign(request);
            } else if (request.Method.equalsIgnoreCase("VERSION")) {
                // Failures are only logged. If the resource cannot be opened, the reply goes out
                // with RequestMethod and Message both null instead of ERROR.
                try {
                    Scanner s = new Scanner(getClass().getResourceAsStream("/VERSION")).useDelimiter("\\A");
                    response.RequestMethod = "VERSION";
                    response.Message = s.next();
                    s.close();
                } catch (Exception e) {
                	logger.error(e.getMessage());
                }
            } else if (request.Method.equalsIgnoreCase("SCN_START")) {
                // Each scanner operation is delegated to the ScannerManager singleton, which
                // builds its own Response.
                return ScannerManager.getInstance().startScan(request);
            } else if (request.Method.equalsIgnoreCase("SCN_DATA")) {
                return ScannerManager.getInstance().getScannedImage();
            } else if (request.Method.equalsIgnoreCase("SCN_GET_IMAGE")) {
                return ScannerManager.getInstance().getImage(request);
            } else if (request.Method.equalsIgnoreCase("SCN_DELETE_IMG")) {
                return ScannerManager.getInstance().deleteImage(request);
            } else if (request.Method.equalsIgnoreCase("SCN_CLEAR")) {
                return ScannerManager.getInstance().clearAllImages(request);
            } else if (request.Method.equalsIgnoreCase("SCN_UPLOAD")) {
                return ScannerManager.getInstance().uploadImages(request);
            } else if (request.Method.equalsIgnoreCase("SCN_ROTATE_CW")) {
                return ScannerManager.getInstance().rotateCw(request);
            } else if (request.Method.equalsIgnoreCase("SCN_ROTATE_CCW")) {
                return ScannerManager.getInstance().rotateCcw(request);
            } else {
                // Unrecognised names, e.g. sign2, reach the generic catch and come back as ERROR
                // with message Unknown Method.
                throw new Exception("Unknown Method");
            }            
        } catch (LoginException le){
        	//Hatalı Şifre
        	response.RequestMethod = "ERROR";
        	// LoginException is caught ahead of Exception, so a wrong PIN raised by
        	// openSmartCardSession inside sign gets this fixed message instead of the library
        	// text.
        	response.Message = "Hatalı Şifre Girildi.";
        } catch (Exception e) {
            // Any other failure ends up here as ERROR with the exception's message, which may be
            // null. This covers JSON parse errors, a null Method (NullPointerException) and
            // exceptions from getCertificates or sign.
            response.RequestMethod = "ERROR";
            response.Message = e.getMessage();
        }
        return response;
    }
   
    /**
     * Re-enumerates the card certificates and maps each one to a Certificate DTO. The DTO holds
     * the slot id, subject CN, country, the subject serial-number attribute, and the certificate's
     * own serial number as a string. That string has the same form that authenticate, sign and
     * kepSign compare CertSerialNr against. Enumeration errors propagate to defaultPost.
     */
    public Response getCertificates() throws Exception {
        List<EsyaCertificateWrapper> certificates = EsyaUtil.getInstance().getCertificates();
        List<Certificate> certs = new ArrayList<>();
        for (EsyaCertificateWrapper es : certificates) {
            Certificate uc = new Certificate();
            uc.slotId = es.getSlotId();
            uc.CN = es.getCertificate().getSubject().getCommonNameAttribute();
            uc.Country = es.getCertificate().getSubject().getCountryNameAttribute();
            uc.CertSerialNumber = es.getCertificate().getSerialNumber() + "";
            uc.SerialNumber = es.getCertificate().getSubject().getSerialNumberAttribute();
            certs.add(uc);
        }

        Response response = new Response();
        response.certList = certs;
        response.RequestMethod = "GET_CERTIFICATES";
        return response;
    }

    /**
     * Authenticate User via Signing Auth Data
     *
     * @param request
     * @return
     * @throws Exception
     */
    private Response authenticate(Request request) throws Exception {
        String certSerialNr = request.CertSerialNr;
        String pin = request.Pin;
        String authSignData = request.AuthSignData;
        AuthenticationResult ar = new AuthenticationResult();
        // Starts as failure and turns TRUE only after a successful signature, so every early exit
        // and an unmatched serial report AuthSuccess FALSE.
        ar.AuthSuccess = Boolean.FALSE;
        Response resp = new Response();
        resp.RequestMethod = "AUTHENTICATE";
        resp.AuthResult = ar;

        // Missing auth data means the client is of an incompatible version
        if(null == authSignData || authSignData.length() < 1){
            ar.AuthSuccess = Boolean.FALSE;
            ar.Message = "Versiyon Uyumsuzlugu !";
            return resp;
        }else if (null == certSerialNr || certSerialNr.isEmpty() || null == pin || pin.isEmpty()) {
            // A missing serial or PIN returns AuthSuccess FALSE with no message at all.
            return resp;
        }else{

            // Enumerates through getCertificates here, whereas sign and kepSign scan the
            // certWrappers field directly.
            List<EsyaCertificateWrapper> certs = EsyaUtil.getInstance().getCertificates();
            for (EsyaCertificateWrapper c : certs) {
                // The string comparison ignores case, and the first match wins. The loop breaks
                // after handling that match, whether or not signing succeeded. No match leaves
                // AuthSuccess FALSE without a message.
                if (c.getCertificate().getSerialNumber().toString().equalsIgnoreCase(certSerialNr)) {
                	  try{                    	
                          openSmartCardSession(c.getSmartCard(), c, pin);
                          byte[] signedData;
                          // openSmartCardSession closes the session itself when login fails, so
                          // this finally only runs after a successful login. It logs out and
                          // closes even when signing throws.
                          try {
                              signedData = signAuthData(authSignData, c.getCertificate(), c.getSmartCard());
                          } finally {
                              closeSmartCardSession(c.getSmartCard());
                          }
                          resp.AuthResult.AuthSuccess = Boolean.TRUE;
                          // The CMS bytes from signAuthData are Base64-encoded for the client.
                          resp.AuthResult.SignedData = Base64.encode(signedData);
                      	}catch (LoginException le){
                    		//Hatalı Şifre
                    		resp.RequestMethod = "ERROR";
                			// A wrong PIN marks the response ERROR while AuthSuccess stays FALSE.
                			// The text goes in resp.Message, not AuthResult.Message.
                			resp.Message = "Hatalı Şifre Girildi.";
                    	}catch(Exception e){
                          // Other failures are logged and leave AuthSuccess FALSE, with
                          // RequestMethod still AUTHENTICATE.
                          ar.AuthSuccess = Boolean.FALSE;
                          logger.error("AuthResult ", e);                            
                      	}
                    break;
                }
            }
        }

        return resp;
    }

    private Response sign(Request request) throws Exception {

        Response resp = new Response();
        List<SignResult> results = new ArrayList<>();
        String certSerialNr = request.CertSerialNr;
        String pin = request.Pin;
        String encodedContent = request.Content;
        // Content is Base64 of a text payload that parseDocContents splits into DocumentContent
        // items. new String decodes the bytes with the platform default charset.
        String decodedContent = new String(Base64.decode(encodedContent));


        List<DocumentContent> contentList = EsyaUtil.getInstance().parseDocContents(decodedContent);

        EsyaCertificateWrapper selectedSignatureCert = null;
        // Reads the certWrappers field without calling getCertificates first.
        for (EsyaCertificateWrapper c : EsyaUtil.getInstance().certWrappers) {
            if (c.getCertificate().getSerialNumber().toString().equalsIgnoreCase(certSerialNr)) {
                selectedSignatureCert = c;
                break;
            }
        }

        if (selectedSignatureCert == null) {
            resp.RequestMethod = "ERROR";
            resp.Message = "Signature Card Not Found.";
            // getCertificates is called with its result ignored before the ERROR reply. If it
            // throws, the exception propagates and defaultPost reports that message instead.
            EsyaUtil.getInstance().getCertificates();
            return resp;
        }
        // The session is opened once for the whole batch, outside the try. A wrong PIN throws
        // LoginException out of this method, and defaultPost turns it into the fixed wrong-PIN
        // reply.
        openSmartCardSession(selectedSignatureCert.getSmartCard(), selectedSignatureCert, pin);

        try {
            // All documents are signed in one logged-in session. If any document fails, the
            // finally still logs out, and the whole request fails with no partial results.
            for (DocumentContent doc : contentList) {
                DocumentContent dc = sign(doc, selectedSignatureCert.getCertificate(), selectedSignatureCert.getSmartCard());
                SignResult sr = new SignResult();
                // EvrakId echoes the content key. ParaphedData is set for every document.
                // SignedData is set only when the document holds signed data, either newly made or
                // passed in earlier.
                sr.EvrakId = dc.getContentKey() + "";
                sr.ParaphedData = Base64.encode(dc.getParaphedData(), 0, dc.getParaphedData().length, true);
                if (dc.getSignedData() != null) sr.SignedData = Base64.encode(dc.getSignedData(), 0, dc.getSignedData().length, true);
                results.add(sr);
            }
        } finally {
            closeSmartCardSession(selectedSignatureCert.getSmartCard());
        }

        resp.RequestMethod = "SIGN";
        resp.SignedDataResult = results;

        return resp;
    }

    /**
     * Always signs the paraph content, then signs the sign content only when it is non-empty. Each
     * step passes the document's existing signature, so an earlier CMS receives a counter
     * signature instead of a new one.
     */
    public DocumentContent sign(DocumentContent docContent, ECertificate certificate, BaseSmartCard smartCard) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The same params map is reused for both signing calls of this document.
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
        // One signer, bound to the card key with RSA-SHA256, serves both signatures.
        BaseSigner signer = smartCard.getSigner(certificate.asX509Certificate(), SignatureAlg.RSA_SHA256.getName());
        // If getParaphedData already holds a CMS, the new signature is added as a counter
        // signature on it.
        byte[] paraphedDataResult = sign(signer, certificate, params, null, docContent.getParaphContent(), docContent.getParaphedData());
        docContent.setParaphedData(paraphedDataResult);
        if (docContent.getSignContent() != null && docContent.getSignContent().length > 0) {
            byte[] signedDataResult = sign(signer, certificate, params, null, docContent.getSignContent(), docContent.getSignedData());
            docContent.setSignedData(signedDataResult);
        }
        return docContent;
    }

    /**
     * Signs the auth data string with the given card certificate.
     */
    public byte[] signAuthData(String authSignData, ECertificate certificate, BaseSmartCard smartCard) throws Exception {
        // getBytes uses the platform default charset, so for non-ASCII auth data the signed bytes
        // depend on the host encoding.
        byte[] authSignDataBytes = authSignData.getBytes();
        HashMap<String, Object> params = new HashMap<>();
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
        BaseSigner signer = smartCard.getSigner(certificate.asX509Certificate(), SignatureAlg.RSA_SHA256.getName());
        // Passing null as the existing signature forces a fresh BES signature over the bytes.
        return sign(signer, certificate, params, null, authSignDataBytes, null);
    }
    /**
     * Creates a new BES signature over content, or, when signedData is given,
     * adds a counter signature to the deepest first counter signer.
     */
    private byte[] sign(BaseSigner signer, ECertificate cert, HashMap<String, Object> params,
                        List<IAttribute> optionalAttributes, byte[] content, byte[] signedData) throws Exception {

        BaseSignedData baseSignedData = null;
        // Null or empty signedData starts a new SignedData over the content, with one BES signer.
        if (signedData == null || signedData.length == 0) {
            baseSignedData = new BaseSignedData();
            baseSignedData.addContent(new SignableByteArray(content), true);
            baseSignedData.addSigner(ESignatureType.TYPE_BES, cert, signer, optionalAttributes, params);

        } else {
            // On this path the new signature counter-signs an existing signer, so it covers that
            // signer's signature and not the content argument.
            baseSignedData = new BaseSignedData(signedData);
            List<Signer> signerList = baseSignedData.getSignerList();

            // Only the first top-level signer is considered. If it has no counter signers, the new
            // signature is attached directly to it.
            if(signerList.get(0).getCounterSigners().isEmpty()){

                final Signer lastSigner = signerList.get(0);
                lastSigner.addCounterSigner(ESignatureType.TYPE_BES, cert, signer, optionalAttributes, params);

            }else{

                // Otherwise the code follows first counter signers down to the deepest one. For
                // example, S0 -> C1 -> C2 yields C2, so repeated calls build one linear chain.
                Signer lastSigner = signerList.get(0).getCounterSigners().get(0);
                while (lastSigner.getCounterSigners().size() > 0) {
                    lastSigner = lastSigner.getCounterSigners().get(0);
                }
                lastSigner.addCounterSigner(ESignatureType.TYPE_BES, cert, signer, optionalAttributes, params);
            }
        }
        // Returns the encoded CMS bytes, which callers Base64-encode or store back in the
        // document.
        return baseSignedData.getEncoded();
    }

    private Response kepSign(Request request) {
        Response resp = new Response();
        String certSerialNr = request.CertSerialNr;
        String pin = request.Pin;
        String content = request.Content;
        // Content is a pipe-separated list of entries. A null Content throws NullPointerException
        // here, outside the try, and defaultPost reports it as ERROR.
        String[] contentArr = content.split("\\|");

        EsyaCertificateWrapper selectedSignatureCert = null;
        // The same lookup as in sign: the cached certWrappers field, matched case-insensitively on
        // the serial string.
        for (EsyaCertificateWrapper c : EsyaUtil.getInstance().certWrappers) {
            if (c.getCertificate().getSerialNumber().toString().equalsIgnoreCase(certSerialNr)) {
                selectedSignatureCert = c;
                break;
            }
        }
        if (selectedSignatureCert == null) {
            resp.RequestMethod = "ERROR";
            resp.Message = "Signature Card Not Found.";
            try {
                // Unlike sign, a failure here is only logged, so the reply stays Signature Card
                // Not Found.
                EsyaUtil.getInstance().getCertificates();
            } catch (Exception e) {
                logger.error("Certificates ", e);
            }
            return resp;
        }

        try {
            Map<Long, String> signResultMap = new HashMap<>();
            HashMap<String, Object> params = new HashMap<>();
            params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
            // The signer is obtained before the session opens and is reused for every entry.
            BaseSigner signer = selectedSignatureCert.getSmartCard().getSigner(selectedSignatureCert.getCertificate().asX509Certificate(),
                    SignatureAlg.RSA_SHA256.getName());
            // A failed login throws LoginException to the catch below, which gives the wrong-PIN
            // reply.
            openSmartCardSession(selectedSignatureCert.getSmartCard(), selectedSignatureCert, pin);

            try {
                // Each entry is "id:base64Content"
                for(String entry : contentArr){
                    String[] arr = entry.split(":");
                    // For example, 42:<base64> gives id 42. A missing colon makes arr[1] throw,
                    // and a non-numeric id throws NumberFormatException; both reach the generic
                    // catch.
                    long id = Long.parseLong(arr[0]);
                    byte[] decodedContent = Base64.decode(arr[1]);

                    final BaseSignedData baseSignedData = new BaseSignedData();
                    baseSignedData.addContent(new SignableByteArray(decodedContent), true);
                    baseSignedData.addSigner(ESignatureType.TYPE_BES, selectedSignatureCert.getCertificate(), signer, null, params);
                    // Each entry gets its own fresh BES signature, never a counter signature. A
                    // repeated id overwrites the earlier result in the map.
                    signResultMap.put(id, Base64.encode(baseSignedData.getEncoded()));
                }
            } finally {
                closeSmartCardSession(selectedSignatureCert.getSmartCard());
            }
            SignResult signResult = new SignResult();
            // All results are keyed by id inside a single SignResult, which is wrapped in a
            // one-element list.
            signResult.kepSignContent= signResultMap;
            List<SignResult> signResultList = new ArrayList<>();
            signResultList.add(signResult);
            resp.RequestMethod = "KEPSIGN";
            resp.SignedDataResult = signResultList;
            return resp;

        }catch (LoginException le){
        	//Hatalı Şifre
        	resp.RequestMethod = "ERROR";
  			resp.Message = "Hatalı Şifre Girildi.";
  			return resp;
        }catch (Exception e){logger.error("KepSign : ", e);}
			    
        // Any other failure, such as a malformed entry or a card error, ends here. It is reported
        // with the same text as a missing card, so the real cause appears only in the log.
        resp.RequestMethod = "ERROR";
        resp.Message = "Signature Card Not Found.";
        return resp;
    }

    /**
     * Opens a session on the certificate's slot and logs in with the PIN. On a failed login the
     * session is closed before rethrowing, so callers call this outside their try/finally and
     * close only after success.
     */
    private BaseSmartCard openSmartCardSession(BaseSmartCard smartCard, EsyaCertificateWrapper cert, String pin) throws SmartCardException, LoginException {
        smartCard.openSession(cert.getSlotId());
        try {
            smartCard.login(pin);
        } catch (SmartCardException | LoginException e) {
            smartCard.closeSession();
            throw e;
        }
        return smartCard;
    }

    private void closeSmartCardSession(BaseSmartCard smartCard) throws Exception {
        // Logs out before closing. If logout throws, closeSession is skipped.
        smartCard.logout();
        smartCard.closeSession();
    }

}
