/*
 * Player controlled by the game, built on Monster. Each step in state 1 or 4 does one of two
 * things: while carrying, it picks one of two directions for its side and starts a leap (state 2);
 * otherwise it moves toward the puck's y, kept within 87 to 134, and updates its state. The mode
 * passed to moveTowards depends on difficulty and is reversed for the left side. On difficulty 0
 * the left-side player never dashes, and each action sets its own animation id.
 */
package unnamed;

final public class PlayState extends Monster {

    protected static final byte[][]  moveTable;

    public int  frameCounter;
    private static final byte[][]  weights = {
        { 50, 30, 20 },
        { 33, 33, 33 },
        { 10, 30, 60 }
    };

    static {
        // Rows are indexed by side; randomInt(2) picks one of the two directions.
        moveTable = new byte[][]{
            { 3, 5},
            { 0, 2}
        };
    }

    public PlayState() {
        mode = 2;
        passive = true;
    }

    final public void step() {
        if (state != 1 && state != 4) {
            //Do nothing
        } else {
            int targetY;
            if (carrying) {
                direction = moveTable[side][MatchGame.randomInt(2)];
                startLeap();
                // Returning here skips updateState on the frame the leap starts.
                return;
            } else {
                // The target y tracks the puck's y, kept within 87 to 134.
                targetY = Math.min(Math.max(87, MatchGame.instance.puck.y), 134);
                // Difficulty 0, 1 and 2 give 1, 4 and 8 when not leftSide, and the reverse order
                // 8, 4 and 1 when leftSide; any other difficulty gives 2.
                int mode_dir;
                if (!leftSide) {
                    switch (MatchGame.instance.difficulty) {
                        case 0:
                            mode_dir = 1;
                            break;
                        case 1:
                            mode_dir = 4;
                            break;
                        case 2:
                            mode_dir = 8;
                            break;
                        default:
                            mode_dir = 2;
                            break;
                    }
                } else {
                    switch (MatchGame.instance.difficulty) {
                        case 0:
                            mode_dir = 8;
                            break;
                        case 1:
                            mode_dir = 4;
                            break;
                        case 2:
                            mode_dir = 1;
                            break;
                        default:
                            mode_dir = 2;
                            break;
                    }
                }

                // The target x is the player's own x, so this only moves it along y toward the
                // puck.
                moveTowards(x, targetY, mode_dir, 1);
                ++frameCounter;
                // Reset after passing 20, so frameCounter stays within 0 to 20.
                if (frameCounter > 20) {
                    frameCounter = 0;
                }
            }
        }
        updateState();
    }

    final protected void resetAnimation() {
        frameIndex = 0;
        frameStep = 1;
        animId = 4;
    }

    final protected void startLeap() {
        state = 2;
        timer = 1;
        frameIndex = 0;
        animId = 2;
        frameStep = 1;
    }

    final public void startDash(boolean enter) {
        // On difficulty 0 a left-side player ignores dash requests and keeps its current
        // animation.
        if (leftSide && MatchGame.instance.difficulty == 0) {
            return;
        }
        super.startDash(enter);
        animId = 3;
    }

    final protected void startRetreat() {
        super.startRetreat();
        animId = 5;
    }
}
