/*
 * Drives both scanning applets through BrowserPage, with the scanner.feeder system property naming
 * a folder of page images, or cleared for no scanner at all. TaramaApplet results are checked in
 * the DocumentServer's upload folder or in an out folder of files the page's JavaScript calls
 * leave; DirectScanApplet runs in a home directory of its own and is checked through its out
 * folder and scanner.log.
 */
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
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.BrowserPage;
import stubs.DocumentServer;
import tr.com.zalbevo.edys.tarama.gui.JSInvoker;
import tr.com.zalbevo.edys.tarama.gui.TaramaApplet;

/** The applets in the browser page stand-in, under Xvfb. */
public class AppletTest {

    static final String TARAMA = "tr.com.zalbevo.edys.tarama.gui.TaramaApplet";

    /** The component of the given class whose text is the given text, or null. */
    static Component find(Container container, Class<?> type, String text) {
        // Depth-first in component order, so the first match wins; only labels and buttons have
        // text here, and every other component gets null and never matches.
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
        // Polls up to 100 times at 100 ms, about ten seconds, then checks once more so that a
        // condition still false fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    static TaramaApplet scan(String feeder, String... parameters) throws Exception {
        // A system property, so it stays set for later tests in the same JVM.
        System.setProperty("scanner.feeder", feeder);
        // Class name first, then the applet parameters: scan("stubs/pages", "a=1") opens with
        // {TARAMA, "a=1"}.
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
            // Waits for the scan-complete status before uploading, as pages reach the panel
            // through queued callbacks.
            waitFor(shows(applet, "Tarama tamamlandı"));
            ((AbstractButton) find(applet, AbstractButton.class, "Aktar")).doClick();
            // doClick runs the listener on this thread, so the upload has finished by the time the
            // file is read here.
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
        // One file per page, two in all.
        assertEquals(2, out.list().length);
        assertTrue(new File(out, "addScannedImage-2.png").isFile());
        applet.uploadJScriptCompleted();
        // The JavaScript object is the BrowserPage, which records each command it was sent.
        assertTrue(((BrowserPage) JSInvoker.JSOBJECT).commands.contains("scanCompleteCloseDialogCmd()"));
    }

    @Test
    public void taramaWithAnEmptyFeederSaysThereIsNoPaper() throws Exception {
        TaramaApplet applet = scan(Files.createTempDirectory("empty").toString());
        // The expected no-paper status is spelled with Unicode escapes.
        waitFor(shows(applet, "Taray\u0131c\u0131da Ka\u011f\u0131t Bulunmamaktad\u0131r"));
    }

    /** Opens DirectScanApplet with the given feeder folder (null: no scanner) and a home of its own; returns the home once the scan is over. */
    static File directScan(String feeder, String properties) throws Exception {
        // A fresh home for each call keeps scanner.properties, scanner.log and out apart between
        // tests.
        File home = Files.createTempDirectory("home").toFile();
        if (properties != null) {
            // Without properties no file is written, so the configuration comes from the copy
            // bundled beside ConfigurationManager.
            Files.write(new File(home, "scanner.properties").toPath(), properties.getBytes("UTF-8"));
        }
        String userHome = System.getProperty("user.home");
        // user.home is swapped for the run and restored in finally, even when opening fails.
        System.setProperty("user.home", home.toString());
        if (feeder == null) {
            // Clearing the property means no scanner.
            System.clearProperty("scanner.feeder");
        } else {
            System.setProperty("scanner.feeder", feeder);
        }
        try {
            BrowserPage.open(new String[] {"tr.com.zalbevo.edys.scanner.direct.DirectScanApplet", "out=" + new File(home, "out")});
            // invokeAndWait returns only after the events queued before this empty task have run
            // on the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } finally {
            System.setProperty("user.home", userHome);
        }
        return home;
    }

    @Test
    public void directScanHandsEachPageToThePageAndLogs() throws Exception {
        File home = directScan("stubs/pages", null);
        assertEquals(2, new File(home, "out").list().length);
        assertEquals(170, javax.imageio.ImageIO.read(new File(home, "out/addScannedImageDirect-2.png")).getHeight());
        assertTrue(log(home).contains("image #2 uploaded!"));
    }

    @Test
    public void directScanResendsThePagesSoFarAfterEachPageForCanon() throws Exception {
        // scannerModel=1 is the canon id, which brings in the resend after each page.
        File home = directScan("stubs/pages", "duplexEnabled=false\nmode=1\nresolution=300\nfunctionalUnit=1\nbrightness=0\ncontrast=0\nscannerModel=1\n");
        // 1 after the first page, 2 after the second, 2 when the feeder runs empty
        assertEquals(5, new File(home, "out").list().length);
        assertTrue(log(home).contains("resolution = 300"));
    }

    @Test
    public void directScanWithoutAScannerStops() throws Exception {
        // With no feeder, the log must record that no device was selected.
        assertTrue(log(directScan(null, null)).contains("no device selected"));
    }

    static String log(File home) throws Exception {
        return new String(Files.readAllBytes(new File(home, "scanner.log").toPath()), "UTF-8");
    }
}
