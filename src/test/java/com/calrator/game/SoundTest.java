/*
 * Checks that the match's tunes play only with sound on and that each goal vibrates. It boots with
 * a JAD that enables vibration, then wraps the MicroEmulator device in a dynamic proxy that
 * records each vibrate argument and forwards every call to the real device. Two matches are
 * played, the first after turning sound off through the menu and the second with the field set
 * back to true. Each match shoots the puck into the goal and checks the tune players' states and
 * the vibrations.
 */
package com.calrator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import unnamed.MatchGame;

public class SoundTest {
    /** The state of the MicroEmulator player behind one of the match's tunes. */
    static int tune(MatchGame game, String name) throws Exception {
        // Reaches the named tune object and then its "player" field by reflection, and returns a
        // Player state constant such as STARTED.
        return ((Player) Match.field(Match.field(game, name), "player")).getState();
    }

    @Test
    public void tunesPlayOnlyWithSoundOnAndGoalsVibrate() throws Exception {
        GameMidlet midlet = Phone.boot("src/test/resources/vibration.jad");
        Device device = DeviceFactory.getDevice();
        // Synchronized because vibrate may be called from the game's thread while the test thread
        // reads the list.
        List<Object> vibrations = Collections.synchronizedList(new ArrayList<>());
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class<?>[] {Device.class}, (proxy, method, args) -> {
                if (method.getName().equals("vibrate")) {
                    vibrations.add(args[0]);
                }
                try {
                    return method.invoke(device, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so that callers see the device's own
                    // exception.
                    throw e.getCause();
                }
            }));
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(false, midlet.soundOn);

        MatchGame game = Match.play(1);
        assertNotEquals(Player.STARTED, tune(game, "periodTune"));
        // A shot from x 410 at speed 9 to the right, which puts the puck in the goal that scores
        // for the player.
        Match.shoot(game, 410, 105, 9, 0);
        // The score goes up before the tune and the vibration, so the wait is for both.
        Match.waitUntil("goal", () -> game.playerScore == 1 && !vibrations.isEmpty());
        assertNotEquals(Player.STARTED, tune(game, "scoreTune"));
        assertEquals(1, vibrations.size());
        // One goal gives one vibration, with argument 500.
        assertEquals(500, vibrations.get(0));

        // Sound is switched on by setting the field directly, not through the menu.
        midlet.soundOn = true;
        Match.play(1);
        assertEquals(Player.STARTED, tune(game, "periodTune"));
        Match.shoot(game, 410, 105, 9, 0);
        // More than one vibration means the second goal's vibration has arrived.
        Match.waitUntil("goal", () -> game.playerScore == 1 && vibrations.size() > 1);
        assertEquals(Player.STARTED, tune(game, "scoreTune"));
        assertEquals(2, vibrations.size());
    }
}
