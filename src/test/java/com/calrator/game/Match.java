package com.calrator.game;

import java.lang.reflect.Field;

import unnamed.CountdownTimer;
import unnamed.MatchGame;
import unnamed.Monster;
import unnamed.Puck;

/**
 * Starts matches through the menus and waits on the running game; fields the game keeps private
 * (clock, period) are read by reflection.
 */
final class Match {
    /**
     * Unlike Runnable, a condition may throw, so reflection reads can sit inside it.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** From any screen: main menu, PLAY, the difficulty, your team, the opponent. */
    static MatchGame start(int difficulty) throws Exception {
        GameMidlet midlet = GameMidlet.instance;
        // Going to the main menu with cursor and difficulty at 0 makes the key count below exact
        // from any screen.
        GameMidlet.goState(midlet, (byte) 2);
        GameMidlet.setMenuIndex(midlet, (byte) 0);
        GameMidlet.setDifficultyIndex(midlet, (byte) 0);
        Phone.press(Phone.FIRE);
        // Each DOWN moves one difficulty: 0 EASY, 1 NORMAL, 2 as the tests use them.
        for (int i = 0; i < difficulty; i++) {
            Phone.press(Phone.DOWN);
        }
        // Confirms difficulty, team and opponent; state 10 is the match screen.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor(10);
        return MatchGame.instance;
    }

    /** Starts a match and waits for the face-off to end in play. */
    static MatchGame play(int difficulty) throws Exception {
        MatchGame game = start(difficulty);
        waitUntil("play", () -> game.state == 0);
        return game;
    }

    static void waitUntil(String what, Condition condition) throws Exception {
        waitUntil(what, condition, 20000);
    }

    static void waitUntil(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // On timeout an AssertionError fails the calling test with the name of what was awaited.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " never came");
            }
            Thread.sleep(5);
        }
    }

    /** Runs the change between two ticks of the game loop. */
    static void hold(Runnable change) throws InterruptedException {
        // The 150 ms covers a tick already running when the pause is set, so the loop does not
        // work on half the change.
        GameMidlet.setPaused(GameMidlet.instance, true);
        Thread.sleep(150);
        change.run();
        GameMidlet.setPaused(GameMidlet.instance, false);
    }

    /** Sends a free puck from (x, y) with the given velocity. */
    static void shoot(MatchGame game, int x, int y, int velocityX, int velocityY) throws Exception {
        hold(() -> {
            Puck puck = game.puck;
            // The carrier lets go first so the puck moves on its own velocity.
            if (puck.owner != null) {
                puck.owner.setCarrying(false);
            }
            puck.x = x;
            puck.y = y;
            puck.velocityX = velocityX;
            puck.velocityY = velocityY;
        });
    }

    /** Opponents stand still in their mourning pose. */
    static void freezeOpponents(MatchGame game) throws Exception {
        hold(() -> {
            game.opponents[0].startDie();
            game.opponents[1].startDie();
        });
    }

    /** Puts the free puck on the active skater and waits until the skater holds it. */
    static Monster carry(MatchGame game) throws Exception {
        Monster skater = MatchGame.activePlayer;
        // Drops a still puck 10 to the right of the skater on every poll until it is taken; each
        // drop pauses through hold, and the whole wait fails after 5 s.
        waitUntil("the puck", () -> {
            if (game.puck.owner != skater) {
                shoot(game, skater.x + 10, skater.y, 0, 0);
            }
            return game.puck.owner == skater;
        }, 5000);
        return skater;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int clockTenths(MatchGame game) throws Exception {
        // The casts must match the field types: clockTenths is an int, period a byte.
        return (Integer) field(game, "clockTenths");
    }

    static int period(MatchGame game) throws Exception {
        return (Byte) field(game, "period");
    }

    /** Leaves the clock of the running period this many milliseconds. */
    static void shortenClock(MatchGame game, long millis) throws Exception {
        ((CountdownTimer) field(game, "clock")).start(millis);
    }
}
