/* Stand-in for the mmscomputing TWAIN scanner library (a device): only the members this program calls. The feeder is
 * the folder of page images that the system property scanner.feeder names; empty or missing means no paper. */
package uk.co.mmscomputing.device.twain;

public class TwainCapability {

    private final Object value;

    TwainCapability(Object value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value instanceof Boolean ? (Boolean) value : value != null && ((Number) value).intValue() != 0;
    }
}
