package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;

/**
 * Receives what the scanner and the uploader report. onResponseEvent takes JOptionPane's message, title and message type.
 */
public interface GuiListener {

    void imageAcquired(BufferedImage image);

    void scanComplete();

    void setError(String message);

    void onResponseEvent(String message, String title, int messageType);
}
