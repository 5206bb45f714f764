/*
 * nextPeriod cuts the running period to 200 ms, then waits for the break (state 12), the next
 * period number, and play. The first test checks that sides switch each period, that a goal into
 * the right net in period 2 counts for the opponent, and that a 0–1 result after three periods
 * ends in state 9 with a stored loss. The second runs three scoreless periods at difficulty 2 into
 * a fourth without a running clock, where the next goal decides the match.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;

public class PeriodTest {
    static GameMidlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = Phone.bootToMenu();
    }

    /** Runs the period's clock out and waits for play in the next one. */
    static void nextPeriod(MatchGame game) throws Exception {
        int period = Match.period(game);
        Match.shortenClock(game, 200);
        Match.waitUntil("period over", () -> game.state == 12);
        Match.waitUntil("next period", () -> Match.period(game) == period + 1);
        Match.waitUntil("play", () -> game.state == 0);
    }

    @Test
    public void periodsSwitchSidesAndTheLeaderWins() throws Exception {
        MatchGame game = Match.play(1);
        nextPeriod(game);
        assertFalse(game.playerOnLeft);
        int tenths = Match.clockTenths(game);
        assertTrue("clock " + tenths, tenths > 1100);
        // With sides switched, the right net is the player's own, so this shot scores for the
        // opponent.
        Match.shoot(game, 410, 105, 9, 0);
        Match.waitUntil("goal", () -> game.opponentScore == 1);
        Match.waitUntil("face-off", () -> game.state == 0);
        nextPeriod(game);
        assertTrue(game.playerOnLeft);

        Match.shortenClock(game, 200);
        // State 9 follows a loss; hasStatsChanged shows that the result has been written.
        Match.waitUntil("result", () -> game.state == 9 && GameMidlet.hasStatsChanged(midlet));
        assertTrue(game.gameOver);
        assertEquals(Player.STARTED, SoundTest.tune(game, "endTune"));
        // The loss is counted under index 1, matching the difficulty of this match.
        assertEquals(1, midlet.getLosses((byte) 1));
        assertEquals(1, Records.read().losses[1]);
        midlet.repaintCanvas();
        assertEquals("Menu", Phone.softLabel(true));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.state());
    }

    @Test
    public void aTieGoesToSuddenDeath() throws Exception {
        MatchGame game = Match.play(2);
        nextPeriod(game);
        nextPeriod(game);
        nextPeriod(game);
        assertEquals(4, Match.period(game));
        assertFalse(game.playerOnLeft);
        Thread.sleep(500);
        assertEquals(0, game.state);
        // In period 4 the clock reads 0 and play goes on after 500 ms, so time alone does not end
        // the tie.
        assertEquals(0, Match.clockTenths(game));

        // Sides have switched again, so the left net is the opponent's; the player's goal ends the
        // match in state 8 with a win stored under index 2.
        Match.shoot(game, 85, 110, -9, 0);
        Match.waitUntil("result", () -> game.state == 8 && GameMidlet.hasStatsChanged(midlet));
        assertEquals(1, game.playerScore);
        assertEquals(1, midlet.getWins((byte) 2));
        assertEquals(1, Records.read().wins[2]);
    }
}
