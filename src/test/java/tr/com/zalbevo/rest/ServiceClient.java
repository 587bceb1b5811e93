/*
 * Starts the service once per JVM on a free port, reading cards from stubs/cards, and builds a TLS
 * context that trusts the service's own keystore. Each call first goes through url(), so the
 * server and the context exist before use; get returns the body text, and post parses it as JSON.
 */
package tr.com.zalbevo.rest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import stubs.DocumentServer;

/** The service started as Main starts it, once for all tests, with the stand-in cards; calls it over HTTPS. */
public class ServiceClient {

    /**
     * Shared by every test class in the JVM, and set once under the lock in url().
     */
    private static HttpServer server;
    private static SSLContext ssl;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static synchronized String url() throws Exception {
        if (server == null) {
            // Set before start, so the service sees the card folder.
            System.setProperty("cards.dir", "stubs/cards");
            server = Main.start(0);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            try (InputStream in = Main.class.getResourceAsStream(Main.KEYSTORE)) {
                trusted.load(in, Main.KEYSTORE_PASSWORD);
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            ssl = SSLContext.getInstance("TLS");
            // No key managers: the client presents no certificate of its own.
            ssl.init(null, trust.getTrustManagers(), null);
        }
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public static String get() throws Exception {
        return read(open());
    }

    public static JsonNode post(String json) throws Exception {
        HttpsURLConnection connection = open();
        // setDoOutput(true) turns the default GET into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return MAPPER.readTree(read(connection));
    }

    public static JsonNode post(Object request) throws Exception {
        // Jackson writes the Request's public fields as JSON keys, e.g. Method and CertSerialNr.
        return post(MAPPER.writeValueAsString(request));
    }

    private static HttpsURLConnection open() throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url()).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        return connection;
    }

    private static String read(HttpsURLConnection connection) throws Exception {
        // getInputStream throws IOException on an error status, so such answers fail the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(DocumentServer.read(in), StandardCharsets.UTF_8);
        }
    }
}
