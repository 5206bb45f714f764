/*
 * Canvas with a fixed reported height of 182 and an empty paint, whose key handling translates
 * device key codes into game actions and back. getGameAction maps arrow codes, the soft-key codes
 * -6 and -7, the code -10 and the number pad onto Canvas actions, and getKeyCode maps each action
 * back to a number-pad key. pressKey and releaseKey forward to keyPressed and keyReleased, so
 * ImageCache's command relay can inject key events from its own thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

    private long lastTime = 0;
    static private long tickCounter = 0;

    /**
     * Returns 182 whatever the real display height is, so any layout that asks this canvas for its
     * height works to 182 pixels.
     */
    public int getHeight() {
        return 182;
    }

    // maps soft keys, arrow keys and the number pad to game actions
    public int getGameAction(int keyCode) {
        // Every branch below overwrites this starting value, so it never reaches the caller
        // unchanged.
        int action = keyCode;
        switch (keyCode) {
            case -10:
                action = Canvas.FIRE;
                break;
            // -7 and -6 are the codes ImageCache's relay presses for its primary and secondary
            // commands, so those commands reach the game as RIGHT and LEFT.
            case -7:
                action = Canvas.RIGHT;
                break;
            case -6:
                action = Canvas.LEFT;
                break;
            case -4:
                action = Canvas.RIGHT;
                break;
            case -3:
                action = Canvas.LEFT;
                break;
            case -2:
                action = Canvas.DOWN;
                break;
            case -1:
                action = Canvas.UP;
                break;

            case Canvas.KEY_POUND:
                action = Canvas.GAME_D;
                break;
            case Canvas.KEY_STAR:
                action = Canvas.GAME_C;
                break;
            // KEY_NUM0, KEY_NUM1 and KEY_NUM3 give 0, the value MIDP uses for "no game action", so
            // those keys do nothing in the game.
            case Canvas.KEY_NUM0:
                action = 0;
                break;
            case Canvas.KEY_NUM1:
                action = 0;
                break;
            case Canvas.KEY_NUM2:
                action = Canvas.UP;
                break;
            case Canvas.KEY_NUM3:
                action = 0;
                break;
            case Canvas.KEY_NUM4:
                action = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM5:
                action = Canvas.FIRE;
                break;
            case Canvas.KEY_NUM6:
                action = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM7:
                action = Canvas.GAME_A;
                break;
            case Canvas.KEY_NUM8:
                action = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM9:
                action = Canvas.GAME_B;
                break;

            default:
                // Any code not listed falls back to the platform's own mapping.
                action = super.getGameAction(keyCode);
                break;
        }
        return action;
    }

    /**
     * Reverse of getGameAction for the number pad, so a round trip holds: FIRE gives KEY_NUM5, and
     * KEY_NUM5 gives FIRE again. Action 0 maps to KEY_NUM1 only, although KEY_NUM0 and KEY_NUM3
     * also map to 0.
     */
    public int getKeyCode(int gameAction) {
        int keyCode = gameAction;
        switch (gameAction) {
            case 0:
                keyCode = Canvas.KEY_NUM1;
                break;
            case Canvas.UP:
                keyCode = Canvas.KEY_NUM2;
                break;
            case Canvas.LEFT:
                keyCode = Canvas.KEY_NUM4;
                break;
            case Canvas.RIGHT:
                keyCode = Canvas.KEY_NUM6;
                break;
            case Canvas.DOWN:
                keyCode = Canvas.KEY_NUM8;
                break;
            case Canvas.FIRE:
                keyCode = Canvas.KEY_NUM5;
                break;
            case Canvas.GAME_A:
                keyCode = Canvas.KEY_NUM7;
                break;
            case Canvas.GAME_B:
                keyCode = Canvas.KEY_NUM9;
                break;
            case Canvas.GAME_C:
                keyCode = Canvas.KEY_STAR;
                break;
            case Canvas.GAME_D:
                keyCode = Canvas.KEY_POUND;
                break;

            default:
                keyCode = super.getGameAction(gameAction);
                break;
        }
        return keyCode;
    }

    /**
     * Empty, so a repaint of this canvas draws nothing.
     */
    protected void paint(Graphics g) {
    }

    /**
     * Receives the soft-key presses that ImageCache relays from the canvas's commands.
     */
    public void pressKey(int x) {
        keyPressed(x);
    }

    /**
     * The relay calls this 200 ms after pressKey with the same code, completing one simulated tap.
     */
    public void releaseKey(int x) {
        keyReleased(x);
    }
}
