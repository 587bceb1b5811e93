/*
 * Embeds a TaramaPanel and wires it to an HttpUploadManager built from the applet parameters. init
 * reads the parameters before creating the manager, so the server URL and session id are known
 * when they are handed over. It also stores the page window and timeout in JSInvoker for later
 * script calls.
 */
package tr.com.zalbevo.edys.tarama.gui;

import java.awt.BorderLayout;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

import tr.com.zalbevo.edys.tarama.business.HttpUploadManager;

public class TaramaApplet extends JApplet {
    
    private String serverURL;
    private String sessionId;
    private TaramaPanel taramaPanel = null;
    private String uploadType;

    public TaramaApplet() {
        super();
    }

    public void init() {
        System.out.println("initing...");
        taramaPanel = new TaramaPanel();
        taramaPanel.init();
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(taramaPanel, BorderLayout.CENTER);
        initParams();
        initJsInvoker();
        // The panel acts as the manager's GUI listener, so upload events come back to the same
        // panel that holds the manager.
        HttpUploadManager uploadManager = new HttpUploadManager();
        uploadManager.setServerURL(serverURL);
        uploadManager.setSessionID(sessionId);
        uploadManager.setGuiListener(taramaPanel);
        taramaPanel.setUploadManager(uploadManager);
        taramaPanel.setUploadType(uploadType);
    }
    
    public void initParams() {
        this.sessionId = getParameter("sessionId");
        String prodURL = getParameter("prodUrl");
        System.out.println("prodURL = " + prodURL);
        // A missing or blank prodUrl is only reported, and serverURL still takes the value, which
        // may be null.
        if (prodURL == null || prodURL.trim().length() == 0) {
            System.out.println("ProdURL is NULL!!!!!!!!");
        }
        this.serverURL = prodURL;
        System.out.println("server URL = " + this.serverURL);
        uploadType = getParameter("scannerUploadType");
    }
    
    
    
    public void initJsInvoker() {
        try {
            JSInvoker.JSOBJECT = JSObject.getWindow(this);
            // JSOBJECT is assigned first, so a missing or non-numeric appTimeOut leaves the window
            // set but TIME_OUT at -1.
            JSInvoker.TIME_OUT = Integer.parseInt(this.getParameter("appTimeOut"));
            System.out.println("time out = " + JSInvoker.TIME_OUT);
        } catch(Throwable e) {
            
        }
    }
    
    public void uploadJScriptCompleted() {
        // Relies on init having created the panel.
        taramaPanel.uploadJScriptCompleted();
    }
    
}
