/*
 * Builds a PDF in memory with one page per image, in list order, then saves it and returns the
 * bytes; try-with-resources closes the document even when a step throws.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Puts scanned pages into one PDF, a page per image at the image's size. */
public class PdfCreator {

    public static byte[] createPdf(List<BufferedImage> images) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (BufferedImage image : images) {
                // LosslessFactory embeds the pixels without lossy compression.
                PDImageXObject pdImage = LosslessFactory.createFromImage(document, image);
                // One pixel becomes one PDF point: a 600 x 850 image gives a 600 x 850 pt page,
                // and drawing at 0, 0 with the same size fills it exactly.
                PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(pdImage, 0, 0, image.getWidth(), image.getHeight());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
