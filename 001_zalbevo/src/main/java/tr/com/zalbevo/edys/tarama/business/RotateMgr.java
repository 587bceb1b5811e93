/*
 * Rotates an image about its centre onto a new canvas.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Rotates a page about its centre; a quarter turn swaps width and height. */
public class RotateMgr {

    public static BufferedImage rotate(BufferedImage image, int degrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: 90, -90 and 270 all give 90 after abs and % 180, so width and height swap; 180
        // keeps them; an angle such as 45 keeps the old size and clips the corners.
        boolean quarter = Math.abs(degrees) % 180 == 90;
        int newWidth = quarter ? height : width;
        int newHeight = quarter ? width : height;
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        BufferedImage rotated = new BufferedImage(newWidth, newHeight, type);
        Graphics2D g = rotated.createGraphics();
        // Moving to the new centre, rotating, then shifting back by half the old size lands the
        // old centre on the new one; a 100 x 200 image turned 90 fills a 200 x 100 canvas.
        g.translate(newWidth / 2.0, newHeight / 2.0);
        g.rotate(Math.toRadians(degrees));
        g.translate(-width / 2.0, -height / 2.0);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rotated;
    }
}
