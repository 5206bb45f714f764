/*
 * Runs one hockey-style match between a player team and an opponent team on a rink wider than the
 * screen, driven by update once per tick, paint for drawing, and keyPressed/keyReleased for input.
 * The byte field state selects the phase: face-off, open play, slowed combo entry, goal replay,
 * period-over wipe, or win. Open play moves the puck and all six Monsters, then resolves tackles,
 * puck pickups, wall and goal bounces, and scoring. Scoring and time-outs move the match to the
 * next phase. Camera fields scrollX, scrollY and viewRight are written by scrollTo/setCenterX (and
 * panned directly during goal replays) and read by paint and by each sprite's visibility test.
 * Statics such as activePlayer, comboKeys, timeBar and turnStart are shared with other classes
 * through the single instance stored by the constructor.
 */
package unnamed;

import com.calrator.game.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MatchGame {
    public static MatchGame instance;
    /**
     * Phase code read by update and paint: 0 open play, 1 face-off, 2 combo entry, 3 and 4 after a
     * player or opponent goal, 8 and 9 after a player or opponent win, 11 waiting for a key to
     * begin a combo, 12 the period-over wipe.
     */
    public byte state;
    public byte difficulty = 0;
    public byte playerTeamId;
    public byte opponentTeamId;
    public boolean playerAutoMove;
    public boolean opponentAutoMove;
    public boolean playerAutoPass;
    public boolean opponentAutoPass;
    public boolean playerAutoShoot;
    public boolean opponentAutoShoot;
    public boolean playerAutoDefend;
    public boolean opponentAutoDefend;
    /**
     * Camera left edge in rink pixels. viewRight is the rightmost visible rink x, and the pair is
     * handed to every sprite's visibility test.
     */
    public int scrollX;
    public int viewRight;
    /**
     * minCenterX is the smallest allowed camera center and also the on-screen x of that center.
     * viewExtent is the distance from the center to viewRight. maxCenterX, set in startMatch,
     * keeps viewRight inside the rink.
     */
    private int minCenterX;
    private int viewExtent;
    private int maxCenterX;
    /**
     * Vertical draw offset from computeOffsetY: positive pushes the rink down with a black band
     * above, and negative scrolls it up.
     */
    private int scrollY;
    public int leftEdge;
    public int centerX;
    public byte playerScore;
    public byte opponentScore;
    public boolean gameOver;
    public boolean exitRequested = false;
    public boolean paused;
    private int lastKey;
    private long lastKeyTime;
    /**
     * Per-key states written by setKeyState: 1 after a press, 2 after a release, 0 after
     * resetKeys. Codes 49 to 57 are the character codes of the digits 1 to 9.
     */
    public byte keyState6;
    public byte keyState1;
    public byte keyState2;
    public byte keyState5;
    public byte keyState49;
    public byte keyState50;
    public byte keyState51;
    public byte keyState52;
    public byte keyState53;
    public byte keyState54;
    public byte keyState55;
    public byte keyState56;
    public byte keyState57;
    public Puck puck;
    /**
     * The Monster each side currently steers. givePuck, updatePlay and resetPositions reassign
     * them and switch the old and new ones into their modes.
     */
    public static Monster activePlayer;
    public static Monster activeOpponent;
    public Monster[] players;
    public Monster[] opponents;
    public Sprite[] sprites;
    public PlayState playerGoalie;
    public PlayState opponentGoalie;
    /**
     * General counter whose meaning depends on state: settled face-off ticks, goal-replay ticks,
     * the wipe size in pixels, or a 0..10 cycle during play.
     */
    private int stateTicks;
    private int bannerFrame;
    /**
     * Number of combo digits matched so far, index into comboKeys.
     */
    public static byte comboIndex;
    public static int comboTicks;
    private int comboCharge;
    private int bannerY;
    private int bannerX;
    private int bannerRight;
    private int bannerOffset;
    private int bannerStep;
    private boolean playerWinShown;
    private boolean opponentWinShown;
    public static int[] comboKeys;
    public static int timeBar;
    /**
     * Turn start time in milliseconds, except between pause and resume, when it holds the elapsed
     * turn milliseconds instead.
     */
    public static long turnStart;
    private boolean turnExpired;
    public static long matchStart;
    private static Random random;
    private CountdownTimer clock = new CountdownTimer();
    /**
     * Remaining period time in tenths of a second as shown on the scoreboard. 1200 is two minutes.
     */
    private int clockTenths;
    /**
     * 1 to 3 for regular periods. Above 3 means sudden-death overtime.
     */
    private byte period;
    private boolean suddenDeath;
    public boolean playerOnLeft;
    private MidiPlayer scoreTune;
    private MidiPlayer periodTune;
    private MidiPlayer endTune;
    private boolean periodTunePlayed;

    /**
     * Java's % keeps the dividend's sign, so the result lies in -(i-1)..i-1. For example, i = 5
     * gives -4..4.
     */
    public static int randomSigned(int i) {
        return MatchGame.random.nextInt() % i;
    }

    /**
     * Result in 0..i-1. For example, i = 9 gives 0..8.
     */
    public static int randomInt(int i) {
        return Math.abs(MatchGame.random.nextInt() % i);
    }

    /**
     * True with probability 1 in i, when randomInt returns its top value i-1. chance(5) succeeds
     * about once in five calls.
     */
    public static boolean chance(int i) {
        return MatchGame.randomInt(i) == i - 1;
    }

    /**
     * Sprite slots 0-2 hold players and 3-5 opponents (index 2 of each team is the PlayState), and
     * slot 6 holds the puck. paint reorders this array every frame.
     */
    public MatchGame() {
        MatchGame.instance = this;
        this.puck = new Puck();
        this.sprites = new Sprite[7];
        this.players = new Monster[3];
        this.opponents = new Monster[3];
        for (int i = 0; i < 3; ++i) {
            if (i < 2) {
                this.players[i] = new Monster();
                this.opponents[i] = new Monster();
            } else {
                this.players[2] = (this.playerGoalie = new PlayState());
                this.opponents[2] = (this.opponentGoalie = new PlayState());
            }
            this.players[i].setSide((byte) 0);
            this.opponents[i].setSide((byte) 1);
            this.sprites[i] = this.players[i];
            this.sprites[3 + i] = this.opponents[i];
        }
        this.sprites[6] = this.puck;
        MatchGame.activePlayer = this.players[0];
        MatchGame.activePlayer.setPlayerControlled();
        MatchGame.activeOpponent = this.opponents[0];
        MatchGame.activeOpponent.setChaseMode();
        // For a 176-pixel screen: minCenterX = 96 and viewExtent = 80, so the 176 visible pixels
        // run from centerX-96 to centerX+80.
        this.minCenterX = (16 + GameMidlet.screenWidth) / 2;
        this.viewExtent = this.minCenterX - 16;
        try {
            // One 200-byte scratch buffer is reused for every tune, because loadTune copies each
            // result into its own exactly sized array.
            final byte[] array = new byte[200];
            this.endTune = this.loadTune("/end.ott", array);
            this.scoreTune = this.loadTune("/score.ott", array);
            this.periodTune = this.loadTune("/period.ott", array);
            this.endTune = this.loadTune("/end.ott", array);
            // Any failure while loading is swallowed, and playTune also catches exceptions when a
            // tune is played.
            System.gc();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads at most array.length bytes with a single read call, then copies exactly the bytes read
     * into a new array for the MidiPlayer.
     */
    public final MidiPlayer loadTune(final String name, final byte[] array) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(name));
        final int read = dataInputStream.read(array);
        dataInputStream.close();
        final byte[] array2 = new byte[read];
        System.arraycopy(array, 0, array2, 0, array2.length);
        return new MidiPlayer(array2, 1);
    }
    
    /**
     * Turns turnStart into elapsed turn time so resume can restore it. For example, a turn started
     * at 1000 and paused at 4000 stores 3000, and resuming at 9000 sets it to 6000, so 3000 ms
     * still count as elapsed. pause and resume must alternate.
     */
    public final void pause() {
        MatchGame.turnStart = System.currentTimeMillis() - MatchGame.turnStart;
        this.clock.pause();
        this.resetKeys();
    }
    
    /**
     * Reverses pause: now minus the stored elapsed time gives a start time shifted past the paused
     * interval.
     */
    public final void resume() {
        MatchGame.turnStart = System.currentTimeMillis() - MatchGame.turnStart;
        this.clock.resume();
    }
    
    public final Monster[] getTeam(final boolean b) {
        return b ? this.players : this.opponents;
    }
    
    /**
     * Looks only at indices 0 and 1 of the monster's team: it returns the other skater of that
     * pair, and it returns index 0 for any monster that is not index 0.
     */
    public final Monster getTeammate(final Monster monster) {
        final Monster[] array = monster.leftSide ? this.players : this.opponents;
        return (array[0] == monster) ? array[1] : array[0];
    }
    
    /**
     * Resets every score, flag and timer, then starts period 1 through startPeriod. The switch has
     * only a default branch, so every team id gets the same setup: the player side is human-driven
     * and the opponent side automatic.
     */
    public final void startMatch(final byte difficulty, final byte playerTeamId, final byte opponentTeamId) {
        this.clockTenths = 1200;
        this.turnExpired = false;
        MatchGame.turnStart = System.currentTimeMillis();
        MatchGame.timeBar = 0;
        MatchGame.matchStart = System.currentTimeMillis();
        this.difficulty = difficulty;
        this.playerTeamId = playerTeamId;
        this.opponentTeamId = opponentTeamId;
        switch (playerTeamId) {
            default: {
                this.playerAutoMove = false;
                this.opponentAutoMove = true;
                this.playerAutoPass = false;
                this.opponentAutoPass = true;
                this.playerAutoShoot = false;
                this.opponentAutoShoot = true;
                this.playerAutoDefend = false;
                this.opponentAutoDefend = true;
                // Keeps viewRight = centerX + viewExtent at most rinkWidth - 1.
                this.maxCenterX = SpriteAtlas.rinkWidth - this.viewExtent - 1;
                for (int n = 0; n < 3; ++n) {
                    this.players[n].setFlags(this.playerTeamId, this.playerAutoMove, this.playerAutoPass, this.playerAutoShoot, this.playerAutoDefend);
                    this.opponents[n].setFlags(this.opponentTeamId, this.opponentAutoMove, this.opponentAutoPass, this.opponentAutoShoot, this.opponentAutoDefend);
                }
                this.opponentScore = 0;
                this.playerScore = 0;
                this.gameOver = false;
                this.period = 1;
                this.suddenDeath = false;
                this.playerOnLeft = true;
                // Reseeded from the clock at each match, so random sequences differ between
                // matches.
                MatchGame.random.setSeed(System.currentTimeMillis());
                // Puts the camera on the puck, then forces a center of 255 (clamped by setCenterX)
                // before startPeriod scrolls to the face-off.
                this.scrollTo(-1, -1);
                this.setCenterX(255);
                this.periodTunePlayed = false;
                this.startPeriod();
                return;
            }
        }
    }
    
    public final void drawMessageBox(final Graphics graphics, final String line1, final String line2, final String line3, final int width, final int height) {
        final int offsetX = (GameMidlet.screenWidth - width) / 2;
        final int offsetY = (GameMidlet.screenHeight - height) / 2;
        graphics.translate(offsetX, offsetY);
        GameUi.drawPanel(graphics, 8, 8, width, height, 1073741824);
        graphics.setColor(4802889);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(16768595);
        graphics.drawRect(0, 0, width, height);
        SpriteAtlas.drawText(graphics, line1, width / 2, 5, 2, 0, 0);
        if (line2 != null) {
            SpriteAtlas.drawText(graphics, line2, width / 2, 19, 2, 0, 0);
        }
        if (line3 != null) {
            SpriteAtlas.drawText(graphics, line3, width / 2, 33, 2, 0, 0);
        }
        graphics.translate(-offsetX, -offsetY);
    }
    
    /**
     * Plays only when sound is on. Playback errors are ignored.
     */
    private final void playTune(final MidiPlayer tune) {
        try {
            if (GameMidlet.instance.soundOn) {
                tune.play(1);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws in four coordinate setups: rink background shifted by the camera, the scoreboard in
     * screen space, sprites and the rink's bottom line in rink space, and the timer bar and
     * message boxes in screen space. Each translate is paired with an opposite one so the Graphics
     * ends where it started.
     */
    public final void paint(final Graphics graphics) {
        if (this.scrollY > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameMidlet.screenWidth, this.scrollY);
        }
        // The x shift is negative to scroll the rink left. The y shift uses scrollY directly,
        // which already carries its sign.
        graphics.translate(-this.scrollX, this.scrollY);
        SpriteAtlas.drawVersusScreen(graphics, this.playerOnLeft ? this.playerTeamId : this.opponentTeamId, this.playerOnLeft ? this.opponentTeamId : this.playerTeamId);
        graphics.translate(this.scrollX, -this.scrollY);
        final int clockTenths = this.clockTenths;
        final int middle = GameMidlet.screenWidth / 2;
        this.drawScoreboard(graphics, clockTenths, middle, 8);
        graphics.translate(-this.scrollX, this.scrollY);
        // sort visible sprites by their y position so lower ones are drawn on top
        for (int i = 0; i < 7; ++i) {
            // Only a sprite inside the camera range starts a pass, and for it every later sprite
            // with a smaller y is swapped into its slot.
            if (this.sprites[i].contains(this.viewRight, this.scrollX)) {
                for (int j = i + 1; j < 7; ++j) {
                    if (this.sprites[j].y < this.sprites[i].y) {
                        final Sprite sprite = this.sprites[i];
                        this.sprites[i] = this.sprites[j];
                        this.sprites[j] = sprite;
                    }
                }
            }
        }
        for (int k = 0; k < 7; ++k) {
            if (this.sprites[k].contains(this.viewRight, this.scrollX)) {
                this.sprites[k].draw(graphics);
            }
        }
        // Puck-carrier status and sparks appear only during combo entry.
        if (this.state == 2 && this.puck.owner != null) {
            GameUi.drawPlayerStatus(graphics, this.puck.owner);
            GameUi.drawSparks(graphics, this.puck.x, this.puck.y);
        }
        graphics.translate(this.scrollX, 0);
        // When the rink does not fill the screen height, its bottom edge is marked with a white
        // line across the rink width.
        if (this.scrollY > 0 || SpriteAtlas.rinkHeight + this.scrollY <= GameMidlet.screenHeight) {
            graphics.setColor(16777215);
            graphics.drawLine(0, SpriteAtlas.rinkHeight - 1, SpriteAtlas.rinkWidth - 1, SpriteAtlas.rinkHeight - 1);
        }
        graphics.translate(0, -this.scrollY);
        GameUi.drawTimerBar(graphics);
        switch (this.state) {
            case 1: {
                // stateTicks rises only after all skaters have reached their face-off spots, so
                // the period box appears once they have settled.
                if (this.stateTicks > 0) {
                    if (this.period <= 3) {
                        this.drawMessageBox(graphics, GameMidlet.replaceAll("PERIOD %s", "%s", "" + this.period), null, null, 70, 18);
                        break;
                    }
                    this.drawMessageBox(graphics, "SUDDEN DEATH", "OVERTIME", null, 110, 36);
                }
                break;
            }
            case 3:
            case 4: {
                // The goal box shows only for the first 10 replay ticks, before the skaters are
                // sent back to face-off. players[0].kind and opponents[0].kind index the team name
                // tables.
                if (this.stateTicks < 10) {
                    byte b;
                    if (this.state == 3) {
                        b = this.players[0].kind;
                    } else {
                        b = this.opponents[0].kind;
                    }
                    this.drawMessageBox(graphics, GameConstants.cityNames[b], GameConstants.teamNicknames[b], "SCORE!", 130, 50);
                }
                break;
            }
            case 8:
            case 9: {
                byte b2;
                if (this.state == 8) {
                    b2 = this.players[0].kind;
                } else {
                    b2 = this.opponents[0].kind;
                }
                this.drawMessageBox(graphics, GameConstants.cityNames[b2], GameConstants.teamNicknames[b2], "WIN!", 130, 50);
                break;
            }
            case 12: {
                graphics.setColor(0);
                // The black square grows by 10 pixels per tick from the center. updatePeriodOver
                // ends the wipe once it covers the whole screen.
                final int n = (GameMidlet.screenWidth - this.stateTicks) / 2;
                final int n2 = (GameMidlet.screenHeight - this.stateTicks) / 2;
                final int n3 = this.stateTicks;
                graphics.fillRect(n, n2, n3, n3);
                this.drawMessageBox(graphics, "PERIOD OVER", null, null, 80, 18);
                break;
            }
            default:
                break;
        }
        graphics.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }
    
    /**
     * Returns the vertical offset that centers rink row n on screen, clamped so the view does not
     * pass the rink's top or bottom. With screen height 208, rink height 300 and n = 250: 250-104
     * = 146, but 250+104 > 300, so the offset becomes -(300-208) = -92. A rink shorter than the
     * screen gets a positive offset that aligns its bottom with the screen's.
     */
    public final int computeOffsetY(final int n) {
        if (SpriteAtlas.rinkHeight <= GameMidlet.screenHeight) {
            return GameMidlet.screenHeight - SpriteAtlas.rinkHeight;
        }
        int n2 = n - GameMidlet.screenHeight / 2;
        if (n2 < 0) {
            n2 = 0;
        }
        else if (n + GameMidlet.screenHeight / 2 > SpriteAtlas.rinkHeight) {
            n2 = SpriteAtlas.rinkHeight - GameMidlet.screenHeight;
        }
        return -n2;
    }
    
    /**
     * Negative arguments mean "follow the puck". The camera moves right as soon as x passes
     * centerX and moves left only when x drops below leftEdge, so x may drift within the 8-pixel
     * band between them without scrolling.
     */
    private final void scrollTo(final int n, final int n2) {
        int x = this.puck.x;
        int y = this.puck.y;
        if (n >= 0 && n2 >= 0) {
            x = n;
            y = n2;
        }
        if (x > this.centerX) {
            this.setCenterX(x);
        }
        else if (x < this.leftEdge) {
            // Centering on x+8 puts the new leftEdge exactly at x.
            this.setCenterX(x + 8);
        }
        this.scrollY = this.computeOffsetY(y);
    }
    
    /**
     * Clamps the center to [minCenterX, maxCenterX] and derives the other camera values from it.
     * For example, with minCenterX 96 and viewExtent 80, x = 200 gives leftEdge 192, scrollX 104
     * and viewRight 280. An unchanged center returns early and leaves them as they are.
     */
    public final void setCenterX(int x) {
        if (x < this.minCenterX) {
            x = this.minCenterX;
        }
        else if (x > this.maxCenterX) {
            x = this.maxCenterX;
        }
        if (x == this.centerX) {
            return;
        }
        this.centerX = x;
        this.leftEdge = x - 8;
        this.scrollX = x - this.minCenterX;
        this.viewRight = x + this.viewExtent;
    }
    
    /**
     * n is the clock in tenths and n2 the screen center. Shifting n2 left by 40 makes it the left
     * edge of an 81-pixel middle column that holds the period and clock. The outer columns hold
     * the scores and team abbreviations.
     */
    public final void drawScoreboard(Graphics graphics, final int n, int n2, int n3) {
        n2 -= 40;
        graphics.setColor(4802889);
        graphics.fillRect(n2 - 30, n3, 141, 22);
        graphics.setColor(16768595);
        graphics.drawRect(n2 - 30, n3, 141, 22);
        graphics.drawLine(n2, n3 + 11, n2 + 81 - 2, n3 + 11);
        graphics.drawLine(n2 - 1, n3 + 1, n2 - 1, n3 + 21);
        graphics.drawLine(n2 + 81 - 1, n3 + 1, n2 + 81 - 1, n3 + 21);
        SpriteAtlas.drawText(graphics, GameMidlet.replaceAll("PERIOD %s", "%s", "" + this.period), n2 + 40, n3 + 2, 1, 1, 0);
        byte b;
        byte b2;
        String s;
        String s2;
        // Columns follow the rink: when the player team defends the right side, its score and
        // abbreviation move to the right column.
        if (this.playerOnLeft) {
            b = this.playerScore;
            b2 = this.opponentScore;
            s = GameConstants.cityAbbreviations[this.players[0].kind];
            s2 = GameConstants.cityAbbreviations[this.opponents[0].kind];
        }
        else {
            b = this.opponentScore;
            b2 = this.playerScore;
            s = GameConstants.cityAbbreviations[this.opponents[0].kind];
            s2 = GameConstants.cityAbbreviations[this.players[0].kind];
        }
        SpriteAtlas.drawText(graphics, "" + b, n2 - 14, n3 + 12, 1, 1, 0);
        SpriteAtlas.drawText(graphics, "" + b2, n2 + 81 + 20 - 3, n3 + 12, 1, 1, 0);
        SpriteAtlas.drawText(graphics, s, n2 - 4 + 2, n3 + 2, 1, 1, 1);
        SpriteAtlas.drawText(graphics, s2, n2 + 81 + 30 - 1, n3 + 2, 1, 1, 1);
        drawClock(graphics, n, n2 + 40, n3 + 12);
    }
    
    /**
     * n in tenths is shown as minutes:seconds:tenths with two-digit seconds. For example, 735
     * gives 1, then 135/100 = 1, then 13 % 10 = 3, then 5, producing "1:13:5". 1200 gives
     * "2:00:0".
     */
    private static void drawClock(Graphics graphics, final int n, final int n2, final int n3) {
        SpriteAtlas.drawText(graphics, "" + n / 600 + ":" + n % 600 / 100 + n % 600 / 10 % 10 + ":" + n % 10, n2, n3, 1, 1, 0);
    }

    /**
     * Any exception thrown by a phase handler is caught and ignored, so a tick simply ends.
     */
    public final void update() {
        try {
            switch (this.state) {
                case 0: {
                    this.updatePlay();
                    break;
                }
                case 1: {
                    this.updateFaceOff();
                    break;
                }
                case 2: {
                    this.updateCombo();
                    break;
                }
                case 3:
                case 4: {
                    this.updateGoalReplay();
                    break;
                }
                case 12: {
                    this.updatePeriodOver();
                }
                // falls through: players keep animating while the period ends
                case 8: {
                    this.updatePlayerWin();
                    break;
                }
                case 9: {
                    this.updateOpponentWin();
                    break;
                }
                case 11: {
                    this.updateIdle();
                    break;
                }
                default:
                    break;
            }
            // The period clock is read only during open play and combo entry, and that read is
            // what ends periods.
            switch (this.state) {
                case 0:
                case 2: {
                    this.updateClock();
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Sudden death skips clock reading, so the display stays at zero and only a goal ends the
     * match. At the end of period 3, unequal scores end the match. Equal scores, or the end of an
     * earlier period, start the period-over wipe.
     */
    private final void updateClock() {
        if (!this.suddenDeath) {
            // remaining() is divided by 100, so it is taken to be in milliseconds, matching the
            // 120000 passed to start for a 1200-tenth period.
            this.clockTenths = (int)(this.clock.remaining() / 100L);
            if (this.clockTenths < 0) {
                this.clockTenths = 0;
                if (this.period == 3) {
                    if (this.playerScore > this.opponentScore) {
                        this.playerWins();
                    }
                    else if (this.playerScore < this.opponentScore) {
                        this.opponentWins();
                    }
                    else {
                        this.stateTicks = 0;
                        this.state = 12;
                    }
                }
                else {
                    this.stateTicks = 0;
                    this.state = 12;
                }
            }
        }
    }
    
    /**
     * Sets up a face-off. The clock is loaded with 2 minutes but held paused until play resumes.
     * Periods 1 and 3 put the player team on the left, and all others put it on the right. The
     * skaters start at the rink ends (78 or 407) and skate to their faceOffSpots
     * around the puck. The goalies are placed on their spots directly.
     */
    private final void startPeriod() {
        MatchGame.timeBar = 0;
        this.stateTicks = 0;
        this.clock.start(120000L);
        this.clock.pause();
        this.state = 1;
        int side;
        int otherSide;
        if (this.period != 1 && this.period != 3) {
            this.playerOnLeft = false;
            side = 1;
            otherSide = 0;
        }
        else {
            this.playerOnLeft = true;
            side = 0;
            otherSide = 1;
        }
        // Puts the puck back and restores the default roles before anyone is placed, so
        // puck.x/puck.y below are the face-off point.
        this.resetPositions();
        for (int i = 0; i < 3; ++i) {
            int playerStartX;
            if (this.period != 1 && this.period != 3) {
                playerStartX = 407;
            }
            else {
                playerStartX = 78;
            }
            if (i < 2) {
                // The two skaters start at opposite rows: index 0 at y 36, index 1 at y
                // rinkHeight.
                this.players[i].setPosition(playerStartX, 36 + i * (SpriteAtlas.rinkHeight - 36));
                this.players[i].startDragTo(this.puck.x + GameConstants.faceOffSpots[0][side][i][0], this.puck.y + GameConstants.faceOffSpots[0][side][i][1]);
            }
            else {
                this.players[i].setPosition(this.puck.x + GameConstants.faceOffSpots[0][side][i][0], this.puck.y + GameConstants.faceOffSpots[0][side][i][1]);
                this.players[i].setFacing(this.playerOnLeft);
            }
            int opponentStartX;
            if (this.period != 1 && this.period != 3) {
                opponentStartX = 78;
            }
            else {
                opponentStartX = 407;
            }
            if (i < 2) {
                // Opponent skaters start at the face-off spot's row, so they skate only
                // horizontally.
                this.opponents[i].setPosition(opponentStartX, this.puck.y + GameConstants.faceOffSpots[0][otherSide][i][1]);
                this.opponents[i].startDragTo(this.puck.x + GameConstants.faceOffSpots[0][otherSide][i][0], this.puck.y + GameConstants.faceOffSpots[0][otherSide][i][1]);
            }
            else {
                this.opponents[i].setPosition(this.puck.x + GameConstants.faceOffSpots[0][otherSide][i][0], this.puck.y + GameConstants.faceOffSpots[0][otherSide][i][1]);
                this.opponents[i].setFacing(!this.playerOnLeft);
            }
        }
        // Follows the first player skater while the skaters travel. updateFaceOff keeps doing so
        // until everyone has settled.
        this.scrollTo(this.players[0].x, this.puck.y);
    }
    
    /**
     * A zero-length clock plus suddenDeath = true stops updateClock from ending the period, so the
     * next goal decides the match.
     */
    private final void startSuddenDeath() {
        this.clock.start(0L);
        this.clockTenths = 0;
        this.suddenDeath = true;
        this.startPeriod();
    }
    
    /**
     * Shows the next period's starting time during the wipe: 1200 tenths for regular periods, 0
     * for overtime. Each tick grows the wipe by 10. Once it reaches both screen dimensions, the
     * period advances, and passing 3 starts sudden death.
     */
    private final void updatePeriodOver() {
        if (this.period > 3) {
            this.clockTenths = 0;
        }
        else {
            this.clockTenths = 1200;
        }
        if (this.stateTicks >= GameMidlet.screenWidth && this.stateTicks >= GameMidlet.screenHeight) {
            ++this.period;
            if (this.period > 3) {
                this.startSuddenDeath();
            }
            else {
                this.startPeriod();
            }
        }
        else {
            this.stateTicks += 10;
        }
    }
    
    /**
     * Resets the banner fields for the goal phases: the y position just below the rink, the full
     * screen width, and an offset of minus the sprite sheet's width.
     */
    private final void startBanner() {
        this.stateTicks = 0;
        this.bannerFrame = 0;
        this.bannerY = SpriteAtlas.rinkHeight + 72;
        this.bannerX = 0;
        this.bannerRight = GameMidlet.screenWidth;
        this.bannerOffset = -ImageFacade.getImageWidth(Sprite.spriteSheet);
        this.bannerStep = 1;
    }
    
    /**
     * The face-off is settled when both skaters of each side have zero velocity. Only moving
     * skaters are stepped. After settling, the period tune plays once, and on the 22nd settled
     * tick (stateTicks++ > 20) play resumes and all six are reset.
     */
    private final void updateFaceOff() {
        boolean settled = true;
        for (int i = 0; i < 2; ++i) {
            if (this.players[i].dx != 0 || this.players[i].dy != 0) {
                settled = false;
                this.players[i].updateVisible(this.viewRight, this.scrollX);
                this.players[i].step();
            }
            if (this.opponents[i].dx != 0 || this.opponents[i].dy != 0) {
                settled = false;
                this.opponents[i].updateVisible(this.viewRight, this.scrollX);
                this.opponents[i].step();
            }
        }
        if (settled) {
            if (!this.periodTunePlayed) {
                this.periodTunePlayed = true;
                this.playTune(this.periodTune);
            }
            this.scrollTo(-1, -1);
            if (this.stateTicks++ > 20) {
                this.periodTunePlayed = false;
                this.resumePlay();
                for (int i = 0; i < 3; ++i) {
                    this.players[i].resetState();
                    this.opponents[i].resetState();
                }
                // Runs a play tick right away so the face-off's last tick also moves the game.
                this.updatePlay();
                return;
            }
        }
        else {
            this.scrollTo(this.players[0].x, this.puck.y);
        }
    }
    
    /**
     * Returns the puck to its start, resets all six monsters, and restores the default roles:
     * index 0 of each side is active, index 1 patrols.
     */
    private final void resetPositions() {
        this.puck.reset();
        for (int i = 0; i < 3; ++i) {
            this.players[i].resetState();
            this.opponents[i].resetState();
        }
        MatchGame.activePlayer = this.players[0];
        MatchGame.activePlayer.setPlayerControlled();
        this.players[1].setPatrolMode();
        MatchGame.activeOpponent = this.opponents[0];
        MatchGame.activeOpponent.setChaseMode();
        this.opponents[1].setPatrolMode();
    }
    
    /**
     * Goal-replay timeline: ticks 1-9 only animate, tick 10 resets the puck and sends skaters to
     * face-off spots, and later ticks pan the camera toward the puck. Once the skaters stop and
     * the pan ends, stateTicks jumps to 10000 as a marker. Eleven ticks later play resumes.
     */
    private final void updateGoalReplay() {
        ++this.stateTicks;
        if (this.stateTicks == 10) {
            this.puck.reset();
            int side;
            int otherSide;
            if (this.period != 1 && this.period != 3) {
                side = 1;
                otherSide = 0;
            }
            else {
                side = 0;
                otherSide = 1;
            }
            for (int i = 0; i < 2; ++i) {
                this.players[i].startDragTo(this.puck.x + GameConstants.faceOffSpots[0][side][i][0], this.puck.y + GameConstants.faceOffSpots[0][side][i][1]);
                this.opponents[i].startDragTo(this.puck.x + GameConstants.faceOffSpots[0][otherSide][i][0], this.puck.y + GameConstants.faceOffSpots[0][otherSide][i][1]);
            }
        }
        else if (this.stateTicks > 10) {
            // Pans at most 6 pixels per axis per tick without overshooting. For example, scrollX
            // 100 and target 110 give 106 and then 110.
            final int targetX = this.puck.x - GameMidlet.screenWidth / 2;
            final int targetY = this.computeOffsetY(this.puck.y);
            final int oldScrollX = this.scrollX;
            final int oldScrollY = this.scrollY;
            if (this.scrollX < targetX) {
                this.scrollX += 6;
                if (this.scrollX > targetX) {
                    this.scrollX = targetX;
                }
            }
            else if (this.scrollX > targetX) {
                this.scrollX -= 6;
                if (this.scrollX < targetX) {
                    this.scrollX = targetX;
                }
            }
            if (this.scrollY < targetY) {
                this.scrollY += 6;
                if (this.scrollY > targetY) {
                    this.scrollY = targetY;
                }
            }
            else if (this.scrollY > targetY) {
                this.scrollY -= 6;
                if (this.scrollY < targetY) {
                    this.scrollY = targetY;
                }
            }
            // The pan writes scrollX directly instead of going through setCenterX, so viewRight is
            // recomputed here for the visibility tests.
            this.viewRight = this.scrollX + GameMidlet.screenWidth - 1;
            boolean settled = true;
            for (int i = 0; i < 2; ++i) {
                if (this.players[i].dx != 0 || this.players[i].dy != 0 || this.opponents[i].dx != 0 || this.opponents[i].dy != 0) {
                    settled = false;
                    break;
                }
            }
            if (settled && this.scrollX == targetX && this.scrollY == targetY) {
                if (this.stateTicks < 10000) {
                    for (int i = 0; i < 2; ++i) {
                        this.players[i].setFacing(this.playerOnLeft);
                        this.opponents[i].setFacing(!this.playerOnLeft);
                    }
                    // Jumps past every normal tick count, so the facing is set only once and the
                    // final pause is counted from 10000.
                    this.stateTicks = 10000;
                }
                else if (this.stateTicks > 10010) {
                    this.resetPositions();
                    this.resumePlay();
                    this.updatePlay();
                }
            }
        }
        for (int i = 0; i < 2; ++i) {
            this.players[i].step();
            this.opponents[i].step();
            this.players[i].updateVisible(this.viewRight, this.scrollX);
            this.opponents[i].updateVisible(this.viewRight, this.scrollX);
        }
    }
    
    /**
     * Pauses the clock, counts the goal and plays the score tune (vibrating if enabled). In sudden
     * death the scores are compared and a win state is entered at once. Otherwise the scorers go
     * idle, the conceding skaters start their die animation, and the goal replay (state 3) begins.
     */
    private final void playerScored() {
        this.clock.pause();
        ++this.playerScore;
        this.playTune(this.scoreTune);
        try {
            if (GameMidlet.instance.vibrationEnabled) {
                Vibration.vibrate(50, 500L);
            }
        }
        catch (Exception ex) {}
        if (this.suddenDeath) {
            if (this.playerScore > this.opponentScore) {
                this.playerWins();
            }
            else {
                this.opponentWins();
            }
            return;
        }
        this.stateTicks = 0;
        for (int i = 0; i < 2; ++i) {
            this.players[i].resetToIdle();
            this.opponents[i].startDie();
        }
        this.state = 3;
        this.startBanner();
    }
    
    /**
     * Mirror of playerScored for an opponent goal. The conceding player skaters start their die
     * animation, and the replay runs in state 4.
     */
    private final void opponentScored() {
        this.clock.pause();
        ++this.opponentScore;
        this.playTune(this.scoreTune);
        try {
            if (GameMidlet.instance.vibrationEnabled) {
                Vibration.vibrate(50, 500L);
            }
        }
        catch (Exception ex) {}
        if (this.suddenDeath) {
            if (this.playerScore > this.opponentScore) {
                this.playerWins();
            }
            else {
                this.opponentWins();
            }
            return;
        }
        this.stateTicks = 0;
        for (int i = 0; i < 2; ++i) {
            this.players[i].startDie();
            this.opponents[i].resetToIdle();
        }
        this.state = 4;
        this.startBanner();
    }
    
    /**
     * Steps only skater indices 0 and 1, so the win and period-over phases keep the skaters
     * animating while the puck stays still.
     */
    private final void animatePlayers() {
        for (int i = 0; i < 2; ++i) {
            this.players[i].step();
            this.opponents[i].step();
        }
    }
    
    /**
     * The win state ends the match. recordResult is told whether the human side won and at which
     * difficulty.
     */
    private final void playerWins() {
        this.gameOver = true;
        this.playTune(this.endTune);
        this.state = 8;
        for (int i = 0; i < 2; ++i) {
            this.players[i].resetToIdle();
            this.opponents[i].startDie();
        }
        // Also sets gameOver and plays the end tune. The skater animations mirror playerScored.
        GameMidlet.instance.recordResult(true, this.difficulty);
    }
    
    /**
     * Mirror of playerWins with the roles swapped, reporting a loss.
     */
    private final void opponentWins() {
        this.gameOver = true;
        this.playTune(this.endTune);
        this.state = 9;
        for (int i = 0; i < 2; ++i) {
            this.players[i].startDie();
            this.opponents[i].resetToIdle();
        }
        GameMidlet.instance.recordResult(false, this.difficulty);
    }

    private final void updatePlayerWin() {
        this.playerWinShown = true;
        this.animatePlayers();
    }

    private final void updateOpponentWin() {
        this.opponentWinShown = true;
        this.animatePlayers();
    }
    
    // a digit from 1 to 9 that differs from the active player's special key
    private final int randomComboKey() {
        int key;
        // Subtracting 48 turns the key code into its digit. The loop starts on the excluded digit,
        // so it draws at least once and keeps drawing from 1..9 until the digit differs.
        for (key = MatchGame.activePlayer.lastHitId - 48; key == MatchGame.activePlayer.lastHitId - 48; key = MatchGame.randomInt(9) + 1) {}
        return key;
    }

    /**
     * Only open play can start a combo. The three digits are drawn independently, so repeats among
     * them are possible.
     */
    public final void startCombo() {
        if (this.state != 0) {
            return;
        }
        MatchGame.comboKeys[0] = this.randomComboKey();
        MatchGame.comboKeys[1] = this.randomComboKey();
        MatchGame.comboKeys[2] = this.randomComboKey();
        this.beginCombo();
    }
    
    private final void updateIdle() {
    }

    /**
     * The time limit is 200 ticks, or 100 when comboCharge is negative. Entering state 2 switches
     * update to updateCombo and routes keys to comboKeyPressed.
     */
    private final void beginCombo() {
        if (this.comboCharge < 0) {
            MatchGame.comboTicks = 100;
        }
        else {
            MatchGame.comboTicks = 200;
        }
        MatchGame.comboIndex = 0;
        this.state = 2;
    }

    // while the combo is entered the game runs at a third of its speed
    private final void updateCombo() {
        // The match clock runs only on the ticks that also run play, so it too slows to a third.
        --MatchGame.comboTicks;
        if (MatchGame.comboTicks % 3 == 0) {
            this.clock.resume();
            this.updatePlay();
        }
        else {
            this.clock.pause();
        }
        // When the time runs out the combo ends without a boost.
        if (MatchGame.comboTicks <= 0) {
            this.resumePlay();
        }
    }

    /**
     * A matching digit advances comboIndex, and a wrong one is ignored without resetting progress.
     * After three matches, comboCharge is cleared, the puck is boosted by 3, its owner leaps, and
     * play resumes.
     */
    private final void comboKeyPressed(final int key) {
        if ((char) key - 48 == MatchGame.comboKeys[MatchGame.comboIndex]) {
            ++MatchGame.comboIndex;
            if (MatchGame.comboIndex >= 3) {
                this.comboCharge = 0;
                this.puck.boost(MatchGame.comboIndex);
                this.puck.owner.startLeap();
                this.resumePlay();
            }
        }
        // Pressing the active player's special key cancels the combo at once.
        if (key == MatchGame.activePlayer.lastHitId) {
            this.resumePlay();
        }
    }

    /**
     * A shot under way (state 2) of the active player is kept, and any other state becomes 1. Keys
     * are cleared so presses made during a pause or combo do not carry over. The turn timer restarts.
     */
    private final void resumePlay() {
        // Keeps a shot already under way by the active player (its state 2) instead of overwriting
        // it with 1.
        if (MatchGame.activePlayer.state != 2) {
            MatchGame.activePlayer.state = 1;
        }
        this.resetKeys();
        this.state = 0;
        MatchGame.turnStart = System.currentTimeMillis();
        MatchGame.timeBar = 0;
        this.clock.resume();
    }
    
    /**
     * One open-play tick: move the puck, follow it with the camera, update and step all six
     * monsters, hand control to a visible teammate if the active player left the screen, then
     * resolve tackles and the puck. Finally the turn timer is refreshed.
     */
    private final void updatePlay() {
        this.puck.update();
        this.scrollTo(-1, -1);
        for (int i = 0; i < 3; ++i) {
            this.players[i].updateVisible(this.viewRight, this.scrollX);
            this.players[i].step();
            this.opponents[i].updateVisible(this.viewRight, this.scrollX);
            this.opponents[i].step();
        }
        // Looks only at indices 0 and 1, so control passes between the two skaters.
        if (!MatchGame.activePlayer.visible) {
            for (int i = 0; i < 2; ++i) {
                if (MatchGame.activePlayer != this.players[i] && this.players[i].visible) {
                    MatchGame.activePlayer.setPatrolMode();
                    MatchGame.activePlayer = this.players[i];
                    MatchGame.activePlayer.setPlayerControlled();
                }
            }
        }
        this.checkTackles();
        this.checkPuck();
        ++this.stateTicks;
        if (this.stateTicks > 10) {
            this.stateTicks = 0;
        }
        // A turn counts as expired once its elapsed milliseconds exceed the threshold for the
        // current difficulty.
        this.turnExpired = System.currentTimeMillis() - MatchGame.turnStart > GameConstants.thresholds[this.difficulty];
        // Scales elapsed turn time onto a 42-unit bar. For example, half of thresholds[difficulty]
        // gives 21. It is not capped, so it passes 42 once the turn has expired.
        MatchGame.timeBar = (int)(42L * (System.currentTimeMillis() - MatchGame.turnStart) / GameConstants.thresholds[this.difficulty]);
    }
    
    /**
     * For each hopping monster, every monster of the other side that collides with it starts a
     * dash in the hopper's facing direction. A player hit while entering a combo as the active
     * player ends the combo. At difficulty 0 player monsters never start that dash.
     */
    private final void checkTackles() {
        for (int i = 0; i < 3; ++i) {
            if (this.players[i].isHopping()) {
                for (int i2 = 0; i2 < 3; ++i2) {
                    if (this.opponents[i2].collidesWith(this.players[i], this.players[i].direction)) {
                        this.opponents[i2].startDash(this.players[i].facingRight);
                    }
                }
            }
            if (this.opponents[i].isHopping()) {
                for (int i3 = 0; i3 < 3; ++i3) {
                    if (this.players[i3].collidesWith(this.opponents[i], this.opponents[i].direction)) {
                        if (this.players[i3] == MatchGame.activePlayer && this.state == 2) {
                            this.resumePlay();
                        }
                        if (this.difficulty != 0) {
                            this.players[i3].startDash(this.opponents[i].facingRight);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Keeps the puck between y 38 and rinkHeight by reversing velocityY at either limit. Then it
     * handles the goal areas at each end. Each bounce sets a one-tick pickup delay.
     */
    private final void bounceBall() {
        if (this.puck.y > SpriteAtlas.rinkHeight) {
            this.puck.y = SpriteAtlas.rinkHeight;
            this.puck.velocityY *= -1;
            if (this.puck.velocityY != 0) {
                this.puck.setPickupDelay(1);
            }
        }
        else if (this.puck.y < 38) {
            this.puck.y = 38;
            this.puck.velocityY *= -1;
            if (this.puck.velocityY != 0) {
                this.puck.setPickupDelay(1);
            }
        }
        // Left goal mouth: the puck's 8-pixel width overlaps x 57..78 while its 4-pixel height
        // overlaps y 82..129.
        if (this.puck.x < 78) {
            if (this.puck.x + 8 > 57) {
                if (this.puck.y > 82 && this.puck.y - 4 < 129) {
                    // If the previous y (y minus velocityY) lay outside the mouth rows, the puck
                    // came in from above or below and bounces back vertically.
                    if ((this.puck.y - this.puck.velocityY) - 1 < 82 || (this.puck.y - 4 - this.puck.velocityY) + 1 > 129) {
                        this.puck.velocityY *= -1;
                        this.puck.y += this.puck.velocityY;
                        this.puck.setPickupDelay(1);
                    }
                    else if (this.puck.x - this.puck.velocityX < 78) {
                        this.puck.velocityX = -Math.abs(this.puck.velocityX);
                        this.puck.x += this.puck.velocityX;
                        this.puck.setPickupDelay(1);
                    }
                    else if (this.playerOnLeft) {
                        this.opponentScored();
                    }
                    else {
                        this.playerScored();
                    }
                }
            }
            else if (this.inLeftGoal(this.puck.x, this.puck.y)) {
                this.puck.velocityX *= -1;
                this.puck.x += this.puck.velocityX;
                this.puck.setPickupDelay(1);
            }
        }
        else if (this.puck.x + 8 > 422) {
            if (this.puck.x < 443) {
                if (this.puck.y > 82 && this.puck.y - 4 < 129) {
                    if ((this.puck.y - this.puck.velocityY) - 1 < 82 || (this.puck.y - 4 - this.puck.velocityY) + 1 > 129) {
                        this.puck.velocityY *= -1;
                        this.puck.y += this.puck.velocityY;
                        this.puck.setPickupDelay(1);
                    }
                    else if (this.puck.x + 8 - this.puck.velocityX > 422) {
                        this.puck.velocityX = Math.abs(this.puck.velocityX);
                        this.puck.x += this.puck.velocityX;
                        this.puck.setPickupDelay(1);
                    }
                    else if (this.playerOnLeft) {
                        this.playerScored();
                    }
                    else {
                        this.opponentScored();
                    }
                }
            }
            else if (this.inRightGoal(this.puck.x + 8, this.puck.y)) {
                this.puck.velocityX *= -1;
                this.puck.x += this.puck.velocityX;
                this.puck.setPickupDelay(1);
            }
        }
    }
    
    /**
     * A sloped corner region: x < 25 and 36 - y > 6(x - 25). For example, at x = 20 the right side
     * is -30, so any y below 66 counts. Lower x admits more rows.
     */
    public final boolean inLeftGoal(final int x, final int y) {
        return x < 25 && 36 - y > (x - 25) * 6;
    }
    
    /**
     * Mirror of inLeftGoal about x 474, so at x = 479 rows below 66 count.
     */
    public final boolean inRightGoal(final int x, final int y) {
        return x > 474 && 36 - y > (474 - x) * 6;
    }
    
    /**
     * A carried puck can be taken by a monster of the other team that passes canPickUp, but only
     * if that monster is passive or the puck is idle. A loose puck is checked against opponents[i]
     * before players[i] at each index, so an opponent wins a tie at the same index. The first
     * monster found acts and the loop stops.
     */
    private final void checkPuck() {
        if (this.puck.owner != null) {
            this.bounceBall();
            final Monster[] array = this.puck.owner.leftSide ? this.opponents : this.players;
            for (int i = 0; i < 3; ++i) {
                if (array[i].passive || this.puck.isIdle()) {
                    if (this.puck.canPickUp(array[i])) {
                        if (this.puck.owner == MatchGame.activePlayer && this.state == 2) {
                            this.resumePlay();
                        }
                        this.givePuck(array[i]);
                        break;
                    }
                }
            }
        }
        else {
            int index = 0;
            this.bounceBall();
            for (int i2 = 0; i2 < 3; ++i2) {
                final Monster monster = this.opponents[i2];
                if (this.puck.canPickUp(monster) && (this.puck.isIdle() || monster.passive)) {
                    // A puck with shot power left must beat the monster through contestPuck
                    // instead of being picked up.
                    if (this.puck.shotPower > 0) {
                        this.contestPuck(monster);
                        break;
                    }
                    // A passive opponent deflects one time in five, and only when the puck moves
                    // faster than 2 pixels per tick horizontally. The player side below has no
                    // speed condition.
                    if (monster.passive && Math.abs(this.puck.velocityX) > 2 && chance(5)) {
                        monster.deflect(this.puck);
                        break;
                    }
                    this.givePuck(monster);
                    break;
                }
                else {
                    final Monster monster2 = this.players[i2];
                    if (this.puck.canPickUp(monster2) && (this.puck.isIdle() || monster2.passive)) {
                        if (this.puck.shotPower > 0) {
                            this.contestPuck(monster2);
                            break;
                        }
                        if (monster2.passive && chance(5)) {
                            monster2.deflect(this.puck);
                            break;
                        }
                        this.givePuck(monster2);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The shot beats the blocker with probability shotPower / (strength + shotPower). For example,
     * with strength 3 and shotPower 1, randomInt(4)+1 is at most 1 one time in 4. A beaten blocker
     * takes the hit and the puck is unpickable for strength ticks. Otherwise it deflects with a
     * 10-tick delay. Either way the shot loses the blocker's strength.
     */
    private final void contestPuck(final Monster monster) {
        final byte strength = monster.mode;
        final int shotPower = this.puck.shotPower;
        if (randomInt(strength + shotPower) + 1 <= shotPower) {
            monster.startDash(this.puck.ownerOffense);
            this.puck.setPickupDelay(strength);
        }
        else {
            monster.deflect(this.puck);
            this.puck.setPickupDelay(10);
        }
        this.puck.reducePower(strength);
    }
    
    /**
     * Moves the puck to monster and clears the previous carrier's carrying flag. A passive
     * receiver changes no roles. An active one becomes its side's steered monster, the carrier's
     * teammates switch to ambush, and the other side's monsters (apart from its active one) switch
     * to patrol.
     */
    private final void givePuck(final Monster monster) {
        if (this.puck.owner != null) {
            this.puck.owner.setCarrying(false);
        }
        this.puck.setOwner(monster);
        monster.setCarrying(true);
        if (!monster.passive) {
            if (monster.leftSide) {
                MatchGame.activePlayer = monster;
                MatchGame.activePlayer.setPlayerControlled();
                MatchGame.activeOpponent.setChaseMode();
                for (int i = 0; i < 3; ++i) {
                    if (MatchGame.activePlayer != this.players[i]) {
                        this.players[i].setAmbushMode();
                    }
                    if (this.opponents[i] != MatchGame.activeOpponent) {
                        this.opponents[i].setPatrolMode();
                    }
                }
            }
            else {
                MatchGame.activeOpponent = monster;
                MatchGame.activeOpponent.setChaseMode();
                for (int j = 0; j < 3; ++j) {
                    if (MatchGame.activePlayer != this.players[j]) {
                        this.players[j].setPatrolMode();
                    }
                    if (this.opponents[j] != MatchGame.activeOpponent) {
                        this.opponents[j].setAmbushMode();
                    }
                }
            }
        }
        // Places the puck at the new carrier at once, before the next tick.
        monster.moveCarriedPuck();
    }
    
    /**
     * Records the press first. Then it routes the key: combo digits in state 2, any key starts the
     * combo in state 11, and otherwise the active player gets the previous key, this key and the
     * milliseconds between them.
     */
    public final void keyPressed(final int key) {
        this.setKeyState(key, (byte) 1);
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.state == 2) {
            this.comboKeyPressed(key);
        }
        else if (this.state == 11) {
            this.beginCombo();
        }
        else if (MatchGame.activePlayer != null) {
            MatchGame.activePlayer.onHit(this.lastKey, key, currentTimeMillis - this.lastKeyTime);
        }
        // The time and key are stored after routing, so onHit always sees the earlier press. After
        // resetKeys sets lastKeyTime to 0, the next interval is the full current time.
        this.lastKeyTime = currentTimeMillis;
        this.lastKey = key;
    }
    
    public final void keyReleased(final int n) {
        this.setKeyState(n, (byte) 2);
    }
    
    /**
     * Codes without a matching field are ignored.
     */
    public final void setKeyState(final int n, final byte b) {
        switch (n) {
            case 1: {
                this.keyState1 = this.mergeKeyState(this.keyState1, b);
                break;
            }
            case 6: {
                this.keyState6 = this.mergeKeyState(this.keyState6, b);
                break;
            }
            case 2: {
                this.keyState2 = this.mergeKeyState(this.keyState2, b);
                break;
            }
            case 5: {
                this.keyState5 = this.mergeKeyState(this.keyState5, b);
                break;
            }
            case 49: {
                this.keyState49 = this.mergeKeyState(this.keyState49, b);
                break;
            }
            case 50: {
                this.keyState50 = this.mergeKeyState(this.keyState50, b);
                break;
            }
            case 51: {
                this.keyState51 = this.mergeKeyState(this.keyState51, b);
                break;
            }
            case 52: {
                this.keyState52 = this.mergeKeyState(this.keyState52, b);
                break;
            }
            case 53: {
                this.keyState53 = this.mergeKeyState(this.keyState53, b);
                break;
            }
            case 54: {
                this.keyState54 = this.mergeKeyState(this.keyState54, b);
                break;
            }
            case 55: {
                this.keyState55 = this.mergeKeyState(this.keyState55, b);
                break;
            }
            case 56: {
                this.keyState56 = this.mergeKeyState(this.keyState56, b);
                break;
            }
            case 57: {
                this.keyState57 = this.mergeKeyState(this.keyState57, b);
                break;
            }
        }
    }
    
    /**
     * A press arriving while the stored state is 3 clears it to 0 instead of storing 1. Every
     * other combination stores the new value as given.
     */
    private final byte mergeKeyState(final int n, final byte b) {
        if (n == 3 && b == 1) {
            return 0;
        }
        return b;
    }
    
    /**
     * Also zeroes lastKeyTime, so the next press is not measured against a press made before the
     * reset.
     */
    public final void resetKeys() {
        this.keyState1 = (this.keyState6 = (this.keyState2 = (this.keyState5 = (this.keyState49 = (this.keyState50 = (this.keyState51 = (this.keyState52 = (this.keyState53 = (this.keyState54 = (this.keyState55 = (this.keyState56 = (this.keyState57 = 0))))))))))));
        this.lastKeyTime = 0L;
    }
    
    static {
        MatchGame.comboKeys = new int[3];
        MatchGame.random = new Random();
    }
}
