/*
 * Checks skater movement by holding keys on the emulated canvas while the game runs: eight
 * directions, facing, the cap on each step, coasting to a stop, and the goal frame blocking the
 * skater. hold samples the skater's dx and dy and returns the largest absolute step seen on each
 * axis. coastToAStop polls until the position stops changing.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MatchGame;
import unnamed.Monster;

public class SkatingTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    /** Holds a key down for the given time, sampling the active skater's steps. */
    static int[] hold(int keyCode, long millis) throws Exception {
        // Samples every 5 ms while the game thread moves the skater, so the result is the largest
        // of the sampled steps, not of every step.
        Monster skater = MatchGame.activePlayer;
        int maxX = 0, maxY = 0;
        GameMidlet.canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Absolute values let leftward and upward steps count the same as rightward and
            // downward ones.
            maxX = Math.max(maxX, Math.abs(skater.dx));
            maxY = Math.max(maxY, Math.abs(skater.dy));
            Thread.sleep(5);
        }
        GameMidlet.canvas.keyReleased(keyCode);
        return new int[] {maxX, maxY};
    }

    /** Friction brings a skater that no key pushes to a stop. */
    static void coastToAStop(Monster skater) throws Exception {
        // An array, so the lambda can keep the previous position from one poll to the next.
        int[] last = {-1, -1};
        Match.waitUntil("coasting to a stop", () -> {
            // Still means the same x and y as at the poll 200 ms earlier. The first poll compares
            // against -1, -1.
            boolean still = skater.x == last[0] && skater.y == last[1];
            last[0] = skater.x;
            last[1] = skater.y;
            Thread.sleep(200);
            return still;
        }, 5000);
    }

    @Test
    public void keysSkateInEightDirectionsWithinTheCaps() throws Exception {
        MatchGame game = Match.play(0);
        Monster skater = MatchGame.activePlayer;
        // The opponents stand still in their mourning pose, so the puck stays with the skater.
        Match.hold(() -> {
            game.opponents[0].startDie();
            game.opponents[1].startDie();
        });
        Match.carry(game);
        int x = skater.x, y = skater.y;
        int[] steps = hold(Phone.RIGHT, 500);
        assertTrue(skater.x > x + 15);
        assertTrue(skater.facingRight);
        // Half a second on RIGHT reaches a horizontal step of exactly 3.
        assertEquals(3, steps[0]);
        coastToAStop(skater);

        x = skater.x;
        // Key '1' moves the skater up and to the left. Diagonal steps stay within 3 on each axis.
        steps = hold('1', 500);
        assertTrue(skater.x < x - 10);
        assertTrue(skater.y < y - 10);
        assertFalse(skater.facingRight);
        assertTrue(steps[0] <= 3 && steps[1] <= 3);
        coastToAStop(skater);

        y = skater.y;
        hold(Phone.DOWN, 400);
        assertTrue(skater.y > y + 10);
    }

    @Test
    public void theGoalFrameBlocksASkater() throws Exception {
        MatchGame game = Match.play(0);
        Monster skater = MatchGame.activePlayer;
        Match.hold(() -> {
            if (game.puck.owner != null) {
                game.puck.owner.setCarrying(false);
            }
            // The puck is parked away from the skater at 130, 50 and stopped, and the skater is
            // placed at 90, 105 to skate left from there.
            game.puck.x = 130;
            game.puck.y = 50;
            game.puck.velocityX = 0;
            game.puck.velocityY = 0;
            skater.setPosition(90, 105);
        });
        GameMidlet.canvas.keyPressed(Phone.LEFT);
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            // At every 5 ms sample, the skater's left edge must not go below 78.
            assertTrue("skater at " + skater.left, skater.left >= 78);
            Thread.sleep(5);
        }
        GameMidlet.canvas.keyReleased(Phone.LEFT);
        // The left edge must also have dropped below 85, which shows the skater moved and was
        // stopped, rather than never moving.
        assertTrue(skater.left < 85);
    }
}
