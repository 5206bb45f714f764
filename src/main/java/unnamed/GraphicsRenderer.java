/*
 * Implements RgbRenderer by keeping the Graphics it was built with, but its render is empty, so a
 * call changes nothing in target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphicsRenderer implements RgbRenderer { 
    private Graphics graphics;

    public GraphicsRenderer(Graphics graphics) {
        this.graphics = graphics;
    }
    public void render(int[] rgb, int offset, int[] target, int x, int y, int width) {
    }
}
