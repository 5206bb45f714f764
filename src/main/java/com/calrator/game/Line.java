package com.calrator.game;

// One laid out line of a text page.
public final class Line {
    public int indent;
    public int lineY;
    public String text;
    /**
     * Stored here but not read by this class.
     */
    private final GameMidlet midlet;

    public Line(GameMidlet midlet, int indent, int lineY, String text) {
        this.midlet = midlet;
        this.indent = indent;
        this.lineY = lineY;
        this.text = text;
    }
}
