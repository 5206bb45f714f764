/*
 * Boots with a test JAD and checks that its settings reach the game: layout offsets of 48 and 49,
 * help text that names a 'Slapshot' meter instead of PowerShot, and a game loop whose speed
 * follows the difficulty. Loop speed is measured by counting animation frame changes on the team
 * screen (state 8) for one second at difficulty 0 and again at 2.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MatchGame;

public class JadSettingsTest {
    @Test
    public void jadSettingsReachHelpLayoutAndLoop() throws Exception {
        GameMidlet midlet = Phone.boot("src/test/resources/settings.jad");
        assertEquals(48, midlet.layoutX);
        assertEquals(49, midlet.layoutY);
        // From item 0, three UPs wrap to 5, then 4, then 3, the help item.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(3, Phone.state());
        String help = Phone.text();
        assertTrue(help, help.contains("'Slapshot' meter"));
        assertFalse(help, help.contains("PowerShot"));
        Phone.press(Phone.FIRE);

        // Jumps straight to the team screen, whose animation frame advances once per loop step.
        GameMidlet.goState(midlet, (byte) 8);
        int easy = framesIn(1000);
        // Setting the difficulty directly speeds up the loop; the test expects at least 20 steps a
        // second against 2 to 6 at easy.
        MatchGame.instance.difficulty = 2;
        int hard = framesIn(1000);
        assertTrue("easy " + easy, easy >= 2 && easy <= 6);
        assertTrue("hard " + hard, hard >= 20);
    }

    /** Counts the loop's steps through the team screen's animation. */
    private static int framesIn(long millis) throws InterruptedException {
        int frames = 0;
        // Only changes of the frame are counted, not its value, so a counter wrapping back to an
        // earlier frame still counts as a step.
        byte last = GameMidlet.getAnimFrame(GameMidlet.instance);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            byte frame = GameMidlet.getAnimFrame(GameMidlet.instance);
            if (frame != last) {
                frames++;
                last = frame;
            }
            Thread.sleep(2);
        }
        return frames;
    }
}
