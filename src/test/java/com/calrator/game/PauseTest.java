/*
 * Checks the pause menu during a match and the pauses that come from outside the canvas.
 * assertClockHeldThenResumed proves that the clock stood still while paused and runs again after
 * RESUME. The first test walks choices 0 to 3: resume, sound, help (state 11) and end with its
 * confirm. The second shows that the MIDlet's pauseApp and a Form covering the canvas pause only a
 * running match.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.MatchGame;

public class PauseTest {
    static GameMidlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = Phone.bootToMenu();
    }

    /** The clock stands still while paused and runs on from there after RESUME. */
    static void assertClockHeldThenResumed(MatchGame game) throws Exception {
        // Read while paused; a second of real time then passes before resuming.
        int held = Match.clockTenths(game);
        Thread.sleep(1000);
        GameMidlet.setPauseChoice(midlet, (byte) 0);
        Phone.press(Phone.FIRE);
        assertFalse(GameMidlet.isPaused(midlet));
        Thread.sleep(200);
        int resumed = Match.clockTenths(game);
        // Had the paused second been counted, about 10 tenths would be gone; allowing at most 4
        // leaves room only for the 200 ms after resuming.
        assertTrue(held + " then " + resumed, resumed <= held && resumed > held - 5);
        Thread.sleep(500);
        assertTrue(Match.clockTenths(game) < resumed);
    }

    @Test
    public void pauseMenuResumesTogglesSoundShowsHelpAndEnds() throws Exception {
        MatchGame game = Match.play(1);
        // SOFT_LEFT during play opens the pause menu, whose left soft key reads "Select".
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(GameMidlet.isPaused(midlet));
        assertEquals("Select", Phone.softLabel(true));
        assertClockHeldThenResumed(game);

        Phone.press(Phone.SOFT_LEFT, Phone.DOWN);
        assertEquals(1, GameMidlet.getPauseChoice(midlet));
        boolean sound = midlet.soundOn;
        Phone.press(Phone.FIRE);
        // Choice 1 flips sound both in the MIDlet and in the stored records.
        assertEquals(!sound, midlet.soundOn);
        assertEquals(!sound, Records.read().soundOn);

        // Choice 2 opens help (state 11); SOFT_RIGHT returns to the match (10), which is still
        // paused.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(11, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(10, Phone.state());
        assertTrue(GameMidlet.isPaused(midlet));

        // Choice 3 asks before ending, with the cursor on 1; FIRE on 1 cancels and keeps the
        // match.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(GameMidlet.isGameOver(midlet));
        assertEquals(1, GameMidlet.getResetChoice(midlet));
        Phone.press(Phone.FIRE);
        assertFalse(GameMidlet.isGameOver(midlet));
        assertEquals(10, Phone.state());
        // Asking again, UP to choice 0 and FIRE end the match and return to the main menu.
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(2, Phone.state());
    }

    @Test
    public void thePhonesPauseAndAHiddenCanvasPauseAMatchOnly() throws Exception {
        // On the main menu the phone's pauseApp changes nothing: not paused, still state 2.
        GameMidlet.goState(midlet, (byte) 2);
        GameMidlet.setPaused(midlet, false);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertFalse(GameMidlet.isPaused(midlet));
        assertEquals(2, Phone.state());

        MatchGame game = Match.play(1);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(GameMidlet.isPaused(midlet));
        assertClockHeldThenResumed(game);

        // Covering the canvas with a Form pauses the match within 2 s; showing the canvas again
        // does not resume it, so the helper can still find the clock held.
        midlet.display.setCurrent(new Form("Call"));
        Match.waitUntil("pause", () -> GameMidlet.isPaused(midlet), 2000);
        midlet.display.setCurrent(GameMidlet.canvas);
        Match.waitUntil("canvas", () -> midlet.display.getCurrent() == GameMidlet.canvas, 2000);
        assertClockHeldThenResumed(game);
    }
}
