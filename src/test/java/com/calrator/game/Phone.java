package com.calrator.game;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.ImageCache;

/**
 * Boots GameMidlet in MicroEmulator's headless runner inside this JVM and drives it as the phone
 * does: keys on GameMidlet.canvas, soft keys through the canvas's Commands.
 */
final class Phone {
    /**
     * Negative codes for directions, fire and soft keys; number keys are passed as their
     * characters, so '5' is 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameMidlet boot() throws Exception {
        return boot("powershot.jad");
    }

    static GameMidlet boot(String jad) throws Exception {
        // Runs in this JVM's class loader so tests share the MIDlet's statics; record stores live
        // in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--propertiesjad", jad, "com.calrator.game.GameMidlet"});
        // State 1 is the "Press Any Key" screen.
        waitFor(1);
        return GameMidlet.instance;
    }

    /** Boots the MIDlet and presses a key on "Press Any Key", which opens the main menu. */
    static GameMidlet bootToMenu() throws Exception {
        GameMidlet midlet = boot();
        press(FIRE);
        return midlet;
    }

    /** Starts the MIDlet again in the same emulator, with the same record stores. */
    static GameMidlet restart() throws Exception {
        GameMidlet old = GameMidlet.instance;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (GameMidlet.instance == old) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start again");
            }
            Thread.sleep(10);
        }
        waitFor(1);
        return GameMidlet.instance;
    }

    static int state() {
        return GameMidlet.getState(GameMidlet.instance);
    }

    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // instance is null until the MIDlet has been created, so it is checked before reading the
        // state.
        while (GameMidlet.instance == null || state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " never came, state is "
                    + (GameMidlet.instance == null ? "none" : "" + state()));
            }
            Thread.sleep(10);
        }
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // The canvas is called on this thread, so the tests check the state right after press
            // returns.
            GameMidlet.canvas.keyPressed(keyCode);
            GameMidlet.canvas.keyReleased(keyCode);
        }
    }

    /** The label of the left (true) or right (false) soft key as the screen last set it. */
    static String softLabel(boolean left) {
        // The primary Command is the right soft key and the secondary the left.
        Command command = left ? ImageCache.getSecondaryCommand() : ImageCache.getPrimaryCommand();
        return command.getLabel();
    }

    /** Presses a soft key as the phone does: the emulator fires the canvas's Command. */
    static void soft(boolean left) throws InterruptedException {
        Command command = left ? ImageCache.getSecondaryCommand() : ImageCache.getPrimaryCommand();
        // commandAction goes through the emulator's display, as a soft key on the phone does.
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess()
            .commandAction(command, GameMidlet.canvas);
        // The relay presses and releases the key from a thread of its own, 200 ms apart.
        Thread.sleep(400);
    }

    /** The text lines laid out on the help or about pages. */
    static Vector lines() throws Exception {
        // The canvas keeps its laid-out lines as Line objects in a private Vector named lines.
        Field field = GameMidlet.canvas.getClass().getDeclaredField("lines");
        field.setAccessible(true);
        Vector lines = new Vector();
        Vector laidOut = (Vector) field.get(GameMidlet.canvas);
        for (int i = 0; i < laidOut.size(); i++) {
            lines.addElement(((Line) laidOut.elementAt(i)).text);
        }
        return lines;
    }

    static String text() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object line : lines()) {
            // Every line ends in a newline, the last one too.
            text.append(line).append('\n');
        }
        return text.toString();
    }
}
