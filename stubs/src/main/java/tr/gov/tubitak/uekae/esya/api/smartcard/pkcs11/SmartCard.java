/* Stand-in for the signing library's smart card access (a device): a card of type T in slot N is the PKCS#12 file T-N.p12
 * in the folder that the system property cards.dir names; its certificates are readable without the PIN, and the PIN is
 * the file's password. */
package tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The reader side: which slots hold a card of one type. */
public class SmartCard {

    private final CardType cardType;

    public SmartCard(CardType cardType) {
        this.cardType = cardType;
    }

    public long[] getSlotList() {
        List<Long> slots = new ArrayList<Long>();
        Pattern name = Pattern.compile(Pattern.quote(cardType.name()) + "-(\\d+)\\.p12");
        String[] files = folder().list();
        for (String file : files == null ? new String[0] : files) {
            Matcher m = name.matcher(file);
            if (m.matches()) {
                slots.add(Long.valueOf(m.group(1)));
            }
        }
        long[] result = new long[slots.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = slots.get(i);
        }
        return result;
    }

    public void closeSession(long slotId) {
    }

    static File cardFile(CardType cardType, long slotId) {
        return new File(folder(), cardType.name() + "-" + slotId + ".p12");
    }

    private static File folder() {
        return new File(System.getProperty("cards.dir", "cards"));
    }
}
