/*
 * Builds the RgbRenderer for a Graphics; it always returns a GraphicsRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RendererFactory {
    public static RgbRenderer createRenderer(Graphics g) {
        return new GraphicsRenderer(g);
    }
}
