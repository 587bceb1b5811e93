/* Stand-in for the browser page with the Java plug-in: opens an applet in a frame with its parameters, and serves as
 * its page window (a JSObject) that saves each image handed to it and prints each call and command. */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;
import tr.com.zalbevo.edys.tarama.gui.JSInvoker;

public class BrowserPage extends JSObject {

    public final List<String> commands = new ArrayList<String>();
    private final File out;
    private int images;

    BrowserPage(File out) {
        this.out = out;
        out.mkdirs();
    }

    /** A call with an image (size, base64 PNG) saves the image as METHOD-N.png in the output folder. */
    public synchronized Object call(String method, Object[] args) {
        String saved = "";
        if (args.length == 2 && args[1] instanceof String) {
            File file = new File(out, method + "-" + (++images) + ".png");
            try {
                Files.write(file.toPath(), Base64.getDecoder().decode((String) args[1]));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            saved = " -> " + file;
        }
        System.out.println("call " + method + "(" + args[0] + ", ...)" + saved);
        return null;
    }

    public synchronized Object eval(String command) {
        System.out.println("eval " + command);
        commands.add(command);
        return null;
    }

    /** Arguments: the applet's class, then name=value parameters; the parameter out names the output folder. */
    public static void main(String[] args) throws Exception {
        open(args);
    }

    public static Applet open(final String[] args) throws Exception {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        final Applet applet = (Applet) Class.forName(args[0]).newInstance();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        String out = parameters.get("out");
        JSInvoker.JSOBJECT = new BrowserPage(new File(out == null ? "page-out" : out));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame(args[0]);
                frame.add(applet);
                frame.setSize(640, 480);
                frame.setVisible(true);
                applet.init();
                applet.start();
            }
        });
        return applet;
    }
}
