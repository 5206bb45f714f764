package com.calrator.game;

import org.microemu.app.Headless;

/**
 * Boots GameMidlet in MicroEmulator's headless runner inside this JVM and waits on its state.
 */
final class Phone {
    static GameMidlet boot() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--propertiesjad", "powershot.jad", "com.calrator.game.GameMidlet"});
        waitFor(1);
        return GameMidlet.instance;
    }

    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (GameMidlet.instance == null || GameMidlet.getState(GameMidlet.instance) != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " never came");
            }
            Thread.sleep(10);
        }
    }

    static void press(int keyCode) {
        GameMidlet.canvas.keyPressed(keyCode);
        GameMidlet.canvas.keyReleased(keyCode);
    }
}
