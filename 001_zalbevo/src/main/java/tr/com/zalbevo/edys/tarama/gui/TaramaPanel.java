/*
 * Builds a scan panel whose Tara button starts MsscTaramaMgr and whose Aktar button sends every
 * collected page on. The manager calls back through GuiListener, possibly off the event thread, so
 * each callback queues its work with invokeLater; pages and thumbnails thus change only on the
 * event thread, where the button handlers also read them. setUploadManager and setUploadType must
 * be called before Aktar is pressed. pages is only ever added to, so a second scan appends to the
 * first.
 */
package tr.com.zalbevo.edys.tarama.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.coobird.thumbnailator.Thumbnailator;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import tr.com.zalbevo.edys.tarama.business.GuiListener;
import tr.com.zalbevo.edys.tarama.business.HttpUploadManager;
import tr.com.zalbevo.edys.tarama.business.MsscTaramaMgr;
import tr.com.zalbevo.edys.tarama.business.PdfCreator;

/**
 * Scan panel: scans through MsscTaramaMgr, shows the pages as thumbnails, and sends them on, to the page's JavaScript
 * when the upload type is "JS", else as one PDF through the HttpUploadManager.
 */
public class TaramaPanel extends JPanel implements GuiListener {

    private final List<BufferedImage> pages = new ArrayList<BufferedImage>();
    private final JPanel thumbnails = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * A single space gives the label its height before any status text arrives.
     */
    private final JLabel status = new JLabel(" ");
    private MsscTaramaMgr taramaMgr;
    private HttpUploadManager uploadManager;
    private String uploadType;

    private Logger logger = Logger.getLogger(TaramaPanel.class);

    public void init() {
        setLayout(new BorderLayout());
        JButton scanButton = new JButton("Tara");
        JButton uploadButton = new JButton("Aktar");
        JPanel buttons = new JPanel();
        buttons.add(scanButton);
        buttons.add(uploadButton);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(thumbnails), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // If the scan manager can't be created, the panel still shows, with the error in the
        // status line.
        try {
            taramaMgr = new MsscTaramaMgr();
            taramaMgr.setGuiListener(this);
        } catch (Exception e) {
            logger.error(e);
            setError("Tarayıcı bulunamadı");
        }
        scanButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JSInvoker.resetPageTimer();
                taramaMgr.doScan();
            }
        });
        uploadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                upload();
            }
        });
    }

    public void setUploadManager(HttpUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    private void upload() {
        try {
            // Case-sensitive match; null or any other value takes the PDF path.
            if ("JS".equals(uploadType)) {
                for (BufferedImage page : pages) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(page, "png", png);
                    // Every call passes the total page count rather than the page's position, so
                    // with 2 pages both calls get 2, along with that page as base64 PNG.
                    JSInvoker.addScannedImage(pages.size(), Base64.encodeBase64String(png.toByteArray()), "addScannedImage");
                }
            } else {
                // All pages become one PDF sent in one request.
                uploadManager.sendRequest(Base64.encodeBase64String(PdfCreator.createPdf(pages)));
            }
        } catch (Exception e) {
            // Any failure, including a refused upload or a null uploadManager, lands here and
            // shows in the status line; pages already passed to the JavaScript stay passed.
            logger.error(e);
            setError("Belgenete aktarma sırasında hata oluştu");
        }
    }

    /** Called by the page once its JavaScript upload is done: closes the page's dialog. */
    public void uploadJScriptCompleted() {
        JSInvoker.closeTaramaAppletWindow();
    }

    public void imageAcquired(final BufferedImage image) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pages.add(image);
                thumbnails.add(new JLabel(new ImageIcon(Thumbnailator.createThumbnail(image, 50, 70))));
                // revalidate makes the FlowLayout place the newly added label.
                thumbnails.revalidate();
                status.setText(pages.size() + " sayfa tarandı");
            }
        });
    }

    public void scanComplete() {
        showStatus("Tarama tamamlandı");
    }

    public void setError(String message) {
        showStatus(message);
    }

    public void onResponseEvent(final String message, final String title, final int messageType) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The dialog is parented to this panel, so it centres over it.
                JOptionPane.showMessageDialog(TaramaPanel.this, message, title, messageType);
            }
        });
    }

    /**
     * Callers on any thread may use this, as the label change is posted to the event thread.
     */
    private void showStatus(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status.setText(text);
            }
        });
    }
}
