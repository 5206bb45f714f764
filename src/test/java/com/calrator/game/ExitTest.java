/*
 * Walks from the first screen into the exit question (state 12) and checks its two choices on one
 * MIDlet: choice 1 returns to the main menu (state 2) with the MIDlet still alive, and choice 0
 * sets MicroEmulator's private destroyed flag on the MIDlet.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksAndYesEndsTheMidlet() throws Exception {
        GameMidlet midlet = Phone.boot();
        // FIRE leaves the first screen, UP wraps the menu cursor from the first item to the last,
        // and FIRE opens it.
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(12, Phone.state());
        // Starting the choice at 0 makes the single DOWN land on 1.
        GameMidlet.setResetChoice(midlet, (byte) 0);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameMidlet.getResetChoice(midlet));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.state());
        // The flag is private in the MIDlet base class, so it is read by reflection.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(midlet));

        Phone.press(Phone.FIRE);
        assertEquals(12, Phone.state());
        Phone.press(Phone.UP);
        assertEquals(0, GameMidlet.getResetChoice(midlet));
        Phone.press(Phone.FIRE);
        assertTrue(destroyed.getBoolean(midlet));
    }
}
