/* Stand-in for the signing library's smart card access (a device): a card of type T in slot N is the PKCS#12 file T-N.p12
 * in the folder that the system property cards.dir names; its certificates are readable without the PIN, and the PIN is
 * the file's password. */
package tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.gov.tubitak.uekae.esya.api.smartcard.config.CardTypeConfig;

public enum CardType {

    AKIS, AKIS_KK, ALADDIN, GEMPLUS, TKART;

    private static List<CardType> configured = Arrays.asList(values());

    /** The configured card types become the ones that are looked for. */
    public static void applyCardTypeConfig(List<CardTypeConfig> configs) {
        List<CardType> types = new ArrayList<CardType>();
        for (CardTypeConfig config : configs) {
            types.add(valueOf(config.getName()));
        }
        configured = types;
    }

    public static List<CardType> getCardTypes() {
        return configured;
    }
}
