/*
 * Static pass-through for image work: loading, drawing and sizing go through ImageCache, so tiled
 * placeholders are handled, while createImage calls Image.createImage directly.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFacade {

    public static Hashtable cachedImages = new Hashtable();
    private static Hashtable unusedCache = new Hashtable();

    public static Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static Image loadImage(String name) throws IOException {
        return ImageCache.loadImage(name);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        ImageCache.drawImage(g, img, x, y, anchor);
    }

    public static int getImageWidth(Image img) {
        return ImageCache.getImageWidth(img);
    }

    public static int getImageHeight(Image img) {
        return ImageCache.getImageHeight(img);
    }
}
