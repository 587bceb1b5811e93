/* Stand-in for the Java plug-in's netscape.javascript.JSObject, for compiling only: on Java 9 and later the JDK's own
 * class is loaded in its place, and getWindow, which it lacks, fails with NoSuchMethodError. */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

    public abstract Object call(String methodName, Object[] args);

    public abstract Object eval(String script);

    public static JSObject getWindow(Applet applet) {
        throw new UnsupportedOperationException("No browser page");
    }
}
