package com.calrator.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void anyKeyOpensTheMainMenu() throws Exception {
        GameMidlet midlet = Phone.boot();
        Phone.press(-5);
        assertEquals(2, GameMidlet.getState(midlet));
    }
}
