/*
 * Bridges Java to the hosting page's JavaScript window through static state set by the applets'
 * initJsInvoker methods. Each call evaluates a script or calls a page function, and all but
 * executeJS do nothing while JSOBJECT is null.
 */
package tr.com.zalbevo.edys.tarama.gui;

import netscape.javascript.JSObject;

public class JSInvoker {
    
    public static JSObject JSOBJECT = null;
    /**
     * -1 means no timeout was read, and resetPageTimer then skips the call.
     */
    public static int TIME_OUT      = -1;
    
    
    public static void resetPageTimer() {
        if (JSOBJECT != null && TIME_OUT != -1) {
            JSOBJECT.eval("resetPageTimer(" + TIME_OUT + ");");
        }
    }
    
    public static void closeTaramaAppletWindow() {
        if (JSOBJECT != null) {
            JSOBJECT.eval("scanCompleteCloseDialogCmd()");
        }
    }
    
    public static void addScannedImage(int size, String encodedImage, String jsMethod) {
        if (JSOBJECT != null) {
            Object[] obj = new Object[2];
            // The page function receives the count first and the Base64 image second.
            obj[0] = size;
            obj[1] = encodedImage;
            JSOBJECT.call(jsMethod, obj);
        }
    }
    
    public static void executeJS(String command) {
        // Unlike the other methods this one does not check JSOBJECT, so it needs the window to be
        // set.
        JSOBJECT.eval(command);
    }
    
}
