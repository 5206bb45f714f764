package unnamed;

import com.calrator.game.GameMidlet;

import javax.microedition.lcdui.Display;

/**
 * Vibrates the phone through the running MIDlet's display; the strength is not used by MIDP 2.0.
 */
public final class Vibration {
    public static void vibrate(int strength, long duration) {
        // Display.vibrate takes int milliseconds, so a longer duration is narrowed by the cast.
        Display.getDisplay(GameMidlet.instance).vibrate((int) duration);
    }
}
