/*
 * Runs one rink player per tick: step calls one of four handlers picked by aiMode (key-driven,
 * patrol, ambush or puck chase) and then the updateState state machine, which turns the requested
 * dx and dy into motion through move. move keeps a velocity that the sign of each input pushes by
 * 2 and that decays on a tick counter; it clamps that velocity, stops it at fixed strips, pins it
 * inside goal areas and rink limits, and repositions the collision box through setPosition.
 * Animation walks SpriteAtlas.tableLayouts rows whose last entry is a control code, and onAnimEnd
 * returns finished states to idle. MatchGame.instance supplies the puck, key states, teams and
 * randomness, and a carrying monster drags the puck along each tick until a leap releases it.
 */
package unnamed;

import com.calrator.game.GameMidlet;

import javax.microedition.lcdui.Graphics;

public class Monster extends Sprite {

    /**
     * Shared counter that hands each new monster its serial. It starts at 1 and, being a byte,
     * wraps to -128 after 127 increments.
     */
    private static byte instances = 1;
    /**
     * Lunge direction triples, indexed by side or by playerOnLeft. Row 0 holds 3, 4 and 5, which
     * handleKeys pairs with facing right; row 1 holds 0, 1 and 2, which it pairs with facing left.
     */
    protected static final byte[][] dirTable = {
        {3, 4, 5},
        {0, 1, 2}
    };
    /**
     * Collision box edges. Only setPosition writes them, so any change to x or y must go through
     * it before collidesWith or updateVisible can see it; y itself is the bottom edge.
     */
    public int left;
    public int right;
    public int top;
    /**
     * Velocity accumulated and clamped by move. move copies it into dx and dy on every call, so
     * outside move those fields hold the last velocity, not the requested step.
     */
    private int velX;
    private int velY;
    public byte mode = 1;
    public boolean carrying;
    /**
     * Set by onHit for a quick matching hit. updateJump consumes it on its next call in state 1, 4
     * or 7.
     */
    private boolean jumpPending;
    /**
     * Picks the handler step runs: 1 patrol, 2 ambush, 3 key-driven, 4 chase. Any other value runs
     * none.
     */
    protected byte aiMode;
    /**
     * State values used here: 1 idle, 2 leap that releases the puck when timer expires, 3 hop, 4
     * walking, 5 entered from onHit, 6 dash, 7 velocity against facing, 8 after a dash, 9 drag to
     * a target, 10 from startDie, 11 from resetToIdle.
     */
    public byte state;

    /**
     * Countdown shared by state 2 (puck release) and state 6 (dash length); updateState decrements
     * it.
     */
    protected byte timer;
    /**
     * A passive monster gets a zero-length dash, does not start walk animations, and locks the
     * puck with ownerLock 8 when its leap releases it.
     */
    public boolean passive;
    public boolean leftSide;
    /**
     * 0 means left side. setSide derives leftSide and the x offsets from it.
     */
    protected byte side;
    private byte serial;
    public byte kind;
    protected boolean heavy;
    protected boolean fast;
    protected boolean sticky;
    protected boolean doubleCooldown;
    public int lastHitId;
    public boolean facingRight;
    /**
     * Index into GameConstants.spinVectors. canGoDir treats 0, 3 and 6 as moves toward smaller y
     * and 2, 5 and 7 as moves toward larger y.
     */
    public byte direction;
    public int dx;
    public int dy;
    /**
     * Last nonzero velocity per axis. updateState replays it while in state 5.
     */
    public int savedDx;
    public int savedDy;
    /**
     * Written by updateVisible. It picks sprite or edge marker in draw, the spinVectors row in
     * setDirection, the chase speed in aimAtPuck, and the alert flag in updatePatrol.
     */
    public boolean visible;
    /**
     * Counts move calls. The x velocity decays on every 7th tick and the y velocity on every 3rd.
     */
    protected int tick;
    protected int frameIndex;

    /**
     * tryAttack counts this down only while the puck's owner is in contact. Once it drops below
     * zero, a hop fires and it resets to 100 plus a random offset.
     */
    private int cooldown;
    /**
     * Ticks until patrol, ambush or chase picks a new target. The mode setters zero it so the
     * first update retargets at once.
     */
    private int retargetTimer;
    private int targetX;
    private int targetY;
    /**
     * spread is the width of the random band for target x. leftOffset and rightOffset are the band
     * starts relative to scrollX, and they are swapped by side.
     */
    private int spread;
    private int leftOffset;
    private int rightOffset;
    /**
     * Ticks to keep heading for the target after the puck loses its owner, before updateAlert
     * switches to chasing the puck.
     */
    private byte waitTimer;
    /**
     * Number of blocked-turn attempts left in updateAI before it forces a lunge.
     */
    private int turnTimer;
    /**
     * Ticks before another leap or hop may start. updateJump sets it to 16.
     */
    private int jumpCooldown;
    /**
     * Frame id passed to SpriteAtlas.drawCharacter. It is 5 while no animation runs.
     */
    protected short frame2;
    /**
     * Row of SpriteAtlas.tableLayouts being played, or -1 for none.
     */
    protected short animId;
    /**
     * Per-call change of frameIndex: 1 forward, -1 backward in a ping-pong, 0 to hold on the last
     * frame.
     */
    protected byte frameStep;
    private static final byte[][] altTable = {
        {-1, 0, 0, 0},
        {0, 0, 2, 0}
    };
    /**
     * Direction the chase handler keeps using while canGoDir allows it.
     */
    private byte lastDir;
    protected static final byte[][] spawnOffsets = {
        {-13, -3, 1},
        {-13, 1, 1},
        {-13, 4, 1},
        {12, -3, -1},
        {12, 1, -1},
        {12, 4, -1}
    };

    /**
     * Splits the screen into sixths so each side patrols its own x band. With screenWidth 240, v0
     * is 160 and spread 40. A left-side monster then gets leftOffset 195 and rightOffset 40, and a
     * right-side one gets the reverse.
     */
    public final void setSide(byte b) {
        this.side = b;
        this.leftSide = this.side == 0;
        int v0 = 2 * GameMidlet.screenWidth / 3;
        this.spread = GameMidlet.screenWidth / 6;
        if (this.leftSide) {
            this.leftOffset = this.spread + v0 - 5;
            this.rightOffset = this.spread;
        } else {
            this.leftOffset = this.spread;
            this.rightOffset = this.spread + v0 - 5;
        }
    }

    /**
     * Each instance takes the next serial from the shared counter, so serials follow creation
     * order.
     */
    public Monster() {
        this.serial = instances;

        ++instances;
    }

    /**
     * Per-tick entry point. The drag state runs alone; every other state animates if dying or
     * resetting, runs the aiMode handler, and then runs updateState.
     */
    public void step() {
        int initialX, initialY;
        // State 9 skips the handlers and updateState. No velocity, friction or wall limit applies
        // during a drag, and the carried puck is not moved.
        if (this.state == 9) {
            initialX = this.x;
            initialY = this.y;
            // In the drag state each step adds dx and dy to the position and then clamps to the
            // target once it is reached or crossed.
            int newX = this.x + this.dx;
            int newY = this.y + this.dy;
            if ((initialX <= this.targetX && newX >= this.targetX)
                    || (initialX >= this.targetX && newX <= this.targetX)) {
                newX = this.targetX;
                this.dx = 0;
            }
            if ((initialY <= this.targetY && newY >= this.targetY)
                    || (initialY >= this.targetY && newY <= this.targetY)) {
                newY = this.targetY;
                this.dy = 0;
            }
            int xDiff = Math.abs(newX - this.targetX);
            int yDiff = Math.abs(newY - this.targetY);
            // The arrival animation starts once the target is less than 30 pixels away.
            if (xDiff * xDiff + yDiff * yDiff < 900) {
                this.frameStep = 1;
                this.animId = 10;
                this.frameIndex = 0;
            }
            this.setPosition(newX, newY);
            // With both axes at the target, the pose goes static. The state stays 9 until another
            // method sets one.
            if (this.dx == 0 && this.dy == 0) {
                this.resetAnimation();
            } else {
                this.advanceAnim();
            }
            return;
        }
        // States 10 and 11 are animated here because updateState has no branch for them.
        if (this.state == 10 || this.state == 11) {
            this.advanceAnim();
        }
        // The handlers only prepare dx, dy or a new state; updateState below performs the motion.
        // Apart from the jump cooldown, they act only in states 1, 4 and 7.
        switch (this.aiMode) {
            case 1:
                updatePatrol();
                break;
            case 2:
                updateAmbush();
                break;
            case 3:
                this.updateJump();
                break;
            case 4:
                this.updateAI();
                break;
        }
        this.updateState();
    }

    /**
     * A released key (2) becomes 0 and a pressed one stays held as 3; handleKeys only calls it on
     * nonzero key states.
     */
    private final byte mirrorDir(byte b) {
        return b == 2 ? 0 : (byte) 3;
    }

    /**
     * Draws the character sprite when visible. Otherwise it draws an edge marker that points to an
     * off-view left-side monster.
     */
    public final void draw(Graphics graphics) {
        if (!this.visible) {
            // The marker baseline is one icon height above the screen bottom, pushed down by the
            // absolute puck offset. Monsters above that line use their own y; lower ones are
            // pinned to it.
            int baseY = GameMidlet.screenHeight - ImageFacade.getImageHeight(
                    GameUi.largeIconMirror);
            MatchGame game = MatchGame.instance;
            int limitY;
            int yPos = limitY = baseY + Math.abs(game.computeOffsetY(
                    game.puck.y));
            if (this.y < limitY) {
                yPos = this.y;
            }
            // Only left-side monsters get a marker; off-view right-side ones draw nothing.
            if (this.leftSide) {
                // Left of scrollX, the mirrored icon sits at the view's left edge; otherwise it
                // sits 7 pixels left of viewRight. The large icon is used for the key-driven
                // monster.
                if (this.x < game.scrollX) {
                    if (this.aiMode == 3) {
                        ImageFacade.drawImage(graphics, GameUi.largeIconMirror,
                                game.scrollX, yPos, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        ImageFacade.drawImage(graphics, GameUi.smallIconMirror,
                                game.scrollX, yPos, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else if (this.aiMode == 3) {
                    ImageFacade.drawImage(graphics, GameUi.largeIconLeft,
                            game.viewRight - 7, yPos, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    ImageFacade.drawImage(graphics, GameUi.smallIconLeft,
                            game.viewRight - 7, yPos, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        } else {
            // The key-driven monster gets a marker above its head, drawn lower while dashing in
            // state 6.
            if (this.aiMode == 3) {
                ImageFacade.drawImage(graphics, GameUi.largeIconRight,
                        this.x + (this.facingRight ? 7 : 9), this.y
                        + (this.state == 6 ? -15 : -33), Graphics.BOTTOM | Graphics.LEFT);
            }
            // In state 7, velocity runs against facing, so the sprite is flipped opposite to
            // facingRight.
            if (this.state == 7) {
                SpriteAtlas.drawCharacter(graphics, this.frame2, this.x + 12,
                        this.y, true, !this.facingRight, this.leftSide ? 0 : 1);
            } else {
                SpriteAtlas.drawCharacter(graphics, this.frame2, this.x + 12,
                        this.y, true, this.facingRight, this.leftSide ? 0 : 1);
            }
        }
    }

    /**
     * Stores the per-player traits that move (heavy), startDash (fast), the leap release (sticky)
     * and onHit (doubleCooldown) read.
     */
    public final void setFlags(byte b, boolean b2, boolean b3, boolean b4, boolean b5) {
        this.kind = b;
        this.heavy = b2;
        this.fast = b3;
        this.sticky = b4;
        this.doubleCooldown = b5;
    }

    /**
     * Returns to plain idle with no velocity, no jump queued, a zero cooldown and tick 0, so the
     * decay phase restarts.
     */
    public final void resetState() {
        this.jumpPending = false;
        this.tick = 0;
        this.state = 1;
        this.resetAnimation();
        this.dy = 0;
        this.dx = 0;
        this.velY = 0;
        this.velX = 0;
        this.jumpCooldown = 0;
        this.frameStep = 0;
    }

    /**
     * Leap: state 2 with a three-call timer. updateState counts it 3 to 2 to 1 to 0 and releases a
     * carried puck on the third call.
     */
    protected void startLeap() {
        this.state = 2;
        this.timer = 3;
        this.frameIndex = 0;
        this.animId = 8;
        this.frameStep = 1;
    }

    /**
     * Starts a hop and at once takes one move in the current direction, without the key boost.
     */
    private final void startHop() {
        this.state = 3;
        this.frameIndex = 0;
        this.animId = 0;
        this.frameStep = 1;
        this.setDirection(this.direction, false);
    }

    /**
     * The second argument is not read. A monster in state 6 never collides. Boxes must overlap
     * strictly, with y as the bottom edge, so touching edges do not count.
     */
    public final boolean collidesWith(Monster monster, byte b) {
        return monster.state != 6 && this.state != 6 && (monster.left < this.right
                && monster.right > this.left && monster.top < this.y
                && monster.y > this.top);
    }

    /**
     * Stops all motion and plays animation 6 in state 11. step animates it, and onAnimEnd's
     * default branch only clears the animation, leaving the state at 11.
     */
    public final void resetToIdle() {
        this.state = 11;
        this.frameIndex = 0;
        this.frameStep = 1;
        this.animId = 6;
        this.dx = 0;
        this.dy = 0;
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Same stop as resetToIdle but in state 10 with animation 11. Neither updateState nor the
     * handlers act on state 10.
     */
    public final void startDie() {
        this.state = 10;
        this.frameIndex = 0;
        this.frameStep = 1;
        this.animId = 11;
        this.dx = 0;
        this.dy = 0;
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Entered when a dash timer runs out. State 8 only animates, and onAnimEnd returns it to idle
     * state 1.
     */
    protected void startRetreat() {
        this.state = 8;
        this.dx = 0;
        this.dy = 0;
        this.velX = 0;
        this.velY = 0;
        this.frameIndex = 0;
        this.frameStep = 1;
        this.animId = 7;
    }

    /**
     * Dash of 10 updateState calls (20 if fast) in the direction given by b; the argument true
     * goes right.
     */
    public void startDash(boolean b) {
        this.state = 6;
        this.frameIndex = 0;
        this.frameStep = 1;
        this.animId = 1;
        // setCarrying clears the puck's owner, and zeroing its velocity leaves it where the dash
        // began.
        if (this.carrying) {
            this.setCarrying(false);
            Puck puck = MatchGame.instance.puck;
            puck.velocityY = 0;
            puck.velocityX = 0;
        }
        if (!this.passive) {
            if (this.fast) {
                this.timer = 20;
            } else {
                this.timer = 10;
            }
            this.dy = 0;
            // dx acts only as a sign for move, which ramps velX by 2 per call up to the clamp. dy
            // stays 0 because state 6 calls move(dx, 0).
            this.dx = (b ? 2 : -2);
        } else {
            // A zero timer makes the next updateState go straight to startRetreat.
            this.timer = 0;
        }
    }

    /**
     * Takes the base step from spinVectors (row 0 if visible) and moves once. With b2, each
     * nonzero component grows by 1, or shrinks by 1 while carrying. Because move reads only signs,
     * shrinking a component of magnitude 1 to 0 removes the push on that axis.
     */
    private final void setDirection(byte b, boolean b2) {
        int v0 = GameConstants.spinVectors[this.visible ? 0 : 1][b][0];
        int v1 = GameConstants.spinVectors[this.visible ? 0 : 1][b][1];
        if (b2) {
            if (this.carrying) {
                if (v0 > 0) {
                    --v0;
                } else if (v0 < 0) {
                    ++v0;
                }
                if (v1 > 0) {
                    --v1;
                } else if (v1 < 0) {
                    ++v1;
                }
            } else {
                if (v0 > 0) {
                    ++v0;
                } else if (v0 < 0) {
                    --v0;
                }
                if (v1 > 0) {
                    ++v1;
                } else if (v1 < 0) {
                    --v1;
                }
            }
        }
        this.direction = b;
        this.move(v0, v1);
    }

    /**
     * Each active key runs its own setDirection, and so its own move, within this call. Two held
     * keys therefore move twice and advance tick twice. The method returns whether any key was
     * active.
     */
    private final boolean handleKeys() {
        MatchGame game = MatchGame.instance;
        // When game.paused is set, the keys in the second group swap the vertical part of their
        // direction: 0 with 2, 3 with 5, 6 with 7.
        boolean flipped = game.paused;
        boolean b3 = false;
        if (game.keyState1 != 0) {
            MatchGame.instance.keyState1 = this.mirrorDir(MatchGame.instance.keyState1);
            this.setDirection((byte) 6, true);
            b3 = true;
        }
        if (MatchGame.instance.keyState6 != 0) {
            game.keyState6 = this.mirrorDir(MatchGame.instance.keyState6);
            this.setDirection((byte) 7, true);
            b3 = true;
        }
        if (MatchGame.instance.keyState2 != 0) {
            game.keyState2 = this.mirrorDir(MatchGame.instance.keyState2);
            this.setDirection((byte) 1, true);
            this.facingRight = false;
            b3 = true;
        }
        if (MatchGame.instance.keyState5 != 0) {
            game.keyState5 = this.mirrorDir(MatchGame.instance.keyState5);
            this.setDirection((byte) 4, true);
            this.facingRight = true;
            b3 = true;
        }
        // The second key group is skipped when the midlet's model field equals 3650.
        if (GameMidlet.instance.nokiaModel != 3650) {
            if (MatchGame.instance.keyState49 != 0) {
                MatchGame.instance.keyState49 = this.mirrorDir(MatchGame.instance.keyState49);
                if (flipped) {
                    this.setDirection((byte) 2, true);
                } else {
                    this.setDirection((byte) 0, true);
                }
                this.facingRight = false;
                b3 = true;
            }
            if (MatchGame.instance.keyState50 != 0) {
                MatchGame.instance.keyState50 = this.mirrorDir(MatchGame.instance.keyState50);
                if (flipped) {
                    this.setDirection((byte) 7, true);
                } else {
                    this.setDirection((byte) 6, true);
                }
                b3 = true;
            }
            if (MatchGame.instance.keyState51 != 0) {
                MatchGame.instance.keyState51 = this.mirrorDir(MatchGame.instance.keyState51);
                if (flipped) {
                    this.setDirection((byte) 5, true);
                } else {
                    this.setDirection((byte) 3, true);
                }
                this.facingRight = true;
                b3 = true;
            }
            if (MatchGame.instance.keyState52 != 0) {
                MatchGame.instance.keyState52 = this.mirrorDir(MatchGame.instance.keyState52);
                this.setDirection((byte) 1, true);
                this.facingRight = false;
                b3 = true;
            }
            if (MatchGame.instance.keyState54 != 0) {
                MatchGame.instance.keyState54 = this.mirrorDir(MatchGame.instance.keyState54);
                this.setDirection((byte) 4, true);
                this.facingRight = true;
                b3 = true;
            }
            if (MatchGame.instance.keyState55 != 0) {
                MatchGame.instance.keyState55 = this.mirrorDir(MatchGame.instance.keyState55);
                if (flipped) {
                    this.setDirection((byte) 0, true);
                } else {
                    this.setDirection((byte) 2, true);
                }
                this.facingRight = false;
                b3 = true;
            }
            if (MatchGame.instance.keyState56 != 0) {
                MatchGame.instance.keyState56 = this.mirrorDir(MatchGame.instance.keyState56);
                if (flipped) {
                    this.setDirection((byte) 6, true);
                } else {
                    this.setDirection((byte) 7, true);
                }
                b3 = true;
            }
            if (MatchGame.instance.keyState57 != 0) {
                MatchGame.instance.keyState57 = this.mirrorDir(MatchGame.instance.keyState57);
                if (flipped) {
                    this.setDirection((byte) 3, true);
                } else {
                    this.setDirection((byte) 5, true);
                }
                this.facingRight = true;
                b3 = true;
            }
        }
        // move has already replaced dx and dy with velocity, so these keep the last nonzero
        // velocity for state 5.
        if (this.dx != 0) {
            this.savedDx = this.dx;
        }
        if (this.dy != 0) {
            this.savedDy = this.dy;
        }
        return b3;
    }

    /**
     * Direction 4 pairs with facing right and 1 with facing left, as in handleKeys.
     */
    public final void setFacing(boolean facingRight) {
        this.facingRight = facingRight;
        this.direction = facingRight ? (byte) 4 : (byte) 1;
        this.resetAnimation();
    }

    /**
     * animId -1 makes advanceAnim a no-op, and frame 5 is the still pose.
     */
    protected void resetAnimation() {
        this.frameIndex = 0;
        this.animId = -1;
        this.frame2 = 5;
    }

    /**
     * Starts animation 9 unless passive. A passive monster keeps whatever animId it had.
     */
    protected final void startWalk() {
        this.frameIndex = 0;
        if (!this.passive) {
            this.animId = 9;
            this.frameStep = 1;
        }
    }

    /**
     * Called when an animation row ends with -3. States 2, 3 and 8 return to idle. States 6 and 7
     * freeze on their final frame via frameStep 0, so each later call hits the end code again and
     * holds.
     */
    protected final void onAnimEnd() {
        switch (this.state) {
            case 2:
            case 3:
            case 8:
                this.jumpPending = false;
                this.state = 1;
                this.resetAnimation();
                break;
            case 4:
                this.resetAnimation();
                break;
            case 6:
                this.frameStep = 0;
                break;
            case 7:
                this.frameStep = 0;
                break;
            default:
                this.resetAnimation();
                break;
        }
    }

    /**
     * Plays animation row animId: the last entry is a control code and frameIndex moves by
     * frameStep after each call. For the row a, b, c, -2, the frames run a, b, c, b, a, b, c. At
     * index 3 the index drops to 1 with step -1; after a, the index goes negative and restarts
     * forward at 1. For the row a, b, -1, the frames run a, b, a, b. A -3 leaves frame2 unchanged
     * and calls onAnimEnd.
     */
    protected final void advanceAnim() {
        if (this.animId != -1) {
            if (this.frameIndex < 0) {
                this.frameIndex = 1;
                this.frameStep = 1;
                this.frame2 = SpriteAtlas.tableLayouts[this.animId][this.frameIndex];
            } else if (this.frameIndex
                    == SpriteAtlas.tableLayouts[this.animId].length - 1) {
                switch (SpriteAtlas.tableLayouts[this.animId][this.frameIndex]) {
                    case -3:
                        onAnimEnd();
                        break;
                    case -2:
                        frameIndex -= 2;
                        frameStep = -1;
                        this.frame2 = SpriteAtlas.tableLayouts[this.animId][this.frameIndex];
                        break;
                    case -1:
                        this.frameIndex = 0;
                        this.frame2 = SpriteAtlas.tableLayouts[this.animId][this.frameIndex];
                        break;
                }
            } else {
                this.frame2 = SpriteAtlas.tableLayouts[this.animId][this.frameIndex];
            }
            this.frameIndex += this.frameStep;
        }
    }

    /**
     * Applies the current state's motion, then keeps a carried puck attached. It switches on state
     * - 1, so the case labels are one below the states named in the trailing comments.
     */
    public final void updateState() {
        switch (this.state - 1) {
            case 0: // 1
            case 3: // 4
                if (this.dx != 0 || this.dy != 0) {
                    if (this.state == 4) {
                        // Example: facing right with velX at -3 or lower means the monster slides
                        // backward, so it enters state 7 and plays animation 10.
                        if (facingRight && this.velX <= -3 || !facingRight && this.velX >= 3) {
                            this.frameIndex = 0;
                            this.animId = 10;
                            this.state = 7;
                        }
                        this.advanceAnim();
                    } else {
                        this.startWalk();
                        this.state = 4;
                    }
                } else {
                    this.resetAnimation();
                    if (this.state == 4) {
                        this.state = 1;
                    }
                }
                // Called with no input, so move only applies decay, the strips and the rink
                // limits, bleeding off speed after input stops.
                move(0, 0);
                break;
            case 1: { // 2
                // Starting from 3, the release fires on the third call. The timer then rests at 0,
                // so a leap whose release was blocked by a goal does not retry.
                if (this.timer > 0 && --this.timer < 1) {
                    int dropX = MatchGame.instance.puck.x + 8,
                            dropY = MatchGame.instance.puck.y;
                    // The right-goal test uses puck.x + 8 and the left one puck.x. Inside either
                    // goal, the puck stays carried.
                    if (!MatchGame.instance.inRightGoal(dropX, dropY)
                            && !MatchGame.instance.inLeftGoal(
                                    MatchGame.instance.puck.x,
                                    MatchGame.instance.puck.y)) {
                        this.carrying = false;
                        MatchGame.instance.puck.resetToSlot(this.direction, this.aiMode == 3, this.sticky);
                        if (this.passive) {
                            MatchGame.instance.puck.ownerLock = 8;
                        }
                        MatchGame.instance.puck.update();
                    }
                }
                // dx and dy hold the last velocity, so leaps and hops keep pushing the way the
                // monster was heading.
                move(dx, dy);
                this.advanceAnim();
                break;
            }
            case 2: // 3
                move(dx, dy);
                this.advanceAnim();
                break;
            case 4: // 5
                // Replays the saved velocity and records a one-step position history. Animation 9
                // is forced every call, and onAnimEnd's default branch never leaves state 5.
                this.move(this.savedDx, this.savedDy);
                this.animId = 9;
                this.frameStep = 1;
                this.advanceAnim();
                this.priorX = this.lastX;
                this.priorY = this.lastY;
                this.lastX = this.x;
                this.lastY = this.y;
                break;
            case 5: // 6
                // Counts down the dash, moving horizontally only. When the timer is spent, it
                // switches to the post-dash state 8.
                if (this.timer > 0) {
                    --this.timer;
                    this.move(this.dx, 0);
                } else {
                    this.startRetreat();
                }
                this.advanceAnim();
                break;
            case 6: // 7
                // State 7 ends once velX no longer opposes facing, which move's decay brings about
                // because pushes never add against the current sign.
                if (facingRight && velX >= 0 || !facingRight && velX <= 0) {
                    this.startWalk();
                    this.state = 4;
                }
                this.move(0, 0);
                this.advanceAnim();
                break;
            case 7: // 8
                this.advanceAnim();
                break;
        }
        // Runs after the motion, so the puck tracks the position this tick ends at.
        if (this.carrying) {
            this.moveCarriedPuck();
        }
    }

    /**
     * Key-driven handler. In states 1, 4 and 7, a queued jump starts a leap when carrying or a hop
     * otherwise. If no jump starts, the keys set the motion.
     */
    private final void updateJump() {
        if (this.state == 1 || this.state == 4 || this.state == 7) {
            if (this.jumpPending) {
                this.jumpPending = false;
                // The queued jump is consumed even when the cooldown blocks it, so presses during
                // the cooldown are lost.
                if (this.jumpCooldown < 1) {
                    if (this.carrying) {
                        this.startLeap();
                    } else {
                        this.startHop();
                    }
                    // Returning here skips both key handling and this tick's cooldown decrement.
                    this.jumpCooldown = 16;
                    return;
                }
            }
            // With no key down, zeroing dx and dy makes updateState treat the monster as stopped
            // and only apply decay.
            if (!this.handleKeys()) {
                if (this.dx != 0) {
                    this.savedDx = this.dx;
                }
                if (this.dy != 0) {
                    this.savedDy = this.dy;
                }
                this.dy = 0;
                this.dx = 0;
            }
        }
        // Counts down in every state, including while leaping or hopping.
        if (this.jumpCooldown > 0) {
            --this.jumpCooldown;
        }
    }

    /**
     * The post-decrement runs only when the puck has an owner touching this monster, so the
     * cooldown does not drain at a distance. When it fires, this monster hops.
     */
    private final void tryAttack() {
        if (MatchGame.instance.puck.owner != null && MatchGame.instance.puck.owner.collidesWith(this, this.direction) && this.cooldown-- < 0) {
            this.cooldown = randRange(100, 50);
            this.startHop();
        }
    }

    /**
     * Faces away from the playerOnLeft side, takes the step for direction from spinVectors row 0,
     * and starts a leap, which releases a carried puck three calls later.
     */
    private final void lungeAt(byte direction) {
        if (MatchGame.instance.playerOnLeft) {
            this.facingRight = false;
        } else {
            this.facingRight = true;
        }
        this.direction = direction;
        this.dx = GameConstants.spinVectors[0][this.direction][0];
        this.dy = GameConstants.spinVectors[0][this.direction][1];
        this.startLeap();
    }

    /**
     * For a carrying monster near the end chosen by playerOnLeft (x below 138 when true, above 362
     * when false), it picks the direction toward the y band 82 to 129. Above the band it heads to
     * larger y, below it to smaller y, and inside it goes straight. It returns -10 when out of
     * range or when canGoDir refuses. Example: playerOnLeft, x 120, y 70 gives 2.
     */
    private final byte findEscapeDir() {
        if (MatchGame.instance.playerOnLeft) {
            if (138 > this.x) {
                int v0;
                if (this.y < 82) {
                    v0 = 2;
                } else if (this.y > 129) {
                    v0 = 0;
                } else {
                    v0 = 1;
                }
                if (this.canGoDir((byte) v0)) {
                    return (byte) v0;
                }
            }
        } else if (362 < this.x) {
            int v0;
            if (this.y < 82) {
                v0 = 5;
            } else if (this.y > 129) {
                v0 = 3;
            } else {
                v0 = 4;
            }
            if (this.canGoDir((byte) v0)) {
                return (byte) v0;
            }
        }
        return -10;
    }

    /**
     * Refuses moves toward smaller y when y is below 66, and toward larger y within 20 pixels of
     * rinkHeight. It also refuses directions that point at a targetable member of getTeam(true)
     * lying within 30 pixels horizontally and 25 vertically.
     */
    private final boolean canGoDir(byte byDir) {
        Monster[] sidePlayers;
        sidePlayers = MatchGame.instance.getTeam(true);
        switch (byDir) {
            case 0:
            case 3:
            case 6:
                if (this.y < 66) {
                    return false;
                }
                break;
            case 2:
            case 5:
            case 7:
                if (this.y > SpriteAtlas.rinkHeight - 20) {
                    return false;
                }
                break;
        }
        // Only the first two team entries are checked, so getTeam must return at least two.
        for (int i = 0; i < 2; i++) {
            if (sidePlayers[i].isTargetable()) {
                int v1 = sidePlayers[i].x - this.x;
                int v2 = sidePlayers[i].y - this.y;
                if (Math.abs(v1) <= 30 && Math.abs(v2) <= 25) {
                    // The diagonal and straight checks apply only when the other player is on the
                    // playerOnLeft side of this monster. Example for 0 or 3: v1 -20 and v2 -15
                    // give abs(v2 - v1) = 5, which is below 10, so the move is refused.
                    if (v1 < 0 && MatchGame.instance.playerOnLeft || v1 > 0 && !MatchGame.instance.playerOnLeft) {
                        switch (byDir) {
                            case 0:
                            case 3:
                                if (v2 < 0 && Math.abs(v2 - v1) < 10) {
                                    return false;
                                }
                                break;
                            case 1:
                            case 4:
                                if (Math.abs(v2) < 15) {
                                    return false;
                                }
                                break;
                            case 2:
                            case 5:
                                if (v2 > 0 && Math.abs(v2 + v1) < 10) {
                                    return false;
                                }
                                break;
                        }
                    }
                    // The checks for directions 6 and 7 apply whichever side the other player is
                    // on.
                    switch (byDir) {
                        case 6:
                            if (v2 < -5 && Math.abs(v1 + 5) < 15) {
                                return false;
                            }
                            break;
                        case 7:
                            if (v2 > 5 && Math.abs(v1 + 5) < 15) {
                                return false;
                            }
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Allows 3 plus a random offset of failed turns before updateAI forces a lunge.
     */
    private final void resetTurnTimer() {
        this.turnTimer = randRange(3, 2);
    }

    /**
     * Sets direction and the step from spinVectors row 0, easing a negative dx by 1. Since move
     * reads only signs, a dx of -1 becomes 0 and drops the x push. Facing follows playerOnLeft,
     * not dx.
     */
    private final void setMoveDir(byte b) {
        this.direction = b;
        this.dx = GameConstants.spinVectors[0][this.direction][0];
        this.dy = GameConstants.spinVectors[0][this.direction][1];
        if (this.dx < 0) {
            ++this.dx;
        }
        if (MatchGame.instance.playerOnLeft) {
            this.facingRight = false;
        } else {
            this.facingRight = true;
        }
    }

    /**
     * Steers away from the strips near x 78 and 422. Outside the y band 82 to 129 (widened by n),
     * it turns horizontally back toward the middle. Inside the band, it turns toward smaller y if
     * y is below 102 and toward larger y otherwise. Example: carrying, x 90 and y 100 is inside
     * the widened band and below 102, so it takes direction 6.
     */
    private final boolean turnAtEdge(final boolean b) {
        int direction = -10;
        int n = b ? 20 : 1;
        if (this.x < 78 + n) {
            if (this.y < 82 - n || this.y > 129 + n) {
                direction = 4;
            } else if (this.y < 102) {
                direction = 6;
            } else {
                direction = 7;
            }
        }
        // Tested after the left edge, so if both tests match, the right-edge choice wins.
        if (this.x > 422 - n) {
            if (this.y < 82 - n || this.y > 129 + n) {
                direction = 1;
            } else if (this.y < 102) {
                direction = 6;
            } else {
                direction = 7;
            }
        }
        if (direction != -10) {
            this.setMoveDir((byte) direction);
            this.move(this.dx, this.dy);
            return true;
        }
        return false;
    }

    /**
     * Chase handler for states 1, 4 and 7. A carrier tries, in order: an edge turn, an escape
     * lunge, keeping lastDir, the first other free pattern direction, and finally a random lunge.
     * A monster without the puck optionally attacks, then heads for the puck.
     */
    private final void updateAI() {
        if (this.state == 1 || this.state == 4 || this.state == 7) {
            if (this.carrying) {
                if (!this.turnAtEdge(true)) {
                    byte escape = this.findEscapeDir();
                    if (escape != -10) {
                        this.lungeAt(escape);
                    } else if (this.canGoDir(this.lastDir)) {
                        this.setMoveDir(this.lastDir);
                        this.move(this.dx, this.dy);
                    } else {
                        // Each blocked call spends one unit of turnTimer. When the timer runs
                        // down, the monster lunges and the timer is re-armed.
                        if (--this.turnTimer >= 1) {
                            boolean b = false;
                            for (int i = 0; i < GameConstants.pattern.length; ++i) {
                                byte b2;
                                if (MatchGame.instance.playerOnLeft) {
                                    b2 = GameConstants.pattern[i];
                                } else {
                                    b2 = GameConstants.pattern2[i];
                                }
                                if (b2 != this.lastDir && this.canGoDir(b2)) {
                                    this.lastDir = b2;
                                    b = true;
                                    this.setMoveDir(this.lastDir);
                                    this.move(this.dx, this.dy);
                                    break;
                                }
                            }
                            if (!b) {
                                // No pattern direction was free, so it lunges in a random
                                // direction from its own side's dirTable row.
                                this.lungeAt(dirTable[this.side][MatchGame.randomInt(3)]);
                            }
                        } else {
                            this.resetTurnTimer();
                            this.lungeAt(dirTable[MatchGame.instance.playerOnLeft ? 1 : 0][MatchGame.randomInt(3)]);
                        }
                    }
                }
            } else {
                // At difficulty 0, chasers never hop at the owner.
                if (MatchGame.instance.difficulty != 0) {
                    this.tryAttack();
                }
                // Edge turning is tried only while the puck is strictly between x 57 and 443. Past
                // those values, the chaser follows the puck without turning.
                if (MatchGame.instance.puck.x <= 57
                        || MatchGame.instance.puck.x >= 443
                        || !this.turnAtEdge(false)) {
                    // The target refreshes to the puck's position every 8 calls, so the chaser
                    // lags a moving puck.
                    if (--this.retargetTimer < 1) {
                        this.retargetTimer = 8;
                        this.targetX = MatchGame.instance.puck.x;
                        this.targetY = MatchGame.instance.puck.y;
                    }
                    // A puck beyond x 78 or 422 while the monster is still inside redirects it to
                    // a fixed point just past that line.
                    if (this.targetX < 78 && this.x > 78) {
                        this.targetX = 80;
                        this.targetY = 62;
                    } else if (this.targetX > 422 && this.x < 422) {
                        this.targetX = 424;
                        this.targetY = 102;
                    }
                    this.moveToTarget();
                }
            }
        }
    }

    /**
     * Returns base plus MatchGame.randomInt(maxOffset).
     */
    private static final int randRange(final int base, final int maxOffset) {
        return base + MatchGame.randomInt(maxOffset);
    }

    /**
     * Ambush handler: every 14 plus a random number of calls, or whenever out of view, it picks a
     * target in its rightOffset band. updateAlert then decides between holding that spot and
     * chasing the puck.
     */
    private final void updateAmbush() {
        if (this.state == 1 || this.state == 4 || this.state == 7) {
            --this.retargetTimer;
            if (!this.isVisible() || this.retargetTimer < 1) {
                this.retargetTimer = randRange(14, 6);
                Sprite teammate = MatchGame.instance.getTeammate(this);
                do {
                    // targetY starts at 46 and the random span is rinkHeight minus 46.
                    this.targetY = 46 + MatchGame.randomInt(SpriteAtlas.rinkHeight - 36 - 10);
                    this.targetX = randRange(MatchGame.instance.scrollX + this.rightOffset, this.spread);
                } while (teammate.y - this.targetY <= 15
                        && teammate.y - this.targetY >= 25);
            }
            // The alert flag is true when the puck is within a Manhattan distance of 10.
            this.updateAlert(Math.abs(MatchGame.instance.puck.x - this.x)
                    + Math.abs(MatchGame.instance.puck.y - this.y) < 10);
        }
    }

    /**
     * While someone holds the puck and b is false, the monster heads for its target and re-arms a
     * 40-call wait. After the puck is freed, it keeps to the target until the wait runs out, then
     * chases the puck. Example: with waitTimer 40, the monster holds for 40 more calls.
     */
    private final void updateAlert(boolean b) {
        if (MatchGame.instance.puck.owner != null && !b) {
            this.waitTimer = 40;
            this.tryAttack();
            this.moveToTarget();
        } else if (this.waitTimer < 1) {
            this.aimAtPuck();
        } else {
            --this.waitTimer;
            this.moveToTarget();
        }
    }

    /**
     * Patrol handler: same timing as ambush, but the target keeps away from the puck's height and
     * usually lies in the leftOffset band.
     */
    private final void updatePatrol() {
        if (this.state == 1 || this.state == 4 || this.state == 7) {
            --this.retargetTimer;
            if (!this.isVisible() || this.retargetTimer < 1) {
                this.retargetTimer = randRange(14, 6);
                // Redraws targetY until abs(targetY - puck.y + 5) exceeds 15. Example: with puck.y
                // 100, values 80 through 110 are rejected.
                do {
                    this.targetY = 46 + MatchGame.randomInt(SpriteAtlas.rinkHeight
                            - 36 - 10);
                } while (Math.abs(this.targetY - MatchGame.instance.puck.y + 5) <= 15);
                // MatchGame.chance(5) picks the rightOffset band; otherwise the target goes in the
                // leftOffset band.
                if (MatchGame.chance(5)) {
                    this.targetX = randRange(MatchGame.instance.scrollX + this.rightOffset, this.spread);
                } else {
                    this.targetX = randRange(MatchGame.instance.scrollX + this.leftOffset, this.spread);
                }
            }
            // An off-view patroller passes true, so a held puck does not pin it to its target.
            this.updateAlert(!this.visible);
        }
    }

    public final void setAmbushMode() {
        this.retargetTimer = 0;
        this.aiMode = 2;
    }

    public final void setPatrolMode() {
        this.retargetTimer = 0;
        this.aiMode = 1;
    }

    /**
     * Starts the chaser heading left (1) when playerOnLeft, else right (4), with a fresh turn
     * budget.
     */
    public final void setChaseMode() {
        this.retargetTimer = 0;
        this.aiMode = 4;
        if (MatchGame.instance.playerOnLeft) {
            this.lastDir = 1;
        } else {
            this.lastDir = 4;
        }
        this.resetTurnTimer();
    }

    public final void setPlayerControlled() {
        this.aiMode = 3;
    }

    /**
     * Dashes left and reverses the puck on one axis: x if it has x velocity, otherwise y.
     */
    public final void deflect(Puck puck) {
        this.startDash(false);
        if (puck.velocityX == 0) {
            puck.velocityY *= -1;
        } else {
            puck.velocityX *= -1;
        }
    }

    /**
     * Facing follows the velocity move leaves in dx. A purely vertical move keeps the previous
     * facing and direction.
     */
    private final void moveToTarget() {
        this.moveTowards(this.targetX, this.targetY, 3, 3);
        if (this.dx < 0) {
            this.facingRight = false;
            this.direction = 1;
        } else if (this.dx > 0) {
            this.facingRight = true;
            this.direction = 4;
        }
    }

    /**
     * Aims 4 pixels right of and below the puck's x and y. Caps are 3 in view and 5 out of view;
     * facing follows dx as in moveToTarget.
     */
    protected final void aimAtPuck() {
        this.moveTowards(MatchGame.instance.puck.x + 4,
                MatchGame.instance.puck.y + 4, this.visible ? 3 : 5, this.visible ? 3 : 5);
        if (this.dx < 0) {
            this.facingRight = false;
            this.direction = 1;
        } else if (this.dx > 0) {
            this.facingRight = true;
            this.direction = 4;
        }
    }

    /**
     * Steps toward the target with each axis capped, then calls move. If both axes already match,
     * dx and dy become 0 and move is skipped, so no decay or tick advance happens that call.
     */
    public final void moveTowards(int targetX, int targetY, int straightCap, int diagonalCap) {
        // The diagonal cap applies when both axes differ, the straight one when only one does.
        int cap = targetX != this.x && targetY != this.y ? diagonalCap : straightCap;
        int dx = targetX - this.x;
        if (dx > 0) {
            this.dx = Math.min(cap, dx);
        } else if (dx < 0) {
            this.dx = Math.max(-cap, dx);
        } else {
            this.dx = 0;
        }
        dx = targetY - this.y;
        if (dx > 0) {
            this.dy = Math.min(cap, dx);
        } else if (dx < 0) {
            this.dy = Math.max(-cap, dx);
        } else {
            this.dy = 0;
        }
        if ((this.dx | this.dy) != 0) {
            this.move(this.dx, this.dy);
        }
    }

    /**
     * The only place the box edges are refreshed; move and the drag code route every position
     * change through it.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Box is 24 wide and 12 tall, extending above the y coordinate.
        this.top = y - 12;
        this.left = x;
        this.right = x + 24;
    }

    /**
     * Enters the drag state handled in step, moving 5 pixels per axis per call toward the target.
     * Example: from x 100 to 130, steps land on 105 through 125 and then clamp at 130. Facing
     * changes only when there is horizontal movement.
     */
    public final void startDragTo(int targetX, int targetY) {
        this.state = 9;
        this.targetX = targetX;
        this.targetY = targetY;
        if (targetX < this.x) {
            this.dx = -5;
        } else if (targetX > this.x) {
            this.dx = 5;
        } else {
            this.dx = 0;
        }
        if (targetY < this.y) {
            this.dy = -5;
        } else if (targetY > this.y) {
            this.dy = 5;
        } else {
            this.dy = 0;
        }
        if (this.dx > 0) {
            this.setFacing(true);
        } else if (this.dx < 0) {
            this.setFacing(false);
        }
        this.startWalk();
    }

    /**
     * True when the box overlaps the span: left is below n and right is above n2.
     */
    public final void updateVisible(int n, int n2) {
        this.visible = (this.left < n && this.right > n2);
    }

    private final boolean isVisible() {
        return this.visible;
    }

    /**
     * The coordinates are not read. Non-passive left-side monsters always count; all others count
     * only while visible.
     */
    public final boolean contains(int n, int n2) {
        if (this.leftSide && !this.passive) {
            return true;
        }
        return this.visible;
    }

    /**
     * Holds the puck 1 pixel below y and, by facing, 20 pixels right of x or 4 pixels left of it.
     */
    public final void moveCarriedPuck() {
        final int ballYOffset = 1;
        MatchGame.instance.puck.y = this.y + ballYOffset;
        if (this.facingRight) {
            final int ballRightOffset = 20;
            MatchGame.instance.puck.x = this.x + ballRightOffset;
        } else {
            final int ballLeftOffset = 4;
            MatchGame.instance.puck.x = this.x - ballLeftOffset;
        }
    }

    /**
     * Clearing a held puck also clears its owner; setting true does not set the owner.
     */
    public final void setCarrying(boolean b) {
        if (this.carrying && !b) {
            MatchGame.instance.puck.setOwner(null);
        }
        this.carrying = b;
    }

    /**
     * States 1, 3, 4 and 7 count as targetable; canGoDir avoids only these.
     */
    public final boolean isTargetable() {
        return this.state == 1 || this.state == 4 || this.state == 3 || this.state == 7;
    }

    public final boolean isHopping() {
        return this.state == 3;
    }

    /**
     * Turns the signs of n and n2 into velocity changes, applies decay and clamps, then resolves
     * the strips, goals and rink limits before calling setPosition.
     */
    protected final void move(int n, int n2) {
        boolean b;
        final int n3 = 3;
        final int n4 = 3;
        int velX = this.velX;
        int velY = this.velY;

        // A push is added only when velX is zero or already has the same sign. Against the motion,
        // only the slow decay brakes it; for example, velX -3 with input right takes three decays,
        // 21 ticks, to reach 0.
        if (n > 0) {
            if (velX >= 0) {
                velX += 2;
            }
        } else if (n < 0) {
            if (velX <= 0) {
                velX -= 2;
            }
        }
        // Every 7th tick the x velocity decays by 1 toward zero.
        if (this.tick % 7 == 0) {
            if (velX > 0) {
                --velX;
            } else if (velX < 0) {
                ++velX;
            }
        }
        // diagonal directions get a lower top speed
        switch (this.direction) {
            case 1:
            case 4:
            case 6:
            case 7:
                b = false;
                break;
            default:
                b = true;
                break;
        }
        // The cap applies only above 3. Example: 2 + 2 = 4 clips to 3, then drops to 2 for a
        // diagonal and to 1 if also heavy; 1 + 2 = 3 is not above the cap and stays 3.
        if (velX > n3) {
            velX = n3;
            if (b) {
                --velX;
            }
            if (this.heavy) {
                --velX;
            }
        } else if (velX < -n3) {
            velX = -n3;
            if (b) {
                ++velX;
            }
            if (this.heavy) {
                ++velX;
            }
        }
        this.velX = velX;
        n = velX;
        // Unlike x, y pushes apply regardless of the current sign, and the y velocity decays every
        // 3rd tick, so vertical motion reverses faster.
        if (n2 > 0) {
            velY += 2;
        } else if (n2 < 0) {
            velY -= 2;
        }
        if (this.tick % 3 == 0) {
            if (velY > 0) {
                --velY;
            } else if (velY < 0) {
                ++velY;
            }
        }
        if (velY > n4) {
            velY = n4;
            if (b) {
                --velY;
            }
            if (this.heavy) {
                --velY;
            }
        } else if (velY < -n4) {
            velY = -n4;
            if (b) {
                ++velY;
            }
            if (this.heavy) {
                ++velY;
            }
        }
        this.velY = velY;
        n2 = velY;
        int left = this.left + n;
        int right = this.right + n;
        int newY = this.y + n2;
        // dx and dy record the clamped velocity before the strip or limit zeroing below, so
        // callers see the intended velocity even when blocked.
        this.dx = n;
        this.dy = n2;
        final int n6 = 5;
        final int n7 = 82;
        final int n8 = 129;
        final int n9 = 78;
        // The strip from x 57 to 78 within the y band 82 to 129 cannot be entered. A monster
        // already inside the band loses its x step; one arriving from above or below loses its y
        // step.
        if (left < n9 && right > 57 && newY > n7 && newY < n8) {
            if (this.y > n7 && this.y < n8) {
                n = 0;
            } else {
                n2 = 0;
            }
        }
        final int n10 = 443;
        final int n11 = 422;
        if (left < n10 && right > n11 && newY > n7 && newY < n8) {
            if (this.y > n7 && this.y < n8) {
                n = 0;
            } else {
                n2 = 0;
            }
        }
        // Inside a goal, x is pinned by a slope of y / 13 instead of being moved, so the wall
        // slants with height.
        if (MatchGame.instance.inLeftGoal(left, newY)) {
            n = 0;
            // Example: with y 104, y / 13 is 8, so the left pin lands at x 22 and the right pin at
            // x 453. The pin uses the current y, not newY.
            this.x = 25 + n6 - this.y / 13;
        } else if (MatchGame.instance.inRightGoal(right + n6, newY)) {
            n = 0;
            this.x = 474 - n6 - 24 + this.y / 13;
        }
        // Vertical position is held between 49 and the rink height; note 48 maps to 49
        // rather than to itself.
        if (newY < 48) {
            n2 = 0;
            this.y = 49;
        } else if (newY > SpriteAtlas.rinkHeight) {
            n2 = 0;
            this.y = SpriteAtlas.rinkHeight;
        }
        // The tick advances after the position, so decay timing counts completed moves.
        this.setPosition(this.x + n, this.y + n2);
        ++this.tick;
    }

    /**
     * When n3 matches either layout value of the midlet and the carrier has held its turn at least
     * the difficulty threshold in milliseconds (twice that with doubleCooldown), it starts a combo
     * and enters state 5. Other hits queue a jump when t is under 300 and targetId equals n3.
     */
    public final void onHit(final int targetId, final int n3, final long t) {
        if (n3 == GameMidlet.instance.layoutX || n3 == GameMidlet.instance.layoutY) {
            final long timeNeed = GameConstants.thresholds[MatchGame.instance.difficulty];
            long v0 = timeNeed;
            if (this.doubleCooldown) {
                v0 = 2L * v0;
            }
            // The comparison uses milliseconds since MatchGame.turnStart. Without the puck, a
            // matching n3 does nothing.
            if (this.carrying && System.currentTimeMillis() - MatchGame.turnStart >= v0) {
                this.lastHitId = n3;

                MatchGame.instance.startCombo();
                this.updateJump();
                // lastX and lastY keep the previous position and priorX and priorY mirror
                // them; state 5 in updateState keeps this one-step history current.
                this.priorX = (this.lastX = this.x);
                this.priorY = (this.lastY = this.y);
                this.state = 5;
            }
        } else {
            // The queued jump waits for updateJump; it does not start a leap here.
            if (t < 300L && targetId == n3) {
                this.jumpPending = true;
            }
        }
    }

}
