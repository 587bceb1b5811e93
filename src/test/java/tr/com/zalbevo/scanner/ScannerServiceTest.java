/*
 * Tests the scanning service end to end by posting JSON requests. Each request names a Method and
 * a scanParam object. Each reply's RequestMethod echoes that method, or reads ERROR with a
 * Message. scanUntilComplete points the scanner.feeder property at a folder of page images, starts
 * a scan and polls SCN_DATA until some other answer comes back. The service keeps its image list
 * between calls, so the scanning tests send SCN_CLEAR first; that way the ids they ask for
 * (scn_img_1, scn_img_2) refer to the pages just scanned.
 */
package tr.com.zalbevo.scanner;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import stubs.DocumentServer;
import tr.com.zalbevo.rest.ServiceClient;

/** Scanning through the service over https://localhost, with the stand-in feeder and document server. */
public class ScannerServiceTest {

    /**
     * scanParam is pasted between braces without escaping, so it must be zero or more
     * comma-separated JSON members; an empty string gives "scanParam":{}.
     */
    static JsonNode scn(String method, String scanParam) throws Exception {
        return ServiceClient.post("{\"Method\":\"" + method + "\",\"scanParam\":{" + scanParam + "}}");
    }

    static JsonNode scanUntilComplete(String folder, boolean feeder) throws Exception {
        // The property selects the folder the scanner reads pages from, and it stays set for every
        // later call and test in the JVM.
        System.setProperty("scanner.feeder", folder);
        assertEquals("SCN_START", scn("SCN_START", "\"feeder\":" + feeder + ",\"resolution\":200,\"mode\":2").get("RequestMethod").asText());
        JsonNode data;
        // Each SCN_DATA reply carries one page whose id is scn_img_ followed by its counter. The
        // loop stops at the first reply with another method, such as SCN_COMPLETE or ERROR, and
        // returns that reply.
        while ((data = scn("SCN_DATA", "")).get("RequestMethod").asText().equals("SCN_DATA")) {
            assertEquals("scn_img_" + data.get("scanResult").get("counter").asInt(), data.get("scanResult").get("id").asText());
        }
        return data;
    }

    @Test
    public void scanKeepRotateUploadDeleteAndClear() throws Exception {
        scn("SCN_CLEAR", "");
        assertEquals("SCN_COMPLETE", scanUntilComplete("stubs/pages", true).get("RequestMethod").asText());

        // With the pages folder, the second image is 120 by 170; a clockwise turn swaps this to
        // 170 by 120, and a counter-clockwise turn brings the width back to 120.
        JsonNode image = scn("SCN_GET_IMAGE", "\"imageId\":\"scn_img_2\"").get("scanResult");
        assertEquals(120, image.get("imgWidth").asInt());
        assertEquals(170, image.get("imgHeight").asInt());
        JsonNode cw = scn("SCN_ROTATE_CW", "\"imageId\":\"scn_img_2\"");
        assertEquals("SCN_ROTATE_CW", cw.get("RequestMethod").asText());
        assertEquals(170, cw.get("scanResult").get("imgWidth").asInt());
        assertEquals(120, cw.get("scanResult").get("imgHeight").asInt());
        JsonNode ccw = scn("SCN_ROTATE_CCW", "\"imageId\":\"scn_img_2\"").get("scanResult");
        assertEquals(120, ccw.get("imgWidth").asInt());

        File folder = Files.createTempDirectory("uploads").toFile();
        // Port 0 lets the server take any free port, which is then read back to build the upload
        // URL.
        HttpServer server = DocumentServer.start(0, folder);
        try {
            String url = "\"serverUrl\":\"http://localhost:" + server.getAddress().getPort() + "/upload\"";
            assertEquals("SCN_UPLOAD", scn("SCN_UPLOAD", url + ",\"sessionId\":\"abc\",\"imageIdList\":[\"scn_img_1\",\"scn_img_2\"]")
                    .get("RequestMethod").asText());
            // Both images go into one PDF, saved as upload-1.pdf because the folder was empty.
            // getPage(1) is the second page, scn_img_2, back at width 120 after the two turns.
            try (PDDocument pdf = PDDocument.load(new File(folder, "upload-1.pdf"))) {
                assertEquals(2, pdf.getNumberOfPages());
                assertEquals(120, pdf.getPage(1).getMediaBox().getWidth(), 0.1);
            }
            // Without a sessionId the service fails to upload, answers ERROR with its transfer
            // message, and the folder still holds only the first PDF.
            JsonNode refused = scn("SCN_UPLOAD", url + ",\"imageIdList\":[\"scn_img_1\"]");
            assertEquals("ERROR", refused.get("RequestMethod").asText());
            assertEquals("Belgenete aktarma s\u0131ras\u0131nda hata olu\u015ftu", refused.get("Message").asText());
            assertEquals(1, folder.list().length);
        } finally {
            server.stop(0);
        }

        // counter reports the images still kept: deleting one of the two leaves 1, and clearing
        // leaves 0.
        assertEquals(1, scn("SCN_DELETE_IMG", "\"imageId\":\"scn_img_2\"").get("scanResult").get("counter").asInt());
        assertEquals(0, scn("SCN_CLEAR", "").get("scanResult").get("counter").asInt());
    }

    @Test
    public void scanFromTheGlassWithTheFeederOff() throws Exception {
        scn("SCN_CLEAR", "");
        // With the feeder off, the same folder still reaches SCN_COMPLETE.
        assertEquals("SCN_COMPLETE", scanUntilComplete("stubs/pages", false).get("RequestMethod").asText());
        scn("SCN_CLEAR", "");
    }

    @Test
    public void emptyFeederAnswersNoPaper() throws Exception {
        // The empty folder yields no page, so SCN_START still succeeds, but the first SCN_DATA
        // already answers ERROR with the no-paper message.
        JsonNode error = scanUntilComplete(Files.createTempDirectory("empty").toString(), true);
        assertEquals("ERROR", error.get("RequestMethod").asText());
        assertEquals("Taray\u0131c\u0131da Ka\u011f\u0131t Bulunmamaktad\u0131r", error.get("Message").asText());
    }
}
