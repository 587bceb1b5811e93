/* Stand-in for the signing library (not served): only the members this program calls, working through the JDK and BouncyCastle. */
package tr.gov.tubitak.uekae.esya.api.smartcard.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the card types of a configuration such as {@code <smartcard-config><card-type name="AKIS"/></smartcard-config>}. */
public class SmartCardConfigParser {

    public List<CardTypeConfig> readConfig(InputStream config) throws Exception {
        NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                .getElementsByTagName("card-type");
        List<CardTypeConfig> result = new ArrayList<CardTypeConfig>();
        for (int i = 0; i < types.getLength(); i++) {
            result.add(new CardTypeConfig(((Element) types.item(i)).getAttribute("name")));
        }
        return result;
    }
}
