/*
 * Lays both player skaters down, drops a still puck at (330, 150), and waits for an opponent
 * skater to take it. The test then waits up to 15 s for either an opponent goal or a free puck
 * heading left more than 50 past where the carrier was when it took the puck.
 */
package com.calrator.game;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;
import unnamed.Monster;

public class OpponentTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    @Test
    public void theComputerChasesCarriesTowardYourGoalAndShoots() throws Exception {
        MatchGame game = Match.play(1);
        Match.hold(() -> {
            game.players[0].startDie();
            game.players[1].startDie();
            if (game.puck.owner != null) {
                game.puck.owner.setCarrying(false);
            }
            game.puck.x = 330;
            game.puck.y = 150;
            game.puck.velocityX = 0;
        });
        // In period 1 the player is on the left, so a carrier with leftSide false is an opponent.
        Match.waitUntil("chase", () -> game.puck.owner != null && !game.puck.owner.leftSide, 10000);
        Monster carrier = game.puck.owner;
        // The carrier's x when it takes the puck is the mark the shot must pass by 50.
        int x = carrier.x;
        Match.waitUntil("shot", () -> game.opponentScore > 0
            || game.puck.owner == null && game.puck.velocityX < 0 && game.puck.x < x - 50, 15000);
    }
}
