/*
 * Works with a smart-card signing library. getInstance lazily creates one shared object, loads the
 * bundled license XML and parses the bundled smart-card configuration. getCertificates resets the
 * shared certWrappers list and fills it through getSmartCardSlotList, which queries selected card
 * types in parallel and keeps only qualified signature certificates, each paired with its card
 * object and slot. parseDocContents turns an XML list of document contents into DocumentContent
 * objects. addRootCert runs trust-store and service setup for the operating system on a background
 * thread.
 */
package tr.com.zalbevo.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tr.com.zalbevo.entity.DocumentContent;
import tr.com.zalbevo.entity.EsyaCertificateWrapper;
import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.tubitak.uekae.esya.api.common.util.Base64;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.tubitak.uekae.esya.api.smartcard.config.CardTypeConfig;
import tr.gov.tubitak.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.tubitak.uekae.esya.api.smartcard.pkcs11.SmartCard;

public class EsyaUtil {

  /**
   * The single shared object; getInstance creates it while holding lockedObject.
   */
  private static EsyaUtil instance;

  final static Logger logger = LoggerFactory.getLogger(EsyaUtil.class);

  /**
   * Monitor held while getInstance checks and creates the instance, so concurrent first calls
   * create only one object.
   */
  static Object lockedObject = new Object();
  /**
   * Set once the license stream has been passed to LicenseUtil, so initLicense does that work at
   * most once.
   */
  Boolean licenseInitialized = false;
  /**
   * Card type settings read from the bundled config when the instance is created.
   * getSmartCardSlotList reads the file again instead of using this field.
   */
  List<CardTypeConfig> cardTypeConfigList = null;
  ValidationPolicy validationPolicy = null;

  /**
   * Setup order is license, then card config, then an empty certificate list. A failure in any
   * step is only printed, and the instance is still cached and returned, so later calls do not
   * repeat the setup.
   */
  public static EsyaUtil getInstance() {
    synchronized (lockedObject) {
      if (instance == null) {
        instance = new EsyaUtil();
        try {
          instance.initLicense();
          instance.cardTypeConfigList = instance.getSmartCardConfig();
          instance.certWrappers = new ArrayList<EsyaCertificateWrapper>();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      return instance;
    }
  }

  /**
   * Works through the static instance rather than this, which holds because getInstance assigns
   * instance before calling it. Any failure is wrapped in an Exception whose message names the
   * license file.
   */
  private void initLicense() throws Exception {
    try {
      if (!instance.licenseInitialized) {
        LicenseUtil.setLicenseXml(instance.getClass().getResourceAsStream("/tr/com/zalbevo/rest/conf/lisans.xml"));
        instance.licenseInitialized = true;
      }
    } catch (Exception exception) {
      throw new Exception("Lisans dosyas\u0131 hatas\u0131.", exception);
    }
  }

  /**
   * Parses the smart-card configuration resource with SmartCardConfigParser. Any failure while
   * reading it is wrapped in an Exception whose message names the configuration file.
   */
  private List<CardTypeConfig> getSmartCardConfig() throws Exception {
    try {
      InputStream inputStream = instance.getClass().getResourceAsStream("/tr/com/zalbevo/rest/conf/smartcard-config.xml");
      return new SmartCardConfigParser().readConfig(inputStream);
    } catch (Exception exception) {
      throw new Exception("Ak\u0131ll\u0131 kart konfig\u00fcrasyon dosya hatas\u0131.", exception);
    }
  }

  /**
   * Result of the latest getCertificates call. Each call replaces it with a fresh list, and it is
   * emptied again if the call fails.
   */
  public List<EsyaCertificateWrapper> certWrappers = null;

  /**
   * The list is replaced before filling, so results from an earlier call are dropped. If
   * getSmartCardSlotList throws, the error is wrapped as a card-access failure. The outer catch
   * then resets the list to empty and rethrows, so callers never receive entries from a failed
   * run.
   */
  public List<EsyaCertificateWrapper> getCertificates() throws Exception {
    try {
      try {
        getInstance().certWrappers = new ArrayList<EsyaCertificateWrapper>();
        getSmartCardSlotList(getInstance().certWrappers);
      } catch (Exception smartCardException) {
        throw new Exception("Ak\u0131ll\u0131 karta eri\u015filemiyor.", smartCardException);
      }
      return instance.certWrappers;
    } catch (Exception swException) {
      getInstance().certWrappers = new ArrayList<EsyaCertificateWrapper>();
      throw swException;
    }
  }

  /**
   * Appends to the given list rather than replacing it. One Callable is built per listed card
   * type, the tasks run together under a four-second limit, and their results are merged. A type
   * that fails, times out or returns null adds nothing.
   */
  public void getSmartCardSlotList(final List<EsyaCertificateWrapper> certWrappers) throws Exception {

    try {
      ExecutorService executor = Executors.newCachedThreadPool();
      List<Callable<List<EsyaCertificateWrapper>>> allCallables = new ArrayList<Callable<List<EsyaCertificateWrapper>>>();
      // The configuration is applied before getCardTypes, so the listed types reflect the config
      // file.
      CardType.applyCardTypeConfig(getSmartCardConfig());

      for (final CardType cardType : CardType.getCardTypes()) {

        // Only the listed card types are queried for certificates
        if (CardType.ALADDIN == cardType || CardType.AKIS == cardType || CardType.TKART == cardType || CardType.GEMPLUS == cardType || CardType.AKIS_KK == cardType) {

          Callable<List<EsyaCertificateWrapper>> readCertificates = new Callable<List<EsyaCertificateWrapper>>() {

            public List<EsyaCertificateWrapper> call() throws Exception {

              BaseSmartCard base;
              // smartCard lists the slots and closes a slot's session after a failure. A new
              // P11SmartCard per slot opens the session and reads the certificates.
              SmartCard smartCard = new SmartCard(cardType);
              final List<EsyaCertificateWrapper> qualifiedCerts = new ArrayList<EsyaCertificateWrapper>();
              long[] slots = smartCard.getSlotList();

              // With no slots the task returns null. Iterating that result in the merge loop
              // throws, the empty catch absorbs it, and the card type adds nothing.
              if (slots.length > 0) {
                for (long slotId : slots) {

                  base = new P11SmartCard(cardType);

                  try {

                    base.openSession(slotId);

                    List<byte[]> certs = base.getSignatureCertificates();

                    for (byte[] bs : certs) {
                      ECertificate cert = new ECertificate(bs);

                      // Certificates that are not qualified are skipped, so only qualified
                      // signature certificates reach the result.
                      if (cert.isQualifiedCertificate()) {

                        qualifiedCerts.add(new EsyaCertificateWrapper(cert, base, slotId));
                      }
                    }
                    base.closeSession();
                    base = null;
                  } catch (Exception e) {
                    // If a slot fails partway, its session is closed through smartCard.
                    // Certificates already added for that slot stay in qualifiedCerts, and the
                    // loop moves on to the next slot.
                    try {
                      smartCard.closeSession(slotId);
                    } catch (Exception e1) {
                    }
                    base = null;
                  }
                }

                return qualifiedCerts;
              }
              return null;

            }
          };

          allCallables.add(readCertificates);
        }
      }

      // invokeAll returns once every task finishes or four seconds pass. Tasks still running are
      // cancelled, their get throws, and the catch below ignores them.
      List<Future<List<EsyaCertificateWrapper>>> resultSlots = executor.invokeAll(allCallables, 4, TimeUnit.SECONDS);

      for (Future<List<EsyaCertificateWrapper>> future : resultSlots) {

        try {
          for (EsyaCertificateWrapper certificateWrapper : future.get()) {
            certWrappers.add(certificateWrapper);
          }
        } catch (Exception e1) {
        }
      }
      executor.shutdown();
      executor.shutdownNow();
    } catch (InterruptedException e1) {
    }
  }

  /**
   * Reads every "content" element under the root. Child element names are matched
   * case-insensitively, and each child must carry a "value" attribute; otherwise getNamedItem
   * returns null and the call throws. A non-numeric contentkey throws NumberFormatException from
   * parseInt.
   */
  public List<DocumentContent> parseDocContents(String contents) throws ParserConfigurationException, IOException, SAXException {
    String ContentNodeName = "content";
    String ContentKeyNodeName = "contentkey";
    String ContentTopicNodeName = "contenttopic";
    String ParaphContentNodeName = "paraphcontent";
    String ParaphedDataNodeName = "parapheddata";
    String SignContentNodeName = "signcontent";
    String SignedDataNodeName = "signeddata";
    List<DocumentContent> docContents = new ArrayList<DocumentContent>();

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Rejecting any DOCTYPE makes parsing fail on input that declares one, so entity declarations
    // are never processed.
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder db = dbf.newDocumentBuilder();

    // The XML text is turned into bytes as UTF-8 before parsing.
    ByteArrayInputStream bis = new ByteArrayInputStream(contents.getBytes("UTF-8"));
    Document doc = db.parse(bis);
    doc.getDocumentElement().normalize();
    NodeList contentNodeList = doc.getDocumentElement().getElementsByTagName(ContentNodeName);
    for (int i = 0; i < contentNodeList.getLength(); i++) {
      Node contentNode = contentNodeList.item(i);

      int contentKey = 0;
      String contentTopic = null;
      byte[] paraphContent = null;
      byte[] paraphedData = null;
      byte[] signContent = null;
      byte[] signedData = null;

      for (int j = 0; j < contentNode.getChildNodes().getLength(); j++) {
        Node node = contentNode.getChildNodes().item(j);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          String nodeName = node.getNodeName();
          String nodeValue = node.getAttributes().getNamedItem("value").getTextContent();

          if (nodeName.equalsIgnoreCase(ContentKeyNodeName)) {
            contentKey = Integer.parseInt(nodeValue);
          } else if (nodeName.equalsIgnoreCase(ContentTopicNodeName)) {
            contentTopic = nodeValue;
          } else if (nodeName.equalsIgnoreCase(ParaphContentNodeName)) {
            paraphContent = nodeValue != null ? Base64.decode(nodeValue) : null;
          } else if (nodeName.equalsIgnoreCase(ParaphedDataNodeName)) {
            paraphedData = nodeValue != null ? Base64.decode(nodeValue) : null;
          } else if (nodeName.equalsIgnoreCase(SignContentNodeName)) {
            signContent = nodeValue != null ? Base64.decode(nodeValue) : null;
          } else if (nodeName.equalsIgnoreCase(SignedDataNodeName)) {
            signedData = nodeValue != null ? Base64.decode(nodeValue) : null;
          }
        }
      }

      // An entry is kept only if it has a nonzero key, a topic and paraph content; the other three
      // byte arrays may stay null. For example, contentkey "7", contenttopic "A" and a
      // paraphcontent value give DocumentContent(7, "A", bytes, null, null, null), while the same
      // entry with key "0" is dropped.
      if (contentKey != 0 && contentTopic != null && paraphContent != null) {
        DocumentContent docContent = new DocumentContent(contentKey, contentTopic, paraphContent, paraphedData, signContent, signedData);
        docContents.add(docContent);
      }

    }

    return docContents;
  }

  /**
   * Returns at once; the work runs on a new thread, and errors are only logged. On Windows it runs
   * four commands in turn: it adds a certificate file from bin under the working directory to the
   * Root store, sets a service to start automatically, and adds two loopback exemptions. On macOS
   * it copies an aliased certificate from the given keystore into the keychain. On other systems
   * it does nothing.
   */
  public void addRootCert(final KeyStore ksZalbevo) {

    Runnable r = new Runnable() {

      public void run() {

        if (OSValidator.isWindows()) {

          try {

            // The path is wrapped in quotes so that a working directory containing spaces stays
            // one argument to certutil.
            String certPath = "\"" + System.getProperty("user.dir") + "\\bin\\turksat.crt" + "\"";

            logger.error(certPath);

            String line;
            ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", "certutil -addstore \"Root\" " + certPath);
            // Only this first command merges stderr into stdout, so its error text is drained and
            // logged with its normal output.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Each command's output is read to the end before waitFor, which keeps the child
            // process from blocking on a full output pipe.
            while ((line = output.readLine()) != null) {
              logger.debug("CERTUTIL : " + line);
            }
            process.waitFor();

            ProcessBuilder builderAutoStart = new ProcessBuilder("cmd.exe", "/c", "sc.exe config ZalbevoImza start= auto");
            Process processAutoStart = builderAutoStart.start();
            output = new BufferedReader(new InputStreamReader(processAutoStart.getInputStream()));
            while ((line = output.readLine()) != null) {
              logger.debug("Auto Start : " + line);
            }
            processAutoStart.waitFor();

            // Allow Edge to reach the local service over loopback
            ProcessBuilder builderEdge = new ProcessBuilder("cmd.exe", "/c", "checknetisolation loopbackexempt -a -p=S-1-15-2-3624051433-2125758914-1423191267-1740899205-1073925389-3782572162-737981194");
            Process processEdge = builderEdge.start();
            output = new BufferedReader(new InputStreamReader(processEdge.getInputStream()));
            while ((line = output.readLine()) != null) {
              logger.debug("Edge : " + line);
            }
            processEdge.waitFor();

            // The second exemption uses the -n form with a package name, whereas the previous one
            // uses -p.
            ProcessBuilder builderEdge1 = new ProcessBuilder("cmd.exe", "/c", "CheckNetIsolation LoopbackExempt -a -n=Microsoft.MicrosoftEdge_8wekyb3d8bbwe");
            Process processEdge1 = builderEdge1.start();
            output = new BufferedReader(new InputStreamReader(processEdge1.getInputStream()));
            while ((line = output.readLine()) != null) {
              logger.debug("Edge1 : " + line);
            }
            processEdge1.waitFor();

          } catch (Exception ex) {
            logger.error("addRootCert WIN :", ex);
            ex.printStackTrace();
          }
        } else if (OSValidator.isMac()) {
          try {
            Certificate certificate = ksZalbevo.getCertificate("te-57d457f6-3e01-4a3f-a514-a3fdfa0e9eca");
            // Opens the macOS keychain through the Apple provider's KeychainStore. load(null)
            // reads it, and store(null, null) writes the change back.
            KeyStore root = KeyStore.getInstance("KeychainStore", "Apple");
            root.load(null);
            // The entry is added only when the alias is missing, so repeated runs do not overwrite
            // or duplicate it.
            if (root.getCertificate("te-57d457f6-3e01-4a3f-a514-a3fdfa0e9eca") == null) {
              root.setCertificateEntry("te-57d457f6-3e01-4a3f-a514-a3fdfa0e9eca", certificate);
              root.store(null, null);
            }
          } catch (Exception ex) {
            logger.error("addRootCert MAC :", ex);

          }
        }
      }
    };

    Thread th = new Thread(r);
    th.start();
  }
}
