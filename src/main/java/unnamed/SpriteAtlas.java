/*
 * Holds the game's sprite sheets and frame tables and draws from them: single frames, character
 * poses, bitmap text and a composed versus screen. loadAssets must run first; it loads the sheets,
 * reports progress through GameMidlet and pre-renders a tiled strip and mirrored copies of several
 * asset frames, which drawVersusScreen later places on the right side. Each frame draw clips the
 * Graphics to the frame's rectangle, draws the whole sheet shifted so that rectangle lands on the
 * target, then puts the caller's clip back. Frame numbers are 1-based, and a negative number
 * requests the mirrored sheet. Text maps characters to asset frames through charToFrame, while
 * accented letters and a few symbols come from a separate sheet of 7-by-9 glyphs.
 */
package unnamed;

import com.calrator.game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only static members are used; the class holds shared drawing state rather than per-object data.
 */
public abstract class SpriteAtlas {
    /**
     * loadAssets reads rinkWidth once, to size tileStrip, so changing it afterwards does not
     * resize the strip.
     */
    public static short rinkWidth = 500;
    public static short rinkHeight = 180;

    /**
     * These images are built or loaded by loadAssets and stay null until it reaches them, or for
     * good if it throws earlier.
     */
    private static Image tileStrip;
    private static Image badgeImage;
    private static Image sideBanner;
    private static Image cornerTopImage;
    private static Image cornerMidImage;
    private static Image cornerBottomImage;
    private static Image extendedSheet;

    // Each frame: {srcX, srcY, width, height, pivotX, pivotY}, optionally followed by {x, y, w, h} sub-rectangles
    public static short[][] characterFrames = new short[][]{new short[]{0, 0, 23, 32, 14, 30}, new short[]{23, 0, 30, 32, 37, 30}, new short[]{53, 0, 25, 32, 68, 30}, new short[]{78, 0, 30, 32, 92, 30}, new short[]{108, 0, 26, 32, 120, 30}, new short[]{134, 0, 24, 32, 145, 30}, new short[]{158, 0, 29, 34, 170, 30}, new short[]{187, 0, 33, 34, 203, 32}, new short[]{220, 0, 23, 34, 227, 32}, new short[]{243, 0, 26, 34, 256, 32}, new short[]{269, 0, 25, 34, 281, 32}, new short[]{294, 0, 30, 35, 309, 33}, new short[]{324, 0, 26, 34, 337, 32}, new short[]{350, 0, 27, 31, 363, 29}, new short[]{360, 31, 20, 31, 366, 60}, new short[]{25, 32, 27, 37, 33, 67}, new short[]{52, 32, 28, 39, 60, 69}, new short[]{80, 32, 33, 25, 93, 55}, new short[]{113, 32, 23, 28, 124, 58}, new short[]{0, 33, 25, 36, 12, 67}, new short[]{136, 34, 36, 29, 153, 61}, new short[]{172, 34, 32, 29, 185, 61}, new short[]{204, 34, 27, 30, 219, 62}, new short[]{231, 34, 28, 30, 247, 62}, new short[]{259, 35, 36, 31, 276, 63}, new short[]{295, 35, 26, 33, 308, 66}, new short[]{321, 35, 39, 25, 340, 50}, new short[]{80, 60, 45, 11, 102, 67}};
    /**
     * Same six-value layout as characterFrames, but every pivot here equals the frame's source
     * corner, so pivot-anchored and corner-anchored draws put a frame at the same place.
     */
    public static short[][] assetFrames = new short[][]{new short[]{0, 0, 37, 64, 0, 0}, new short[]{37, 0, 53, 56, 37, 0}, new short[]{90, 0, 46, 34, 90, 0}, new short[]{136, 0, 17, 59, 136, 0}, new short[]{154, 0, 27, 65, 154, 0}, new short[]{90, 34, 36, 24, 90, 34}, new short[]{37, 56, 25, 14, 37, 56}, new short[]{68, 58, 33, 31, 68, 58}, new short[]{102, 58, 3, 23, 102, 58}, new short[]{105, 59, 38, 36, 105, 59}, new short[]{0, 64, 37, 40, 0, 64}, new short[]{148, 66, 4, 5, 148, 66}, new short[]{152, 66, 4, 5, 152, 66}, new short[]{156, 66, 4, 5, 156, 66}, new short[]{160, 66, 4, 5, 160, 66}, new short[]{164, 66, 4, 5, 164, 66}, new short[]{168, 66, 4, 5, 168, 66}, new short[]{37, 70, 31, 34, 37, 70}, new short[]{148, 72, 4, 5, 148, 72}, new short[]{152, 72, 4, 5, 152, 72}, new short[]{156, 72, 4, 5, 156, 72}, new short[]{160, 72, 4, 5, 160, 72}, new short[]{164, 72, 4, 5, 164, 72}, new short[]{143, 79, 38, 37, 143, 79}, new short[]{82, 90, 4, 4, 82, 90}, new short[]{86, 90, 3, 3, 86, 90}, new short[]{89, 90, 3, 3, 89, 90}, new short[]{92, 90, 3, 3, 92, 90}, new short[]{82, 95, 40, 28, 82, 95}, new short[]{131, 95, 9, 8, 131, 95}, new short[]{0, 104, 49, 34, 0, 104}, new short[]{122, 105, 9, 9, 122, 105}, new short[]{132, 105, 8, 9, 132, 105}, new short[]{49, 106, 33, 32, 49, 106}, new short[]{122, 114, 6, 7, 122, 114}, new short[]{128, 114, 6, 7, 128, 114}, new short[]{154, 119, 27, 34, 154, 119}, new short[]{123, 122, 31, 31, 123, 122}, new short[]{91, 123, 32, 30, 91, 123}, new short[]{0, 141, 7, 9, 0, 141}, new short[]{7, 141, 7, 9, 7, 141}, new short[]{14, 141, 7, 9, 14, 141}, new short[]{21, 141, 7, 9, 21, 141}, new short[]{28, 141, 7, 9, 28, 141}, new short[]{35, 141, 7, 9, 35, 141}, new short[]{42, 141, 7, 9, 42, 141}, new short[]{49, 141, 7, 9, 49, 141}, new short[]{56, 141, 6, 9, 56, 141}, new short[]{62, 141, 7, 9, 62, 141}, new short[]{69, 141, 7, 9, 69, 141}, new short[]{76, 141, 7, 9, 76, 141}, new short[]{83, 141, 8, 9, 83, 141}, new short[]{0, 150, 8, 9, 0, 150}, new short[]{8, 150, 7, 9, 8, 150}, new short[]{15, 150, 7, 9, 15, 150}, new short[]{22, 150, 8, 9, 22, 150}, new short[]{30, 150, 7, 9, 30, 150}, new short[]{37, 150, 7, 9, 37, 150}, new short[]{44, 150, 7, 9, 44, 150}, new short[]{51, 150, 7, 9, 51, 150}, new short[]{58, 150, 7, 9, 58, 150}, new short[]{65, 150, 7, 9, 65, 150}, new short[]{72, 150, 8, 9, 72, 150}, new short[]{80, 150, 8, 9, 80, 150}, new short[]{88, 153, 87, 15, 88, 153}, new short[]{0, 159, 7, 9, 0, 159}, new short[]{7, 159, 7, 9, 7, 159}, new short[]{14, 159, 6, 9, 14, 159}, new short[]{20, 159, 7, 9, 20, 159}, new short[]{27, 159, 7, 9, 27, 159}, new short[]{34, 159, 7, 9, 34, 159}, new short[]{41, 159, 7, 9, 41, 159}, new short[]{48, 159, 7, 9, 48, 159}, new short[]{55, 159, 7, 9, 55, 159}, new short[]{62, 159, 7, 9, 62, 159}, new short[]{69, 159, 7, 9, 69, 159}, new short[]{76, 159, 4, 9, 76, 159}, new short[]{80, 159, 4, 9, 80, 159}, new short[]{84, 159, 4, 9, 84, 159}, new short[]{68, 96, 12, 8, 68, 96}};
    public static short[][] tableLayouts = new short[][]{new short[]{19, 11, 11, -3}, new short[]{10, 28, -3}, new short[]{14, 14, -3}, new short[]{14, 27, -3}, new short[]{12, 13, 26, -1}, new short[]{27, 14, -3}, new short[]{15, 5, -1}, new short[]{18, 11, -3}, new short[]{16, 9, 7, 8, 17, -3}, new short[]{21, 24, 1, 4, 22, 23, 3, 24, -1}, new short[]{11, 6, 25, 25, -3}, new short[]{5, 20, -1}};
    /**
     * Rows hold 1-based assetFrames numbers for A to Z, large digits and small digits, read by
     * charToFrame at the character's offset from 'A' or '0'.
     */
    public static short[][] glyphIndex = new short[][]{new short[]{40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 66, -3}, new short[]{67, 68, 69, 70, 71, 72, 73, 74, 75, 76, -3}, new short[]{12, 13, 14, 15, 16, 17, 19, 20, 21, 22, -1}};
    /**
     * Filled with 69 glyph cells by loadAssets.
     */
    public static short[][] extendedFrames = new short[69][6];

    public static Image characterSheet;
    /**
     * Must be an exact horizontal mirror of characterSheet with the same width, because flipped
     * source positions are computed from characterSheet's width.
     */
    public static Image characterSheetFlipped;
    public static Image assetSheet;
    public static Image menuSheet;
    public static Image menuSheetSecond;
    public static Image logoSheet;
    public static Image logoSheetSecond;

    public static StringBuffer textBuffer = new StringBuffer(256);

    /**
     * Runs its steps in sequence, raising GameMidlet.instance.loadPercent from 35 to 75 and
     * repainting after each stage, with System.gc between large loads. Any exception is swallowed,
     * so every field after the failing step stays null. assetSheet has to be loaded before the
     * pre-render steps because drawSprite reads it.
     */
    public static void loadAssets() {
        try {
            characterSheet = ImageFacade.loadImage("/characters.png");
            GameMidlet.instance.loadPercent = 35;
            GameMidlet.instance.repaintCanvas();
            System.gc();
            characterSheetFlipped = ImageFacade.loadImage("/charactersFlipped.png");
            GameMidlet.instance.loadPercent = 50;
            GameMidlet.instance.repaintCanvas();
            System.gc();
            assetSheet = ImageFacade.loadImage("/assets.png");
            // Sprite draws from the same sheet object.
            Sprite.spriteSheet = assetSheet;
            GameMidlet.instance.loadPercent = 65;
            GameMidlet.instance.repaintCanvas();

            Image temp;
            Graphics g;
            // The strip spans the rink minus the two corner pieces, one on each side. The loop
            // below tiles frame 9 across it, and the last tile is cut off at the strip's edge.
            tileStrip = ImageFacade.createImage((rinkWidth - 2 * getFrameWidth((short) 1)), getFrameHeight((short) 9));
            g = tileStrip.getGraphics();
            // With the initial rinkWidth of 500 and frame 1 being 37 wide, the strip is 426 wide;
            // frame 9 is 3 wide, so tiles go at x = 0, 3, ..., 423, which is 142 tiles.
            for (int i = 0; i < ImageFacade.getImageWidth(tileStrip); i += getFrameWidth((short) 9)) {
                drawSprite(g, (short) 9, i, 0);
            }

            // Each pre-render draws one asset frame into a scratch image of exactly its size and
            // keeps only the mirrored copy; drawVersusScreen uses these as the right-hand
            // counterparts of the same frames.
            temp = ImageFacade.createImage(getFrameWidth((short) 65), getFrameHeight((short) 65));
            g = temp.getGraphics();
            drawSprite(g, (short) 65, 0, 0);
            sideBanner = flipHorizontal(temp);
            GameMidlet.instance.loadPercent = 70;
            GameMidlet.instance.repaintCanvas();
            temp = ImageFacade.createImage(getFrameWidth((short) 5), getFrameHeight((short) 5));
            g = temp.getGraphics();
            drawSprite(g, (short) 5, 0, 0);
            badgeImage = flipHorizontal(temp);
            temp = ImageFacade.createImage(getFrameWidth((short) 1), getFrameHeight((short) 1));
            g = temp.getGraphics();
            drawSprite(g, (short) 1, 0, 0);
            cornerTopImage = flipHorizontal(temp);
            GameMidlet.instance.loadPercent = 75;
            GameMidlet.instance.repaintCanvas();
            temp = ImageFacade.createImage(getFrameWidth((short) 37), getFrameHeight((short) 37));
            g = temp.getGraphics();
            drawSprite(g, (short) 37, 0, 0);
            cornerMidImage = flipHorizontal(temp);
            temp = ImageFacade.createImage(getFrameWidth((short) 4), getFrameHeight((short) 4));
            g = temp.getGraphics();
            drawSprite(g, (short) 4, 0, 0);
            cornerBottomImage = flipHorizontal(temp);
            menuSheet = ImageFacade.loadImage("/menuAssets.png");
            menuSheetSecond = ImageFacade.loadImage("/menuAssets1.png");
            System.gc();
            logoSheet = ImageFacade.loadImage("/rinkLogos.png");
            logoSheetSecond = ImageFacade.loadImage("/rinkLogos1.png");
            System.gc();
            extendedSheet = ImageFacade.loadImage("/extendedChars.png");
            // Glyph i sits at x = i*7 in a single row, so glyph 10 starts at x 70. Its pivot
            // (i*7+3, 4) is not used by drawExtended, which anchors at the corner.
            for (short i = 0; i < 69; i++) {
                extendedFrames[i][0] = (short) (i * 7);
                extendedFrames[i][1] = 0;
                extendedFrames[i][2] = 7;
                extendedFrames[i][3] = 9;
                extendedFrames[i][4] = (short) (i * 7 + 3);
                extendedFrames[i][5] = 4;
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    // Mirrors the image by copying it one pixel column at a time
    private static Image flipHorizontal(Image image) throws Exception {
        Image result = ImageFacade.createImage(ImageFacade.getImageWidth(image), ImageFacade.getImageHeight(image));
        Graphics g = result.getGraphics();
        int dr = 0;
        for (int i = 0; i < ImageFacade.getImageWidth(image); i++) {
            g.setClip(dr, 0, 1, ImageFacade.getImageHeight(image));
            // Drawing the source at x = -width+1+2*dr puts source column width-1-dr on result
            // column dr. For width 4, dr 0 draws at -3 so column 3 lands at 0, and dr 3 draws at 3
            // so column 0 lands at 3.
            ImageFacade.drawImage(g, image, (-ImageFacade.getImageWidth(image)) + 1 + (dr << 1), 0, Graphics.LEFT | Graphics.TOP);
            dr++;
        }
        return result;
    }

    /**
     * Draws frame number index from image. With reverse false the frame's top-left corner goes to
     * (x,y); with reverse true its pivot does. A flip switches to imageReverse and mirrors source
     * x and pivot about the sheet width, so imageReverse must be non-null and as wide as image
     * whenever a flip happens. The drawing clip is the intersection of the frame rectangle and the
     * caller's clip.
     */
    public static void drawFrame(Graphics g, short index, int x, int y, boolean reverse, boolean horFlip, Image image, Image imageReverse, short[][] frames) {
        int tmpClipX = g.getClipX();
        int tmpClipY = g.getClipY();
        int tmpClipW = g.getClipWidth();
        int tmpClipH = g.getClipHeight();
        int w = ImageFacade.getImageWidth(image);
        Image img = image;
        int sx;
        int px;
        int offX;
        int offY;

        if (index < 0) {
            horFlip = !horFlip;
        }
        // index must be nonzero; valid values run from 1 to frames.length, or their negatives.
        short[] frame = frames[Math.abs(index) - 1];
        sx = frame[0];
        px = frame[4];
        if (horFlip) {
            // Example: on a 200-wide sheet, frame {102,58,3,23,102,58} flips to sx 95 and px 98.
            sx = -sx + w - frame[2];
            px = -px + w;
            img = imageReverse;
        }

        if (reverse) {
            if (frame.length != 6) {
                // Values after the sixth are {x, y, w, h} sub-rectangles in sheet coordinates;
                // each one is clipped and the whole sheet is drawn at the same offset, so only
                // those parts appear.
                for (int i = 6; i < frame.length; i += 4) {
                    int ssx = frame[i];
                    if (horFlip) {
                        ssx = -ssx + w - frame[i + 2];
                    }
                    offX = ssx - px;
                    offY = frame[i + 1] - frame[5];
                    // clipIntersect gets the saved caller clip each time, not the clip left by the
                    // previous sub-rectangle, so each piece is cut against the original area.
                    if (clipIntersect(g, x + offX, y + offY, frame[i + 2], frame[i + 3], tmpClipX, tmpClipY, tmpClipW, tmpClipH)) {
                        ImageFacade.drawImage(g, img, x - px, y - frame[5], Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // offX and offY place the frame's corner relative to its pivot, so drawing the
                // sheet at x - px puts the pivot on x. For assetFrames both are 0.
                offX = sx - px;
                offY = frame[1] - frame[5];
                if (clipIntersect(g, x + offX, y + offY, frame[2], frame[3], tmpClipX, tmpClipY, tmpClipW, tmpClipH)) {
                    ImageFacade.drawImage(g, img, x + offX - sx, y + offY - frame[1], Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            if (frame.length != 6) {
                for (int i = 6; i < frame.length; i += 4) {
                    offX = frame[i];
                    if (clipIntersect(g, x + (offX - sx), y + (frame[i + 1] - frame[1]), frame[i + 2], frame[i + 3], tmpClipX, tmpClipY, tmpClipW, tmpClipH)) {
                        ImageFacade.drawImage(g, img, x - sx, y - frame[1], Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // Shifting the sheet by the source corner puts (sx, frame[1]) exactly on (x, y).
                if (clipIntersect(g, x, y, frame[2], frame[3], tmpClipX, tmpClipY, tmpClipW, tmpClipH)) {
                    ImageFacade.drawImage(g, img, x - sx, y - frame[1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
    }

    /**
     * Follows the anchoring and flipping rules of drawFrame, but reads characterFrames, moves down
     * variant*71 rows of the sheet, and sets the clip straight to the frame rectangle instead of
     * intersecting it with the caller's clip, so it can paint outside that clip. The caller's clip
     * is still restored at the end.
     */
    public static void drawCharacter(Graphics g, short index, int x, int y, boolean reverse, boolean horFlip, int variant) {
        int tmpClipX = g.getClipX();
        int tmpClipY = g.getClipY();
        int tmpClipW = g.getClipWidth();
        int tmpClipH = g.getClipHeight();
        int w = ImageFacade.getImageWidth(characterSheet);
        Image img = characterSheet;
        int sx;
        int sy;
        int px;
        int py;
        int offX;
        int offY;

        if (index < 0) {
            horFlip = !horFlip;
        }
        short[] frame = characterFrames[Math.abs(index) - 1];
        // Each variant row of the character sheet is 71 pixels below the previous one
        sy = frame[1] + variant * 71;
        sx = frame[0];
        px = frame[4];
        // The pivot moves by the same row offset, so offY does not change between variants.
        // Example: variant 2 of frame 1 {0,0,23,32,14,30} gives sy 142 and py 172, so offY is -30
        // in every variant.
        py = frame[5] + variant * 71;
        if (horFlip) {
            sx = -sx + w - frame[2];
            px = -px + w;
            img = characterSheetFlipped;
        }
        if (reverse) {
            if (frame.length != 6) {
                for (int i = 6; i < frame.length; i += 4) {
                    int ssx = frame[i];
                    int ssy = frame[i + 1] + variant * 71;
                    if (horFlip) {
                        ssx = -ssx + w - frame[i + 2];
                    }
                    g.setClip(x + (ssx - px), y + (ssy - py), frame[i + 2], frame[i + 3]);
                    ImageFacade.drawImage(g, img, x - px, y - py, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Example: frame 2 {23,0,30,32,37,30} gives offX = 23 - 37 = -14, so the pose's
                // left edge falls 14 pixels left of x.
                offX = sx - px;
                offY = sy - py;
                g.setClip(x + offX, y + offY, frame[2], frame[3]);
                ImageFacade.drawImage(g, img, x + offX - sx, y + offY - sy, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (frame.length != 6) {
                for (int i = 6; i < frame.length; i += 4) {
                    g.setClip(x + (frame[i] - sx), y + (frame[i + 1] + variant * 71 - sy), frame[i + 2], frame[i + 3]);
                    ImageFacade.drawImage(g, img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.setClip(x, y, frame[2], frame[3]);
                ImageFacade.drawImage(g, img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
    }

    /**
     * Corner-anchored and never mirrored; index counts from 1 into extendedFrames.
     */
    private static void drawExtended(Graphics g, short index, int x, int y) {
        drawFrame(g, index, x, y, false, false, extendedSheet, null, extendedFrames);
    }

    /**
     * Corner-anchored, unflipped draw from assetSheet. No mirrored sheet is passed, so index has
     * to be positive.
     */
    public static void drawSprite(Graphics g, short index, int x, int y) {
        drawFrame(g, index, x, y, false, false, assetSheet, null, assetFrames);
    }

    /**
     * Same 1-based numbering as drawSprite: getFrameWidth(9) reads assetFrames[8] and returns 3.
     */
    public static short getFrameWidth(short index) {
        return assetFrames[index - 1][2];
    }

    public static short getFrameHeight(short index) {
        return assetFrames[index - 1][3];
    }

    /**
     * Draws with the large digit glyphs, since small is false.
     */
    public static void drawText(Graphics g, String text, int x, int y, int space, int between, int alignment) {
        drawTextAligned(g, text, x, y, space, between, alignment, false);
    }

    /**
     * Measures width the same way drawTextAligned advances x: characters drawn from the extended
     * sheet (above 0x80, or '.') are 7 pixels wide, the others map through charToFrame.
     */
    public static int measureText(String text, int space, int between, boolean small) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            short c = charToFrame(ch, small);

            // Example: "A.B" with between 1 gives 8 + 8 + 8 = 24, because A and B are both 7 wide.
            // The last character's gap is included.
            if (ch > 0x80 || ch == '.') {
                width += 7 + between;
            } else if (c == 0) {
                width += space;
            } else {
                width += getFrameWidth(c) + between;
            }
        }
        return width;
    }

    /**
     * A negative alignment treats x as the left edge, 0 centres the text on x, and a positive
     * value treats x as the right edge. Example: text 24 wide centred at x 100 starts at 88.
     */
    public static void drawTextAligned(Graphics g, String text, int x, int y, int space, int between, int alignment, boolean small) {
        if (alignment >= 0) {
            int width = measureText(text, space, between, small);
            if (alignment == 0) {
                x -= width / 2;
            } else if (alignment > 0) {
                x -= width;
            }
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            short c = charToFrame(ch, small);
            // These characters come from the 7-pixel extended sheet instead of the asset sheet.
            // Code points 0xC0 to 0xFF map straight to glyph ch-0xC0, so 0xC9 becomes glyph 9.
            // The listed symbols map to slots 64 to 68. Any other character above 0x80 falls back
            // to glyph 0.
            if (ch > 0x80 || ch == '.') {
                short diff = 0;
                switch (ch) {
                    case (char) 0xA1:
                        diff = 64;
                        break;
                    case (char) 0xBF:
                        diff = 65;
                        break;
                    case '.':
                        diff = 66;
                        break;
                    case (char) 0xAB:
                        diff = 67;
                        break;
                    case (char) 0xBB:
                        diff = 68;
                        break;
                    default:
                        break;
                }
                if (ch > 0xBF && ch <= 0xFF) {
                    diff = (short) (ch - 0x00C0);
                }
                // The +1 converts the 0-based slot to drawFrame's 1-based number: slot 0 (0xC0) is
                // frame 1, and slot 68 is frame 69, the last entry of extendedFrames.
                drawExtended(g, (short) (diff + 1), x, y);
                x += 7 + between;
            } else if (c == 0) {
                x += space;
            } else {
                drawSprite(g, c, x, y);
                x += getFrameWidth(c) + between;
            }
        }
    }

    /**
     * Returns a 1-based assetFrames number, or 0 for no glyph, which callers treat as a space.
     * Only uppercase letters are mapped. Example: 'C' gives 42, which is 7 wide; '5' gives 72
     * large or 17 small, which is 4 wide.
     */
    public static short charToFrame(char c, boolean small) {
        if (c >= 'A' && c <= 'Z') {
            return glyphIndex[0][c - 'A'];
        } else if (c >= '0' && c <= '9') {
            return small ? glyphIndex[2][c - '0'] : glyphIndex[1][c - '0'];
        }
        switch (c) {
            case '?':
                return 33;
            case '*':
                return 30;
            case '!':
                return 77;
            case ':':
                return 78;
            case ',':
                return 79;
            case '$':
                return 80;
            default:
                return 0;
        }
    }

    /**
     * The strict comparisons make rectangles that only share an edge, or that have zero width or
     * height, count as disjoint; the method then returns false and leaves the clip as it was.
     * Example: (10,10,20,20) against (0,0,15,100) sets the clip to (10,10,5,20).
     */
    public static boolean clipIntersect(Graphics g, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1) {
            int x = x1;
            int y = y1;
            int w = w1;
            int h = h1;
            if (x1 < x2) {
                x = x2;
            }
            if (y1 < y2) {
                y = y2;
            }
            if (x1 + w1 > x2 + w2) {
                w = x2 + w2 - x;
            } else {
                w = x1 + w1 - x;
            }
            if (y1 + h1 > y2 + h2) {
                h = y2 + h2 - y;
            } else {
                h = y1 + h1 - y;
            }
            g.setClip(x, y, w, h);
            return true;
        }
        return false;
    }

    /**
     * Paints the background, both team logos, the rink markings, badges, corner pieces, banners
     * and tile strip, with each right-hand piece mirroring a left-hand one. It relies on images
     * pre-rendered by loadAssets, so it must run after loadAssets. team1 and team2 select a logo
     * cell by comparing against half of teamNicknames.length.
     */
    public static void drawVersusScreen(Graphics g, byte team1, byte team2) {
        int i;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, rinkWidth, rinkHeight);
        // Frame 2 is 53 by 56, so its corner lands at (224, 79).
        drawSprite(g, (short) 2, 250 - getFrameWidth((short) 2) / 2,
                107 - getFrameHeight((short) 2) / 2);

        int tmpClipX = g.getClipX();
        int tmpClipY = g.getClipY();
        int tmpClipW = g.getClipWidth();
        int tmpClipH = g.getClipHeight();
        // Logo cells are square, so the strip height also serves as the cell width.
        int logoSize = ImageFacade.getImageHeight(logoSheet);
        // The logos are split across two strips of square cells, each logoSize wide. The first
        // half of the teams is on logoSheet and the rest on logoSheetSecond. The clip exposes the
        // single cell for the team, and the strip is shifted left by index*logoSize.
        if (team1 < GameConstants.teamNicknames.length / 2) {
            g.setClip(115, 56, logoSize, logoSize);
            // Each team's logo appears twice, at (115,56) and (110,130).
            ImageFacade.drawImage(g, logoSheet, 115 - team1 * logoSize, 56, Graphics.TOP | Graphics.LEFT);
            g.setClip(110, 130, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheet, 110 - team1 * logoSize, 130, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(115, 56, logoSize, logoSize);
            // Example: with 20 nicknames, team 12 is cell 2 of the second strip, drawn at 115 -
            // 2*logoSize so that cell lands on 115.
            ImageFacade.drawImage(g, logoSheetSecond, 115 - (team1 - GameConstants.teamNicknames.length / 2) * logoSize, 56, Graphics.TOP | Graphics.LEFT);
            g.setClip(110, 130, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheetSecond, 110 - (team1 - GameConstants.teamNicknames.length / 2) * logoSize, 130, Graphics.TOP | Graphics.LEFT);
        }
        if (team2 < GameConstants.teamNicknames.length / 2) {
            // The right-hand logos mirror the left-hand positions about rinkWidth-1.
            g.setClip(rinkWidth - 1 - logoSize - 115, 56, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheet, rinkWidth - 1 - logoSize - 115 - team2 * logoSize, 56, Graphics.TOP | Graphics.LEFT);
            g.setClip(rinkWidth - 1 - logoSize - 110, 130, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheet, rinkWidth - 1 - logoSize - 110 - team2 * logoSize, 130, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(rinkWidth - 1 - logoSize - 115, 56, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheetSecond, rinkWidth - 1 - logoSize - 115 - (team2 - GameConstants.teamNicknames.length / 2) * logoSize, 56, Graphics.TOP | Graphics.LEFT);
            g.setClip(rinkWidth - 1 - logoSize - 110, 130, logoSize, logoSize);
            ImageFacade.drawImage(g, logoSheetSecond, rinkWidth - 1 - logoSize - 110 - (team2 - GameConstants.teamNicknames.length / 2) * logoSize, 130, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);

        // Rink markings: a centre line at x 249, a centre circle with bounding box (206,69,90,80),
        // pairs of slanted lines and end arcs.
        g.setColor(0xFFB2BB);
        g.drawLine(249, 37, 249, rinkHeight);
        g.drawArc(206, 69, 90, 80, 0, 360);
        g.drawLine(86, 36, 64, rinkHeight);
        g.drawLine(87, 36, 65, rinkHeight);
        g.drawLine(rinkWidth - 1 - 86, 36, rinkWidth - 1 - 64, rinkHeight);
        g.drawLine(rinkWidth - 1 - 87, 36, rinkWidth - 1 - 65, rinkHeight);
        // The two arcs start at 90 degrees and sweep 190 degrees in opposite directions, so they
        // mirror each other.
        g.drawArc(50, 75, 50, 60, 90, -190);
        g.drawArc(rinkWidth - 1 - 50 - 50, 75, 50, 60, 90, 190);

        drawSprite(g, (short) 5, 55, 65);
        // The mirrored badge's right edge sits at rinkWidth-1-55, matching frame 5's left edge at
        // 55.
        ImageFacade.drawImage(g, badgeImage, rinkWidth - 1 - 55, 65, Graphics.TOP | Graphics.RIGHT);

        // Frame 1 is 64 high and frame 37 is 34 high, so the three corner pieces stack at y 0, 64
        // and 98. Their mirrored copies hang from the right edge at the same heights.
        drawSprite(g, (short) 1, 0, 0);
        drawSprite(g, (short) 37, 0, getFrameHeight((short) 1));
        drawSprite(g, (short) 4, 0, getFrameHeight((short) 1) + getFrameHeight((short) 37));
        ImageFacade.drawImage(g, cornerTopImage, rinkWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
        ImageFacade.drawImage(g, cornerMidImage, rinkWidth - 1, getFrameHeight((short) 1), Graphics.TOP | Graphics.RIGHT);
        ImageFacade.drawImage(g, cornerBottomImage, rinkWidth - 1,
                getFrameHeight((short) 1) + getFrameHeight((short) 37), Graphics.TOP | Graphics.RIGHT);

        // Frame 1 is 37 wide and frame 65 is 87 wide, so the left banners start at x 37 and 124.
        // With rinkWidth 500 the mirrored banners end at 462 and 375.
        for (i = 0; i < 2; i++) {
            drawSprite(g, (short) 65, getFrameWidth((short) 1) + i * getFrameWidth((short) 65), 0);
            ImageFacade.drawImage(g, sideBanner,
                    rinkWidth - 1 - (getFrameWidth((short) 1) + i * getFrameWidth((short) 65)), 0, Graphics.TOP | Graphics.RIGHT);
        }
        // This third banner copy is anchored by its right edge at a fixed x, independent of
        // rinkWidth.
        ImageFacade.drawImage(g, sideBanner, 290, 0, Graphics.TOP | Graphics.RIGHT);
        // The strip sits just below the 15-high banners at (37, 15) and is 426 wide at the initial
        // rinkWidth.
        ImageFacade.drawImage(g, tileStrip, getFrameWidth((short) 1), getFrameHeight((short) 65), Graphics.TOP | Graphics.LEFT);
    }
}
