/*
 * Starts a NORMAL match and follows the face-off: state 1 with a full clock of 1200 tenths in
 * period 1, a 0–0 score and the player on the left. The clock must not move until the skaters
 * reach their spots and the state turns 0. The player's skater then stands 20 left of centre x
 * 245, and the clock runs.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;
import unnamed.Monster;

public class FaceOffTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    @Test
    public void skatersReachTheirSpotsAndTheClockStarts() throws Exception {
        MatchGame game = Match.start(1);
        assertEquals(1, game.state);
        assertEquals(1200, Match.clockTenths(game));
        assertEquals(1, Match.period(game));
        assertEquals(0, game.playerScore);
        assertEquals(0, game.opponentScore);
        assertTrue(game.playerOnLeft);
        // 300 ms into the face-off the clock still reads 1200, so it stays still while the skaters
        // move.
        Thread.sleep(300);
        assertEquals(1200, Match.clockTenths(game));
        Monster skater = game.players[0];
        assertTrue(skater.x < 245);

        Match.waitUntil("play", () -> game.state == 0);
        assertEquals(245 - 20, game.players[0].x);
        assertTrue(game.opponents[0].x > 245);
        assertEquals(skater, MatchGame.activePlayer);
        // After 600 ms the clock should have dropped about 6 tenths; the window of 1100 to 1200
        // leaves room for loop timing while proving that it runs.
        Thread.sleep(600);
        int tenths = Match.clockTenths(game);
        assertTrue("clock " + tenths, tenths < 1200 && tenths > 1100);
    }
}
