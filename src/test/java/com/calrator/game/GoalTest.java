/*
 * Sends a free puck into each net with Match.shoot and watches the game state: 3 when the player
 * scores on the right, 4 when the opponent scores on the left, then back to 0 for a face-off near
 * centre x 245. The last test aims at a post and at the back of a net and expects a bounce and no
 * score.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;

public class GoalTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    @Test
    public void playerScoresOnTheRightAndAFaceOffFollows() throws Exception {
        MatchGame game = Match.play(1);
        // From (410, 105), moving right at 9 with no vertical speed, toward the right net.
        Match.shoot(game, 410, 105, 9, 0);
        // The score goes up a moment before the state turns, so the wait is for the state.
        Match.waitUntil("goal", () -> game.state == 3 || game.state == 4);
        assertEquals(3, game.state);
        assertEquals(1, game.playerScore);
        assertEquals(0, game.opponentScore);
        Match.waitUntil("face-off", () -> game.state == 0);
        assertEquals(1, game.playerScore);
        // After the goal the puck sits within 30 of centre x 245 for the face-off.
        assertTrue(Math.abs(game.puck.x - 245) < 30);
    }

    @Test
    public void opponentScoresOnTheLeft() throws Exception {
        MatchGame game = Match.play(1);
        Match.shoot(game, 85, 110, -9, 0);
        Match.waitUntil("goal", () -> game.state == 3 || game.state == 4);
        assertEquals(4, game.state);
        assertEquals(1, game.opponentScore);
        assertEquals(0, game.playerScore);
    }

    @Test
    public void thePostAndTheBackOfTheNetBounceThePuck() throws Exception {
        MatchGame game = Match.play(1);
        // Moving straight down at 6; the wait ends when the vertical speed turns negative (a
        // bounce) or a skater takes the puck.
        Match.shoot(game, 430, 76, 0, 6);
        Match.waitUntil("post", () -> game.puck.velocityY < 0 || game.puck.owner != null, 2000);
        // From x 48 moving right, so the puck meets the left net from behind; a bounce shows as a
        // negative horizontal speed.
        Match.shoot(game, 48, 105, 9, 0);
        Match.waitUntil("back of the net", () -> game.puck.velocityX < 0 || game.puck.owner != null, 2000);
        // Gives any late goal time to register before the scores are checked.
        Thread.sleep(300);
        assertEquals(0, game.playerScore);
        assertEquals(0, game.opponentScore);
    }
}
