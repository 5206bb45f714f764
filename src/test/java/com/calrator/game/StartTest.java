package com.calrator.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void anyKeyOpensTheMainMenu() throws Exception {
        GameMidlet midlet = Phone.boot();
        assertEquals(100, midlet.loadPercent);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameMidlet.getState(midlet));
    }
}
