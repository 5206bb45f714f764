/*
 * Exercises the boosted shot. The meter, MatchGame.timeBar, fills from the static turnStart and
 * counts as full at 42. Pressing '5' with a full meter opens the combo (state 2); the three
 * comboKeys digits pressed in order fire a shot with shotPower 3, while '5' again or the combo's
 * time limit end it. The last test counts how many times the skater is knocked down by the boosted
 * puck before someone can take it, by which point shotPower has fallen to 0.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameConstants;
import unnamed.MatchGame;
import unnamed.Monster;

public class PowerShotTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMenu();
    }

    /** A match at EASY where the skater carries the puck and the meter is full. */
    static MatchGame carryingWithFullMeter() throws Exception {
        MatchGame game = Match.play(0);
        Match.freezeOpponents(game);
        Match.carry(game);
        fillMeter();
        return game;
    }

    static void fillMeter() throws Exception {
        // Moving turnStart back by the EASY threshold ages the meter, and the loop then fills it
        // to 42 within 2 s.
        MatchGame.turnStart -= GameConstants.thresholds[0];
        Match.waitUntil("full meter", () -> MatchGame.timeBar >= 42, 2000);
    }

    @Test
    public void fiveAndTheThreeDigitsFireTheBoostedShot() throws Exception {
        MatchGame game = Match.play(0);
        Match.freezeOpponents(game);
        Match.carry(game);
        // With the meter not full, '5' leaves the game in play (state 0).
        Phone.press('5');
        Thread.sleep(200);
        assertEquals(0, game.state);

        fillMeter();
        Phone.press('5');
        assertEquals(2, game.state);
        assertEquals(0, MatchGame.comboIndex);
        for (int digit : MatchGame.comboKeys) {
            assertTrue(digit >= 1 && digit <= 9 && digit != 5);
        }
        // 9 unless the first digit is 9, then 8: either way it differs from the first digit and is
        // never 5.
        int wrong = MatchGame.comboKeys[0] == 9 ? 8 : 9;
        Phone.press('0' + wrong);
        // A wrong first digit leaves the combo at its start.
        assertEquals(0, MatchGame.comboIndex);
        Phone.press('0' + MatchGame.comboKeys[0], '0' + MatchGame.comboKeys[1]);
        assertEquals(2, MatchGame.comboIndex);
        Phone.press('0' + MatchGame.comboKeys[2]);
        assertEquals(0, game.state);
        // The third digit sets shotPower to 3 at once, before the puck leaves the stick.
        assertEquals(3, game.puck.shotPower);
        Match.waitUntil("boosted shot", () -> game.puck.owner == null, 2000);
        assertTrue(game.puck.powered);
    }

    @Test
    public void fiveAgainOrTheTimeLimitEndsTheCombo() throws Exception {
        MatchGame game = carryingWithFullMeter();
        Monster skater = MatchGame.activePlayer;
        Phone.press('5');
        assertEquals(2, game.state);
        Phone.press('5');
        assertEquals(0, game.state);
        int x = skater.x;
        // Once the combo is cancelled the skater moves again: 400 ms of LEFT carries it more than
        // 5 to the left.
        SkatingTest.hold(Phone.LEFT, 400);
        assertTrue(skater.x < x - 5);

        fillMeter();
        Phone.press('5');
        assertEquals(2, game.state);
        // The combo is left to end on its own within 3 s, and the skater must not then be in state
        // 5.
        MatchGame.comboTicks = 12;
        Match.waitUntil("time limit", () -> game.state == 0, 3000);
        assertNotEquals(5, skater.state);
    }

    @Test
    public void eachSkaterItMeetsWeakensABoostedPuckUntilItCanBeTaken() throws Exception {
        MatchGame game = carryingWithFullMeter();
        Monster skater = MatchGame.activePlayer;
        Phone.press('5');
        // Iterates a copy, so the digits pressed are those shown when the combo opened.
        for (int digit : MatchGame.comboKeys.clone()) {
            Phone.press('0' + digit);
        }
        Match.waitUntil("boosted shot", () -> game.puck.owner == null, 2000);
        // The still puck is put back at the skater whenever the skater is up again.
        int[] contests = {0};
        boolean[] down = {false};
        Match.waitUntil("possession", () -> {
            // Counts each move into state 6 once; down holds the previous poll's value, and both
            // sit in arrays because the lambda can only capture effectively final variables.
            if (skater.state == 6 && !down[0]) {
                contests[0]++;
            }
            down[0] = skater.state == 6;
            // The puck is moved back only while it is free and the skater can be targeted.
            if (game.puck.owner == null && skater.isTargetable()) {
                game.puck.x = skater.x + 10;
                game.puck.y = skater.y;
                game.puck.velocityX = 0;
                game.puck.velocityY = 0;
            }
            return game.puck.owner != null;
        }, 15000);
        // At least one knock-down came before possession, and the puck's power had dropped to 0 by
        // the time it was taken.
        assertTrue(contests[0] > 0);
        assertEquals(0, game.puck.shotPower);
    }
}
