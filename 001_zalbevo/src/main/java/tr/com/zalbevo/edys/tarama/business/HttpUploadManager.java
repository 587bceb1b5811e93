/*
 * Posts a base64 PDF string as the UTF-8 body of one HTTP request and reports the server's reply
 * text to the listener. The setters must run before sendRequest: serverURL feeds the URL
 * constructor, the session id becomes a JSESSIONID cookie only when set, and with no listener the
 * reply is read but not reported.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Sends the base64 PDF to the document server within the web session that sessionID names, and passes the server's
 * answer to the GuiListener when one is set.
 */
public class HttpUploadManager {

    private String serverURL;
    private String sessionID;
    private GuiListener guiListener;

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setGuiListener(GuiListener guiListener) {
        this.guiListener = guiListener;
    }

    /** Throws when the server can't be reached or refuses the PDF. */
    public void sendRequest(String encodedPdf) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        if (sessionID != null) {
            connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encodedPdf.getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        // Integer division keeps only the hundreds digit, so 200 to 299 pass while 302 / 100 = 3
        // or 404 / 100 = 4 throw before any reply is read.
        if (status / 100 != 2) {
            throw new IOException("Server refused the upload: HTTP " + status);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        if (guiListener != null) {
            guiListener.onResponseEvent(answer.toString("UTF-8"), "Tarama", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
