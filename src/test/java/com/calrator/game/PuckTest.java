/*
 * Drives matches on the emulated phone to check how the puck is handled: picking it up, carrying
 * it at a fixed offset, shooting with a double tap, steering a loose puck, checking an opponent,
 * goalie saves and steals. Each test starts a match with Match.play and often freezes the
 * opponents or edits state inside Match.hold. It then presses keys and polls with Match.waitUntil
 * under a time limit. The class boots to the menu once, before all tests.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;
import unnamed.Monster;

public class PuckTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    /**
     * Two presses 120 ms apart. The tests use this as the double tap that shoots when the skater
     * has the puck and checks an opponent when it does not.
     */
    static void doubleTap(int keyCode) throws InterruptedException {
        Phone.press(keyCode);
        Thread.sleep(120);
        Phone.press(keyCode);
    }

    @Test
    public void aSkaterTakesCarriesShootsAndSteersThePuck() throws Exception {
        MatchGame game = Match.play(0);
        Match.freezeOpponents(game);
        Monster skater = MatchGame.activePlayer;
        // Places a puck at rest 50 px to the skater's right, on the same row, so holding RIGHT
        // skates straight onto it.
        Match.shoot(game, skater.x + 50, skater.y, 0, 0);
        GameMidlet.canvas.keyPressed(Phone.RIGHT);
        Match.waitUntil("pick-up", () -> game.puck.owner == skater && skater.carrying, 3000);
        GameMidlet.canvas.keyReleased(Phone.RIGHT);
        // The pause after release lets the carried puck settle. It then sits 20 px ahead of and 1
        // px below the skater's position.
        Thread.sleep(100);
        assertEquals(skater.x + 20, game.puck.x);
        assertEquals(skater.y + 1, game.puck.y);

        doubleTap(Phone.RIGHT);
        Match.waitUntil("shot", () -> game.puck.owner == null, 2000);
        // A shot goes along the facing direction: at least 9 across and no vertical speed until it
        // is steered.
        assertTrue(game.puck.velocityX >= 9);
        assertEquals(0, game.puck.velocityY);
        // Holding DOWN after the shot bends the loose puck downward, so velocityY turns positive.
        GameMidlet.canvas.keyPressed(Phone.DOWN);
        Match.waitUntil("steering", () -> game.puck.velocityY > 0, 1000);
        GameMidlet.canvas.keyReleased(Phone.DOWN);
    }

    @Test
    public void aDoubleTapWithoutThePuckKnocksATouchingOpponentDown() throws Exception {
        MatchGame game = Match.play(1);
        Match.freezeOpponents(game);
        Monster skater = MatchGame.activePlayer;
        Monster opponent = game.opponents[0];
        // The edits inside hold apply together. The puck is released and parked at y 50, which
        // leaves the skater empty-handed, and the opponent is placed 10 px to the right so that it
        // touches the skater.
        Match.hold(() -> {
            if (game.puck.owner != null) {
                game.puck.owner.setCarrying(false);
            }
            game.puck.x = skater.x;
            game.puck.y = 50;
            opponent.setPosition(skater.x + 10, skater.y);
        });
        doubleTap(Phone.RIGHT);
        // The test takes state 6 as the knocked-down state.
        Match.waitUntil("knock-down", () -> opponent.state == 6, 2000);
    }

    @Test
    public void goaliesStopAndClearThePuck() throws Exception {
        MatchGame game = Match.play(1);
        Match.freezeOpponents(game);
        Match.shoot(game, 340, 105, 9, 0);
        // A goalie holding the puck and a puck already rebounding leftward both count as a save.
        Match.waitUntil("save", () -> game.puck.owner == game.opponentGoalie || game.puck.velocityX < 0, 3000);
        Match.waitUntil("clearance", () -> game.puck.owner == null && game.puck.velocityX < 0, 3000);
        // The extra 300 ms gives a late goal time to show in the score before the test checks that
        // it stayed at 0.
        Thread.sleep(300);
        assertEquals(0, game.playerScore);
    }

    @Test
    public void anOpponentTouchingTheCarriedPuckTakesIt() throws Exception {
        MatchGame game = Match.play(0);
        // Opponent 0 stands still in its mourning pose, which leaves opponent 1 to take the puck.
        Match.hold(() -> game.opponents[0].startDie());
        Monster skater = Match.carry(game);
        Match.waitUntil("steal", () -> {
            // Each poll moves opponent 1 to 4 px left of and 2 px below the puck, so it keeps
            // touching the carried puck until the steal happens.
            game.opponents[1].setPosition(game.puck.x - 4, game.puck.y + 2);
            return game.puck.owner == game.opponents[1];
        }, 3000);
        assertTrue(!skater.carrying && game.opponents[1].carrying);
    }
}
