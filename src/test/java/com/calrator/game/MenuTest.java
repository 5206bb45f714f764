/*
 * Drives the main menu (state 2) and the screens it opens by pressing keys on the canvas. All
 * tests share one MIDlet that is booted once, so backToMenu puts the screen and cursor back before
 * each test. The tests cover cursor wrap and digit keys, the sound item saved to records, help and
 * about scrolling, resetting records through a confirm screen (state 7), picking difficulty, team
 * and opponent (states 5, 8 and 9) up to a match (state 10), and soft keys fired as Commands.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.SpriteAtlas;

public class MenuTest {
    static GameMidlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = Phone.bootToMenu();
    }

    @Before
    public void backToMenu() {
        // Each test leaves the MIDlet on another screen, and JUnit does not fix their order.
        GameMidlet.goState(midlet, (byte) 2);
        GameMidlet.setMenuIndex(midlet, (byte) 0);
    }

    @Test
    public void cursorMovesAndWrapsAtBothEnds() {
        // UP from the first item wraps to index 5, the last of the six items.
        Phone.press(Phone.UP);
        assertEquals(5, GameMidlet.getMenuIndex(midlet));
        Phone.press(Phone.DOWN);
        assertEquals(0, GameMidlet.getMenuIndex(midlet));
        // The digits '8' and '2' move the cursor like DOWN and UP.
        Phone.press('8', '8');
        assertEquals(2, GameMidlet.getMenuIndex(midlet));
        Phone.press('2');
        assertEquals(1, GameMidlet.getMenuIndex(midlet));
        GameMidlet.setMenuIndex(midlet, (byte) 5);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameMidlet.getMenuIndex(midlet));
    }

    @Test
    public void fireAndLeftSoftKeyOpenTheItem() throws Exception {
        // FIRE on item 0 opens the difficulty screen (5); SOFT_RIGHT goes back to the menu.
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
        Phone.press(Phone.DOWN);
        // SOFT_LEFT on item 1 opens the records screen (6), as FIRE would.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, Phone.state());
    }

    @Test
    public void soundItemFlipsAndSavesTheSetting() throws Exception {
        GameMidlet.setMenuIndex(midlet, (byte) 2);
        midlet.repaintCanvas();
        // Assumes sound is on when the test starts; the second FIRE turns it back on, so later
        // tests find it as before.
        assertEquals("SOUND ON", GameMidlet.getMainMenuItems()[2]);
        Phone.press(Phone.FIRE);
        assertFalse(midlet.soundOn);
        assertEquals("SOUND OFF", GameMidlet.getMainMenuItems()[2]);
        // Records.read shows the change was stored right away, not only held in the MIDlet.
        assertFalse(Records.read().soundOn);
        Phone.press(Phone.FIRE);
        assertTrue(midlet.soundOn);
        assertTrue(Records.read().soundOn);
    }

    @Test
    public void helpOpensAtTheTopScrollsAndGoesBack() throws Exception {
        GameMidlet.setMenuIndex(midlet, (byte) 3);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.state());
        assertEquals(0, GameMidlet.canvas.scrollY);
        String text = Phone.text();
        assertTrue(text, text.trim().startsWith("Help"));
        assertTrue(text, text.contains("Over time your 'PowerShot'"));
        assertFalse(text, text.contains("^"));
        assertNoTextInTheScrollTrack();

        Phone.press(Phone.UP);
        assertEquals(0, GameMidlet.canvas.scrollY);
        Phone.press(Phone.DOWN);
        assertTrue(GameMidlet.canvas.scrollY < 0);
        // If each of the 101 presses moved 20 or more without a limit, the offset would pass
        // -2000; staying above that, and not moving on the last press, shows that scrolling stops
        // at the bottom.
        for (int i = 0; i < 100; i++) {
            Phone.press(Phone.DOWN);
        }
        int bottom = GameMidlet.canvas.scrollY;
        Phone.press(Phone.DOWN);
        assertEquals(bottom, GameMidlet.canvas.scrollY);
        assertTrue(bottom > -100 * 20);

        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.state());
        // Opening help again starts at the top, at offset 0.
        GameMidlet.goState(midlet, (byte) 3);
        assertEquals(0, GameMidlet.canvas.scrollY);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
    }

    /** Paints the page and finds only white in the scroll bar's track below the thumb. */
    private static void assertNoTextInTheScrollTrack() {
        // Checks a strip three pixels wide, starting 4 from the right edge, from row 7 to 9 above
        // the bottom.
        int width = GameMidlet.screenWidth, height = GameMidlet.screenHeight;
        Image image = Image.createImage(width, height);
        GameMidlet.canvas.paint(image.getGraphics());
        int[] row = new int[3];
        for (int y = 7; y <= height - 9; y++) {
            image.getRGB(row, 0, 3, width - 4, y, 3, 1);
            // The mask drops alpha; a row that is black in all three columns belongs to the thumb
            // and is skipped.
            if ((row[0] & 0xffffff) == 0 && (row[1] & 0xffffff) == 0 && (row[2] & 0xffffff) == 0) {
                continue; // the thumb
            }
            for (int x = 0; x < 3; x++) {
                // Every other pixel in the track must be white, so no text was drawn into the
                // scroll bar.
                assertEquals("pixel at " + (width - 4 + x) + "," + y, 0xffffff, row[x] & 0xffffff);
            }
        }
    }

    @Test
    public void textWithACharacterAboveLatin1IsDrawn() {
        Image image = Image.createImage(60, 20);
        // The euro sign lies above code point 255; the test passes when drawing it throws nothing.
        SpriteAtlas.drawText(image.getGraphics(), "5 \u20ac", 30, 5, 2, 0, 0);
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() throws Exception {
        GameMidlet.setMenuIndex(midlet, (byte) 4);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.state());
        assertEquals(0, GameMidlet.canvas.scrollY);
        String text = Phone.text();
        // The version line comes from the JAD, and the laid-out text must not contain '~'.
        assertTrue(text, text.contains("Version 1.0.0"));
        assertFalse(text, text.contains("~"));
        Phone.press(Phone.DOWN);
        assertTrue(GameMidlet.canvas.scrollY < 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
    }

    @Test
    public void resetIsOfferedOnRecordsAndConfirmedOnYes() throws Exception {
        // One win for index 0 and one loss for index 2 give the records screen something to reset.
        midlet.recordResult(true, (byte) 0);
        midlet.recordResult(false, (byte) 2);
        GameMidlet.setMenuIndex(midlet, (byte) 1);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.state());
        assertEquals("Reset", Phone.softLabel(true));
        assertEquals("Back", Phone.softLabel(false));

        // Reset opens the confirm screen (7) with the cursor on 1; FIRE there goes back and keeps
        // both records.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(7, Phone.state());
        assertEquals(1, GameMidlet.getResetChoice(midlet));
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.state());
        assertEquals(1, midlet.getWins((byte) 0));
        assertEquals(1, midlet.getLosses((byte) 2));

        // Choice 0 clears the records in the MIDlet and in the store, after which the left soft
        // key has no label and pressing it stays on the records screen.
        Phone.press(Phone.SOFT_LEFT, Phone.UP);
        assertEquals(0, GameMidlet.getResetChoice(midlet));
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.state());
        assertTrue(midlet.hasNoRecords());
        Records saved = Records.read();
        assertEquals(0, saved.wins[0]);
        assertEquals(0, saved.losses[2]);
        assertEquals("", Phone.softLabel(true));

        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
    }

    @Test
    public void choosingAMatchCyclesTeamsAndStepsBack() throws Exception {
        // FIRE opens the difficulty screen, DOWN selects index 1, and FIRE moves on to the team
        // screen (8).
        Phone.press(Phone.FIRE, Phone.DOWN);
        assertEquals(5, Phone.state());
        assertEquals(1, GameMidlet.getDifficultyIndex(midlet));
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.state());
        GameMidlet.setTeamIndex(midlet, (byte) 0);
        // LEFT from team 0 wraps to 29, so there are 30 teams; RIGHT wraps back to 0, and '6'
        // steps right like RIGHT does.
        Phone.press(Phone.LEFT);
        assertEquals(29, GameMidlet.getTeamIndex(midlet));
        Phone.press(Phone.RIGHT, '6');
        assertEquals(1, GameMidlet.getTeamIndex(midlet));

        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.state());
        // With team 1 chosen, the opponent cursor starts at 2, and both LEFT and the wrapping
        // RIGHTs skip index 1, the player's team.
        assertEquals(2, GameMidlet.getOpponentIndex(midlet));
        Phone.press(Phone.LEFT);
        assertEquals(0, GameMidlet.getOpponentIndex(midlet));
        Phone.press('4');
        assertEquals(29, GameMidlet.getOpponentIndex(midlet));
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, GameMidlet.getOpponentIndex(midlet));

        // Each SOFT_RIGHT steps back one screen: opponent, team, difficulty, menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(8, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());

        // The earlier choices are kept: DOWN moves the difficulty from 1 to 2, the team stays 1,
        // and RIGHT takes the opponent from 2 to 3, all of which the new match carries.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.RIGHT);
        assertEquals(9, Phone.state());
        assertEquals(3, GameMidlet.getOpponentIndex(midlet));
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.state());
        unnamed.MatchGame game = GameMidlet.getGame(midlet);
        assertEquals(2, game.difficulty);
        assertEquals(1, game.playerTeamId);
        assertEquals(3, game.opponentTeamId);
    }

    @Test
    public void softKeyCommandsCarryTheScreensLabelsAndKeys() throws Exception {
        // On the main menu the left soft key reads "Select" and the right one is empty; Phone.soft
        // fires the Command as the emulator would.
        midlet.repaintCanvas();
        assertEquals("Select", Phone.softLabel(true));
        assertEquals("", Phone.softLabel(false));
        Phone.soft(true);
        assertEquals(5, Phone.state());
        assertEquals("Select", Phone.softLabel(true));
        assertEquals("Back", Phone.softLabel(false));
        Phone.soft(false);
        assertEquals(2, Phone.state());
    }
}
