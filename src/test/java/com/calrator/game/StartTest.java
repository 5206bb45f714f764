/*
 * Boots the midlet once and checks two things. Loading reaches 100 and a key press moves to state
 * 2. A missing image is composed from its parts by ImageCache and draws whole without leaving the
 * clip changed.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageCache;

public class StartTest {
    static GameMidlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = Phone.boot();
    }

    @Test
    public void anyKeyOpensTheMainMenu() throws Exception {
        assertEquals(100, midlet.loadPercent);
        Phone.press(Phone.FIRE);
        // The test treats state 2 as the main menu.
        assertEquals(2, GameMidlet.getState(midlet));
    }

    /**
     * grid.png is missing, so it is composed of its parts: a row of 4x4 red, green and blue, and
     * a second row that stops after one part.
     */
    @Test
    public void partsOfAMissingImageComposeOneThatDrawsWhole() throws Exception {
        Image grid = ImageCache.loadImage("grid.png");
        // Three 4-px-wide parts side by side give a width of 12.
        assertEquals(12, ImageCache.getImageWidth(grid));
        assertEquals(4, ImageCache.getImageHeight(grid));

        Image screen = Image.createImage(20, 10);
        Graphics g = screen.getGraphics();
        ImageCache.drawImage(g, grid, 2, 2, Graphics.TOP | Graphics.LEFT);
        // After the draw the clip is still the whole 20 × 10 screen, so any clip drawImage sets is
        // undone.
        assertEquals(0, g.getClipX());
        assertEquals(20, g.getClipWidth());
        assertEquals(10, g.getClipHeight());
        int[] row = new int[12];
        // Reads 12 pixels of screen row 3 starting at x 2, which is row 1 of the drawn image.
        // Indexes 1, 5 and 9 fall in the first, second and third parts.
        screen.getRGB(row, 0, 12, 2, 3, 12, 1);
        // The mask drops the alpha byte, so only the colour is compared.
        assertEquals(0xff0000, row[1] & 0xffffff);
        assertEquals(0x00ff00, row[5] & 0xffffff);
        assertEquals(0x0000ff, row[9] & 0xffffff);
    }
}
