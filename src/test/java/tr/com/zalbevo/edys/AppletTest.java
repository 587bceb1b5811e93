package tr.com.zalbevo.edys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.BrowserPage;
import stubs.DocumentServer;
import tr.com.zalbevo.edys.tarama.gui.JSInvoker;
import tr.com.zalbevo.edys.tarama.gui.TaramaApplet;

/** Jobs 10 and 11: the applets in the browser page stand-in, under Xvfb. */
public class AppletTest {

    static final String TARAMA = "tr.com.zalbevo.edys.tarama.gui.TaramaApplet";

    /** The component of the given class whose text is the given text, or null. */
    static Component find(Container container, Class<?> type, String text) {
        for (Component c : container.getComponents()) {
            String t = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            if (type.isInstance(c) && text.equals(t)) {
                return c;
            }
            Component found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    static TaramaApplet scan(String feeder, String... parameters) throws Exception {
        System.setProperty("scanner.feeder", feeder);
        String[] args = new String[parameters.length + 1];
        args[0] = TARAMA;
        System.arraycopy(parameters, 0, args, 1, parameters.length);
        final TaramaApplet applet = (TaramaApplet) BrowserPage.open(args);
        ((AbstractButton) find(applet, AbstractButton.class, "Tara")).doClick();
        return applet;
    }

    static Callable<Boolean> shows(final Container applet, final String status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return find(applet, JLabel.class, status) != null;
            }
        };
    }

    @Test
    public void taramaUploadsThePagesAsOnePdf() throws Exception {
        final File folder = Files.createTempDirectory("uploads").toFile();
        HttpServer server = DocumentServer.start(0, folder);
        try {
            TaramaApplet applet = scan("stubs/pages", "prodUrl=http://localhost:" + server.getAddress().getPort() + "/",
                    "sessionId=abc", "scannerUploadType=HTTP");
            waitFor(shows(applet, "Tarama tamamlandı"));
            ((AbstractButton) find(applet, AbstractButton.class, "Aktar")).doClick();
            try (PDDocument pdf = PDDocument.load(new File(folder, "upload-1.pdf"))) {
                assertEquals(2, pdf.getNumberOfPages());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void taramaHandsThePagesToTheJavaScriptAndClosesTheDialog() throws Exception {
        final File out = Files.createTempDirectory("page").toFile();
        TaramaApplet applet = scan("stubs/pages", "scannerUploadType=JS", "out=" + out);
        waitFor(shows(applet, "Tarama tamamlandı"));
        ((AbstractButton) find(applet, AbstractButton.class, "Aktar")).doClick();
        assertEquals(2, out.list().length);
        assertTrue(new File(out, "addScannedImage-2.png").isFile());
        applet.uploadJScriptCompleted();
        assertTrue(((BrowserPage) JSInvoker.JSOBJECT).commands.contains("scanCompleteCloseDialogCmd()"));
    }

    @Test
    public void taramaWithAnEmptyFeederSaysThereIsNoPaper() throws Exception {
        TaramaApplet applet = scan(Files.createTempDirectory("empty").toString());
        waitFor(shows(applet, "Taray\u0131c\u0131da Ka\u011f\u0131t Bulunmamaktad\u0131r"));
    }
}
