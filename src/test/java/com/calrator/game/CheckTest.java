/*
 * Checks that an opponent pressing on the puck carrier knocks the carrier down and ends a running
 * combo at NORMAL, while at EASY the carrier stays up. Each half starts a match with Match.play,
 * freezes both opponents, hands the puck to the active skater with Match.carry, then revives one
 * opponent between two loop ticks with Match.hold and pins it behind the carrier with pressOn. The
 * test reads a skater state of 6 as down and a game state of 2 as the combo.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameConstants;
import unnamed.MatchGame;
import unnamed.Monster;

/** Each opponent checks here for the first time in this JVM, so none waits out a cooldown. */
public class CheckTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    /** Keeps an opponent against the skater's back, clear of the puck, for the given time. */
    static boolean pressOn(Monster opponent, Monster skater, long millis) throws Exception {
        // The flag is OR-ed in on every 5 ms poll, so a single hop at any moment during the wait
        // makes the result true.
        boolean hopped = false;
        long end = System.currentTimeMillis() + millis;
        // Stops early once the skater is in state 6, so a knock-down ends the pressing before the
        // time runs out.
        while (System.currentTimeMillis() < end && skater.state != 6) {
            // Placing the opponent 10 to the left on the same row on every poll overrides any
            // movement of its own.
            opponent.setPosition(skater.x - 10, skater.y);
            hopped |= opponent.isHopping();
            Thread.sleep(5);
        }
        return hopped;
    }

    @Test
    public void checksKnockYouDownAndEndTheComboExceptAtEasy() throws Exception {
        MatchGame game = Match.play(0);
        Match.freezeOpponents(game);
        Monster skater = Match.carry(game);
        Match.hold(() -> {
            skater.setFacing(true);
            game.opponents[1].resetState();
        });
        // At EASY the opponent is expected to hop, and the carrier must still be standing
        // afterwards.
        assertTrue(pressOn(game.opponents[1], skater, 3000));
        assertTrue(skater.state != 6);

        MatchGame normal = Match.play(1);
        Match.freezeOpponents(normal);
        Monster carrier = Match.carry(normal);
        // Moving the static turnStart back by the NORMAL threshold ages the meter, so the '5'
        // below opens the combo.
        MatchGame.turnStart -= GameConstants.thresholds[1];
        Thread.sleep(200);
        Phone.press('5');
        assertEquals(2, normal.state);
        Match.hold(() -> {
            carrier.setFacing(true);
            normal.opponents[0].resetState();
        });
        pressOn(normal.opponents[0], carrier, 5000);
        // The carrier is down, and the game has left the combo for state 0.
        assertEquals(6, carrier.state);
        assertEquals(0, normal.state);
    }
}
