/* Stand-in for the document server that receives the uploaded PDF: it refuses a request without a session cookie or
 * whose body is not a base64 PDF, saves each PDF it gets into a folder, and answers with a message. */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DocumentServer {

    /** Arguments: the port (0 for any free one) and the folder the PDFs are saved in. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "uploads"));
        System.out.println("Document server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                byte[] pdf;
                try {
                    pdf = Base64.getMimeDecoder().decode(read(exchange.getRequestBody()));
                } catch (IllegalArgumentException e) {
                    pdf = new byte[0];
                }
                if (cookie == null || !cookie.matches(".*JSESSIONID=[^;\\s]+.*")) {
                    answer(exchange, 403, "No session");
                } else if (!new String(pdf, 0, Math.min(5, pdf.length), "ISO-8859-1").equals("%PDF-")) {
                    answer(exchange, 400, "Not a PDF");
                } else {
                    synchronized (folder) {
                        File saved = new File(folder, "upload-" + (folder.list().length + 1) + ".pdf");
                        try (OutputStream out = new FileOutputStream(saved)) {
                            out.write(pdf);
                        }
                        System.out.println("Saved " + saved);
                        answer(exchange, 200, "Belge kaydedildi: " + saved.getName());
                    }
                }
            }
        });
        server.start();
        return server;
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        return data.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        byte[] body = message.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
