package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for drawable objects that can test whether a point falls inside them.
 */
abstract public class Sprite {

    public int  groupId;
    public int  count;
    public int  frame;
    public int  radius;
    public int  speed;
    public int  colorIndex;

    abstract public void draw(Graphics graphics);

    abstract public boolean contains(int x, int y);

    /**
     * One sheet shared by all sprites.
     */
    public static Image  spriteSheet;
}
