/*
 * Handles two things for the game: soft-key commands on the current GameCanvas, and images split
 * into tile files. setCommands installs two labelled commands, and CommandRelay turns a command
 * press into a simulated press and release of key -7 or -6 on a new thread. loadImage falls back
 * to reading tiles named name-row-col.png when the file itself is missing, stores the grid in
 * matrixMap and returns a 1x1 placeholder as its key. drawImage, getImageWidth and getImageHeight
 * look that placeholder up, so callers can treat it as the whole picture. All state is static and
 * shared by every caller.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {

    /**
     * The canvas that owns the two commands; null until the first setCanvas.
     */
    private static GameCanvas canvas;
    private static Command primaryCommand;
    private static Command secondaryCommand;
    /**
     * One relay instance is the command listener for whichever canvas is current.
     */
    private static CommandRelay commandRelay = new CommandRelay();

    private static class CommandRelay extends Canvas implements CommandListener {
        // 1: primary command pressed, 2: secondary command pressed
        public static int state;

        protected void paint(Graphics graphics) {
        }

        private CommandRelay() {
        }

        /**
         * Commands are compared by reference with the current pair, so a command left over from a
         * replaced pair matches neither and does nothing. Exceptions are printed and dropped.
         */
        public void commandAction(Command command, Displayable displayable) {
            try {
                if (command == ImageCache.getPrimaryCommand()) {
                    sendGameKey(1);
                } else if (command == ImageCache.getSecondaryCommand()) {
                    sendGameKey(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // simulates a soft key press and release on the canvas from a separate thread
        public void sendGameKey(final int gameKey) {
            // Each thread presses the key it was started for, so two quick presses stay two
            // different keys.
            state = gameKey;

            final int releaseDelay = 200; // in ms.

            // The press, 200 ms sleep and release run on a new thread, so the listener callback
            // returns without waiting for the release.
            new Thread(
                new Runnable() {
                    public void run() {
                        if (gameKey == 1) {
                            int rightKey = -7;
                            ImageCache.getCanvas().pressKey(rightKey);
                            try { Thread.sleep(releaseDelay); } catch (InterruptedException e) { e.printStackTrace(); }
                            ImageCache.getCanvas().releaseKey(rightKey);
                        } else if (gameKey == 2) {
                            int leftKey = -6;
                            ImageCache.getCanvas().pressKey(leftKey);
                            try { Thread.sleep(releaseDelay); } catch (InterruptedException e) { e.printStackTrace(); }
                            ImageCache.getCanvas().releaseKey(leftKey);
                        }
                    }
                }
            ).start();
        }

    }

    /**
     * On the very first call both commands are still null, so a null canvas passed here is never
     * dereferenced.
     */
    public static void removeCommands(Canvas c) {
        if (primaryCommand != null) c.removeCommand(primaryCommand);
        if (secondaryCommand != null) c.removeCommand(secondaryCommand);
    }

    /**
     * Takes the old commands off the old canvas, binds the relay to the new one and makes
     * unlabelled commands of the given types at priority 2. It does not add them to the canvas;
     * setCommands does that once the labels differ.
     */
    public static void setCanvas(GameCanvas c, int primaryType, int secondaryType) {
        removeCommands(canvas);
        canvas = c;
        canvas.setCommandListener(commandRelay);
        primaryCommand = new Command("", primaryType, 2);
        secondaryCommand = new Command("", secondaryType, 2);
    }

    /**
     * Labels go to commands by side: skRight to the primary (CANCEL) command, which the relay
     * sends as key -7, and skLeft to the secondary (OK) command, sent as -6. Any exception, such
     * as the NullPointerException setCanvas raises for a null c, is dropped silently.
     */
    public static void setCommands(GameCanvas c, String skLeft, String skRight) {
        try {
            if (canvas == null || canvas != c) setCanvas(c, Command.CANCEL, Command.OK); //only reset them when we change canvas or canvas is null.

            //check whether there are actual changes first
            if (primaryCommand.getLabel() != skRight || secondaryCommand.getLabel() != skLeft) {
                canvas.removeCommand(primaryCommand);
                canvas.removeCommand(secondaryCommand);
                primaryCommand = new Command(skRight, Command.CANCEL, 2);
                secondaryCommand = new Command(skLeft, Command.OK, 2);
                canvas.addCommand(primaryCommand);
                canvas.addCommand(secondaryCommand);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps each placeholder image returned by loadImage to its MatrixEntry; only that exact Image
     * object finds the tiles again.
     */
    public static Hashtable matrixMap = new Hashtable();

    public static Hashtable pendingImages = new Hashtable();

    /**
     * Holds the tile grid and its combined size: width is the widest row's summed tile widths, and
     * height is the sum of each row's tallest tile.
     */
    private static class MatrixEntry {
        private Image[][] matrix;
        private int width;
        private int height;

        MatrixEntry(Image[][] matrix, int width, int height) {
            this.matrix = matrix;
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public Image[][] getMatrix() {
            return matrix;
        }
    }

    public static Hashtable imageRegistry = new Hashtable();

    public static Hashtable imageNames = new Hashtable();

    /**
     * A name without any '/' gets a leading one, so "ball.png" becomes "/ball.png", while
     * "img/ball.png" is left as it is. A missing file is rebuilt from tiles; a missing first tile
     * rethrows as IOException.
     */
    public static Image loadImage(String name) throws java.io.IOException {
        Image img = null;
        if (name.lastIndexOf('/') < 0) name = "/" + name;
        try {
            System.out.println("Creating image:" + name);
            img = Image.createImage(name);
            System.out.println("loaded regular image:" + name + " " + img.toString());
            return img;
        } catch (NullPointerException e) {
            System.out.println("Creating image: NullPointerException" + name);
            // The NullPointerException is rethrown as a new one, so the original stack trace is
            // lost.
            throw new NullPointerException();
        } catch (java.io.IOException e) {
            //In case file is not found, check if we can compose image out of small images.
            int width = 0;
            int height = 0;
            int x = 0;
            int y = 0;

            Vector images = new Vector();
            boolean finished = false;
            // Strips the text from the last '.', so "/ball.png" looks for "/ball-0-0.png",
            // "/ball-0-1.png" and so on, always with a .png extension. A name with no '.' makes
            // substring throw StringIndexOutOfBoundsException.
            String name2 = name.substring(0, name.lastIndexOf('.'));
            // Trace for six tiles in two rows of three: row 0 loads three, then "-0-3" fails and
            // sets width 3; row 1 loads three and x wraps to row 2; "-2-0" fails and sets height
            // 2.
            while (!finished) {
                try {
                    System.out.println("Loading image: " + name2 + "-" + y + "-" + x + ".png");
                    img = Image.createImage(name2 + "-" + y + "-" + x + ".png");
                    System.out.println("Wow!!! - Found tira image: " + name2 + "-" + y + "-" + x + ".png");

                    images.addElement(img);
                    ++x;
                    if (width > 0 && x == width) {
                        x = 0;
                        ++y;
                    }
                    continue; //keeps the handling of a missing part outside the catch block
                } catch (Exception e2) {
                } //swallow the exception...

                // A first failure with width still 0 marks the end of row 0, and the number of
                // tiles read there becomes the grid width.
                if (width == 0) {
                    width = x;
                    if (width == 0) {
                        // No "-0-0" tile at all, so there is nothing to compose and the original
                        // IOException's text is rethrown.
                        throw new java.io.IOException(e.toString());
                    }
                    x = 0;
                    ++y;
                    System.out.println("Image matrix width is: " + width);
                } else {
                    // A gap partway through a row still ends the scan; the extra parts of that
                    // row are kept in the list but left out of the grid.
                    height = y;
                    finished = true;
                    System.out.println("Image matrix height is: " + height);
                }
            }

            Image[][] matrix = new Image[height][width];
            int matrixWidth = 0, matrixHeight = 0;
            int rowWidth = 0, rowHeight = 0;
            // Tiles were stored row by row, so list index i sits at row i / width, column i %
            // width; with width 3, index 4 lands at row 1, column 1.
            for (x = 0; x < height * width; x++) {
                img = (Image) images.elementAt(x);
                matrix[x / width][x % width] = img;
                rowWidth += img.getWidth();
                rowHeight = Math.max(rowHeight, img.getHeight());

                if (x % width == width - 1) { //last part of a row
                    matrixWidth = Math.max(matrixWidth, rowWidth);
                    matrixHeight += rowHeight;
                    //reset rows info
                    rowHeight = 0;
                    rowWidth = 0;
                }
            }

            // A fresh 1x1 image serves only as the lookup key that callers hold in place of the
            // composed picture.
            Image handle = Image.createImage(1, 1);
            System.out.println("adding the matrix to the map");
            matrixMap.put(handle, new MatrixEntry(matrix, matrixWidth, matrixHeight));
            System.out.println("The size of the map now is: " + matrixMap.size());
            return handle;
        }
    }


    /**
     * Placeholders from loadImage are drawn tile by tile; any other image goes straight to
     * Graphics.drawImage.
     */
    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (matrixMap.containsKey(image)) {
            //remember initial clip
            int initialClipX = graphics.getClipX();
            int initialClipY = graphics.getClipY();
            int initialClipHeight = graphics.getClipHeight();
            int initialClipWidth = graphics.getClipWidth();

            //for every part draw it using corrdinates obtained while combining
            Image[][] imgMatrix = ((MatrixEntry) matrixMap.get(image)).getMatrix();
            Image img;
            int leftX, topY, clipWidth, clipHeight, overlapX, overlapY, xsize = 0, yHeight = 0;
            int orgLeftX = x;
            // Each row starts at the original x. The next row begins lower by the height of the
            // last tile visited in the row, not of its tallest tile.
            for (int yMatrix = 0; yMatrix < imgMatrix.length; yMatrix++) {
                for (int xMatrix = 0; xMatrix < imgMatrix[yMatrix].length; xMatrix++) {
                    img = imgMatrix[yMatrix][xMatrix];
                    yHeight = img.getHeight();
                    xsize = img.getWidth();

                    // A part is drawn if any of it lies between the clip's left and right edges.
                    if (x <= initialClipX + initialClipWidth && x + xsize >= initialClipX) {
                        //clip the part that we are about to draw
                        leftX = Math.max(x, initialClipX);
                        topY = Math.max(y, initialClipY);
                        //check how much of original clip this section takes
                        overlapX = x + xsize - initialClipX;
                        clipWidth = Math.min(initialClipWidth, overlapX);
                        overlapY = y + yHeight - initialClipY;
                        clipHeight = Math.min(initialClipHeight, overlapY);

                        //don't take more than clip width if we're at the beginning or end
                        if (x > initialClipX) {
                            clipWidth = Math.min(initialClipWidth, initialClipX + initialClipWidth - x);
                        }
                        if (y > initialClipY) {
                            clipHeight = Math.min(initialClipHeight, initialClipY + initialClipHeight - y);
                        }

                        //only paint parts with a non-empty clip
                        if (clipHeight > 0 && clipWidth > 0) {
                            graphics.setClip(leftX, topY, clipWidth, clipHeight);

                            //paint the part
                            graphics.drawImage(img, x, y, anchor);
                        }

                        //check if we've clipped everything
                        if (x <= initialClipX + initialClipWidth && x + xsize >= initialClipX + initialClipWidth)
                        {
                            break;
                        }
                        else {
                            //move to the next chunk start
                            x += xsize;
                        }
                    }
                    else {
                        //skip to the next one entirely
                        x += xsize;
                    }
                }
                //move to original X
                x = orgLeftX;
                //move next row
                y += yHeight;
            }
            //restore initial clip
            graphics.setClip(initialClipX, initialClipY, initialClipWidth, initialClipHeight);
        } else {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    /**
     * A placeholder reports the composed width from its MatrixEntry instead of its own 1 pixel.
     */
    public static int getImageWidth(Image image) {
        int res = image.getWidth();
        if (matrixMap.containsKey(image)) {
            res = ((MatrixEntry) matrixMap.get(image)).getWidth();
        }
        return res;
    }

    /**
     * A placeholder reports the composed height from its MatrixEntry instead of its own 1 pixel.
     */
    public static int getImageHeight(Image image) {
        int res = image.getHeight();
        if (matrixMap.containsKey(image)) {
            res = ((MatrixEntry) matrixMap.get(image)).getHeight();
        }
        return res;
    }

    public static Command getPrimaryCommand() {
        return primaryCommand;
    }

    public static Command getSecondaryCommand() {
        return secondaryCommand;
    }

    /**
     * Null until setCanvas has run; the relay thread reads it again for the release, after its
     * sleep.
     */
    public static GameCanvas getCanvas() {
        return canvas;
    }
}
