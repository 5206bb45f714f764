/*
 * Contract for rendering RGB pixel values; GraphicsRenderer implements it.
 */
package unnamed;

public interface RgbRenderer {
    public void render(int[] rgb, int offset, int[] target, int x, int y, int width);
}
