package com.calrator.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.GameConstants;
import unnamed.GameUi;
import unnamed.MatchGame;
import unnamed.SpriteAtlas;

public final class GameMidlet extends MIDlet implements Runnable {
    // Game states
    private static final byte STATE_LOAD = 0,
        STATE_START = 1,
        STATE_MENU = 2,
        STATE_HELP = 3,
        STATE_CREDITS = 4,
        STATE_DIFFICULTY = 5,
        STATE_RECORD = 6,
        STATE_RESET = 7,
        STATE_SELECT_TEAM = 8,
        STATE_SELECT_OPPONENT = 9,
        STATE_PLAY = 10,
        STATE_HELP_PAUSE = 11,
        STATE_ENDGAME = 12;

    // Menu items
    private static final String[] mainMenuItems = new String[]{
        "PLAY", "RECORD", "", "HELP", "ABOUT", "EXIT"
    }; // The empty string is set to "SOUND ON" or "SOUND OFF" by checking
      // the (soundOn) flag.

    // Menu Items
    private static final String[] difficultyLabels = new String[]{
        "EASY", "NORMAL", "HARD"
    };

    // Yes, No Labels
    private static final String[] yesNoLabels = new String[]{
        "YES", "NO"
    };

    // Menu Items
    private static final String[] pauseMenuItems = new String[] {
        "RESUME", "", "HELP", "END"
    };

    public Display display;
    private Thread loopThread;

    // The current state of the game
    private byte state;

    // The main game canvas
    public static MenuCanvas canvas;

    // Current menu item and difficulty selection.
    private byte menuIndex, difficultyIndex;

    // Choice in the yes/no menus.
    private byte resetChoice;

    // Choice in the pause menu.
    private byte pauseChoice;

    // Frame of animation for the team selection screens.
    private byte animFrame;

    // The player's team and opponent team indices.
    private byte teamIndex, opponentIndex;

    // The match being played.
    private MatchGame game;

    // Flag indicating that the game is paused (displays a pause screen)
    private boolean paused;

    public boolean soundOn = true;

    // Flag set while the end-game confirmation is shown
    private boolean gameOver;

    // The sleep time for each update.
    private long waitEasy, waitHard;

    // The screen width and height
    public static int screenWidth, screenHeight;
    public static GameMidlet instance;  // Reference to MIDlet

    // Flag set once a result has been recorded in the current match.
    private boolean statsChanged;

    public short nokiaModel;
    public boolean vibrationEnabled;
    public int layoutX, layoutY;
    public String splashText;
    public int loadPercent;  // Progress shown on the loading screen
    public int[] wins, losses;
    public String gameName;

    public GameMidlet() {
        // The property is read twice; a value that is not a number throws from the constructor.
        if (getAppProperty("NokiaModel") != null) {
            nokiaModel = Short.parseShort(getAppProperty("NokiaModel"));
        }
        if ((getAppProperty("EnableVibration") != null) &&
            (getAppProperty("EnableVibration").compareTo("true") == 0))
        {
            vibrationEnabled = true;
        }

        // If either wait property is missing or not a number, both fall back together to 50 and 35
        // milliseconds.
        try {
            waitEasy = Long.parseLong(getAppProperty("WAIT_TIME_EASY"));
            waitHard = Long.parseLong(getAppProperty("WAIT_TIME_HARD"));
        } catch (Exception e) {
            waitEasy = 50;
            waitHard = 35;
        }

        gameName = "PowerShot";
        if (getAppProperty("GameName") != null) {
            gameName = getAppProperty("GameName");
        }

        if (nokiaModel == 3650) {
            layoutX = 48;
            layoutY = 49;
        } else {
            layoutX = 53;
            layoutY = 0;
        }

        // General Help plus 3 instruction pages.
        helpPages = new String[4][];
        helpPages[0] = helpLines;
        helpPages[1] = instructionPages[0];
        helpPages[2] = instructionPages[1];
        helpPages[3] = instructionPages[2];

        splashText = "Bluefin Labs presents...";

        wins = new int[3];
        losses = new int[3];

        // Initialize current display.
        display = Display.getDisplay(this);

        // Set static instance reference
        instance = this;
    }

    public final void startApp() {
        // startApp may run again after a pause; the single loop thread is created only once.
        if (loopThread == null) {
            loopThread = new Thread(this);
            loopThread.start();
        }
    }

    public final void pauseApp() {
        // Only a running, unpaused match reacts; repeated calls or calls from menus change
        // nothing.
        if (state == STATE_PLAY && !paused) {
            // Pause the game.
            paused = true;
            game.pause();
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
        }
    }

    public final void repaintCanvas() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public final void run() {
        // Set before anything loads so the sprite code sees this height from its first use.
        SpriteAtlas.rinkHeight = 182;

        state = STATE_LOAD;

        while (true) {
            switch (state) {
                case STATE_LOAD:
                    // Create the canvas and read the screen size.
                    canvas = new MenuCanvas();
                    screenWidth = canvas.getWidth();
                    screenHeight = canvas.getHeight();

                    // Show the loading screen.
                    setState(STATE_LOAD);
                    GameUi.initLoading();
                    loadPercent = 10;

                    repaintCanvas();

                    // Collect garbage and load the sprite assets
                    System.gc();
                    // Memory is collected on both sides of asset loading to leave the most free
                    // heap for the sprite images.
                    SpriteAtlas.loadAssets();

                    System.gc();
                    loadPercent = 85;
                    repaintCanvas();
                    // Runs before the match object exists, so soundOn is already restored when the
                    // match is created.
                    loadRecords();
                    System.gc();

                    loadPercent = 90;
                    repaintCanvas();

                    // Create the game instance
                    game = new MatchGame();

                    // Collect and repaint
                    loadPercent = 100;
                    repaintCanvas();
                    System.gc();

                    // Show the press a key page next.
                    setState(STATE_START);
                    break;
                case STATE_SELECT_TEAM:
                case STATE_SELECT_OPPONENT:
                    // Increment the animation frame and repaint
                    animFrame++;
                    // Wraps one short of the layout table length, so the final entry of
                    // tableLayouts[9] is never used as a frame.
                    if (animFrame >= SpriteAtlas.tableLayouts[9].length - 1) {
                        animFrame = 0;
                    }
                    repaintCanvas();
                    break;
                case STATE_PLAY:
                    // Update the game state and repaint if not paused.
                    if (!paused) {
                        game.update();
                        repaintCanvas();
                    }
                    break;
             }

             // Sleep for a short time.
             try {
                 // Reads MatchGame.instance rather than the game field, so it is the only use here
                 // that does not depend on game having been assigned; modes above 1 use the hard
                 // wait time.
                 if (MatchGame.instance.difficulty > 1) {
                     Thread.sleep(waitHard);
                 } else {
                     Thread.sleep(waitEasy);
                 }
             } catch (Exception e) {
             }
         }
    }

    // Make the canvas the current displayable.
    private final void showCanvas() {
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
    }

    /**
     * Transition to a new state
     */
    private final void setState(byte state) {
        // Show the canvas
        showCanvas();

        // State initialization
        switch (state) {
            case STATE_HELP:
            case STATE_HELP_PAUSE:
                // Scroll to the top of screen.
                canvas.scrollY = 0;
                break;
            case STATE_CREDITS:
                // Scroll to the top of screen.
                canvas.scrollY = 0;
                break;
            case STATE_RESET:
                // Defaults the cursor to NO so a stray fire press cannot clear the stored record.
                resetChoice = 1;
                break;
        }

        // Change the current state and repaint
        this.state = state;
        repaintCanvas();
    }

    /**
     * Take a difficulty setting and update the win/loss record for the
     * player.
     *
     * @param userWin - Set if the player won the game.
     * @param difficulty - The difficulty mode, 0 = easy, 1 = normal, and
     * 2 = hard
     */
    public final void recordResult(boolean userWin, byte difficulty) {
        if (userWin) {
            wins[difficulty]++;
        } else {
            losses[difficulty]++;
        }

        // Save the record
        saveRecords();
        // Set after saving so the play screen swaps its "Pause" label for "Menu" and the left soft
        // key leaves the match instead of pausing it.
        statsChanged = true;
    }

    /**
     * @return Returns the number of wins at the specified difficulty
     */
    public final int getWins(byte difficulty) {
        return wins[difficulty];
    }

    /**
     * @return Returns the number of losses at the specified difficulty
     */
    public final int getLosses(byte difficulty) {
        return losses[difficulty];
    }

    /**
     * @return Returns true if the player has no win or losses.
     */
    public final boolean hasNoRecords() {
        for (int i = 0; i < 3; i++) {
            if (wins[i] != 0 || losses[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public final void resetRecords() {
        for (int i = 0; i < 3; i++) {
            wins[i] = 0;
            losses[i] = 0;
        }
        saveRecords();
    }

    /**
     * Read the MIDlet's win/loss record and the sound setting from the
     * record store.
     */
    public final void loadRecords() {
        try {
            // Set the default
            for (int i = 0; i < 3; i++) {
                wins[i] = 0;
                losses[i] = 0;
            }

            // open the record store.
            RecordStore recStore = RecordStore.openRecordStore("Record",
                    false);

            // The store is opened without create, so a first run throws here and the zero defaults
            // set above remain.
            if (recStore.getNumRecords() > 0) {
                // Read the record's byte array and translate to the
                // results array.
                byte[] record = recStore.getRecord(1);
                if (record != null) {
                    // Read the values from the byte array.
                    DataInputStream ds = new DataInputStream(new
                        ByteArrayInputStream(record));

                    // Read the wins and losses for each difficulty.
                    for (int i = 0; i < 3; i++) {
                        // The layout is three pairs of ints, wins then losses per difficulty,
                        // followed by one boolean for sound: 25 bytes. It must match saveRecords
                        // exactly.
                        wins[i] = ds.readInt();
                        losses[i] = ds.readInt();
                    }

                    soundOn = ds.readBoolean();
                }
            }
            // Any exception before this point skips the close and leaves whatever was read so far.
            recStore.closeRecordStore();
        } catch (Exception e) {
            // Do nothing on failure.
        }
    }

    /**
     * Save the current win and loss settings to the record store.
     * Shows an alert if the store cannot be saved.
     */
    public final void saveRecords() {
        try {
            // open a byte array stream for the record data
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);

            // Write out the wins and losses
            for (int i = 0; i < 3; i++) {
                ds.writeInt(wins[i]);
                ds.writeInt(losses[i]);
            }
            ds.writeBoolean(soundOn);

            // open the record store
            RecordStore recStore = RecordStore.openRecordStore("Record", true);
            byte[] values = bas.toByteArray();

            // Record 1 is always the only record: overwritten when present, created otherwise.
            if (recStore.getNumRecords() > 0) {
                recStore.setRecord(1, values, 0, values.length);
            } else {
                recStore.addRecord(values, 0, values.length);
            }

            recStore.closeRecordStore();
        } catch (Exception e) {
            // Output a message indicating that save failed.
            Alert alert = new Alert("Save Error",
                    "Could not save win/loss record",
                    null, null);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
    }

    /**
     * Canvas that draws the menus, the text pages and the match.
     */
    final class MenuCanvas extends GameCanvas {
        private int viewWidth;
        private int viewHeight;

        private Vector lines;
        private int contentHeight;
        public int scrollY;
        private Font font = GameUi.smallFont;

        MenuCanvas() {
        }

        /**
         * Returns the game action associated with the specified key code.
         *
         * @param keyCode The key code typed by the user.
         */
        public final int getGameAction(int keyCode) {
            // Number keys are passed through unchanged
            switch (keyCode) {
                case KEY_NUM4:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM0:
                case KEY_NUM5:
                    return keyCode;
            }

            // Otherwise pass to the super class
            return super.getGameAction(keyCode);
        }

        public final void paint(Graphics g) {
            // Set the clip to the screen dims
            g.setClip(0, 0, screenWidth, screenHeight);

            // Paint based on current state
            switch (getState(instance)) {
                case STATE_LOAD:
                    // Draw the loading screen
                    GameUi.drawSplash(g);
                    g.setColor(0x000000);
                    g.drawString("Loading...", screenWidth / 2, screenHeight - 8, Graphics.HCENTER | Graphics.BOTTOM);

                    // Draw the progress bar below
                    g.setColor(0xffde53);
                    // Bar width grows with loadPercent; at 50 percent on a 176 pixel wide screen
                    // it is 88 pixels.
                    g.fillRect(0, screenHeight - 6, screenWidth * instance.loadPercent / 100, screenHeight);
                    break;
                case STATE_START:
                    GameUi.drawLoadingScreen(g, false);
                    g.setColor(0x000000);
                    g.drawString("Press Any Key", screenWidth / 2, 30, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                case STATE_MENU:
                    // Draw the main menu items. Draws the background first.
                    GameUi.drawLoadingScreen(g, false);

                    // Initialize sound toggle item.
                    getMainMenuItems()[2] = (instance.soundOn) ? "SOUND ON" : "SOUND OFF";

                    // Draw the menu
                    GameUi.drawMenu(g, "MAIN MENU", getMainMenuItems(),
                        getMenuIndex(instance), 72);

                    // Draw the Select label only.
                    GameUi.showMessage(g, "Select", "");
                    break;
                case STATE_DIFFICULTY:
                    GameUi.drawLoadingScreen(g, false);
                    GameUi.drawMenu(g, "DIFFICULTY", getDifficultyLabels(), getDifficultyIndex(instance), 72);
                    GameUi.showMessage(g, "Select", "Back");
                    break;
                case STATE_HELP:
                case STATE_HELP_PAUSE:
                    // Draw the Help text, inserting the game's name and
                    // version.
                    drawPages(g, getHelpPages(), false);
                    break;
                case STATE_CREDITS:
                    drawPages(g, getCreditPages(), true);
                    break;
                case STATE_RECORD:
                case STATE_RESET:
                    // Draw the record screen and button labels.
                    GameUi.drawRecordTable(g, getDifficultyLabels());
                    if (getState(instance) == STATE_RESET) {
                        // Draw the reset data menu if necessary
                        GameUi.drawMenu(g, "RESET DATA", getYesNoLabels(), getResetChoice(instance), 72);
                        GameUi.showMessage(g, "Select", "");
                    } else {
                        // Offer reset only when there are records
                        GameUi.showMessage(g, instance.hasNoRecords() ? "" : "Reset", "Back");
                    }
                    break;
                case STATE_SELECT_TEAM:
                case STATE_SELECT_OPPONENT:
                    // Draw team/opponent select screen.
                    int index = (getState(instance) == STATE_SELECT_TEAM) ? getTeamIndex(instance) : getOpponentIndex(instance);
                    GameUi.drawTeamSelect(g, index, getState(instance) == STATE_SELECT_TEAM, getAnimFrame(instance));
                    // Draw select/back buttons
                    GameUi.showMessage(g, "Select", "Back");
                    break;
                case STATE_PLAY:
                    // Paint the game state
                    getGame(instance).paint(g);
                    if (isPaused(instance)) {
                        // Draw the pause or end game menu, or the banner
                        // once the match is over.
                        if (!MatchGame.instance.gameOver) {
                            if (isGameOver(instance)) {
                                GameUi.drawMenu(g, "END GAME?", getYesNoLabels(), getResetChoice(instance), 72);
                            } else {
                                // Draw text for the pause menu.
                                getPauseMenuItems()[1] = (instance.soundOn) ? "SOUND ON" : "SOUND OFF";

                                // Draw the menu
                                GameUi.drawMenu(g, "PAUSED", getPauseMenuItems(),
                                        getPauseChoice(instance), 72);
                            }
                        } else {
                            MatchGame.instance.drawMessageBox(g, "RESUME",
                                    null, null, 80, 21);
                        }
                        GameUi.showMessage(g, "Select", "");
                    } else {
                        if (hasStatsChanged(instance)) {
                            GameUi.showMessage(g, "Menu", "");
                        } else {
                            GameUi.showMessage(g, "Pause", "");
                        }
                    }
                    break;
                case STATE_ENDGAME:
                    GameUi.drawLoadingScreen(g, false);
                    GameUi.drawMenu(g, "EXIT GAME?",
                        getYesNoLabels(), getResetChoice(instance), 82);
                    GameUi.showMessage(g, "Select", "");
                    break;
            }
        }

        /**
         * Notifies the game's front end of a key release.
         */
        public final void onKeyRelease(int keyCode) {
            // Convert star to # for emulator operation.
            if (keyCode == KEY_STAR) keyCode = KEY_POUND;

            // Key releases only matter during an unpaused match.
            if (getState(instance) == STATE_PLAY)  {
                if (!isPaused(instance)) {
                    getGame(instance).keyReleased(getGameAction(keyCode));
                }
            }
        }

        /**
         * Move the menu index up or down by one depending on the given
         * key.
         */
        private final byte cycleIndex(int keyCode, byte itemIndex,
                String[] items)
        {
            // Move the menu index up or down according to the key.
            if (keyCode == KEY_NUM2 || keyCode == UP) {
                itemIndex--;
            }
            if (keyCode == KEY_NUM8 || keyCode == DOWN) {
                itemIndex++;
            }

            // Make the index wrap
            if (itemIndex % items.length < 0) {
                itemIndex = (byte)(items.length - 1);
            } else {
                itemIndex = (byte)(itemIndex % items.length);
            }
            
            return itemIndex;
        }

        /**
         * Move the team index depending on the given key. Wrap the index
         * to cycle between teams.
         */
        private final byte cycleTeam(int keyCode, byte itemIndex) {
            // Move the team index left or right depending on the key
            if (keyCode == KEY_NUM4 || keyCode == LEFT) itemIndex--;
            if (keyCode == KEY_NUM6 || keyCode == RIGHT) itemIndex++;

            // Make the index wrap
            if (itemIndex % GameConstants.teamNicknames.length < 0) {
                itemIndex = (byte)(GameConstants.teamNicknames.length - 1);
            } else {
                itemIndex = (byte)(itemIndex % GameConstants.teamNicknames.length);
            }
            return itemIndex;
        }

        /**
         * Convenience method that translates cursor events to scrolling
         * amounts.
         */
        private final void handleScroll(int gameAction, int keyCode, byte exitState) {
            // Allow for devices that throw an exception for getGameAction.
            int gameScrollAction = 0;
            try {
                gameScrollAction = this.getGameAction(keyCode);
            } catch (Exception e) {
                // Ignore. No scrolling allowed.
            }

            // Translate the cursor to a scroll amount on the vertical axis.
            if (gameScrollAction == UP) {
                // Scroll up, but stop at top
                scrollY = Math.min(0, scrollY + font.getHeight());
                repaint();
            } else if (gameScrollAction == DOWN) {
                // Scroll down, but stop at bottom
                scrollY = Math.max(-Math.max(contentHeight - viewHeight, 0),
                    scrollY - font.getHeight());
                repaint();
            } else if (keyCode == -7 || gameAction == FIRE) {
                goState(instance, exitState);
            }
        }

        /**
         * Pause the game when the canvas is hidden.
         */
        protected final void hideNotify() {
            // Hiding the canvas, for a call or an alert, pauses a running match through the same
            // path as the system pause.
            instance.pauseApp();
        }

        public final void onKey(int keyCode) {
            // Convert star to # for emulator operation
            if (keyCode == KEY_STAR) keyCode = KEY_POUND;

            // Obtain the game action value for the coded key.
            int gameAction = getGameAction(keyCode);

            // Process input based on current state
            switch (getState(instance)) {
                case STATE_START:
                // From press any key page, proceed to menu.
                goState(instance, STATE_MENU);
                break;
                case STATE_MENU:
                // Main menu actions include view help, credits, records and
                // play.
                if (gameAction == FIRE || keyCode == -6) {
                    switch (getMenuIndex(instance)) {
                        case 0:  // PLAY
                            goState(instance, STATE_DIFFICULTY);
                            break;
                        case 1:  // RECORD
                            goState(instance, STATE_RECORD);
                            break;
                        case 2:  // Sound
                            instance.soundOn = !instance.soundOn;
                            instance.saveRecords();
                            break;
                        case 3:  // HELP
                            goState(instance, STATE_HELP);
                            break;
                        case 4:  // CREDITS
                            goState(instance, STATE_CREDITS);
                            break;
                        case 5:  // EXIT
                            goState(instance, STATE_ENDGAME);
                            break;
                    }
                }

                // Scroll through menu
                setMenuIndex(instance, cycleIndex(gameAction, getMenuIndex(instance), getMainMenuItems()));
                break;

                case STATE_HELP:
                case STATE_HELP_PAUSE:
                // Scroll, or go back to the menu or the match
                handleScroll(gameAction, keyCode, (getState(instance) == STATE_HELP) ? STATE_MENU : STATE_PLAY);
                break;
                case STATE_CREDITS:
                // Scroll, or go back to menu
                handleScroll(gameAction, keyCode, STATE_MENU);
                break;
                case STATE_DIFFICULTY:
                // Fire or soft key selects
                if (gameAction == FIRE || keyCode == -6) {
                    goState(instance, STATE_SELECT_TEAM);
                }
                // Return to main menu
                else if (keyCode == -7) {
                    goState(instance, STATE_MENU);
                }

                // Scroll through difficulty menu
                setDifficultyIndex(instance, cycleIndex(gameAction, getDifficultyIndex(instance), getDifficultyLabels()));
                break;
                case STATE_RECORD:
                // Soft key displays the reset stats menu.
                if (keyCode == -6) {
                    if (!instance.hasNoRecords()) {
                        // Reset the records
                        goState(instance, STATE_RESET);
                        break;
                    }
                }
                // Back soft key returns to the menu
                if (keyCode == -7 || gameAction == FIRE) {
                    // Return to main menu
                    goState(instance, STATE_MENU);
                }
                break;
                case STATE_RESET:
                // Fire or soft key for menu completion
                if (gameAction == FIRE || keyCode == -6) {
                    // If YES is selected remove saved data
                    if (getResetChoice(instance) == 0) {
                        // Clear the saved records.
                        instance.resetRecords();
                    }

                    // Return to record screen
                    goState(instance, STATE_RECORD);
                }

                // Scroll through the menu
                setResetChoice(instance, cycleIndex(gameAction, getResetChoice(instance), getYesNoLabels()));
                break;
                case STATE_SELECT_TEAM:
                // Fire or soft key for menu completion
                if (gameAction == FIRE || keyCode == -6) {
                    // Select the current opponent
                    opponentIndex = (byte)((teamIndex + 1) % GameConstants.teamNicknames.length);

                    // Move on to opponent select
                    goState(instance, STATE_SELECT_OPPONENT);
                } else if (keyCode == -7) {
                    goState(instance, STATE_DIFFICULTY);
                } else {
                    // Scroll through the menu
                    setTeamIndex(instance, cycleTeam(gameAction, getTeamIndex(instance)));
                }
                break;
                case STATE_SELECT_OPPONENT:
                // Fire or soft key for menu completion
                if (gameAction == FIRE || keyCode == -6) {
                    // Begin the game at the current difficulty setting
                    setPaused(instance, false);
                    // Every new match starts with no result recorded, so the left soft key pauses
                    // again until recordResult runs.
                    instance.statsChanged = false;
                    getGame(instance).startMatch(getDifficultyIndex(instance), getTeamIndex(instance), getOpponentIndex(instance));
                    goState(instance, STATE_PLAY);
                }
                if (keyCode == -7) {
                    goState(instance, STATE_SELECT_TEAM);
                }

                // Scroll through the menu, skipping the player's team
                do {
                    setOpponentIndex(instance, cycleTeam(gameAction, getOpponentIndex(instance)));
                } while (getOpponentIndex(instance) == getTeamIndex(instance));
                break;
                case STATE_PLAY:
                if (!isPaused(instance)) {
                    if (keyCode == -6) {
                        // After a result is recorded the left soft key leaves the match rather
                        // than pausing it.
                        if (!hasStatsChanged(instance)) {
                            // Pause from game play
                            getGame(instance).pause();
                            setPaused(instance, true);
                        } else {
                            // Return to the main menu
                            goState(instance, STATE_MENU);
                        }
                    } else {
                        // Pass the key to the game logic
                        getGame(instance).keyPressed(getGameAction(keyCode));
                        // Returns before the shared repaint because the loop thread repaints the
                        // match each frame.
                        return;
                    }
                } else {
                    // Paused menu
                    if (isGameOver(instance)) {
                        if (gameAction == FIRE || keyCode == -6) {
                            // Execute the choice in the game-end menu
                            switch (getResetChoice(instance)) {
                                case 0:  // Exit game (go to main menu)
                                    goState(instance, STATE_MENU);
                                    // Resets the pause cursor and end confirmation so the next
                                    // match opens its pause menu at RESUME.
                                    setPauseChoice(instance, (byte)0);
                                    setGameOver(instance, false);
                                    break;
                                case 1:  // Continue playing game.
                                    // Back to the pause menu
                                    setGameOver(instance, false);
                                    break;
                            }
                        }

                        // Scroll through End game menu
                        setResetChoice(instance, cycleIndex(gameAction, getResetChoice(instance), getYesNoLabels()));
                    } else {
                        // Action from the pause menu
                        if (gameAction == FIRE || keyCode == -6) {
                            switch (getPauseChoice(instance)) {
                                case 0:  // RESUME
                                    setPaused(instance, false);
                                    getGame(instance).resume();
                                    break;
                                case 1:  // Sound toggle
                                    instance.soundOn = !instance.soundOn;
                                    instance.saveRecords();
                                    break;
                                case 2:  // HELP
                                    goState(instance, STATE_HELP_PAUSE);
                                    break;
                                case 3:  // END GAME
                                    // The confirmation starts on NO, the same as the reset menu.
                                    setResetChoice(instance, (byte)1);
                                    setGameOver(instance, true);
                                    break;
                            }
                        }

                        // Scroll through the pause menu.
                        setPauseChoice(instance, cycleIndex(gameAction, getPauseChoice(instance), getPauseMenuItems()));
                    }
                }
                break;

                case STATE_ENDGAME:
                // Fire or soft key for menu completion
                if (gameAction == FIRE || keyCode == -6) {
                    switch (getResetChoice(instance)) {
                        case 0:  // YES
                            instance.exit();
                            // Returns so nothing repaints after the MIDlet has been destroyed.
                            return;
                        case 1:  // NO
                            goState(instance, STATE_MENU);
                    }
                }

                // Scroll through the menu
                setResetChoice(instance, cycleIndex(gameAction, getResetChoice(instance), getYesNoLabels()));
                break;
            }

            // Repaint the display
            instance.repaintCanvas();
        }

        // Draw one or more pages of text given the provided list of pages
        public final void drawPages(Graphics g, String[][] pages, boolean center) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;

            // Fresh vector for the laid out lines.
            lines = new Vector();

            // Lay out the text in the display vector
            String text = "";
            for (int i = 0; i < pages.length; i++) {
                for (int j = 0; j < pages[i].length; j++) {
                    String line = pages[i][j];

                    // Insert game name
                    while (line.indexOf("^") != -1) {
                        if (line.indexOf("^") < line.length() - 1) {
                            line = line.substring(0, line.indexOf("^")) +
                                instance.gameName +
                                line.substring(line.indexOf("^") + 1);
                        } else {
                            line = line.substring(0, line.indexOf("^")) +
                                instance.gameName;
                        }
                    }

                    // Insert the version from the application property
                    while (line.indexOf("~") != -1) {
                        if (line.indexOf("~") < line.length() - 1) {
                            line = line.substring(0, line.indexOf("~")) +
                                instance.getAppProperty("MIDlet-Version") +
                                line.substring(line.indexOf("~") + 1);
                        } else {
                            line = line.substring(0, line.indexOf("~")) +
                                instance.getAppProperty("MIDlet-Version");
                        }
                    }

                    // Lines are joined with a space; only the '\n' characters in the text force a
                    // line break.
                    text += " " + line;
                }
            }
            // Leaves 6 pixels on the right for the scroll bar.
            layoutText(text, viewWidth - 6);

            // Draw the text.
            g.setColor(0xffffff);
            g.fillRect(0, 0, viewWidth, viewHeight);

            // Draw all lines within the clip; the first line is centered.
            int clipY = g.getClipY(), clipBottom = clipY + g.getClipHeight();
            g.setColor(0x000000);
            g.setFont(font);
            int lineCount = lines.size();
            // The first laid out line is the title and is drawn centered. The text always starts
            // with a space, so at least one line exists.
            Line line = (Line)lines.elementAt(0);
            // A line is drawn only when its height overlaps the clip, so lines scrolled off screen
            // are skipped.
            if (Math.min(scrollY + line.lineY + font.getHeight(), clipBottom) >= Math.max(scrollY + line.lineY, clipY)) {
                g.drawString(line.text, screenWidth / 2, scrollY + line.lineY, Graphics.HCENTER | Graphics.TOP);
            }
            for (int i = 1; i < lineCount; i++) {
                line = (Line)lines.elementAt(i);
                if (Math.min(scrollY + line.lineY + font.getHeight(), clipBottom) >= Math.max(scrollY + line.lineY, clipY)) {
                    g.drawString(line.text, 1 + line.indent, scrollY + line.lineY, Graphics.LEFT | Graphics.TOP);
                }
            }

            // Paint the scroll bar.
            if (contentHeight > viewHeight) {
                // Scroll bar
                g.setColor(0x000000);

                // Paint arrows
                for (int i = 0; i < 3; i++) {
                    g.fillRect(viewWidth - 5 + i, viewHeight - 6 + (i << 1), 5 - (i << 1), 2);
                }
                for (int i = 0; i < 3; i++) {
                    g.fillRect(viewWidth - 5 + (2 - i), (i << 1), (i << 1) + 1, 2);
                }

                // Paint body of scroll bar
                g.drawRect(viewWidth - 5, 7, 4, viewHeight - 15);

                // Paint proportional scroll bar.
                int bodyH = viewHeight - 15 - 1;
                // Thumb height follows the visible share of the text, with at least 4 pixels and
                // at most the track height; for a 200 pixel view, 185 pixel track and 400 pixel
                // text it is 92.
                int barHeight = Math.min(Math.max(bodyH * viewHeight / contentHeight, 4), bodyH);
                int limitUp = Math.max(bodyH - barHeight, 0);
                // Offset follows the scroll fraction; at scrollY -100 of a 200 overflow the thumb
                // sits halfway down the free 93 pixels, at 46.
                int barOffset = limitUp * -scrollY / (contentHeight - viewHeight);
                barOffset = Math.min(barOffset, bodyH - barHeight);

                // Paint the bar.
                g.fillRect(viewWidth - 5, 7 + barOffset, 5, barHeight + 1);
            }

            // Draw the Back button label
            GameUi.showMessage(g, null, "Back");
        }

        /**
         * Greedy word wrap: characters are added until the width is passed, then the line breaks
         * after the last space or punctuation since the last break, or else before the current
         * character.
         */
        private final void layoutText(String text, int width) {
            lines.removeAllElements();
            contentHeight = 0;

            int i = 0, count = text.length();
            int wordCut = 0, totalCut = 0;
            int indent = 0, yOffset = 0;
            char c;
            while (i < count) {
                // Get next character in line
                c = text.charAt(i);

                // process newline as cut
                if (c == '\n') {
                    lines.addElement(new Line(instance, indent, yOffset, text.substring(totalCut, i)));
                    totalCut = i + 1;
                    // Each line is one font height below the previous one; a blank '\n' still
                    // takes up a line.
                    yOffset += font.getHeight();
                    wordCut = 0;
                    indent = 0;
                    i++;
                    continue;
                }

                // See if current letter exceeds allowable length
                wordCut += font.charWidth(c);
                if (wordCut > width) {
                    // See if cutting this line makes it fit
                    int j = i - 1;

                    while (j >= totalCut) {
                        // Read the current character
                        c = text.charAt(j);

                        // Split on appropriate characters
                        if (c == ' ' || c == '.' || c == '-' || c == ',' || c == '/' || c == ';') {
                            break;
                        }

                        j--;
                    }

                    // Break after the split character if one was found,
                    // otherwise before the current character
                    if (j > totalCut) {
                        i = j + 1;
                    }

                    // Add the appropriate string to vector and repeat
                    lines.addElement(new Line(instance, indent, yOffset, text.substring(totalCut, i)));

                    // Advance to the first non-space character
                    while (i < count) {
                        // Stop on any non-space character
                        if (text.charAt(i) != ' ') {
                            break;
                        }
                        i++;
                    }

                    totalCut = i;  // Adjust total cut distance

                    // Reset the word cut
                    wordCut = 0;
                    yOffset += font.getHeight();
                    indent = 0;
                } else {
                    // It fits so move forward without cut
                    i++;
                }
            }

            // Set the content height and add the last line
            contentHeight = yOffset + font.getHeight();

            // Add line that falls beyond the last break
            if (i > totalCut) {
                lines.addElement(new Line(instance, indent, yOffset, text.substring(totalCut, i)));
            }
        }

        /**
         * Translates device specific key codes into the codes used by the
         * game.
         */
        protected void keyPressed(int keyCode) {
            switch (keyCode) {
                case 1:
                    keyCode = -1;
                    break;
                case 2:
                    keyCode = -3;
                    break;
                case 5:
                    keyCode = -4;
                    break;
                case 6:
                    keyCode = -2;
                    break;
                case 20:
                    keyCode = KEY_NUM5;
                    break;
                case 21:
                    keyCode = -7;
                    break;
                case 22:
                    keyCode = -6;
                    break;
            }

            // Route to the override
            onKey(keyCode);
        }

        /**
         * Routes the key release event to the game.
         */
        protected void keyReleased(int keyCode) {
            switch (keyCode) {
                case 1:
                    keyCode = -1;
                    break;
                case 2:
                    keyCode = -3;
                    break;
                case 5:
                    keyCode = -4;
                    break;
                case 6:
                    keyCode = -2;
                    break;
                case 20:
                    keyCode = KEY_NUM5;
                    break;
                case 21:
                    keyCode = -7;
                    break;
                case 22:
                    keyCode = -6;
                    break;
            }

            // Route to the override
            onKeyRelease(keyCode);
        }
    }

    private static final String[] helpLines = new String[] {
        "Help\n",
        "In this fast-paced 2 on 2 hockey",
        "game the objective is to out-",
        "skate, out-play and out-score",
        "your opponent.",
        "To begin, select the difficulty",
        "level and choose your team and",
        "opponent using the left and right",
        "direction keys to scroll through",
        "teams.\n"
    };

    private static final String[][] instructionPages = new String[][] {
        // Page 1 -- Controls for the game
        new String[] {
            "Use the joystick or number keys",
            "(below) to move your players",
            "(marked with the arrows) around",
            "the ice.\n",
            "1 - Up-left\n",
            "2 - Up\n",
            "3 - Up-right\n",
            "4 - Left\n",
            "6 - Right\n",
            "7 - Down-left\n",
            "8 - Down\n",
            "9 - Down-right\n",
            "Left Soft Key - Pause\n"
        },
        // Page 2 -- Shooting and special moves
        new String[] {
            "\nTo shoot the puck or knock",
            "down your opponent, double tap",
            "the joystick or the number pad",
            "(above) in the direction you",
            "would like to shoot. You can",
            "also double-tap the '#' key.\n",
            "Over time your '^'",
            "meter will charge. To blast a",
            "'^',\n press the '5' key",
            "and then key in the number",
            "sequence displayed above your",
            "player."
        },
        new String[] {
            "You can briefly control the",
            "direction of the puck with the",
            "directional keypad.\n",
            "For email support contact\n",
            "support@bluefinlabs.example",
            "For additional support please visit\n",
            "http://www.bluefinlabs.example"
        }
    };

    private static String[][] helpPages;

    private static final String[][] creditPages = new String[][] {
        new String[] {
            "NHL ^ Hockey\n",
            "\n",
            "Published by:\n",
            "Bluefin Mobile\n",
            "\n",
            "Developed by:\n",
            "Redwood Games\n",
            "\n",
            "Copyright (c) 2003\n",
            "Redwood Games\n",
            "All rights reserved.\n"
        },
        new String[] {
            "\nNHL and the NHL Shield are",
            "registered trademarks of the",
            "National Hockey League.\n",
            "\n",
            "^ Hockey is a trademark",
            "of the National Hockey League",
            "and Bluefin Mobile.",
            "NHL and team marks are the",
            "property of the NHL and its",
            "teams.\n",
            "\n",
            "Copyright (c) 2003 NHL.\n",
            "All rights reserved.\n"
        },
        new String[] {
            "NHL ^ Hockey\n",
            "Version ~\n",
            "\n",
            "September 23, 2003"
        },
    };

    /**
     * Replaces every s1 with s2, scanning from the start again each pass; an s2 that contains s1
     * never ends, and an empty s1 never ends either.
     */
    public static String replaceAll(String orig, String s1, String s2) {
        String theString = orig;
        while (theString.indexOf(s1) != -1) {
            theString = theString.substring(0, theString.indexOf(s1)) + s2 + theString.substring(theString.indexOf(s1) + s1.length());
        }
        return theString;
    }

    public static byte getState(GameMidlet instance) { return instance.state; }
    public static String[] getMainMenuItems() { return mainMenuItems; }
    public static byte getMenuIndex(GameMidlet instance) { return instance.menuIndex; }
    public static String[] getDifficultyLabels() { return difficultyLabels; }
    public static byte getDifficultyIndex(GameMidlet instance) { return instance.difficultyIndex; }
    public static String[] getYesNoLabels() { return yesNoLabels; }
    public static byte getResetChoice(GameMidlet instance) { return instance.resetChoice; }
    public static byte getTeamIndex(GameMidlet instance) { return instance.teamIndex; }
    public static byte getOpponentIndex(GameMidlet instance) { return instance.opponentIndex; }
    public static byte getAnimFrame(GameMidlet instance) { return instance.animFrame; }
    public static MatchGame getGame(GameMidlet instance) { return instance.game; }
    public static boolean isPaused(GameMidlet instance) { return instance.paused; }
    public static boolean isGameOver(GameMidlet instance) { return instance.gameOver; }
    public static String[] getPauseMenuItems() { return pauseMenuItems; }
    public static byte getPauseChoice(GameMidlet instance) { return instance.pauseChoice; }
    public static boolean hasStatsChanged(GameMidlet instance) { return instance.statsChanged; }
    public static String[][] getHelpPages() { return helpPages; }
    public static String[][] getCreditPages() { return creditPages; }
    /**
     * Goes through setState so every state change runs its setup and repaints.
     */
    public static void goState(GameMidlet instance, byte state) { instance.setState(state); }
    public static void setMenuIndex(GameMidlet instance, byte value) { instance.menuIndex = value; }
    public static void setResetChoice(GameMidlet instance, byte value) { instance.resetChoice = value; }
    public static void setDifficultyIndex(GameMidlet instance, byte value) { instance.difficultyIndex = value; }
    public static void setOpponentIndex(GameMidlet instance, byte value) { instance.opponentIndex = value; }
    public static void setTeamIndex(GameMidlet instance, byte value) { instance.teamIndex = value; }
    public static void setPaused(GameMidlet instance, boolean value) { instance.paused = value; }
    public static void setPauseChoice(GameMidlet instance, byte value) { instance.pauseChoice = value; }
    public static void setGameOver(GameMidlet instance, boolean value) { instance.gameOver = value; }
}
