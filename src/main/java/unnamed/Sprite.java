/*
 * Base for drawable game objects, holding current, last and prior positions; subclasses draw
 * themselves and hit-test points, sharing one static sprite sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract public class Sprite {

    public int  priorY;
    public int  lastY;
    public int  lastX;
    public int  x;
    public int  y;
    public int  priorX;

    abstract public void draw(Graphics graphics);

    abstract public boolean contains(int x, int y);

    public static Image  spriteSheet;
}
