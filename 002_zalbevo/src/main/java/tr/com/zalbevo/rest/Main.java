/*
 * Loads a PKCS12 key from the classpath, builds a TLS context from it, and serves SingService with
 * Jackson JSON on the JDK HTTP server. The server is created unstarted so that a cached thread
 * pool can be set first; it is then started, and only afterwards is the keystore handed to
 * EsyaUtil. main picks the port and prints the one actually bound.
 */
package tr.com.zalbevo.rest;

import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

import tr.com.zalbevo.utils.EsyaUtil;

/**
 * Starts the service: SingService over https://localhost on the port that the system property port names (8443 when
 * unset, 0 for any free one).
 */
public class Main {

    /**
     * Package-private, so tests can load the same keystore as their trust store.
     */
    static final String KEYSTORE = "/tr/com/zalbevo/rest/conf/localhost.p12";
    static final char[] KEYSTORE_PASSWORD = "zalbevo".toCharArray();

    public static HttpServer start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Main.class.getResourceAsStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        ResourceConfig config = new ResourceConfig(SingService.class).register(JacksonFeature.class);
        HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("https://localhost:" + port + "/"), config, ssl, false);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        EsyaUtil.getInstance().addRootCert(keyStore);
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Integer.getInteger gives 8443 when port is unset or not a number; with 0 the printed
        // port is the one the system chose.
        HttpServer server = start(Integer.getInteger("port", 8443));
        System.out.println("Listening on https://localhost:" + server.getAddress().getPort() + "/");
    }
}
