/*
 * Runs one scan as soon as the applet starts and passes the scanned pages to the hosting page.
 * init first opens the log, loads the Config and shows a busy panel, then registers a device
 * pattern, reads parameters and captures the page's JavaScript window, and only then calls doScan.
 * The Morena library calls back into transferDone, which collects each transferred file path in
 * scannedFiles. transferFailed re-encodes every collected file as Base64 PNG and hands it to the
 * page through JSInvoker. The ps log stream and scannedFiles are shared by all callbacks.
 */
package tr.com.zalbevo.edys.scanner.direct;

import eu.gnome.morena.Configuration;
import eu.gnome.morena.Device;
import eu.gnome.morena.Manager;
import eu.gnome.morena.Scanner;
import eu.gnome.morena.TransferListener;
import eu.gnome.morena.wia.WIAScanner;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import netscape.javascript.JSObject;

import org.apache.commons.codec.binary.Base64;

import tr.com.zalbevo.edys.scanner.config.Config;
import tr.com.zalbevo.edys.scanner.config.ConfigurationManager;
import tr.com.zalbevo.edys.scanner.config.ScannerModelEnum;
import tr.com.zalbevo.edys.tarama.gui.JSInvoker;

public class DirectScanApplet extends JApplet implements TransferListener {

    /**
     * Paths of transferred files in arrival order; transferFailed reads every entry.
     */
    private List<String>            scannedFiles    = new ArrayList<String>();
    private String                  encodedPdf      = null;
    private Config                  config          = null;
    
    /**
     * Timestamp prefix for each line in the log file.
     */
    private SimpleDateFormat        sdf             = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    
    PrintStream                     ps;
    
    private String                  sessionId;
    private String                  urlStr;

    public DirectScanApplet() {
        super();
    }

    public void init() {
        
        // Runs first so later steps can write to the file; log still prints to stdout if this
        // fails.
        initLogFile();
        log("initing...");
        // Must come before doScan, which reads every scan setting from config.
        initConfig();
        log("initing GUI...");
        initGUI();
        log("initing dev config...");
        // The pattern is registered before doScan lists devices.
        initDeviceConfig();
        initParameters();
        // Runs before the scan so that transfer callbacks can reach the page.
        initJsInvoker();
        log("scannign...");
        doScan();
        scannedFiles.clear();

    }

    private void initParameters() {
        sessionId = getParameter("sessionId");
        urlStr = getParameter("serverUrl");        
    }

    private void initConfig() {
        ConfigurationManager cfgMgr = ConfigurationManager.getInstance();
        cfgMgr.init();
        config = cfgMgr.getConfig();
    }

    private void initGUI() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBackground(Color.WHITE);
        JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progressBar.setIndeterminate(true);
        panel.add(new JLabel("Taranıyor..."));
        panel.add(progressBar);
        this.getContentPane().add(panel);
    }

    private void initDeviceConfig() {
        // Adds a name pattern matching any device name containing CANON to the Morena
        // Configuration.
        Configuration.addDeviceType(".*CANON.*", true);
    }

    public void initLogFile() {
        String userHomeDir = System.getProperty("user.home");
        try {
            // FileOutputStream without append truncates the log on each start; on failure ps stays
            // null and only stdout gets messages.
            ps = new PrintStream(new FileOutputStream(userHomeDir + "/scanner.log"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initJsInvoker() {
        try {
            // Outside a browser this throws and is ignored, leaving JSOBJECT null so that image
            // hand-offs do nothing.
            JSInvoker.JSOBJECT = JSObject.getWindow(this);
        } catch (Throwable e) {
            
        }
    }

    public void doScan() {
        log("starting scan...");
        Manager manager = Manager.getInstance();
        List<Device> devices = manager.listDevices();
        Device device = null;
        // Exactly one device is used without asking; with none or several the user picks, and a
        // cancelled choice gives null.
        if (devices.size() == 1) {
            device = devices.get(0);
        } else {
            device = manager.selectDevice(this);
        }
        if (device == null) {
            log("no device selected");
            return;
        }
        
        Scanner scanner = (Scanner) device;
        // The frame is sized from the configured resolution.
        int resolution = config.getResolution();
        log("resolution = " + resolution);
        scanner.setDuplexEnabled(config.isDuplexEnabled());
        scanner.setMode(config.getMode());
        scanner.setResolution(config.getResolution());
        scanner.setFunctionalUnit(config.getFunctionalUnit());
        
        // Brightness and contrast are only set on WIA devices.
        if (scanner instanceof WIAScanner) {
            WIAScanner wiaScanner = (WIAScanner) scanner;
            wiaScanner.setBrightness(config.getBrightness());
            wiaScanner.setContrast(config.getContrast());
        }
        
        // For example, resolution 200 gives a frame of 2220 by 2420 when mode is -1, and 2200 by
        // 2350 for any other mode.
        if (config.getMode() == -1) {
            scanner.setFrame(0, 0, resolution * 11 + 20, resolution * 11 + 220);
        } else {
            scanner.setFrame(0, 0, resolution * 11, resolution * 11 + 150);
        }

        try {
            // Transfer results arrive through the TransferListener callbacks of this applet.
            scanner.startTransfer(this);
        } catch (Exception e) {
            // Stack traces go to the log file when it is open and to stderr otherwise.
            e.printStackTrace(ps != null ? ps : System.err);
        }
    }

    @Override
    public void destroy() {
        if (ps != null) {
            ps.close();
        }
    }

    @Override
    public void transferDone(File file) {
        log("transfer done....");
        try {
            log(file.getPath() + " added");         
            scannedFiles.add(file.getPath());
        } catch (Exception exc) {
            exc.printStackTrace(ps != null ? ps : System.err);
        }
        
        // For that model, each finished file immediately triggers the upload pass.
        if (config.getScannerModel() == ScannerModelEnum.canon.getId()) { //call transferFailed if model is canon
            transferFailed(-1, null);
        }
    }

    @Override
    public void transferFailed(int errorCode, String errorMessage) {
        log("transfer failed....");
        log("calling scan complete....");
        // One-based counter used only in the log messages.
        int i=1;
        try {
            // Walks every path collected so far; an exception on any file ends the loop, so later
            // files are not sent.
            for (String file : scannedFiles) {
                BufferedImage bufImg = ImageIO.read(new File(file));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(bufImg, "png", png);
                String encodedImage = Base64.encodeBase64String(png.toByteArray());
                log("image #"+i +" will be uploaded...");
                // The first argument is the total number of collected files, not the position of
                // this image.
                JSInvoker.addScannedImage(scannedFiles.size(), encodedImage, "addScannedImageDirect");
                log("image #"+i+" uploaded!");
                i++;
            }
        } catch (Exception exc) {
            exc.printStackTrace(ps != null ? ps : System.err);
        }
    }

    @Override
    public void transferProgress(int progress) {
    }
    
    /**
     * Every message goes to stdout; the log file gets a timestamped copy only while ps is open.
     */
    public void log(String msg) {
        System.out.println(msg);
        if (ps != null) {
            ps.println(sdf.format(new Date()) + " " + msg);
        }
    }

}
