/*
 * Checks that results and the sound setting last across a restart. The game's own save is read
 * back through Records, and then a record written directly is loaded by a restarted midlet.
 */
package com.calrator.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RestartTest {
    @Test
    public void recordAndSoundSurviveARestart() throws Exception {
        GameMidlet midlet = Phone.boot();
        assertTrue(midlet.hasNoRecords());
        assertTrue(midlet.soundOn);

        // One win at difficulty 1 and one loss at difficulty 2 should be saved as wins {0,1,0} and
        // losses {0,0,1}.
        midlet.recordResult(true, (byte) 1);
        midlet.recordResult(false, (byte) 2);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertFalse(midlet.soundOn);
        Records saved = Records.read();
        assertArrayEquals(new int[] {0, 1, 0}, saved.wins);
        assertArrayEquals(new int[] {0, 0, 1}, saved.losses);
        assertFalse(saved.soundOn);

        // Each slot gets its own value, wins 4+i and losses 7+i, so a swapped or shifted read
        // fails.
        Records.write(new int[] {4, 5, 6}, new int[] {7, 8, 9}, false);
        GameMidlet again = Phone.restart();
        assertFalse(again.soundOn);
        for (byte i = 0; i < 3; i++) {
            assertEquals(4 + i, again.getWins(i));
            assertEquals(7 + i, again.getLosses(i));
        }
    }
}
