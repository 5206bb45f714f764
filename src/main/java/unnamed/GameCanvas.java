package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas with a fixed height and key maps that give soft keys and the number pad the same game
 * actions.
 */
public class GameCanvas extends Canvas {

    private long lastTime = 0;
    static private long tickCounter = 0;

    public int getHeight() {
        // Always reports 182 whatever the real screen is.
        return 182;
    }

    // maps soft keys, arrow keys and the number pad to game actions
    public int getGameAction(int x) {
        int automatedNumber = x;
        switch (x) {
            // Negative codes are device key codes: -1 to -4 are arrows, -6 and -7 soft keys, -10
            // fire.
            case -10:
                automatedNumber = Canvas.FIRE;
                break;
            case -7:
                automatedNumber = Canvas.RIGHT;
                break;
            case -6:
                automatedNumber = Canvas.LEFT;
                break;
            case -4:
                automatedNumber = Canvas.RIGHT;
                break;
            case -3:
                automatedNumber = Canvas.LEFT;
                break;
            case -2:
                automatedNumber = Canvas.DOWN;
                break;
            case -1:
                automatedNumber = Canvas.UP;
                break;

            case Canvas.KEY_POUND:
                automatedNumber = Canvas.GAME_D;
                break;
            case Canvas.KEY_STAR:
                automatedNumber = Canvas.GAME_C;
                break;
            case Canvas.KEY_NUM0:
                // Keys 0, 1 and 3 give 0, meaning no action.
                automatedNumber = 0;
                break;
            case Canvas.KEY_NUM1:
                automatedNumber = 0;
                break;
            case Canvas.KEY_NUM2:
                automatedNumber = Canvas.UP;
                break;
            case Canvas.KEY_NUM3:
                automatedNumber = 0;
                break;
            case Canvas.KEY_NUM4:
                automatedNumber = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM5:
                automatedNumber = Canvas.FIRE;
                break;
            case Canvas.KEY_NUM6:
                automatedNumber = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM7:
                automatedNumber = Canvas.GAME_A;
                break;
            case Canvas.KEY_NUM8:
                automatedNumber = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM9:
                automatedNumber = Canvas.GAME_B;
                break;

            default:
                automatedNumber = super.getGameAction(x);
                break;
        }
        return automatedNumber;
    }

    /**
     * Reverses getGameAction to the number pad, and 0 gives KEY_NUM1.
     */
    public int getKeyCode(int x) {
        int automatedNumber = x;
        switch (x) {
            case 0:
                automatedNumber = Canvas.KEY_NUM1;
                break;
            case Canvas.UP:
                automatedNumber = Canvas.KEY_NUM2;
                break;
            case Canvas.LEFT:
                automatedNumber = Canvas.KEY_NUM4;
                break;
            case Canvas.RIGHT:
                automatedNumber = Canvas.KEY_NUM6;
                break;
            case Canvas.DOWN:
                automatedNumber = Canvas.KEY_NUM8;
                break;
            case Canvas.FIRE:
                automatedNumber = Canvas.KEY_NUM5;
                break;
            case Canvas.GAME_A:
                automatedNumber = Canvas.KEY_NUM7;
                break;
            case Canvas.GAME_B:
                automatedNumber = Canvas.KEY_NUM9;
                break;
            case Canvas.GAME_C:
                automatedNumber = Canvas.KEY_STAR;
                break;
            case Canvas.GAME_D:
                automatedNumber = Canvas.KEY_POUND;
                break;

            default:
                // Unknown values go to getGameAction, not getKeyCode.
                automatedNumber = super.getGameAction(x);
                break;
        }
        return automatedNumber;
    }

    protected void paint(Graphics g) {
    }

    /**
     * Receives the soft-key presses that ImageCache relays from the canvas's commands.
     */
    public void pressKey(int x) {
        keyPressed(x);
    }

    public void releaseKey(int x) {
        keyReleased(x);
    }
}
