/*
 * Exercises the signing service over HTTPS with the cards under stubs/cards: certificate listing,
 * the GET page and version, SIGN with paraph and counter-signatures, AUTHENTICATE, KEPSIGN and
 * error answers. readCards runs first and stores the two certificate serials that the other tests
 * send with each request. verify decodes a CMS signature, checks its embedded content, and walks
 * the first signer down its counter-signatures.
 */
package tr.com.zalbevo.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import tr.com.zalbevo.entity.Request;

/** The signing service over https://localhost with the stand-in cards. */
public class SingServiceTest {

    static String ali;   // AKIS-1, PIN 123456
    static String ayse;  // TKART-0, PIN 654321

    @BeforeClass
    public static void readCards() throws Exception {
        // Raw JSON, so the Method key is sent exactly as written.
        JsonNode response = ServiceClient.post("{\"Method\":\"GET_CERTIFICATES\"}");
        assertEquals("GET_CERTIFICATES", response.get("RequestMethod").asText());
        JsonNode certs = response.get("certList");
        assertEquals("only the qualified certificates", 2, certs.size());
        for (JsonNode cert : certs) {
            assertEquals("TR", cert.get("Country").asText());
            // Cards are told apart by common name; any other certificate must belong to Ayse
            // Yilmaz.
            if (cert.get("CN").asText().equals("Ali Veli")) {
                ali = cert.get("CertSerialNumber").asText();
                assertEquals("11111111110", cert.get("SerialNumber").asText());
                assertEquals(1, cert.get("slotId").asLong());
            } else {
                assertEquals("Ayse Yilmaz", cert.get("CN").asText());
                ayse = cert.get("CertSerialNumber").asText();
                assertEquals(0, cert.get("slotId").asLong());
            }
        }
    }

    static Request request(String method, String serial, String pin, String content) {
        Request request = new Request();
        request.Method = method;
        request.CertSerialNr = serial;
        request.Pin = pin;
        request.Content = content;
        return request;
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Verifies every signer and counter signer; returns the common names down the first signer's chain. */
    static List<String> verify(String signature, String content) throws Exception {
        // The MIME decoder accepts signatures split over lines.
        CMSSignedData cms = new CMSSignedData(Base64.getMimeDecoder().decode(signature));
        // The signed content is embedded, and must match the expected text byte for byte.
        assertEquals(content, new String((byte[]) cms.getSignedContent().getContent(), StandardCharsets.UTF_8));
        List<String> chain = new ArrayList<String>();
        // Only the first signer is followed.
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        while (signer != null) {
            // The certificate is found, by the signer's id, among those carried in the CMS.
            X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
            // The greedy .* drops everything up to the last CN=, so "C=TR,CN=Ali Veli" gives "Ali
            // Veli".
            chain.add(cert.getSubject().toString().replaceAll(".*CN=", ""));
            // Steps into the first counter-signature of each signer, so the list runs from the
            // outer signer to the deepest counter signer.
            signer = signer.getCounterSignatures().size() == 0 ? null : signer.getCounterSignatures().getSigners().iterator().next();
        }
        return chain;
    }

    /**
     * The paraph and sign texts are base64-encoded here, while paraphed is inserted as given; a
     * null paraphed or sign leaves its element out.
     */
    static String contents(int key, String paraph, String paraphed, String sign) {
        return "<contents><content><contentkey value=\"" + key + "\"/><contenttopic value=\"Konu\"/>"
                + "<paraphcontent value=\"" + b64(paraph) + "\"/>"
                + (paraphed == null ? "" : "<parapheddata value=\"" + paraphed + "\"/>")
                + (sign == null ? "" : "<signcontent value=\"" + b64(sign) + "\"/>")
                + "</content></contents>";
    }

    @Test
    public void getListsQualifiedCardsAndVersion() throws Exception {
        // The GET page lists the qualified subjects and ends with the version line.
        String page = ServiceClient.get();
        assertTrue(page, page.contains("CN=Ali Veli") && page.contains("CN=Ayse Yilmaz"));
        assertFalse(page.contains("Test Kullanici"));
        assertTrue(page, page.endsWith("VERSION is : 1.0.0"));
        JsonNode version = ServiceClient.post("{\"Method\":\"VERSION\"}");
        assertEquals("1.0.0", version.get("Message").asText());
    }

    @Test
    public void signParaphsSignsAndCounterSignsTheDeepestSigner() throws Exception {
        // Step one: Ayse paraphs content 7 with nothing to sign, so SignedData comes back null.
        JsonNode first = ServiceClient.post(request("SIGN", ayse, "654321", b64(contents(7, "paraf", null, null))));
        assertEquals("SIGN", first.get("RequestMethod").asText());
        JsonNode result = first.get("SignedDataResult").get(0);
        assertEquals("7", result.get("EvrakId").asText());
        assertTrue(result.get("SignedData").isNull());
        String paraphed = result.get("ParaphedData").asText();
        assertEquals(Arrays.asList("Ayse Yilmaz"), verify(paraphed, "paraf"));

        // Step two: Ali receives Ayse's paraph with whitespace removed, counter-signs it, and
        // signs "imza".
        JsonNode second = ServiceClient.post(request("SIGN", ali, "123456",
                b64(contents(7, "paraf", paraphed.replaceAll("\\s", ""), "imza")))).get("SignedDataResult").get(0);
        String counterSigned = second.get("ParaphedData").asText();
        assertEquals(Arrays.asList("Ayse Yilmaz", "Ali Veli"), verify(counterSigned, "paraf"));
        assertEquals(Arrays.asList("Ali Veli"), verify(second.get("SignedData").asText(), "imza"));

        // Step three: Ayse's counter-signature lands under Ali's, the deepest signer, giving three
        // names.
        JsonNode third = ServiceClient.post(request("SIGN", ayse, "654321",
                b64(contents(7, "paraf", counterSigned.replaceAll("\\s", ""), null)))).get("SignedDataResult").get(0);
        assertEquals(Arrays.asList("Ayse Yilmaz", "Ali Veli", "Ayse Yilmaz"), verify(third.get("ParaphedData").asText(), "paraf"));
    }

    @Test
    public void authenticateSignsTheAuthDataOrAsksForANewVersion() throws Exception {
        Request request = request("AUTHENTICATE", ali, "123456", null);
        // The text in AuthSignData is what gets signed.
        request.AuthSignData = "giris-123";
        JsonNode auth = ServiceClient.post(request).get("AuthResult");
        assertTrue(auth.get("AuthSuccess").asBoolean());
        assertEquals(Arrays.asList("Ali Veli"), verify(auth.get("SignedData").asText(), "giris-123"));

        // Without AuthSignData, the answer is a failed AuthResult with a version-mismatch message,
        // still under AUTHENTICATE rather than ERROR.
        request.AuthSignData = null;
        JsonNode old = ServiceClient.post(request);
        assertEquals("AUTHENTICATE", old.get("RequestMethod").asText());
        assertFalse(old.get("AuthResult").get("AuthSuccess").asBoolean());
        assertEquals("Versiyon Uyumsuzlugu !", old.get("AuthResult").get("Message").asText());
    }

    @Test
    public void kepSignSignsEachIdentifiedContent() throws Exception {
        // KEPSIGN content is id:base64 pairs joined by |; the result maps each id, as a JSON key,
        // to its signature.
        JsonNode response = ServiceClient.post(request("KEPSIGN", ayse, "654321", "11:" + b64("bir") + "|12:" + b64("iki")));
        assertEquals("KEPSIGN", response.get("RequestMethod").asText());
        JsonNode map = response.get("SignedDataResult").get(0).get("kepSignContent");
        assertEquals(2, map.size());
        assertEquals(Arrays.asList("Ayse Yilmaz"), verify(map.get("11").asText(), "bir"));
        assertEquals(Arrays.asList("Ayse Yilmaz"), verify(map.get("12").asText(), "iki"));
    }

    @Test
    public void aFailedSigningLogsTheCardOut() throws Exception {
        // A non-numeric id fails the request, yet the next call with the same card and PIN
        // succeeds.
        assertEquals("ERROR", ServiceClient.post(request("KEPSIGN", ayse, "654321", "x:" + b64("bir"))).get("RequestMethod").asText());
        assertEquals("KEPSIGN", ServiceClient.post(request("KEPSIGN", ayse, "654321", "1:" + b64("bir"))).get("RequestMethod").asText());
        // Paraphed data that is not a CMS signature fails SIGN; the KEPSIGN that follows shows the
        // card is usable again.
        assertEquals("ERROR", ServiceClient.post(request("SIGN", ayse, "654321", b64(contents(1, "x", b64("bozuk"), null))))
                .get("RequestMethod").asText());
        assertEquals("KEPSIGN", ServiceClient.post(request("KEPSIGN", ayse, "654321", "1:" + b64("bir"))).get("RequestMethod").asText());
    }

    @Test
    public void errorsAnswerWithTheirMessages() throws Exception {
        assertError("Unknown Method", ServiceClient.post("{\"Method\":\"NOPE\"}"));
        // The wrong-PIN message, written with Unicode escapes.
        String wrongPin = "Hatal\u0131 \u015eifre Girildi.";
        assertError(wrongPin, ServiceClient.post(request("SIGN", ali, "000000", b64(contents(1, "x", null, null)))));
        assertError(wrongPin, ServiceClient.post(request("KEPSIGN", ali, "000000", "1:" + b64("x"))));
        Request auth = request("AUTHENTICATE", ali, "000000", null);
        auth.AuthSignData = "x";
        assertError(wrongPin, ServiceClient.post(auth));
        // Serial 42 matches no card.
        assertError("Signature Card Not Found.", ServiceClient.post(request("SIGN", "42", "123456", b64(contents(1, "x", null, null)))));
        assertError("Signature Card Not Found.", ServiceClient.post(request("KEPSIGN", "42", "123456", "1:" + b64("x"))));
    }

    static void assertError(String message, JsonNode response) {
        // Failures answer with RequestMethod ERROR and the reason in Message.
        assertEquals("ERROR", response.get("RequestMethod").asText());
        assertEquals(message, response.get("Message").asText());
    }
}
